package com.meltevio.core.infra.common.validator;

public class PhoneFormValidator  extends RegularExpressionFormValidator {

	public String getRegularExpression() {
		// optional digits, each with surrounding spaces and an optional '-', ending with a digit; then trailing spaces
		return "(((\\s)*?\\d(\\s)*?-?)*(\\d))?(\\s)*";
	}

	
	public String getErrorCode() {
		return "form.validator.phone";
	}

	@Override
	public Object[] getErrorParams() {
		return null;
	}
}
