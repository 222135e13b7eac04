package com.meltevio.core.infra.common.cache;

/**
 * Values of the current user session. The deposit server serves web services and queue jobs
 * without user sessions, so the session language is the system language, English.
 */
public class SessionUtils {

	private static final String SYSTEM_LANGUAGE = "en";

	/**
	 * The language code of the session, for example "en".
	 */
	public static String getSessionLanguage() {
		// Always "en" for every caller; no per-user language is looked up.
		return SYSTEM_LANGUAGE;
	}
}
