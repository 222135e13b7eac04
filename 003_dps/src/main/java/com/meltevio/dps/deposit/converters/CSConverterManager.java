/*
 * Runs one content-structure conversion for a deposit by loading the converter class named in the
 * params, creating it, then calling init and convert on it. A "started" event is fired before the
 * class is loaded, and a "completed" event is fired after the conversion attempt whether it
 * succeeds or fails. Both events carry the deposit activity, SIP, material flow and producer
 * values read from the same params map. Failures while firing an event are logged and never reach
 * the caller.
 */
package com.meltevio.dps.deposit.converters;

import com.meltevio.core.infra.common.config.EventMD;
import com.meltevio.core.infra.common.exceptions.logging.DescriptorConstants;
import com.meltevio.core.infra.common.exceptions.logging.ExLogger;
import com.meltevio.core.infra.model.HFrEvent;
import com.meltevio.core.infra.svc.api.common.msgQueue.EventMsgClient;
import com.meltevio.core.infra.svc.api.config.EventFactory;
import com.meltevio.core.sdk.utils.FSDepositAreaUtil;
import com.meltevio.digitool.exceptions.DepositProcessingException;
import com.meltevio.digitool.exceptions.DigitoolException;
import com.meltevio.dps.deposit.reporters.ConsoleReporter;

import java.util.HashMap;

public class CSConverterManager {

	public static String USER_NAME_PARAM = "userName";
	public static String SIP_ID_PARAM = "sipId";
	public static String MF_ID_PARAM = "mfId";
	public static String CS_ID_PARAM = "contentStructureId";
	public static String PRODUCER_TYPE_PARAM= "producerType";
	public static String PRODUCER_GROUP_PARAM= "producerGroup";
	public static String PRODUCER_PROFILE_PARAM= "producerProfile";
	public static String OWNER_PARAM= "owner";
	
	private static ExLogger log = ExLogger.getExLogger(CSConverterManager.class);
	
	/**
	 * Run the converter whose class name is given in the "converter_class_name" param.
	 * 
	 * 
	 * @param depositAreaUtil
	 * @param depId
	 * @param reporter
	 * @param params
	 * @throws DigitoolException
	 */
	public void runCSConverter(FSDepositAreaUtil depositAreaUtil, long depId, ConsoleReporter reporter, 
			HashMap<String, String> params) throws DigitoolException
	{
		String userName = params.get(USER_NAME_PARAM);
		String sipIdStr = params.get(SIP_ID_PARAM);
		// Without a sipId param the events report -1; a non-numeric value makes parseLong throw
		// before the started event is fired.
		long sipId = -1;
		if(sipIdStr != null){
			sipId = Long.parseLong(sipIdStr);
		}
		String mfId = params.get(MF_ID_PARAM);	
		String producerType = params.get(PRODUCER_TYPE_PARAM);
		String producerGroup = params.get(PRODUCER_GROUP_PARAM);
		String producerProfile = params.get(PRODUCER_PROFILE_PARAM);
		
		createAndFireEvent(EventFactory.STARTED_CONVERTING_SIP_CONTENTS_TO_METS,depId, sipId, userName, mfId, producerType, producerGroup, producerProfile, false, null);
		
		Class clazz = null;
		boolean errorOccurred = false;
		Exception ex = null;
		// A missing class is thrown here, after the started event, and gets no completed event
		// because the finally block covers only the next try.
		try {
			clazz = Class.forName(params.get("converter_class_name"));
		} catch (ClassNotFoundException e) {
			log.error(DescriptorConstants.DP_FailedToGetConverterClassName.getMessage(), e);
			throw new DigitoolException(DescriptorConstants.DP_FailedToGetConverterClassName);
		}
		try {
			// The class must extend AbstractCSConverter and have a no-arg constructor; a
			// ClassCastException or instantiation failure falls into the generic catch and is
			// wrapped.
			AbstractCSConverter converter = (AbstractCSConverter) clazz.newInstance();
			converter.init(depositAreaUtil, depId, reporter, params);
			converter.convert();
		} catch (DepositProcessingException e) {
			ex = e;
			log.error(DescriptorConstants.DP_FailedConvertion.getMessage(), e, String.valueOf(sipId));
			errorOccurred = true;
			throw e;
		} catch (Exception e) {
			ex = e;
			log.error(DescriptorConstants.DP_FailedConvertion.getMessage(), e, String.valueOf(sipId));
			errorOccurred = true;
			throw new DigitoolException(DescriptorConstants.DP_FailedConvertion, e, depId, e);
		}finally{
			createAndFireEvent(EventFactory.CONVERTING_SIP_CONTENT_FILES_COMPLETED,depId, sipId, userName, mfId, producerType, producerGroup, producerProfile, errorOccurred, ex);
		}
	}

	
	/**
	 * Create and fire event
	 * @param eventType
	 */
	private void createAndFireEvent(EventMD eventType, long depositActivityId, long sipId, String userName,String mfId, String producerType, String producerGroup, String producerProfile, boolean errorOccurred, Exception e){
		String module = null;
		String subModule = null;
		HashMap <String,String> paramMap = new HashMap<String,String>();
		// Catching Throwable keeps a failure to send an event from hiding the conversion result or
		// replacing the exception already being thrown.
		try {
			module = EventFactory.Module.DEPOSIT.toString();
			subModule = EventFactory.SubModule.DEPOSIT_SERVER.toString();
			paramMap.put("DEPOSIT_ACTIVITY_ID", String.valueOf(depositActivityId));
			paramMap.put("SIP_ID", String.valueOf(sipId));
			paramMap.put("MATERIAL_FLOW_ID", mfId);
			paramMap.put("PRODUCER_TYPE", producerType);
			paramMap.put("PRODUCER_GROUP", producerGroup);
			paramMap.put("PRODUCER_PROFILE", producerProfile);
			// ERROR_MESSAGE is added only when an exception is passed, so the started event and
			// successful completions omit it.
			if(e != null){
				paramMap.put("ERROR_MESSAGE", e.getMessage());
			}
			EventFactory eventFactory = EventFactory.getInstance();
			HFrEvent event = eventFactory.createEvent(eventType, null, paramMap);
			event.setUserName(userName);
			if(errorOccurred){
				event.setEventSeverity(HFrEvent.Severity.ERROR);
			}
			EventMsgClient.sendEvent(event);
		}catch (Throwable t) {
			log.error(DescriptorConstants.GN_UnableToFireEvent, eventType, module, subModule,t);
		}
	}
	
}
