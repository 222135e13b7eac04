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
	 * Same as the three-argument variant, with an explicit choice whether a notification goes out.
	 */
	void updateDepositActivityStatusAndReason(Long depositActivityId, HDpDepositActivity.Status status, String reason, Boolean sendNotification) throws DepositException, RemoteException;
	void deleteDepositById(Long depositActivityId) throws DepositException, RemoteException;
	boolean updateDepositActivity(HDpDepositActivity depositActivity) throws DepositException, RemoteException;
	void updateDepositActivityStatusWithSipId(Long sipId, HDpDepositActivity.Status status) throws DepositException;
	HDpDepositActivity getDepositActivityById(Long depositActivityId) throws DepositException, RemoteException;
	/**
	 * The single-argument form leaves the choice of deleted deposits to the implementation; this
	 * one makes it explicit.
	 */
	HDpDepositActivity getDepositActivityById(Long depositActivityId, boolean includeDeletedDeposits) throws DepositException, RemoteException;
	HDpDepositActivity getDepositActivityBySipId(Long sipId) throws DepositException, RemoteException;
	HDpDepositActivity getDepositActivityBySipId(Long sipId, boolean includeDeletedDeposits) throws DepositException, RemoteException;
	List<HDpDepositActivity> getDeletedDepositActivities();
	List<HDpDepositActivity> getOldDepositActivities(long days);
	List<Object[]> getDepositUserStatusCount(DepositActivityFilters filters) throws DepositException, RemoteException;
	List<HDpDepositActivity> getDepositActivities(DepositActivityFilters filters) throws DepositException, RemoteException;
	/**
	 * Filters, field set, operator and a SIP id to keep together select the rows; this count is
	 * paired with getDepositActivitiesForTA, which takes the same four arguments.
	 */
	int getCountDepositActivitiesForTA(DepositActivityFilters filters, FieldSet fieldSet, String operator, String sipIdToPreserve) throws Exception;
	List<HDpDepositActivity> getDepositActivitiesForTA(DepositActivityFilters filters, FieldSet fieldSet, String operator, String sipIdToPreserve) throws DepositException;
	int countDepositActivities(DepositActivityFilters filters) throws DepositException, RemoteException;
	Double getTotalActiveDiskUsage(long producerId, long ieEntityType) throws DepositException, RemoteException;
	int getTotalActiveDeposits(String userPrimaryId) throws DepositException, RemoteException;

	/**
	 * keepDepositActivity decides whether the activity record survives once its content is
	 * removed.
	 */
	HDpDepositActivity removeDepositContent(Long depositActivityId, boolean keepDepositActivity) throws Exception;
	HDpDepositActivity removeDepositContent(Long depositActivityId) throws Exception ;
	/**
	 * Paging bounds are passed as strings, not numbers.
	 */
	List <HDpDepositActivity> searchDepositActivities(DepositActivityFilters filters, String startlimit, String endLimit, List<String> liveSips) throws Exception ;

	List<HDpDepositActivity> getActiveDepositsByProducer(Long producerId);
	int getNumberOfActiveDepositsByUser(Long userId);
	boolean checkActiveDepositsByUsersIndProducer(Long producerId) throws Exception;
	void optimizeIndexes() throws Exception;

	void submitDepositJob(HDpDepositActivity depositActivity) throws DepositException;
	List<KeyValuePair<String, String>> getIesForSip(String sipId) throws Exception;
	boolean isMdExist(String sipId) throws Exception;
	boolean abortActivity(Long depositActivityId, Locale l) throws DepositException;
	/**
	 * The boolean reports whether the move from pre-process to in-process took place for this SIP.
	 */
	boolean updatePreProcessToInProcess(Long sipId) throws DepositException;
	/**
	 * columnToReturn names the column whose value comes back for the SIP.
	 */
	String getcolumnBySipId(String sipId, String columnToReturn);
}
