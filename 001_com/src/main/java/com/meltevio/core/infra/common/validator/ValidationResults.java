package com.meltevio.core.infra.common.validator;

/**
 * The outcome of a form validation: whether the value is valid and, when it is not, the error code
 * (a resource key) with its parameters.
 */
public class ValidationResults {

	/**
	 * False until setValid(true) is called, so a new instance reads as invalid with a null error
	 * code.
	 */
	private boolean valid;

	private String errorCode;

	private Object[] errorParams;

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public Object[] getErrorParams() {
		return errorParams;
	}

	public void setErrorParams(Object[] errorParams) {
		this.errorParams = errorParams;
	}
}
