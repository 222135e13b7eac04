package com.meltevio.core.infra.model;

import java.util.List;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;

/**
 * A metadata form: the fields whose default values fill a new deposit's metadata.
 */
@Entity
public class HDpForm {

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE)
	private Long id;

	/**
	 * The form_id key lives in the field table. With no order column, the fields come back in no
	 * fixed order.
	 */
	@OneToMany
	@JoinColumn(name = "form_id")
	private List<HDpFormField> formFields;

	public Long getId() {
		return id;
	}

	public List<HDpFormField> getFormFields() {
		return formFields;
	}
}
