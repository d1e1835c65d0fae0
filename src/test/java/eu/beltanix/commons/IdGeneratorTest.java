/*
 * Starts four threads that each draw 10000 ids from one generator seeded with 7, then checks that
 * no id repeats and that the counter advanced by exactly the number drawn.
 */
package eu.beltanix.commons;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class IdGeneratorTest {

	@Test
	public void idsAreConsecutiveFromTheStartAndDistinctAcrossThreads() throws Exception {
		final IdGenerator generator = new IdGenerator(7);
		// The set is synchronized because four threads add to it at once; any repeated id would
		// leave its size below 40000.
		final Set<Long> ids = Collections.synchronizedSet(new HashSet<Long>());
		Thread[] threads = new Thread[4];
		for (int t = 0; t < threads.length; t++) {
			threads[t] = new Thread() {
				@Override
				public void run() {
					for (int i = 0; i < 10000; i++) {
						ids.add(generator.getNextId());
					}
				}
			};
			threads[t].start();
		}
		for (Thread thread : threads) {
			thread.join();
		}
		assertEquals(40000, ids.size());
		// 7 + 4 × 10000 = 40007: with the first id 7, the 40000 ids handed out cover 7 to 40006.
		assertEquals(40007, generator.getNextId());
	}
}
