package com.meltevio.core.infra.model.rules;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * A key and value of a rule's output.
 */
@Entity
public class HFrRuleParam {

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE)
	private Long id;

	@Column(name = "param_key")
	private String key;

	@Column(name = "param_value")
	private String value;

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
