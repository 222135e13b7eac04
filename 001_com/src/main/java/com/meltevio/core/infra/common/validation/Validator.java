package com.meltevio.core.infra.common.validation;

import com.meltevio.core.infra.common.util.StringUtils;

/**
 * This class represents a validator that has the following parameters:
 * <ul>
 * <li>A reference to the validation mapper class</li>
 * <li>Parameters for the validation that are strings in the first n-1 entries and an error message in the n.th entry</li>
 * <li>An error message that is also used when not explicitly set</li>
 * </ul>
 *
 */
public class Validator {

	String[] validatorParameters;
	
	String errorMessage;
	
	boolean defaultErrorMessage;
	
	MappedColumnValidator mappedValidator;
	
	/**
	 * Creates a new Validator object with the given mapped validator and the given parameters. The mapped validators number of parameters
	 * is compared to the number of parameters that are handed in to decide whether or not the last entry is an error message or a parameter for
	 * the validation.
	 * @param mappedValidator
	 * @param params
	 */
	public Validator(MappedColumnValidator mappedValidator, String[] params) {
		this.mappedValidator = mappedValidator;
		// Only when more params arrive than the mapped validator expects is the last one taken as
		// a custom error message.
		if(params.length > mappedValidator.getNumberOfParameters()) {
			errorMessage = params[params.length-1];
			// For example, with two expected parameters and params {"1","10","Out of range"}, the
			// message is "Out of range" and the parameters are {"1","10"}.
			validatorParameters = StringUtils.removeElement(params, params.length-1);
		} else {
			// With the expected count or fewer, every entry stays a parameter and the mapped
			// default message is used, flagged by defaultErrorMessage.
			errorMessage = mappedValidator.getErrorMessage();
			defaultErrorMessage = true;
			validatorParameters = params;
		}
	}
	
	public String[] getValidatorParameters() {
		return validatorParameters;
	}
	
	public String getErrorMessage() {
		return errorMessage;
	}
	
	public boolean isDefaultErrorMessage() {
		return defaultErrorMessage;
	}
	
	public MappedColumnValidator getMappedValidator() {
		return mappedValidator;
	}
}
