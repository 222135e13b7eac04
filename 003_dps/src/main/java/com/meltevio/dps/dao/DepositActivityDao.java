/*
 * Declares the data-access contract for deposit activities, built on the generic DAO keyed by Long
 * ids. It covers lookups and counts by filter object, status updates, removal of a deposit content
 * from its activity, and queries by SIP id, producer or user. The deposit content DAO
 * implementation uses its inherited findById to resolve activity ids before it queries contents.
 */
package com.meltevio.dps.dao;

import com.meltevio.core.infra.common.dao.GenericDao;
import com.meltevio.core.infra.common.shared.dataObjects.KeyValuePair;
import com.meltevio.digitool.repository.sets.xmlbeans.FieldSet;
import com.meltevio.dps.deposit.model.DepositActivityFilters;
import com.meltevio.dps.deposit.model.HDpDepositActivity;
import com.meltevio.dps.deposit.model.HDpDepositContent;

import java.util.List;

public interface DepositActivityDao extends GenericDao<HDpDepositActivity, Long> {

    public void deleteById(Long id) throws Exception;

    public List<HDpDepositActivity> getDepositActivitiesByExample(DepositActivityFilters dpActivitiesFilter) throws Exception ;

    /**
     * Takes searchCriteria before owner, while getDepositActivitiesForTA below takes owner before
     * searchCriteria; both are Strings, so swapped arguments still compile.
     */
    public int getCountDepositActivitiesForTA(DepositActivityFilters lastSearchKeys, FieldSet setOfFields, String searchCriteria, String owner) throws Exception;

    public List<HDpDepositActivity> getDepositActivitiesForTA(DepositActivityFilters activitySearchKeys, FieldSet setOfFields, String owner, String searchCriteria) throws Exception;

    public int countDepositActivitiesByExample(DepositActivityFilters dpActivitiesFilter) throws Exception;

    /**
     * Each row comes back as an untyped Object array, so callers must know the column order that
     * the implementation selects.
     */
    List<Object[]> getDepositUserStatusCount(DepositActivityFilters dpActivitiesFilter) throws Exception;

    public Double getTotalActiveDiskUsage(long userId, long producerId) throws Exception;

    public int getTotalActiveDeposits(String producerAgentId) throws Exception;

    public List<HDpDepositActivity> getDeletedDepositActivities() ;

    public List<HDpDepositActivity> getOldDepositActivities(long numOfDays);

    public void updateStatus(Long depositActivityId, HDpDepositActivity.Status newStatus);

    public void updateStatusBySipID(Long sipId, HDpDepositActivity.Status newStatus) throws Exception;

    public HDpDepositActivity updateStatusAndReason(Long depositActivityId, HDpDepositActivity.Status newStatus, String newReason);

    /**
     * The four-argument form also stores the flag ignoreFoundExtraFilesInZIP as the activity's
     * ignoreCsvError.
     */
    public HDpDepositActivity updateStatusAndReason(Long depositActivityId, HDpDepositActivity.Status newStatus, String newReason, Boolean ignoreFoundExtraFilesInZIP);

    /**
     * Takes the SIP id as a primitive long, whereas getIesForSip and getcolumnBySipId take it as a
     * String.
     */
    public Long getDepositIdBySipId(long sipId) throws Exception;

    public HDpDepositActivity removeDepositContent(HDpDepositContent depositContent) throws Exception;

    /**
     * The reorder flag renumbers the file order of the remaining contents from 1.
     */
    public HDpDepositActivity removeDepositContent(HDpDepositContent depositContent, boolean reorder) throws Exception;

    /**
     * The where statement is passed as a plain String together with a search scope;
     * getNumberOfRecordsWithWhere takes the same pair of arguments to count the matching records.
     */
    public List<HDpDepositActivity> searchWithWhere(String whereStmt, String searchScope);

    public int getNumberOfRecordsWithWhere(String whereStmt, String searchScope);

    public List<HDpDepositActivity> searchDepositActivities(DepositActivityFilters dpActivitiesFilter, String searchText, String searchCriteria, List<String> codeList) throws Exception;
    
    public List<HDpDepositActivity> getActiveDepositsByProducer(Long producerId);
    
    public int getNumberOfActiveDepositsByUser(Long userId);

    public boolean checkActiveDepositsByUsersIndProducer(Long userId) throws Exception;

    public List<KeyValuePair<String, String>> getIesForSip(String sipId) throws Exception;

    public boolean isMdExist(String mdId) throws Exception;

    /**
     * Takes the column name as a String argument alongside the SIP id and returns the value as a
     * String.
     */
    public String getcolumnBySipId(String sipId, String column);
}
