package com.meltevio.dps.backoffice.svc.api;

/**
 * Submission formats' secrets.
 */
public interface SubmissionFormatManager {

	/**
	 * The plain text of a password stored encrypted in a submission format; null for null.
	 */
	String decryptPassword(String encryptedPassword);
}
