/*
 * Validates a form string against the pattern a subclass returns from getRegularExpression, and on
 * failure attaches the subclass's error code and params. Values that StringUtils.isEmptyString
 * reports as empty pass before any matching.
 */
package com.meltevio.core.infra.common.validator;

import com.meltevio.core.infra.common.util.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/* The Regular expression Form Validator validates
 * a single string against a regular  expression. Empty values are valid.
*/
public abstract class RegularExpressionFormValidator extends AbsFormValidator {
	
	public ValidationResults validate(String formValue) {
		return validate(formValue , getRegularExpression()) ;
	}
	
   /**
    * Can be called directly with another expression; the pattern is compiled again on every call.
    */
   public ValidationResults validate(String formValue, String exp) {
      ValidationResults validationResults = new ValidationResults() ;
      if( StringUtils.isEmptyString(formValue) )  {
         validationResults.setValid(true);
         return validationResults ;
      }
      Pattern pattern = Pattern.compile(exp);
      Matcher matcher = pattern.matcher(formValue);
      // matches needs the whole string to fit, so "12a" fails \d+ even though it contains digits.
      if(!matcher.matches() )  {
         validationResults.setErrorCode(getErrorCode()) ;
         validationResults.setErrorParams(getErrorParams());
         validationResults.setValid(false);
      }
      else
         validationResults.setValid(true);
      return validationResults ;
   }
   
   public abstract String getRegularExpression();
   public abstract String getErrorCode() ;
   public abstract Object[] getErrorParams();
}
