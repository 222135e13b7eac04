/*
 * Orders HDeControl records by where their preservation type appears in an ordered list of codes.
 * The list is either given by the caller or read from the enabled PreservationType code table in
 * the session language. compareObj returns the difference of the two types' positions in that
 * list, so codes listed earlier sort first.
 */
package com.meltevio.digitool.tools;

import com.meltevio.core.infra.common.cache.SessionUtils;
import com.meltevio.core.infra.common.exceptions.logging.ExLogger;
import com.meltevio.core.infra.common.util.sorter.ExComparator;
import com.meltevio.core.infra.model.codetables.HCodeTables;
import com.meltevio.core.infra.svc.api.CodeTablesManager;
import com.meltevio.core.infra.svc.api.locator.ServiceLocator;
import com.meltevio.repository.persistence.digitalentity.HDeControl;

import java.util.ArrayList;
import java.util.List;

public class PreservationTypeComparator extends ExComparator<HDeControl> {
	private static final ExLogger logger = ExLogger.getExLogger(PreservationTypeComparator.class);
	/**
	 * Ordered codes, where a code's index is its sort rank; when this is null or empty, every pair
	 * compares as equal.
	 */
	List<String> preservationTypeList = new ArrayList<String>();
	
	 /** Uses code table input and sorts by code table */
	 public PreservationTypeComparator() {
		 super();
		 ArrayList<String> preservetionTypeSort = new ArrayList<String>();
		 CodeTablesManager codeTableManager = ServiceLocator.getInstance().lookUp(CodeTablesManager.class);
		 List<HCodeTables> PTCodeTables = codeTableManager.findEnabledCodeTableByLanguageAndNameNoCopy(SessionUtils.getSessionLanguage(), "PreservationType", "CRS00");
		 // When the lookup returns null, the error is logged and the list stays empty, so every
		 // comparison returns 0.
		 if (PTCodeTables==null) {
			 logger.error("PreservationType codetable not found.");
		 }
		 else {		 
		 	for (HCodeTables codeTable : PTCodeTables) {
		 		preservetionTypeSort.add(codeTable.getCode());
		 	}
		 }
		 preservationTypeList = preservetionTypeSort;
	 }
    
	 /** Uses input list and sorts accordingly. */
    public PreservationTypeComparator(List<String> preservationTypeList) {
        super();
        this.preservationTypeList = preservationTypeList;
    }

    @Override
	public int compareObj(HDeControl control1, HDeControl control2) {
		if (control1.getPreservationType().equals(control2.getPreservationType())) {
			return 0;
		}
		if (preservationTypeList==null || preservationTypeList.size()<1) {
			return 0;
		}
		int listLength = preservationTypeList.size();
		// A type absent from the list keeps the index listLength, so unknown types sort after all
		// listed ones.
		int deptIdx1 = listLength;
		int deptIdx2 = listLength;
		// The loop stops once both indexes are found. With list [A, B, C], control1 of type C and
		// control2 of type A, it returns 2 - 0 = 2, so control1 sorts after control2.
		for (int i=0; i < listLength && (deptIdx1==listLength || deptIdx2==listLength); i++) {
			if (preservationTypeList.get(i).equals(control1.getPreservationType())) {
				deptIdx1 = i;
			}
			else if (preservationTypeList.get(i).equals(control2.getPreservationType())) {
				deptIdx2 = i;
			}
		}
		return deptIdx1-deptIdx2;
	}

}
