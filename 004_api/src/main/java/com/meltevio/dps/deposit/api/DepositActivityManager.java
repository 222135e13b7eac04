package com.meltevio.dps.deposit.api;

import com.meltevio.core.infra.common.shared.dataObjects.KeyValuePair;
import com.meltevio.digitool.exceptions.DepositException;
import com.meltevio.digitool.repository.sets.xmlbeans.FieldSet;
import com.meltevio.dps.deposit.model.DepositActivityFilters;
import com.meltevio.dps.deposit.model.HDpDepositActivity;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Locale;

/**
 * Lifecycle of deposit activities: creation, status changes, lookup by id or SIP id, search and
 * content removal.
 */
public interface DepositActivityManager {
	Long createDepositActivity(HDpDepositActivity depositActivity) throws DepositException;
	void updateDepositActivityStatus(Long depositActivityId, HDpDepositActivity.Status status) throws DepositException, RemoteException;
	void updateDepositActivityStatusAndReason(Long depositActivityId, HDpDepositActivity.Status status, String reason) throws DepositException, RemoteException;
	/**
	 * Same as the three-argument variant; the flag is stored as the activity's ignoreCsvError.
	 */
	void updateDepositActivityStatusAndReason(Long depositActivityId, HDpDepositActivity.Status status, String reason, Boolean ignoreFoundExtraFilesInZIP) throws DepositException, RemoteException;
	void deleteDepositById(Long depositActivityId) throws DepositException, RemoteException;
	boolean updateDepositActivity(HDpDepositActivity depositActivity) throws DepositException, RemoteException;
	void updateDepositActivityStatusWithSipId(Long sipId, HDpDepositActivity.Status status) throws DepositException;
	HDpDepositActivity getDepositActivityById(Long depositActivityId) throws DepositException, RemoteException;
	/**
	 * forUpdate reads the row with a pessimistic write lock; the single-argument form reads
	 * without one.
	 */
	HDpDepositActivity getDepositActivityById(Long depositActivityId, boolean forUpdate) throws DepositException, RemoteException;
	HDpDepositActivity getDepositActivityBySipId(Long sipId) throws DepositException, RemoteException;
	HDpDepositActivity getDepositActivityBySipId(Long sipId, boolean forUpdate) throws DepositException, RemoteException;
	List<HDpDepositActivity> getDeletedDepositActivities();
	List<HDpDepositActivity> getOldDepositActivities(long days);
	List<Object[]> getDepositUserStatusCount(DepositActivityFilters filters) throws DepositException, RemoteException;
	List<HDpDepositActivity> getDepositActivities(DepositActivityFilters filters) throws DepositException, RemoteException;
	/**
	 * Filters, field set, search column and owner (institution code) select the rows; this count
	 * is paired with getDepositActivitiesForTA, which takes owner before searchCriteria.
	 */
	int getCountDepositActivitiesForTA(DepositActivityFilters filters, FieldSet fieldSet, String searchCriteria, String owner) throws Exception;
	List<HDpDepositActivity> getDepositActivitiesForTA(DepositActivityFilters filters, FieldSet fieldSet, String owner, String searchCriteria) throws DepositException;
	int countDepositActivities(DepositActivityFilters filters) throws DepositException, RemoteException;
	Double getTotalActiveDiskUsage(long userId, long producerId) throws DepositException, RemoteException;
	int getTotalActiveDeposits(String userPrimaryId) throws DepositException, RemoteException;

	/**
	 * reorder renumbers the file order of the remaining contents from 1.
	 */
	HDpDepositActivity removeDepositContent(Long depositContentId, boolean reorder) throws Exception;
	HDpDepositActivity removeDepositContent(Long depositContentId) throws Exception ;
	/**
	 * searchText is matched in the column searchCriteria; codeList adds material types that also
	 * match.
	 */
	List <HDpDepositActivity> searchDepositActivities(DepositActivityFilters filters, String searchText, String searchCriteria, List<String> codeList) throws Exception ;

	List<HDpDepositActivity> getActiveDepositsByProducer(Long producerId);
	int getNumberOfActiveDepositsByUser(Long userId);
	boolean checkActiveDepositsByUsersIndProducer(Long userId) throws Exception;
	void optimizeIndexes() throws Exception;

	void submitDepositJob(HDpDepositActivity depositActivity) throws DepositException;
	List<KeyValuePair<String, String>> getIesForSip(String sipId) throws Exception;
	boolean isMdExist(String mdId) throws Exception;
	boolean abortActivity(Long depositActivityId, Locale locale) throws DepositException;
	/**
	 * The boolean reports whether the move from pre-process to in-process took place for this
	 * deposit activity.
	 */
	boolean updatePreProcessToInProcess(Long depositActivityId) throws DepositException;
	/**
	 * columnToReturn names the column whose value comes back for the SIP.
	 */
	String getcolumnBySipId(String sipId, String columnToReturn);
}
