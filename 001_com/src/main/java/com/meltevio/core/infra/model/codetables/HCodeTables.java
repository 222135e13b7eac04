package com.meltevio.core.infra.model.codetables;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * One entry of a code table: a code and its description in one language, for one institution.
 */
@Entity
public class HCodeTables {

	/**
	 * Sequence-generated; null until the entry is saved.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE)
	private Long id;

	@Column(name = "table_name")
	private String tableName;

	private String institution;

	private String language;

	private boolean enabled;

	private String code;

	/**
	 * A row holds one description in one language, so a code in three languages takes three rows.
	 */
	private String description;

	public String getCode() {
		return code;
	}

	public String getLanguage() {
		return language;
	}

	public String getDescription() {
		return description;
	}
}
