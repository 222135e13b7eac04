package com.meltevio.core.infra.model.rules;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * A key and value of a rule: an input parameter (direction IN, a condition) or an output
 * parameter (direction OUT, the rule's result). The parameters of one rule share its rule id.
 */
@Entity
public class HFrRuleParam {

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE)
	private Long id;

	/**
	 * A plain id column, not a relation, so loading a parameter loads no rule.
	 */
	@Column(name = "rule_id")
	private Long ruleId;

	@Column(name = "rule_type")
	private String ruleType;

	/**
	 * Holds "IN" or "OUT" as text; no enum checks it.
	 */
	private String direction;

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
