package com.meltevio.dps.backoffice.model;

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
}
