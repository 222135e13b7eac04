package com.meltevio.core.infra.model.consortium;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * An institution of the consortium, found by its code; its path places it in the institution
 * hierarchy ("X.Y").
 */
@Entity
public class HFrInstitution {

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE)
	private Long id;

	/**
	 * Code and uiCustomizationId have no accessors here; getPath is the only one.
	 */
	private String code;

	private String path;

	@Column(name = "ui_customization_id")
	private String uiCustomizationId;

	public String getPath() {
		return path;
	}
}
