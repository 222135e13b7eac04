/*
 * Maps ASC to 1 and DESC to -1, the factor ExComparator multiplies by.
 */
package com.meltevio.core.infra.common.util.sorter;

public enum SortOrder {

	ASC(1), DESC(-1);

	int orderRep;

	SortOrder(int order) {
		orderRep = order;
	}

	public int getOrderRep() {
		return orderRep;
	}
}
