/*
 * Runs one acquiring step of a deposit. It reads identifiers from the parameter map, fires a start
 * event, loads the adapter class named in the parameters by reflection, then initialises it and
 * calls acquire. Every failure after loading is logged and rethrown as a deposit exception. A
 * finally block fires a completion event carrying the elapsed time and ERROR or INFO severity.
 * Event-sending errors are logged and swallowed, so they never change the outcome of the
 * acquisition.
 */
package com.meltevio.dps.deposit.acquiring;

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

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

/**
 * Acquiring Manager to receive the SIP according to user defined adapter that
 * implements Adapter interface
 */

public class AcquiringManager {

    /**
     * Keys looked up in the params map given to runAdapter; the same map is passed whole to the
     * adapter's init, so adapters can read these keys through getAcquireParameter.
     */
    public static String ADAPTER_CLASS_NAME_PARAM = "adapter_class_name";
    public static String CONTENT_STRUCTURE_TYPE = "content_structure_type";

    public static String USER_NAME_PARAM = "user_name";
    public static String SIP_ID_PARAM = "sip_id";
    public static String MF_ID_PARAM = "mf_id";
    public static String MF_DECOMPOSE_PARAM = "mf_decompose";
    public static String PRODUCER_TYPE_PARAM = "producer_type";
    public static String PRODUCER_GROUP_PARAM = "producer_group";
    public static String PRODUCER_PROFILE_PARAM = "producer_profile";

    /** The logger. */
    private final static ExLogger log = ExLogger
            .getExLogger(AcquiringManager.class);

    /**
     * Run an implementation of Adapter interface to receive the SIP from
     * external system into the deposit area
     *
     * @param params
     *            Parameters to activate the adapter
     * @throws DigitoolException, IOException
     */
    public void runAdapter(HashMap<String, String> params, ConsoleReporter reporter, long depNumber,
            FSDepositAreaUtil depositAreaUtil) throws DigitoolException, IOException {

        String userName = params.get(USER_NAME_PARAM);
        String sipIdStr = params.get(SIP_ID_PARAM);
        // -1 stands for no SIP id; a value that is present but not numeric makes parseLong throw
        // NumberFormatException before any event is fired.
        long sipId = -1;
        if (sipIdStr != null) {
            sipId = Long.parseLong(sipIdStr);
        }
        String mfId = params.get(MF_ID_PARAM);
        String producerType = params.get(PRODUCER_TYPE_PARAM);
        String producerGroup = params.get(PRODUCER_GROUP_PARAM);
        String producerProfile = params.get(PRODUCER_PROFILE_PARAM);
        // Kept null until set inside the try, so the error log can still run if building the event
        // fails early.
        String module = null;
        String subModule = null;

        HashMap<String, String> paramMap = new HashMap<String, String>();
        // The start event is best effort: any Throwable while building or sending it is logged and
        // acquisition continues.
        try {
            module = EventFactory.Module.DEPOSIT.toString();
            subModule = EventFactory.SubModule.DEPOSIT_SERVER.toString();

            paramMap.put("DEPOSIT_ACTIVITY_ID", String.valueOf(depNumber));
            paramMap.put("SIP_ID", String.valueOf(sipId));
            paramMap.put("MATERIAL_FLOW_ID", mfId);

            EventFactory eventFactory = EventFactory.getInstance();
            HFrEvent event = eventFactory.createEvent(
                    EventFactory.STARTED_ACQUIRING_FILES, null, paramMap);
            event.setUserName(userName);
            EventMsgClient.sendEvent(event);
        } catch (Throwable t) {
            log.error(DescriptorConstants.GN_UnableToFireEvent,
                    EventFactory.STARTED_ACQUIRING_FILES, module, subModule, t);
        }

        Class clazz = null;
        // errorOccurred and ex are read only by the finally block, which turns them into the
        // completion event's severity and ERROR_MESSAGE.
        boolean errorOccurred = false;
        Exception ex = null;
        try {
            String adapterClassName = params.get(ADAPTER_CLASS_NAME_PARAM);
            // ex - com.yourcompany.dps.adapter.CsvConvertor
            clazz = Class.forName(adapterClassName);
        } catch (ClassNotFoundException e) {
            log.error(
                    DescriptorConstants.DP_FailedToGetConverterClassName
                    .getMessage(), e);
            // A missing adapter class ends the run here, before the start time is taken, so no
            // completion event is fired for it.
            throw new DigitoolException(
                    DescriptorConstants.DP_FailedToGetConverterClassName);
        }

        // Start of the duration reported by the completion event; it covers instantiation, init
        // and acquire.
        Date start = new Date();
        try {
            // The class must extend AbstractAdapter; an Adapter that does not fails this cast with
            // ClassCastException, which the generic Exception branch reports.
            AbstractAdapter adapter = (AbstractAdapter) clazz.newInstance();
            // init must precede acquire: it stores the parameters and reporter, resolves the
            // deposit and SIP directory helpers, and wraps any Throwable in DigitoolException.
            adapter.init(params, reporter, depNumber, depositAreaUtil);
            adapter.acquire();

        } catch (InstantiationException e) {
            log.error(DescriptorConstants.DP_AcquiringFailed
                    .getDetailedMessage(depNumber, e.getMessage()), e);
            // Each branch records the exception and sets errorOccurred before throwing, so the
            // finally block reports ERROR severity with this message.
            ex = e;
            errorOccurred = true;
            throw new DigitoolException(
                    DescriptorConstants.DP_AcquiringFailed, depNumber,
                    e.getMessage());
        } catch (IllegalAccessException e) {
            log.error(DescriptorConstants.DP_AcquiringFailed
                    .getDetailedMessage(depNumber, e.getMessage()), e);
            ex = e;
            errorOccurred = true;
            throw new DigitoolException(
                    DescriptorConstants.DP_AcquiringFailed, depNumber,
                    e.getMessage());
        } catch (DepositProcessingException e) {
            log.error(DescriptorConstants.DP_AcquiringFailed.getDetailedMessage(depNumber,
                    e.getMessage()), e);
            ex = e;
            errorOccurred = true;
            // Keeps the DepositProcessingException type for the caller instead of converting it to
            // DigitoolException.
            throw new DepositProcessingException(
                    DescriptorConstants.DP_AcquiringFailed, depNumber,
                    e.getMessage());
        } catch (Exception e) {
            String message = e.getMessage();
            if (StringUtils.isNotBlank(message) && message.contains("ftp:") && message.contains("@")) {
                // strip the credentials part of an ftp URL
                int ftpStart = message.indexOf("ftp://");
                int atIndex = ftpStart >= 0 ? message.indexOf("@", ftpStart) : -1;
                if (atIndex >= 0) {
                    String sub = message.substring(ftpStart, atIndex + 1);
                    if (StringUtils.isNotBlank(sub)) {
                        message = message.replace(sub, "");
                    }
                }
            }
            // Logs a new Exception built from the cleaned message instead of e, so the log carries
            // the cleaned text rather than e's own message.
            log.error(DescriptorConstants.DP_AcquiringFailed.getDetailedMessage(depNumber,
                    message), new Exception(message));
            // ex keeps e as its cause, but its own message, which becomes ERROR_MESSAGE in the
            // completion event, is the cleaned one.
            ex = new Exception(message, e);
            errorOccurred = true;
            throw new DigitoolException(
                    DescriptorConstants.DP_AcquiringFailed, depNumber,
                    message);
        } finally {
            // Runs on success and on every failure thrown after the start time, so each attempted
            // acquisition produces one completion event.
            Date end = new Date();
            createAndFireEvent(EventFactory.ACQUIRING_SIP_CONTENT_COMPLETED,
                    depNumber, sipId, userName, mfId, producerType,
                    producerGroup, producerProfile, errorOccurred, ex,
                    EventFactory.getEventDuration(start, end));
        }
    }


