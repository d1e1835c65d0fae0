/*
 * Sorts lists in place using locale-aware Collator comparisons. Lists can be sorted as plain
 * strings, by an OrderOn key, or by the in-front flag and then the key. Each comparator builds its
 * Collator once from a language code, and a null key compares as the empty string.
 */
package eu.beltanix.commons;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public abstract class SortUtils
{

	public static void sort(List list, Comparator comparator)
	{
		// Lists of zero or one element are left untouched. Collections.sort is stable, so items
		// with equal keys keep their input order.
		if (list.size() > 1) {
			Collections.sort(list, comparator);
		}
	}

	public static void sort(List<? extends OrderOn> labels, String language)
	{
		sort(labels, labelComparator(language));
	}

	public static void sortBooleanString(List<? extends OrderOnBooleanString> labels, String language)
	{
		sort(labels, boolLabelComparator(language));
	}

	public static void sortString(List<String> labels, String language)
	{
		sort(labels, stringComparator(language));
	}

	public static <T extends OrderOn> Comparator<T> labelComparator(final String language) {
		return new Comparator<T>()
		{
			private final Collator collator = Collator.getInstance(new Locale(language));

			@Override
			public int compare(T firstLabel, T secondLabel)
			{
				String labelOne = firstLabel.orderOn();
				String labelTwo = secondLabel.orderOn();
				return collator.compare(labelOne != null ? labelOne : "", labelTwo != null ? labelTwo : "");
			}
		};
	}

	public static <T extends OrderOnBooleanString> Comparator<T> boolLabelComparator(final String language) {
		return new Comparator<T>()
		{
			private final Collator collator = Collator.getInstance(new Locale(language));

			@Override
			public int compare(T firstLabel, T secondLabel)
			{
				// The flag decides first: a flagged item goes ahead of every unflagged one,
				// whatever its key. For example, (false,"b"), (true,"z"), (false," a") become
				// (true,"z"), (false," a"), (false,"b").
				if (firstLabel.isInFront() != secondLabel.isInFront())
					return firstLabel.isInFront() ? -1 : 1;
				// Unlike labelComparator, this comparator trims keys, so leading spaces do not
				// move an item forward.
				String labelOne = StringUtils.trimToEmpty(firstLabel.orderOn());
				String labelTwo = StringUtils.trimToEmpty(secondLabel.orderOn());
				return collator.compare(labelOne, labelTwo);
			}
		};
	}

	public static Comparator<String> stringComparator(final String language) {
		return new Comparator<String>()
		{
			private final Collator collator = Collator.getInstance(new Locale(language));

			@Override
			public int compare(String labelOne, String labelTwo)
			{
				return collator.compare(labelOne != null ? labelOne : "", labelTwo != null ? labelTwo : "");
			}
		};
	}
	
}
