/*
 * Checks that an ExComparator sorts ascending by default and turns descending through reverseOrder
 * or setSortOrder, and that ListComparator applies its comparators in the order added, each later
 * one deciding only ties of the earlier ones.
 */
package com.meltevio.core.infra.common.util.sorter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class ListComparatorTest {

	/**
	 * The length difference is negative when o1 is shorter, so ascending order puts short words
	 * first.
	 */
	static class ByLength extends ExComparator<String> {
		public int compareObj(String o1, String o2) {
			return o1.length() - o2.length();
		}
	}

	static class ByText extends ExComparator<String> {
		public int compareObj(String o1, String o2) {
			return o1.compareTo(o2);
		}
	}

	private final List<String> words = Arrays.asList("pear", "fig", "apple", "kiwi", "date");

	@Test
	void sortsByOneKeyAscendingAndDescending() {
		List<String> list = new ArrayList<String>(words);
		ByText byText = new ByText();
		Collections.sort(list, byText);
		assertEquals(Arrays.asList("apple", "date", "fig", "kiwi", "pear"), list);
		// The same comparator object now reverses its results, giving descending text order.
		byText.reverseOrder();
		Collections.sort(list, byText);
		assertEquals(Arrays.asList("pear", "kiwi", "fig", "date", "apple"), list);
	}

	@Test
	void secondKeyBreaksTiesOfTheFirst() {
		List<String> list = new ArrayList<String>(words);
		ListComparator<String> comparator = new ListComparator<String>();
		ExComparator<String> byLength = new ByLength();
		byLength.setSortOrder(SortOrder.DESC);
		comparator.addSort(byLength);
		comparator.addSort(new ByText());
		Collections.sort(list, comparator);
		// By length descending: apple (5), then date, kiwi, pear tied at 4 and put in text order
		// by ByText, then fig (3).
		assertEquals(Arrays.asList("apple", "date", "kiwi", "pear", "fig"), list);
	}
}
