/*
 * Accepts only strings of the digits 0-9, since matching must cover the whole string; empty values
 * pass through the parent.
 */
package com.meltevio.core.infra.common.validator;

public class NumericFormValidator extends RegularExpressionFormValidator {

	public String getRegularExpression() {
		return "\\d+"; //one or more digits
	}
	
	
	public String getErrorCode() {
		return "form.validator.numeric";
	}

	@Override
	public Object[] getErrorParams() {
		return null;
	}

}
