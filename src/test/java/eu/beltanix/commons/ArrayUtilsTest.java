/*
 * Checks, in one test, the null-or-empty array check, removal of every copy of a value, and
 * conversion of a string array to a set and to an array, both of which drop null, blank and
 * repeated items.
 */
package eu.beltanix.commons;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class ArrayUtilsTest {

	@Test
	public void emptyRemoveAllAndBlankFreeSets() {
		assertTrue(ArrayUtils.isEmpty(null));
		assertTrue(ArrayUtils.isEmpty(new Object[0]));
		// An array whose only element is null still counts as non-empty, so length decides and not
		// content.
		assertFalse(ArrayUtils.isEmpty(new Object[] { null }));

		assertArrayEquals(new String[] { "b", "c" }, ArrayUtils.removeAll(new String[] { "a", "b", "a", "c", "a" }, "a"));

		String[] items = { "x", null, " ", "", "y", "x" };
		assertEquals(new HashSet<String>(Arrays.asList("x", "y")), ArrayUtils.toSet(items));
		String[] array = ArrayUtils.toArray(items);
		Arrays.sort(array);
		assertArrayEquals(new String[] { "x", "y" }, array);
		// Even a null input gives back a set that accepts additions.
		assertTrue(ArrayUtils.toSet(null).add("modifiable"));
	}
}
