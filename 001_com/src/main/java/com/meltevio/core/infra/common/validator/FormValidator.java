package com.meltevio.core.infra.common.validator;

/* this interface is used to validate a single value .
*/
public interface FormValidator {
   /**
    * Returns the validation outcome, with an error code when invalid.
    */
   public ValidationResults validate(String name) ;
}
