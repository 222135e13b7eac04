package com.meltevio.dps.deposit.api;

import com.meltevio.core.sdk.shared.FileData;
import com.meltevio.digitool.exceptions.DigitoolException;
import com.meltevio.dps.deposit.model.HDpDepositActivity;
import com.meltevio.dps.deposit.model.HDpDepositContent;

import java.io.IOException;
import java.util.List;

import javax.jws.WebParam;

/**
 * Deposit operations exposed as a service; ids and search fields are mostly plain strings and
 * boxed numbers.
 */
public interface DepositUtil {
	
	List<FileData> getSIPFiles(@WebParam long sipId) throws Exception;
	
	boolean checkProducerHasActiveDeposits(Long producerId) throws Exception;
	
	int getNumberOfActiveDepositsByUser(Long userId) throws Exception;

	boolean checkActiveDepositsByUsersIndProducer(Long userId)throws Exception;
	
	/**
	 * Takes the same search fields as searchDepositActivity minus paging and order, so it counts
	 * what that method pages through.
	 */
	int searchCountDepositActivities(String status, String searchText, String searchCriteria, String filterBy, String owner);
	
	/**
	 * startFrom and maxResults page through the same search that the count method measures.
	 */
	List<HDpDepositActivity> searchDepositActivity(Integer startFrom, Integer maxResults, String orderBy, String status, String searchText, String searchCriteria, String filterBy, String owner);
	
	HDpDepositActivity getDepositActivityById(Long depositActivityId);

	HDpDepositActivity getDepositActivityBySipId(Long sipId);
	
	List<HDpDepositContent> getDepositContentsById(Long depositActivityId);
	
	boolean updateStatus(Long id, HDpDepositActivity.Status status);
	
	boolean updateStatusAndReason(Long id, HDpDepositActivity.Status status, String reason);
	
	boolean updateStatusAndReason(Long id, HDpDepositActivity.Status status, String reason, Boolean ignoreFoundExtraFilesInZIP);
	
	/**
	 * Returns whether submission succeeded instead of throwing.
	 */
	boolean submitDeposit(Long depositActivityId);

	String getDepositEmailXMLFullContent(Long depositActivityId, String sipMessage);
	
	void processMessage(String message) throws Exception;
	
	boolean checkActiveDepositsByProducerAgent(Long producerId, Long agentId);
	
	void deleteDepositsSubmission();
	
	void deleteOldDeposits(List<Long> ids); 
	
    /**
     * The path of the deposit activity's DC file, or null when there is none; may fail with
     * IOException.
     */
    String getDcPath(String depositActivityId) throws IOException;

    void updateSipRegistry(Long sipId, HDpDepositActivity activity) throws DigitoolException;
}
