package com.meltevio.core.repository.tools;

/**
 * Names of the condition lists of a repository query.
 */
public class CreateXQueryUtil {

	/**
	 * The kind of object a list of conditions applies to: IE, the intellectual entity's own record.
	 */
	public enum ListType {
		IE
	}
}
