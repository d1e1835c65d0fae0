/*
 * Checks RepositoryAction.call against a memory repository wrapped so that each connection records
 * its rollback and close in a shared list. A successful run returns its value and only closes; a
 * checked failure rolls back, then closes, and comes back wrapped with the cause. An unchecked
 * failure comes back as the very same object.
 */
package eu.beltanix.commons.sem.sesame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.openrdf.repository.Repository;
import org.openrdf.repository.RepositoryConnection;
import org.openrdf.repository.RepositoryException;
import org.openrdf.repository.base.RepositoryConnectionWrapper;
import org.openrdf.repository.base.RepositoryWrapper;

public class RepositoryActionTest {

	/**
	 * JUnit creates a new instance for each test, so this list starts empty and records calls, in
	 * order, only for that test's connections.
	 */
	private final List<String> calls = new ArrayList<String>();

	/** A real memory repository whose connections record rollback and close. */
	private final Repository repo = new RepositoryWrapper(SesameUtils.createTempRepository()) {
		@Override
		public RepositoryConnection getConnection() throws RepositoryException {
			// The wrapper passes every other method through to the real connection.
			return new RepositoryConnectionWrapper(this, super.getConnection()) {
				@Override
				public void rollback() throws RepositoryException {
					calls.add("rollback");
					super.rollback();
				}

				@Override
				public void close() throws RepositoryException {
					calls.add("close");
					super.close();
				}
			};
		}
	};

	@Test
	public void callReturnsWhatRunReturnsAndClosesTheConnection() {
		long size = RepositoryAction.call(new RepositoryAction<Long>(repo) {
			@Override
			public Long run(RepositoryConnection conn) throws Exception {
				// The fresh memory store holds no statements, so the size is 0.
				return conn.size();
			}
		});
		assertEquals(0, size);
		// There is no rollback entry: call rolls back only when run fails.
		assertEquals(Arrays.asList("close"), calls);
	}

	@Test
	public void callRollsBackClosesAndRethrowsUncheckedWithTheCause() {
		final IOException cause = new IOException("disk gone");
		try {
			RepositoryAction.call(new RepositoryAction<Object>(repo) {
				@Override
				public Object run(RepositoryConnection conn) throws Exception {
					throw cause;
				}
			});
			fail("expected a RuntimeException");
		} catch (RuntimeException e) {
			assertSame(cause, e.getCause());
		}
		// Rollback comes before close, since rolling back needs the connection still open.
		assertEquals(Arrays.asList("rollback", "close"), calls);

		final IllegalStateException unchecked = new IllegalStateException("bad state");
		try {
			RepositoryAction.call(new RepositoryAction<Object>(repo) {
				@Override
				public Object run(RepositoryConnection conn) {
					throw unchecked;
				}
			});
			fail("expected the IllegalStateException");
		} catch (IllegalStateException e) {
			// assertSame shows that a RuntimeException is rethrown as is, not wrapped, so callers
			// can catch their own type.
			assertSame(unchecked, e);
		}
	}
}
