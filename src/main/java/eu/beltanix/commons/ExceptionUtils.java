/*
 * Builds and throws unchecked exceptions whose messages use SLF4J '{}' placeholders. The
 * exceptionWhen methods throw only when their test is true; the runtimeException methods always
 * throw.
 */
package eu.beltanix.commons;

import org.slf4j.helpers.MessageFormatter;

public abstract class ExceptionUtils
{
	public static void exceptionWhen(boolean test)
	{
		if (test)
			throw new RuntimeException("Assertion failed");
	}

	public static void exceptionWhen(boolean test, String message)
	{
		if (test)
			throw new RuntimeException(message);
	}

	public static void exceptionWhen(boolean test, String message, Object... parameters)
	{
		if (test)
			throw newRuntimeException(message, parameters);
	}

	public static RuntimeException newRuntimeException(Throwable t)
	{
		return new RuntimeException(t);
	}

	public static RuntimeException newRuntimeException(String message, Object... parameters)
	{
		// MessageFormatter fills each '{}' in turn from the parameters, so ("bad {}", "x") yields
		// "bad x".
		return new RuntimeException(MessageFormatter.arrayFormat(message, parameters).getMessage());
	}

	public static RuntimeException newRuntimeException(Throwable exc, String message, Object... parameters)
	{
		return new RuntimeException(MessageFormatter.arrayFormat(message, parameters).getMessage(), exc);
	}

	/**
	 * This never returns normally. The RuntimeException return type lets a caller write throw
	 * runtimeException(...), so the compiler sees the branch end.
	 */
	public static RuntimeException runtimeException(String message, Object... parameters)
	{
		throw newRuntimeException(message, parameters);
	}

	public static RuntimeException runtimeException(Throwable exc, String message)
	{
		throw new RuntimeException(message, exc);
	}

	public static RuntimeException runtimeException(Throwable exc, String message, Object... parameters)
	{
		throw newRuntimeException(exc, message, parameters);
	}



}
