/*
 * Evaluates rules in two queries. The IN rows of the rule type are folded into one match flag per
 * rule, and then the OUT rows of the matching rules are loaded in rule order. A second method
 * lists one parameter's value per rule.
 */
package com.meltevio.core.infra.svc.impl;

import com.meltevio.core.infra.model.rules.HFrRuleParam;
import com.meltevio.core.infra.svc.api.RulesManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Rules from HFrRuleParam: the rows of a rule share rule_id and rule_type; direction IN rows are
 * its conditions, OUT rows its result.
 */
@Transactional
@Service("RulesManager/local")
public class RulesManagerImpl implements RulesManager {

	@PersistenceContext
	private EntityManager em;

	public List<HFrRuleParam> getMatchingRuleOutputForAllInstitution(String ruleType, Map<String, String> input) {
		// Keeps insertion order, so the matched ids follow the ruleId order of the query.
		Map<Long, Boolean> matches = new LinkedHashMap<Long, Boolean>();
		for (Object[] condition : em.createQuery("select p.ruleId, p.key, p.value from HFrRuleParam p"
				+ " where p.ruleType = :type and p.direction = 'IN' order by p.ruleId", Object[].class)
				.setParameter("type", ruleType).getResultList()) {
			String given = input.get(condition[1]);
			// merge ANDs each condition into the rule's flag, so a rule matches only when all its
			// IN rows match, case-insensitively, and a missing input key fails. For example, rule
			// 7 with FileExt=zip and Size=big, checked against {FileExt=ZIP}, gives true and then
			// false, so it does not match.
			matches.merge((Long) condition[0], given != null && given.equalsIgnoreCase((String) condition[2]), Boolean::logicalAnd);
		}
		List<Long> ruleIds = new ArrayList<Long>();
		matches.forEach((ruleId, matched) -> {
			if (matched) {
				ruleIds.add(ruleId);
			}
		});
		// The early return avoids an in clause with an empty list; a rule type with no IN rows
		// never matches.
		if (ruleIds.isEmpty()) {
			return new ArrayList<HFrRuleParam>();
		}
		return em.createQuery("select p from HFrRuleParam p where p.ruleId in :ids and p.direction = 'OUT' order by p.ruleId, p.id",
				HFrRuleParam.class).setParameter("ids", ruleIds).getResultList();
	}

	public Map<String, String> getParamValuesByKeyAndRuleTypeForAllInstitution(String ruleType, String paramKey) {
		Map<String, String> values = new LinkedHashMap<String, String>();
		for (Object[] param : em.createQuery("select p.ruleId, p.value from HFrRuleParam p where p.ruleType = :type and p.key = :key"
				+ " order by p.ruleId", Object[].class).setParameter("type", ruleType).setParameter("key", paramKey).getResultList()) {
			// Keys are the rule ids as text; if a rule has several rows with this key, the one
			// read last wins.
			values.put(String.valueOf(param[0]), (String) param[1]);
		}
		return values;
	}
}
