/*
 * Abstract base for form validators that restates the validate(String) contract.
 */
package com.meltevio.core.infra.common.validator;

public abstract class AbsFormValidator implements FormValidator {
	
   public abstract ValidationResults validate(String name) ;
}
