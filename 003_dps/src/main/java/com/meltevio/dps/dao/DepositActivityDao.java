package com.meltevio.dps.dao;

import com.meltevio.core.infra.common.dao.GenericDao;
import com.meltevio.core.infra.common.shared.dataObjects.KeyValuePair;
import com.meltevio.digitool.repository.sets.xmlbeans.FieldSet;
import com.meltevio.dps.deposit.model.DepositActivityFilters;
import com.meltevio.dps.deposit.model.HDpDepositActivity;
import com.meltevio.dps.deposit.model.HDpDepositContent;

import java.util.List;

/**
 * Persistence contract for deposit activities. Only the signatures are fixed here, so callers can
 * rely on no more than the declared types and exceptions.
 */
public interface DepositActivityDao extends GenericDao<HDpDepositActivity, Long> {

    public void deleteById(Long id) throws Exception;

    public List<HDpDepositActivity> getDepositActivitiesByExample(DepositActivityFilters dpActivitiesFilter) throws Exception ;

    /**
     * Returns the count for the same filter and field set that getDepositActivitiesForTA pages
     * through, so the two should be given matching arguments.
     */
    public int getCountDepositActivitiesForTA(DepositActivityFilters lastSearchKeys, FieldSet setOfFields, String searchScope, String sortOption) throws Exception;

    public List<HDpDepositActivity> getDepositActivitiesForTA(DepositActivityFilters activitySearchKeys, FieldSet setOfFields, String sortBy, String sort) throws Exception;

    public int countDepositActivitiesByExample(DepositActivityFilters dpActivitiesFilter) throws Exception;

    List<Object[]> getDepositUserStatusCount(DepositActivityFilters dpActivitiesFilter) throws Exception;

    public Double getTotalActiveDiskUsage(long groupId, long materialFlowId) throws Exception;

    public int getTotalActiveDeposits(String mfPid) throws Exception;

    public List<HDpDepositActivity> getDeletedDepositActivities() ;

    public List<HDpDepositActivity> getOldDepositActivities(long numOfDays);

    public void updateStatus(Long depositActivityId, HDpDepositActivity.Status newStatus);

    public void updateStatusBySipID(Long sipId, HDpDepositActivity.Status newStatus) throws Exception;

    public HDpDepositActivity updateStatusAndReason(Long depositActivityId, HDpDepositActivity.Status newStatus, String newReason);

    /**
     * The four-argument form also takes a flag for whether the activity's date is touched. The
     * three-argument form leaves that choice to the implementation.
     */
    public HDpDepositActivity updateStatusAndReason(Long depositActivityId, HDpDepositActivity.Status newStatus, String newReason, Boolean updateDate);

    public Long getDepositIdBySipId(long sipId) throws Exception;

    public HDpDepositActivity removeDepositContent(HDpDepositContent depositContent) throws Exception;

    /**
     * The removeMetadata flag controls whether metadata tied to the content is removed along with
     * it.
     */
    public HDpDepositActivity removeDepositContent(HDpDepositContent depositContent, boolean removeMetadata) throws Exception;

    /**
     * The where statement is passed as a raw string, so callers must build it from values they
     * control.
     */
    public List<HDpDepositActivity> searchWithWhere(String whereStmt, String searchScope);

    public int getNumberOfRecordsWithWhere(String whereStmt, String searchScope);

    public List<HDpDepositActivity> searchDepositActivities(DepositActivityFilters dpActivitiesFilter, String searchScope, String sortOption, List<String> list) throws Exception;
    
    public List<HDpDepositActivity> getActiveDepositsByProducer(Long liabilityId);
    
    public int getNumberOfActiveDepositsByUser(Long userId);

    public boolean checkActiveDepositsByUsersIndProducer(Long liabilityId) throws Exception;

    public List<KeyValuePair<String, String>> getIesForSip(String mdId) throws Exception;

    public boolean isMdExist(String mdId) throws Exception;

    /**
     * The method name keeps its lowercase "column" as declared.
     */
    public String getcolumnBySipId(String sipId, String mdId);
}
