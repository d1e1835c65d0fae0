/*
 * Static array helpers built on Apache Commons Lang. They check for null or empty arrays, remove
 * every occurrence of a value, and turn string arrays into sets or arrays without blanks or
 * duplicates.
 */
package eu.beltanix.commons;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public abstract class ArrayUtils
{

	public static boolean isEmpty(Object[] array)
	{
		return (array == null || array.length == 0);
	}

    /**
     * Removes one match per pass, building a new array each time, until indexOf finds none. For
     * example, [a, b, a] without a gives [b].
     */
    public static <T> T[] removeAll(T[] array, T object) {
        int index = org.apache.commons.lang3.ArrayUtils.indexOf(array, object);
        while (index != org.apache.commons.lang3.ArrayUtils.INDEX_NOT_FOUND) {
            array = remove(array, index);
            index = org.apache.commons.lang3.ArrayUtils.indexOf(array, object);
        }
        return array;
    }

    private static <T> T[] remove(T[] array, int index) {
        return org.apache.commons.lang3.ArrayUtils.remove(array, index);
    }

	public static Set<String> toSet(String[] array)
	{
		if (org.apache.commons.lang3.ArrayUtils.isEmpty(array))
			return new HashSet<String>();

		// A HashSet keeps no input order, so toArray returns its elements in no particular order.
		Set<String> set = new HashSet<String>(array.length);
		for (String item : array)
			if (!StringUtils.isBlank(item))
				set.add(item);
		return set;
	}

	// removes duplicates and blank strings
	public static String[] toArray(String[] array)
	{
		Set<String> set = toSet(array);
		return set.toArray(new String[set.size()]);
	}
}
