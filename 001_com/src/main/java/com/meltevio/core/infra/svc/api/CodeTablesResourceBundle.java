package com.meltevio.core.infra.svc.api;

import com.meltevio.core.infra.model.codetables.HCodeTables;
import com.meltevio.core.infra.svc.api.locator.ServiceLocator;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * The texts of the system, kept in the code table "ResourceBundle": code = key, description =
 * text, one entry per language. Texts missing in a language fall back to English.
 */
public class CodeTablesResourceBundle extends ResourceBundle {

	private static final String TABLE_NAME = "ResourceBundle";

	private static final String DEFAULT_LANGUAGE = "en";

	private final Map<String, String> texts;

	private CodeTablesResourceBundle(Map<String, String> texts) {
		this.texts = texts;
	}

	/**
	 * The texts in the locale's language, read now from the database; English for a null locale.
	 */
	public static ResourceBundle getDefaultBundle(Locale locale) {
		String language = locale == null ? DEFAULT_LANGUAGE : locale.getLanguage();
		Map<String, String> texts = new HashMap<String, String>();
		// Localized texts are kept apart and laid over the English ones at the end, so the order
		// of the table's rows never decides which text wins.
		Map<String, String> localized = new HashMap<String, String>();
		// The whole table is read again on every call; nothing is cached between bundles.
		for (HCodeTables entry : ServiceLocator.getInstance().lookUp(CodeTablesManager.class).findCodeTablesByTableName(TABLE_NAME)) {
			if (language.equals(entry.getLanguage())) {
				localized.put(entry.getCode(), entry.getDescription());
			} else if (DEFAULT_LANGUAGE.equals(entry.getLanguage())) {
				texts.put(entry.getCode(), entry.getDescription());
			}
		}
		// For locale "en" every English entry lands in localized, texts is still empty, and this
		// copy fills it.
		texts.putAll(localized);
		return new CodeTablesResourceBundle(texts);
	}

	@Override
	protected Object handleGetObject(String key) {
		// Null for an unknown key; ResourceBundle.getObject then asks the parent bundle and throws
		// MissingResourceException when none has it.
		return texts.get(key);
	}

	@Override
	public Enumeration<String> getKeys() {
		return Collections.enumeration(texts.keySet());
	}
}
