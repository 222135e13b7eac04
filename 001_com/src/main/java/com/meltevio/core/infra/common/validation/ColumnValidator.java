package com.meltevio.core.infra.common.validation;

/**
 * This interface is implemented by {@link com.meltevio.core.infra.common.validation.ColumnValidator  }instances.
 *
 */
public interface ColumnValidator {

	/**
	 * This method determines, whether or not the value (string) is valid by some criteria.
	 * The criteria process is held according to the ColumnValidator implementation.
	 * @param value The object to validate
	 * @param parameters parameters for the validation
	 * @return True if the value is valid, else false
	 */
	public boolean isValid(String value, String[] parameters);
}
