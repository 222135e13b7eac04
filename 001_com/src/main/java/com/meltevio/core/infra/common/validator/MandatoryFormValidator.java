/*
 * Checks that a single form string is not empty per StringUtils.isEmptyString. It returns a
 * ValidationResults marked valid, or marked invalid with the code form.validator.mandatory.
 */
package com.meltevio.core.infra.common.validator;

import com.meltevio.core.infra.common.util.StringUtils;

/* The MandatoryFormValidator validates that a single string has a value.
*/
public class MandatoryFormValidator extends AbsFormValidator {

   public ValidationResults validate(String name)  {
      ValidationResults validationResults = new ValidationResults() ;
      if(StringUtils.isEmptyString(name))  {
         validationResults.setErrorCode(getErrorCode()) ;
         validationResults.setValid(false);
      }
      else
         validationResults.setValid(true);
      return validationResults ;
   }

	public String getErrorCode() {
		return "form.validator.mandatory";
	}

}
