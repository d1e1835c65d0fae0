/*
 * Checks that the exception helpers fill each "{}" in the message with the next parameter, in
 * order, and that a cause, when one is passed, is kept as the exception's cause.
 */
package eu.beltanix.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.IOException;

import org.junit.Test;

public class ExceptionUtilsTest {

	@Test
	public void exceptionWhenThrowsOnlyWhenTrueWithTheParametersFormatted() {
		// A false condition must return without throwing, so the fail below is reached only if the
		// true case does not throw.
		ExceptionUtils.exceptionWhen(false, "never {}", 1);
		try {
			ExceptionUtils.exceptionWhen(true, "bad {} of {}", 5, "ten");
			fail("expected a RuntimeException");
		} catch (RuntimeException e) {
			assertEquals("bad 5 of ten", e.getMessage());
		}
	}

	@Test
	public void builtAndThrownExceptionsKeepTheCause() {
		IOException cause = new IOException("io");
		RuntimeException built = ExceptionUtils.newRuntimeException(cause, "reading {} failed", "x.txt");
		assertEquals("reading x.txt failed", built.getMessage());
		assertSame(cause, built.getCause());
		try {
			// The call's result is thrown here, so its return type is a RuntimeException; the
			// catch then checks that its message and cause match the ones given.
			throw ExceptionUtils.runtimeException(cause, "writing {} failed", "y.txt");
		} catch (RuntimeException e) {
			assertEquals("writing y.txt failed", e.getMessage());
			assertSame(cause, e.getCause());
		}
	}
}