    /**
     * Catches every Throwable, so a failed send never replaces the exception already propagating
     * from runAdapter.
     */
    private void createAndFireEvent(EventMD eventType, long depositActivityId,
            long sipId, String userName, String mfId, String producerType,
            String producerGroup, String producerProfile,
            boolean errorOccurred, Exception e, Integer duration) {
        String module = null;
        String subModule = null;

        HashMap<String, String> paramMap = new HashMap<String, String>();
        try {
            module = EventFactory.Module.DEPOSIT.toString();
            subModule = EventFactory.SubModule.DEPOSIT_SERVER.toString();

            paramMap.put("DEPOSIT_ACTIVITY_ID",
                    String.valueOf(depositActivityId));
            paramMap.put("SIP_ID", String.valueOf(sipId));
            paramMap.put("MATERIAL_FLOW_ID", mfId);
            paramMap.put("PRODUCER_TYPE", producerType);
            paramMap.put("PRODUCER_GROUP", producerGroup);
            paramMap.put("PRODUCER_PROFILE", producerProfile);
            // ERROR_MESSAGE is added only when an exception was recorded, so successful runs carry
            // no such key.
            if (e != null) {
                paramMap.put("ERROR_MESSAGE", e.getMessage());
            }
            EventFactory eventFactory = EventFactory.getInstance();
            HFrEvent event = eventFactory.createEvent(eventType, null,
                    paramMap);
            event.setUserName(userName);
            event.setEventDuration(duration);

            // Severity follows the flag, not the exception, though every failure branch in
            // runAdapter sets both together.
            if (errorOccurred) {
                event.setEventSeverity(HFrEvent.Severity.ERROR);
            } else {
                event.setEventSeverity(HFrEvent.Severity.INFO);
            }

            EventMsgClient.sendEvent(event);
        } catch (Throwable t) {
            log.error(DescriptorConstants.GN_UnableToFireEvent, eventType,
                    module, subModule, t);
        }
    }
}
