/*
 * Checks that PreservationTypeComparator orders controls by the position of their preservation
 * type in a given list. Types missing from the list sort after all listed ones, and DESC reverses
 * the whole order.
 */
package com.meltevio.digitool.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.meltevio.core.infra.common.util.sorter.SortOrder;
import com.meltevio.repository.persistence.digitalentity.HDeControl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class PreservationTypeComparatorTest {

	/**
	 * The stub overrides only the preservation type, so the test needs no persistence setup.
	 */
	private static HDeControl control(final String preservationType) {
		return new HDeControl() {
			@Override
			public String getPreservationType() {
				return preservationType;
			}
		};
	}

	/**
	 * List.sort is stable, so equal types keep their input order. The result is the list of types
	 * after sorting.
	 */
	private static List<String> sorted(PreservationTypeComparator comparator, String... types) {
		List<HDeControl> controls = new ArrayList<HDeControl>();
		for (String type : types) {
			controls.add(control(type));
		}
		controls.sort(comparator);
		List<String> result = new ArrayList<String>();
		for (HDeControl control : controls) {
			result.add(control.getPreservationType());
		}
		return result;
	}

	@Test
	void sortsByTheGivenOrderWithUnknownTypesLast() {
		// Listed position sets the rank: PRESERVATION_MASTER 0, MODIFIED_MASTER 1, DERIVATIVE_COPY
		// 2.
		PreservationTypeComparator comparator = new PreservationTypeComparator(
				Arrays.asList("PRESERVATION_MASTER", "MODIFIED_MASTER", "DERIVATIVE_COPY"));
		// OTHER is not listed, so it lands after DERIVATIVE_COPY.
		assertEquals(Arrays.asList("PRESERVATION_MASTER", "MODIFIED_MASTER", "DERIVATIVE_COPY", "OTHER"),
				sorted(comparator, "DERIVATIVE_COPY", "OTHER", "PRESERVATION_MASTER", "MODIFIED_MASTER"));
		// DESC puts the unlisted type first, then the listed ones from last to first. The two
		// PRESERVATION_MASTER entries stay together at the end.
		comparator.setSortOrder(SortOrder.DESC);
		assertEquals(Arrays.asList("OTHER", "DERIVATIVE_COPY", "PRESERVATION_MASTER", "PRESERVATION_MASTER"),
				sorted(comparator, "PRESERVATION_MASTER", "DERIVATIVE_COPY", "OTHER", "PRESERVATION_MASTER"));
	}
}
