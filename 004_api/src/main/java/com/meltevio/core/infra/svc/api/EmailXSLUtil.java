package com.meltevio.core.infra.svc.api;

import com.meltevio.core.infra.model.codetables.HCodeTables;
import com.meltevio.core.infra.svc.api.locator.ServiceLocator;

import java.text.MessageFormat;

/**
 * Texts for the e-mail style sheets: code table descriptions and mailto links.
 */
public class EmailXSLUtil {

	/**
	 * The description of the code in the code table, in the language (any language when null); the
	 * code itself when the table has no such entry.
	 */
	public String getDescription(String codeTableName, String lang, String code) {
		// The first entry matching the code wins; with a null language, that is the first entry in
		// any language.
		for (HCodeTables entry : ServiceLocator.getInstance().lookUp(CodeTablesManager.class).findCodeTablesByTableName(codeTableName)) {
			if (entry.getCode().equals(code) && (lang == null || lang.equals(entry.getLanguage()))) {
				return entry.getDescription();
			}
		}
		return code;
	}

	/**
	 * The description of the code codePostFix, its {0}, {1}... placeholders filled with args.
	 */
	public String getDescription(String codeTableName, String lang, String codePostFix, String[] args) {
		// With the description "Deposit {0} approved" and args {"42"}, this gives "Deposit 42
		// approved"; apostrophes in a description act as MessageFormat quotes.
		return MessageFormat.format(getDescription(codeTableName, lang, codePostFix), (Object[]) args);
	}

	/**
	 * A mailto link for an address, given alone or as "Name &lt;address&gt;".
	 */
	public String createEmailHref(String displayName) {
		int start = displayName.indexOf('<');
		int end = displayName.indexOf('>', start);
		return "mailto:" + (start >= 0 && end > start ? displayName.substring(start + 1, end) : displayName.trim());
	}
}
