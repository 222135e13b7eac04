/*
 * Base comparator whose subclasses supply the raw comparison in compareObj, while compare applies
 * the current SortOrder so one subclass sorts either way.
 */
package com.meltevio.core.infra.common.util.sorter;

import java.util.Comparator;

public abstract class ExComparator<T> implements Comparator<T> {

	SortOrder sortOrder = SortOrder.ASC;

	public int compare(T o1, T o2) {
		// Multiplying by the order's factor reverses the result for DESC, so a raw 3 becomes -3.
		return compareObj(o1, o2) * getSortOrder().getOrderRep();
	}
	
	public abstract int compareObj(T o1, T o2);

	public void setSortOrder(SortOrder order) {
		this.sortOrder = order;
	}

	public SortOrder getSortOrder() {
		return sortOrder;
	}
	
	public void reverseOrder() {
		if (SortOrder.ASC.equals(sortOrder)) {
			setSortOrder(SortOrder.DESC);
		}else {
			setSortOrder(SortOrder.ASC);
		}
	}
}
