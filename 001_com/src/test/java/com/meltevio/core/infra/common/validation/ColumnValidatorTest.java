/*
 * Tests three column validators through isValid, which takes the cell value and the rule's
 * parameters as strings.
 */
package com.meltevio.core.infra.common.validation;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ColumnValidatorTest {

	@Test
	void mandatoryRefusesBlankValues() {
		assertTrue(new MandatoryValidator().isValid("x", new String[0]));
		// A value of only spaces counts as blank.
		assertFalse(new MandatoryValidator().isValid("  ", new String[0]));
	}

	@Test
	void minMaxBoundsAreInclusive() {
		// The bounds are given as text {min, max}; 10 equals the maximum and passes, 11 exceeds
		// it.
		String[] range = { "1", "10" };
		assertTrue(new MinMaxValidator().isValid("10", range));
		assertFalse(new MinMaxValidator().isValid("11", range));
	}

	@Test
	void regexpMustMatchTheWholeValue() {
		String[] pattern = { "[A-Z]{3}\\d+" };
		assertTrue(new RegexpValidator().isValid("ABC123", pattern));
		// The trailing x fails, so matching a prefix is not enough.
		assertFalse(new RegexpValidator().isValid("ABC123x", pattern));
	}
}
