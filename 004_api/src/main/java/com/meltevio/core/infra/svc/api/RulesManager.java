package com.meltevio.core.infra.svc.api;

import com.meltevio.core.infra.model.rules.HFrRuleParam;

import java.util.List;
import java.util.Map;

/**
 * Evaluates rules: each rule of a rule type has input parameters (conditions) and output
 * parameters (its result).
 */
public interface RulesManager {

	/**
	 * The output parameters of the rules of ruleType whose every input parameter equals (ignoring
	 * case) the value of the same key in input, ordered by rule.
	 */
	List<HFrRuleParam> getMatchingRuleOutputForAllInstitution(String ruleType, Map<String, String> input);

	/**
	 * The values of the parameters named paramKey in the rules of ruleType, keyed by rule id.
	 */
	Map<String, String> getParamValuesByKeyAndRuleTypeForAllInstitution(String ruleType, String paramKey);
}
