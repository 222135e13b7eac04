/*
 * SOAP facade for deposit operations. Each service method passes its arguments unchanged to a
 * DepositUtil found through the ServiceLocator and returns that result as is; getHeartBit is the
 * only one that answers by itself. The delegate is looked up on first use and kept in an instance
 * field, so later calls on the same instance skip the lookup. The annotations shape only the
 * exposed interface: result element names, one overload kept out of the service, and one method
 * run outside any transaction.
 */
package com.meltevio.dps.deposit.impl;

import com.meltevio.core.infra.common.exceptions.logging.ExLogger;
import com.meltevio.core.infra.svc.api.locator.ServiceLocator;
import com.meltevio.core.sdk.shared.FileData;
import com.meltevio.digitool.exceptions.DigitoolException;
import com.meltevio.dps.deposit.api.DepositUtil;
import com.meltevio.dps.deposit.model.HDpDepositActivity;
import com.meltevio.dps.deposit.model.HDpDepositContent;

import java.io.IOException;
import java.util.List;

import javax.jws.WebMethod;
import javax.jws.WebResult;
import javax.jws.WebService;

import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@WebService
public class DepositUtilImpl implements DepositUtil {
	
	/**
	 * Null until the first call to getDepositUtil, then reused for every delegated call on this
	 * instance.
	 */
	private DepositUtil depositUtil;
    protected static ExLogger logger = ExLogger.getExLogger(DepositUtilImpl.class);

    @Override
	@WebMethod
    public List<FileData> getSIPFiles(long sipId) throws Exception {
		return getDepositUtil().getSIPFiles(sipId);
	}

    @WebMethod
	@Override
	public boolean checkProducerHasActiveDeposits(Long producerId) throws Exception {
		return getDepositUtil().checkProducerHasActiveDeposits(producerId);
	}

    @WebMethod
    @WebResult(name = "SearchCountDepositResult")
	@Override
	public int searchCountDepositActivities(String strStatus, String searchText, String searchCriteria, String filterBy, String owner) {
    	// The same five filter arguments as searchDepositActivity, which also takes paging and
    	// ordering, so a count and a page can be requested with matching filters.
    	return getDepositUtil().searchCountDepositActivities(strStatus, searchText, searchCriteria, filterBy, owner);
	}

    @WebMethod
    @WebResult(name = "SearchDepositResult")
	@Override
	public List<HDpDepositActivity> searchDepositActivity(Integer startFrom,
								Integer maxResults, String ordBy, String strStatus, String searchText, String searchCriteria, String filterBy, String owner)   {
	    return getDepositUtil().searchDepositActivity(startFrom, maxResults, ordBy, strStatus, searchText, searchCriteria, filterBy, owner);
    }

    @WebMethod
    @WebResult(name = "getDepositById")
	@Override
	public HDpDepositActivity getDepositActivityById(Long id) {
		return getDepositUtil().getDepositActivityById(id);
	}

    /**
     * When called through a Spring transactional proxy, NOT_SUPPORTED runs this method without a
     * transaction and suspends any existing one for the length of the call.
     */
    @WebMethod
    @WebResult(name = "getDepositContents")
    @Override
    @Transactional(propagation=Propagation.NOT_SUPPORTED)
	public List<HDpDepositContent> getDepositContentsById(Long id) {
		return getDepositUtil().getDepositContentsById(id);
	}

    @WebMethod
    @WebResult(name = "updateStatus")
	@Override
	public boolean updateStatus(Long actId, HDpDepositActivity.Status status) {
		return getDepositUtil().updateStatus(actId, status);
	}

    @WebMethod
    @WebResult(name = "updateStatus")
	@Override
	public boolean updateStatusAndReason(Long actId, HDpDepositActivity.Status status, String reason){
		return getDepositUtil().updateStatusAndReason(actId, status, reason);
	}

	/**
	 * Excluded from the web service so only the three-argument overload is exposed under this
	 * name; Java callers can still use it through the DepositUtil interface.
	 */
	@WebMethod(exclude = true)
	@Override
	public boolean updateStatusAndReason(Long actId, HDpDepositActivity.Status status, String reason, Boolean ignoreFoundExtraFilesInZIP) {
		return getDepositUtil().updateStatusAndReason(actId, status, reason, ignoreFoundExtraFilesInZIP);
	}

    @WebMethod
    @WebResult(name = "submitDeposit")
	@Override
	public boolean submitDeposit(Long actId) {
		return getDepositUtil().submitDeposit(actId);
	}

    @WebMethod
	@Override
	public int getNumberOfActiveDepositsByUser(Long userId) throws Exception{
		return getDepositUtil().getNumberOfActiveDepositsByUser(userId);
	}

    @WebMethod
	@Override
	public boolean checkActiveDepositsByUsersIndProducer(Long userId) throws Exception{
		return getDepositUtil().checkActiveDepositsByUsersIndProducer(userId);
		
	}

    @WebMethod
	@Override
	public boolean checkActiveDepositsByProducerAgent(Long producerId, Long userId) {
		return getDepositUtil().checkActiveDepositsByProducerAgent(producerId, userId);
	}

    @WebMethod
    @WebResult(name = "emailXMLContent")
	@Override
	public String getDepositEmailXMLFullContent(Long depositActivityId, String sipMessage) {
		return getDepositUtil().getDepositEmailXMLFullContent(depositActivityId, sipMessage);
	}

    @WebMethod
	@Override
	public void processMessage(String sipMessageDocument) throws Exception {
		getDepositUtil().processMessage(sipMessageDocument);
	}

    @WebMethod
	@Override
	public void deleteDepositsSubmission(){
		getDepositUtil().deleteDepositsSubmission();
	}

    @WebMethod
	@Override
	public void deleteOldDeposits(List<Long> depositsIds) {
		getDepositUtil().deleteOldDeposits(depositsIds);
	}

    /**
     * Returns the simple class name, "DepositUtilImpl" for this class or a subclass's own name. It
     * never touches the delegate, so it answers without a ServiceLocator lookup.
     */
    @WebMethod
    public String getHeartBit(){
    	return (this.getClass().getSimpleName());
    }

	@WebMethod
    @WebResult(name = "getDepositBySipId")
	@Override
	public HDpDepositActivity getDepositActivityBySipId(Long sipId) {
		return getDepositUtil().getDepositActivityBySipId(sipId);
	}

	/**
	 * The lookup runs only while the field is null. Once a delegate is found, every later call on
	 * this instance returns the same object.
	 */
	private DepositUtil getDepositUtil() {
		if (depositUtil == null) {
			depositUtil = ServiceLocator.getInstance().lookUp(DepositUtil.class);
		}
		return depositUtil;
	}

	@Override
	public String getDcPath(String depositActId) throws IOException {
		return getDepositUtil().getDcPath(depositActId);
	}

	@Override
	public void updateSipRegistry(Long sipId, HDpDepositActivity depositActivity) throws DigitoolException {
		getDepositUtil().updateSipRegistry(sipId, depositActivity);
	}

}
