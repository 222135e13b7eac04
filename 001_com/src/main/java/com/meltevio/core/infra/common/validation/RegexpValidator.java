/*
 * Accepts a value only when the whole string matches the pattern in parameters[0]; a null value
 * throws.
 */
package com.meltevio.core.infra.common.validation;

public class RegexpValidator implements ColumnValidator {

	public RegexpValidator() {
	}

	public boolean isValid(String value, String[] parameters) {
		String regexp = parameters[0];
		return value.matches(regexp);
	}

}
