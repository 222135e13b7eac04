/*
 * Holds one name and value pair; HDpContentStructure loads these eagerly by content_structure_id,
 * and its getParamValueByName returns the value of the first parameter whose name matches exactly.
 */
package com.meltevio.dps.backoffice.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * A named parameter of a content structure.
 */
@Entity
public class HDpContentStructureParameter {

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE)
	private Long id;

	@Column(name = "param_name")
	private String name;

	@Column(name = "param_value")
	private String value;

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
