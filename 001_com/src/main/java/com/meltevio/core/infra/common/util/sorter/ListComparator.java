/*
 * Chains ExComparators in the order they were added. compare returns the first nonzero result, so
 * later comparators only break ties, and a null entry counts as a tie.
 */
package com.meltevio.core.infra.common.util.sorter;

import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class ListComparator<T> implements Comparator<T> {

	public static int SORT_ASC;

	public static int SORT_DESC;

	private List<ExComparator<? super T>> comps = new LinkedList<ExComparator<? super T>>();

	public int compare(T a, T b) {
		int result;
		for (ExComparator<? super T> c : comps) {
			result = c == null ? 0 : c.compare(a, b);
			if (result != 0) {
				return result;
			}
		}
		// Reached when every comparator ties or the list is empty.
		return 0;
	}

	public void addSort(ExComparator<? super T> comp) {
		this.comps.add(comp);
	}
}
