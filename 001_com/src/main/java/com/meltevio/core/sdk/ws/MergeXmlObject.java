/*
 * Holds two strings, xmlMethod and objMethod, with an ObjectType and a list of validator strings,
 * all readable and replaceable through getters and setters.
 */
package com.meltevio.core.sdk.ws;

import java.util.ArrayList;
import java.util.List;

public class MergeXmlObject{
	
	private String xmlMethod;
	private String objMethod;
	private ObjectType type;
	/**
	 * The getter returns this list itself, so callers that change it change the object.
	 */
	private List<String> validators = new ArrayList<String>();
	
	public enum ObjectType {
		STRING, LONG, DATE, ENUM, PRODUCER_STATUS, PRODUCER_CONTACT, PRODUCER_ACOUNT_TYPE,PRODUCER_ACOUNT_TYPE_INDIVIDUAL, PRODUCER_ACOUNT_TYPE_GROUP, BOOLEAN, ZIP;
	};
	
	/**
	 * Keeps the caller's list as given, without copying it, and leaves type null. A null list is
	 * stored as null.
	 */
	public MergeXmlObject(final String xmlMethod, final String objMethod, List<String> validators) {
		this.xmlMethod = xmlMethod;
		this.objMethod = objMethod;
		this.validators = validators;
	}

	/**
	 * Leaves the validators as the empty list built at the field.
	 */
	public MergeXmlObject(final String xmlMethod, final String objMethod,final ObjectType type) {
		this.xmlMethod = xmlMethod;
		this.objMethod = objMethod;
		this.type = type;
	}
	
	/**
	 * Copies each vararg into the field's own list, and an explicit null array leaves that list
	 * empty.
	 */
	public MergeXmlObject(final String xmlMethod, final String objMethod,final ObjectType type, String... validators){
		this.xmlMethod = xmlMethod;
		this.objMethod = objMethod;
		this.type = type;
		if(validators != null){
			for (String string : validators) {
				this.validators.add(string);
			}
		}
	}

	public String getXmlMethod() {
		return xmlMethod;
	}

	public void setXmlMethod(String xmlMethod) {
		this.xmlMethod = xmlMethod;
	}

	public String getObjMethod() {
		return objMethod;
	}

	public void setObjMethod(String objMethod) {
		this.objMethod = objMethod;
	}

	public List<String> getValidators() {
		return validators;
	}

	public void setValidators(List<String> validators) {
		this.validators = validators;
	}

	public ObjectType getType() {
		return type;
	}

	public void setType(ObjectType type) {
		this.type = type;
	}

}
