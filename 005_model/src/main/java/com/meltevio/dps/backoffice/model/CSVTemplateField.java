package com.meltevio.dps.backoffice.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * A field of a CSV template, which maps a CSV column to metadata.
 */
@Entity
public class CSVTemplateField {

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE)
	private Long id;

	/** The level of the rows the field applies to: SIP, IE, REP or File. */
	@Column(name = "object_type")
	private String objectType;

	/** The CSV column's label. */
	@Column(name = "csv_label")
	private String csvLabel;

	/** Where the value goes: a DC element ("dc:title", "dcterms:alternative") or a DNX key ("dnx.section.key"). */
	@Column(name = "md_target_name")
	private String mdTargetName;

	/**
	 * Free text, not an enum: "File" keeps its mixed case while the other levels are upper case.
	 */
	public String getObjectType() {
		return objectType;
	}

	public String getCsvLabel() {
		return csvLabel;
	}

	public String getMdTargetName() {
		return mdTargetName;
	}
}
