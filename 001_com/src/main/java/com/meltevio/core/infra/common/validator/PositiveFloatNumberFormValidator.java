/*
 * Accepts strings that Float.parseFloat reads as zero or more. Zero passes because only negatives
 * are rejected.
 */
package com.meltevio.core.infra.common.validator;

public class PositiveFloatNumberFormValidator extends AbsFormValidator {

	public ValidationResults validate(String name) {
		ValidationResults results = new ValidationResults();
		try {
			Float f = Float.parseFloat(name);
			if(f < 0){
				// Throwing here sends negatives into the same catch as parse failures, which
				// include null input.
				throw new Exception("");
			}
			results.setValid(true);
		}catch (Exception e) {
			results.setErrorCode(getErrorCode());
			results.setValid(false);
		}
		return results;
	}

	public String getErrorCode() {
		return "form.validator.PositiveFloatNumber";
	}

}
