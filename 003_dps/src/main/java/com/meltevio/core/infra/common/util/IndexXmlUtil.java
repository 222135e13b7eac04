package com.meltevio.core.infra.common.util;

import com.meltevio.digitool.repository.sets.xmlbeans.Field;
import com.meltevio.digitool.repository.sets.xmlbeans.FieldSet;
import com.meltevio.digitool.repository.sets.xmlbeans.LogicalOpType;

import org.apache.commons.lang.StringUtils;

/**
 * Builds the field sets of searches over the deposit activities.
 */
public class IndexXmlUtil {

	/**
	 * Adds a field searching searchText (contained, ignoring case) in the field searchCriteria: a
	 * column of the deposit activities, or AUTHORATIVE_NAME, the producer's name. Adds nothing when
	 * either is blank.
	 */
	public static void addSearchToFS(String searchText, String searchCriteria, FieldSet fieldSet) {
		if (StringUtils.isBlank(searchText) || StringUtils.isBlank(searchCriteria)) {
			return;
		}
		// AND is the only logical operator the native search applies. It is set on every call.
		fieldSet.setLogicalOp(LogicalOpType.AND);
		Field field = fieldSet.addNewField();
		// No op is set, so the field is a contains match that ignores case. HDpProducer must then
		// be one of the search's tables.
		field.setKey("AUTHORATIVE_NAME".equals(searchCriteria) ? "HDpProducer.authorative_name" : searchCriteria);
		field.setStringValue(searchText);
	}
}
