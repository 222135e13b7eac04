package com.meltevio.core.infra.common.validation;

/**
 * A column validator as it is mapped for use: how many validation parameters it takes and the
 * error message shown when no custom message is given.
 */
public interface MappedColumnValidator {

	/**
	 * The count of validation parameters the validator expects.
	 */
	int getNumberOfParameters();

	String getErrorMessage();
}
