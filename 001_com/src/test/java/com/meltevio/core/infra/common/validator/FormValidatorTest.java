/*
 * Checks four form validators through the result of validate. Each value must come back either
 * valid with no error code, or invalid with that validator's own message key. Only the mandatory
 * validator refuses an empty string. The numeric and phone validators accept one, and the
 * positive-float validator refuses null as well.
 */
package com.meltevio.core.infra.common.validator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class FormValidatorTest {

	/**
	 * The value doubles as the assertion message, so a failure names the input that broke it.
	 */
	private static void assertValid(FormValidator validator, String value) {
		ValidationResults results = validator.validate(value);
		assertTrue(results.isValid(), value);
		assertNull(results.getErrorCode());
	}

	/**
	 * The error code is compared exactly, so these message keys are case sensitive.
	 */
	private static void assertInvalid(FormValidator validator, String value, String errorCode) {
		ValidationResults results = validator.validate(value);
		assertFalse(results.isValid(), value);
		assertEquals(errorCode, results.getErrorCode());
	}

	@Test
	void mandatoryRefusesOnlyEmptyValues() {
		assertValid(new MandatoryFormValidator(), "x");
		// A single blank passes, so the mandatory check does not trim before testing for
		// emptiness.
		assertValid(new MandatoryFormValidator(), " ");
		assertInvalid(new MandatoryFormValidator(), "", "form.validator.mandatory");
		assertInvalid(new MandatoryFormValidator(), null, "form.validator.mandatory");
	}

	@Test
	void numericAcceptsDigitsOnlyAndEmptyValues() {
		assertValid(new NumericFormValidator(), "0042");
		// Empty passes here, so a blank optional numeric field stays valid unless a mandatory
		// validator is also applied.
		assertValid(new NumericFormValidator(), "");
		assertInvalid(new NumericFormValidator(), "-1", "form.validator.numeric");
		// A sign or a decimal point fails, so only digits are accepted.
		assertInvalid(new NumericFormValidator(), "1.5", "form.validator.numeric");
	}

	@Test
	void phoneAcceptsDigitsWithBlanksAndDashes() {
		assertValid(new PhoneFormValidator(), "03 555-1234");
		assertValid(new PhoneFormValidator(), "");
		assertInvalid(new PhoneFormValidator(), "555-CALL", "form.validator.phone");
		// Every character of "555-" is one the phone format allows, yet the value fails, so the
		// pattern constrains placement and not just the character set.
		assertInvalid(new PhoneFormValidator(), "555-", "form.validator.phone");
	}

	@Test
	void positiveFloatAcceptsZeroAndRefusesNegativeOrText() {
		// Zero is accepted, so "positive" here includes zero.
		assertValid(new PositiveFloatNumberFormValidator(), "0");
		assertValid(new PositiveFloatNumberFormValidator(), "2.75");
		assertInvalid(new PositiveFloatNumberFormValidator(), "-0.5", "form.validator.PositiveFloatNumber");
		assertInvalid(new PositiveFloatNumberFormValidator(), "abc", "form.validator.PositiveFloatNumber");
		// Unlike the numeric and phone validators, this one refuses a missing value. Its key keeps
		// the mixed-case "PositiveFloatNumber".
		assertInvalid(new PositiveFloatNumberFormValidator(), null, "form.validator.PositiveFloatNumber");
	}
}
