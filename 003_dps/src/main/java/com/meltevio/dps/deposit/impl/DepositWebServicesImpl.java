/*
 * Exposes deposit operations as SOAP web methods and forwards each call to a DepositWS delegate. A
 * blank pdsHandle selects local mode. In local mode the request's HTTP headers are first checked
 * by AuthenticationUtil. Then a freshly looked-up delegate is given the values parsed from those
 * headers. A non-blank handle skips the header check and uses one delegate that is looked up
 * lazily and then kept in a field for later requests. When the header check fails, the operation
 * returns the fixed error text instead of the delegate's result.
 */
package com.meltevio.dps.deposit.impl;

import com.meltevio.core.infra.common.exceptions.logging.ExLogger;
import com.meltevio.core.infra.svc.api.locator.ServiceLocator;
import com.meltevio.core.infra.svc.api.utils.AuthenticationUtil;
import com.meltevio.core.sdk.exceptions.UserAuthorizeException;
import com.meltevio.digitool.deposit.service.xmlbeans.DepositActivityStatus;
import com.meltevio.dps.deposit.model.HDpDepositActivity;
import com.meltevio.dps.sdk.deposit.DepositWS;
import com.meltevio.dps.sdk.deposit.DepositWebServices;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;
import javax.jws.WebMethod;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.ws.WebServiceContext;
import javax.xml.ws.handler.MessageContext;

import org.apache.commons.lang.StringUtils;

/**
 * WebServices implementation
 */
@WebService
public class DepositWebServicesImpl implements DepositWebServices {

	/**
	 * Returned as the operation's result, in place of the delegate's output, whenever local-mode
	 * header validation fails.
	 */
	private String LOCAL_AUTH_ERROR = "There was a problem with the local authentication header.";
	
	/**
	 * Injected by the JAX-WS runtime per request; isValidHeader and setLocalAccessParams read the
	 * HTTP request headers through it.
	 */
	@Resource
	private WebServiceContext ctx;
	
	private static ExLogger log = ExLogger.getExLogger(DepositWebServicesImpl.class);
	/**
	 * Delegate for non-blank handles; filled on the first such call by getDepositWebServices and
	 * reused by every later one.
	 */
	private DepositWS depositWebServices;
	
	/**
	 * Converts persistence statuses to the XML status enum; its five entries are filled once, when
	 * the class loads.
	 */
	protected static final Map<HDpDepositActivity.Status, DepositActivityStatus.Enum> depositActivityStatusMapConverter = new  HashMap<HDpDepositActivity.Status, DepositActivityStatus.Enum>();

	static {		
		depositActivityStatusMapConverter.put(HDpDepositActivity.Status.INPROCESS, DepositActivityStatus.INPROCESS);
		depositActivityStatusMapConverter.put(HDpDepositActivity.Status.REJECTED, DepositActivityStatus.REJECTED);
		depositActivityStatusMapConverter.put(HDpDepositActivity.Status.DRAFT, DepositActivityStatus.DRAFT);
		depositActivityStatusMapConverter.put(HDpDepositActivity.Status.APPROVED, DepositActivityStatus.APPROVED);
		depositActivityStatusMapConverter.put(HDpDepositActivity.Status.DECLINED, DepositActivityStatus.DECLINED);
	}

    @WebMethod
    @WebResult(name="DepositResult")
	public String submitDepositActivity(String pdsHandle, String materialFlowId, String subDirectoryName, 
				String producerId, String depositSetId){	
    	// StringUtils.isBlank treats null, "" and whitespace-only as blank, so pdsHandle "  "
    	// means local mode. With invalid headers the caller gets LOCAL_AUTH_ERROR and no delegate
    	// is looked up. The same blank test is passed to both helpers, so the check and the
    	// delegate choice always agree.
    	return isValidHeader(StringUtils.isBlank(pdsHandle))? 
    			getDepositWebServices(StringUtils.isBlank(pdsHandle)).submitDepositActivity(pdsHandle, materialFlowId, subDirectoryName,
				producerId, depositSetId) : LOCAL_AUTH_ERROR;
	}
	
    @WebMethod
    @WebResult(name="SubmitDateResultByMF")
	public String getDepositActivityBySubmitDateByMaterialFlow(String pdsHandle, String depositActivityStatusStr,
				String materialFlowIdStr, String producerIDStr, String producerAgentIDStr,
				String submitDateFromStr, String submitDateToStr, String startRecordStr,
				String endRecordStr){ 
		// Same local/remote dispatch as submitDepositActivity; status, ids, date range and paging
		// bounds go to the delegate as unparsed strings.
		return isValidHeader(StringUtils.isBlank(pdsHandle))? 
				getDepositWebServices(StringUtils.isBlank(pdsHandle)).getDepositActivityBySubmitDateByMaterialFlow(pdsHandle, depositActivityStatusStr, materialFlowIdStr,
				producerIDStr, producerAgentIDStr, submitDateFromStr, submitDateToStr, startRecordStr, endRecordStr) : LOCAL_AUTH_ERROR;
	}
	
