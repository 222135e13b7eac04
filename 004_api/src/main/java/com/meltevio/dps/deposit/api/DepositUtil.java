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

	boolean checkActiveDepositsByUsersIndProducer(Long producerId)throws Exception;
	
	/**
	 * Takes the same search fields as searchDepositActivity minus status and paging, so the count
	 * covers every status.
	 */
	int searchCountDepositActivities(String sipId, String userName, String producerName, String fromDate, String toDate);
	
	/**
	 * start and limit page through the same search that the count method measures.
	 */
	List<HDpDepositActivity> searchDepositActivity(Integer start, Integer limit, String sipId, String userName, String status, String producerName, String fromDate, String toDate);
	
	HDpDepositActivity getDepositActivityById(Long depositActivityId);

	HDpDepositActivity getDepositActivityBySipId(Long sipId);
	
	List<HDpDepositContent> getDepositContentsById(Long depositActivityId);
	
	boolean updateStatus(Long id, HDpDepositActivity.Status status);
	
	boolean updateStatusAndReason(Long id, HDpDepositActivity.Status status, String reason);
	
	boolean updateStatusAndReason(Long id, HDpDepositActivity.Status status, String reason, Boolean sendNotification);
	
	/**
	 * Returns whether submission succeeded instead of throwing.
	 */
	boolean submitDeposit(Long depositActivityId);

	String getDepositEmailXMLFullContent(Long depositId, String locale);
	
	void processMessage(String message) throws Exception;
	
	boolean checkActiveDepositsByProducerAgent(Long producerId, Long agentId);
	
	void deleteDepositsSubmission();
	
	void deleteOldDeposits(List<Long> ids); 
	
    /**
     * Derives a path from the SIP message path; reading it may fail with IOException.
     */
    String getDcPath(String sipMessagePath) throws IOException;

    void updateSipRegistry(Long sipId, HDpDepositActivity activity) throws DigitoolException;
}
