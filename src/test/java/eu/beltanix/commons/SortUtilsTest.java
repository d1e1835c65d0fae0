/*
 * Checks the language-aware sorts with a small label class that supplies a sort key and an
 * in-front flag. Strings and labels follow the locale's collation and put a null key first, and
 * the boolean sort puts in-front labels before the rest and ignores spaces around keys.
 */
package eu.beltanix.commons;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class SortUtilsTest {

	/**
	 * orderOn gives the key, which may be null, and isInFront gives the flag.
	 */
	private static class Label implements OrderOnBooleanString {
		private final String key;
		private final boolean inFront;

		Label(String key, boolean inFront) {
			this.key = key;
			this.inFront = inFront;
		}

		@Override
		public String orderOn() {
			return key;
		}

		@Override
		public boolean isInFront() {
			return inFront;
		}
	}

	/**
	 * Collects the keys in list order, so a sorted order can be compared as plain strings.
	 */
	private static List<String> keys(List<Label> labels) {
		List<String> keys = new ArrayList<String>();
		for (Label label : labels) {
			keys.add(label.orderOn());
		}
		return keys;
	}

	@Test
	public void labelsAndStringsAreCollatedForTheLanguageWithNullAsEmpty() {
		List<String> strings = new ArrayList<String>(Arrays.asList("zebra", "apple", null, "Ähre"));
		SortUtils.sortString(strings, "de");
		// The German collator treats Ä like a at first, so "Ähre" comes before "apple" because h
		// precedes p; plain character order would put Ä after z.
		assertEquals(Arrays.asList(null, "Ähre", "apple", "zebra"), strings);

		List<Label> labels = new ArrayList<Label>(Arrays.asList(new Label("émile", false), new Label("Zoe", false),
				new Label(null, false), new Label("eve", false)));
		SortUtils.sort(labels, "fr");
		// é collates as e, so "émile" precedes "eve" because m precedes v, and "Zoe" comes last
		// even though uppercase Z sorts before e in plain character order.
		assertEquals(Arrays.asList(null, "émile", "eve", "Zoe"), keys(labels));
	}

	@Test
	public void inFrontItemsComeFirstAndKeysAreTrimmed() {
		List<Label> labels = new ArrayList<Label>(Arrays.asList(new Label("b", false), new Label("  c", true),
				new Label(" z", false), new Label("a", true), new Label(null, false)));
		SortUtils.sortBooleanString(labels, "en");
		// The in-front labels "a" and "  c" come first, ordered by their trimmed keys. Next come
		// null, "b" and " z"; without trimming, the leading space would put " z" before "b".
		assertEquals(Arrays.asList("a", "  c", null, "b", " z"), keys(labels));
		// " b " and "b" compare equal because both keys are trimmed before collation.
		assertEquals(0, SortUtils.boolLabelComparator("en").compare(new Label(" b ", false), new Label("b", false)));
	}
}
