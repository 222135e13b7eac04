package com.meltevio.core.infra.svc.api;

/**
 * Reads the files kept in the database (for example the style sheets of the e-mails), each under
 * a key, per owner institution.
 */
public interface FileTableManager {

	/**
	 * The text of the owner's file under key, else of the file every owner shares; null when
	 * there is neither.
	 */
	String getFileByKeyAsString(String key, String owner);
}
