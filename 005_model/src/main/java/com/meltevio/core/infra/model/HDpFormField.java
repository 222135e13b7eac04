package com.meltevio.core.infra.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * A field of a metadata form: its default value and the metadata element it fills, "dc:..." or
 * "dnx.&lt;section&gt;.&lt;key&gt;".
 */
@Entity
public class HDpFormField {

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE)
	private Long id;

	/**
	 * Kept as text whatever the target. It is one value per field, filling the element that
	 * mdTargetName names.
	 */
	@Column(name = "default_value")
	private String defaultValue;

	@Column(name = "md_target_name")
	private String mdTargetName;

	public String getDefaultValue() {
		return defaultValue;
	}

	public String getMdTargetName() {
		return mdTargetName;
	}
}