        @WebMethod
        @WebResult(name="SubmitDateResult")
	public String getDepositActivityBySubmitDate(String pdsHandle, String depositActivityStatusStr,
				String producerIDStr, String producerAgentIDStr,
				String submitDateFromStr, String submitDateToStr, String startRecordStr,
				String endRecordStr) { 
		return isValidHeader(StringUtils.isBlank(pdsHandle))? 
				getDepositWebServices(StringUtils.isBlank(pdsHandle)).getDepositActivityBySubmitDate(pdsHandle, depositActivityStatusStr, producerIDStr, 
				producerAgentIDStr, submitDateFromStr, submitDateToStr, startRecordStr, endRecordStr) : LOCAL_AUTH_ERROR;
	}
	
	
        @WebMethod
        @WebResult(name="UpdateDateResultByMF")
	public String getDepositActivityByUpdateDateByMaterialFlow(String pdsHandle,
            String depositActivityStatusStr, String materialFlowIdStr,
            String producerIDStr, String producerAgentIDStr,
            String updateDateFromStr, String updateDateToStr,
            String startRecordStr, String endRecordStr) { 
		return isValidHeader(StringUtils.isBlank(pdsHandle))? 
				getDepositWebServices(StringUtils.isBlank(pdsHandle)).getDepositActivityByUpdateDateByMaterialFlow(pdsHandle, depositActivityStatusStr, materialFlowIdStr,
            producerIDStr, producerAgentIDStr, updateDateFromStr, updateDateToStr, startRecordStr, endRecordStr) : LOCAL_AUTH_ERROR;
	}
	
        @WebMethod
        @WebResult(name="UpdateDateResult")
        public String getDepositActivityByUpdateDate(String pdsHandle,
            String depositActivityStatusStr, String producerIDStr,
            String producerAgentIDStr, String updateDateFromStr,
            String updateDateToStr, String startRecordStr, String endRecordStr) { 
		return isValidHeader(StringUtils.isBlank(pdsHandle))? 
				getDepositWebServices(StringUtils.isBlank(pdsHandle)).getDepositActivityByUpdateDate(pdsHandle, depositActivityStatusStr, producerIDStr,
            producerAgentIDStr, updateDateFromStr, updateDateToStr, startRecordStr, endRecordStr) : LOCAL_AUTH_ERROR;
	}

        /**
         * Liveness probe with no header check; it returns the simple class name,
         * "DepositWebServicesImpl".
         */
        @WebMethod
	public String getHeartBit() {
		return this.getClass().getSimpleName();
	}

	/**
	 * Local mode builds a new header-configured delegate on every call and never caches it. If
	 * header parsing fails, the error is logged and null is returned. Remote mode returns the
	 * shared cached instance.
	 */
	private DepositWS getDepositWebServices(boolean isLocal){
		if(isLocal){
			try {
				return setLocalAccessParams();
			} catch (UserAuthorizeException e) {
				log.error("Error generating class", null);
				return null;
			}
		}
		else{
			if (depositWebServices==null){
				depositWebServices = ServiceLocator.getInstance().lookUp(DepositWS.class);		
			}
			return depositWebServices;
		}
	}
	
	/**
	 * Copies the request headers into a fresh map through AuthenticationUtil.parseHeaderString and
	 * hands that map to the delegate. Any parse exception is rethrown as UserAuthorizeException
	 * carrying the same message.
	 */
	private DepositWS setLocalAccessParams() throws UserAuthorizeException{
	    DepositWS depws = ServiceLocator.getInstance().lookUp(DepositWS.class);
		MessageContext msContext=ctx.getMessageContext();
		Map<String, Object> httpHeaders   = (Map<String, Object>)msContext.get(MessageContext.HTTP_REQUEST_HEADERS);
		Map<String,String> params=new HashMap<String, String>();
		try {
			AuthenticationUtil.parseHeaderString(httpHeaders, params);
		} catch (Exception e) {
			throw new UserAuthorizeException(e.getMessage());
		}
		depws.setLocalAccessValues(params);
		return depws;
	}
	
	/**
	 * Only local mode inspects headers; a non-blank handle is accepted here unconditionally.
	 */
	private boolean isValidHeader(boolean isLocal){
		if (isLocal){
			MessageContext msContext=ctx.getMessageContext();
			Map<String, Object> httpHeaders   = (Map<String, Object>)msContext.get(MessageContext.HTTP_REQUEST_HEADERS);
			return AuthenticationUtil.isValidHeader(httpHeaders);
		}
		return true;
	}
}
