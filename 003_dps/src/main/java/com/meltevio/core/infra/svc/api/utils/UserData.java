package com.meltevio.core.infra.svc.api.utils;

import com.meltevio.core.infra.model.HFrUser;

import java.util.Collection;
import java.util.Collections;
import java.util.Locale;

/**
 * The outcome of a local sign-in ({@link AuthenticationUtil#getUserData}): whether it succeeded
 * and, if so, the user, the user's locale and privileges.
 */
public class UserData {

	boolean validLocalAuthentication;

	HFrUser user;

	Locale locale;

	/**
	 * Empty, never null, when the sign-in fails or the user has no privileges.
	 */
	Collection<String> privileges = Collections.emptyList();

	public boolean isValidLocalAuthentication() {
		return validLocalAuthentication;
	}

	public HFrUser getUser() {
		return user;
	}

	/**
	 * The locale of the user's default language, or null when none is set.
	 */
	public Locale getLocale() {
		return locale;
	}

	public Collection<String> getPrivileges() {
		return privileges;
	}

	static Locale localeOf(HFrUser user) {
		String language = user == null ? null : user.getDefaultLanguage();
		// A blank language counts as unset. forLanguageTag does not throw on an ill-formed tag; it
		// drops the bad part and what follows.
		return language == null || language.isBlank() ? null : Locale.forLanguageTag(language.trim());
	}
}
