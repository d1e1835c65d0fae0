/*
 * Hands out consecutive long ids under a private lock, so concurrent callers get distinct values.
 * The default start, Long.MIN_VALUE, leaves the whole long range free before the counter
 * overflows.
 */
package eu.beltanix.commons;

public class IdGenerator
{
	private long nextId;

	private final Object monitor = new Object();

	public IdGenerator()
	{
		this(Long.MIN_VALUE);
	}

	public IdGenerator(long startId)
	{
		nextId = startId;
	}

	public long getNextId()
	{
		long toReturn;
		synchronized (monitor)
		{
			toReturn = this.nextId;
			this.nextId++;
		}
		return toReturn;
	}

}
