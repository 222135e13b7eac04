package com.meltevio.core.infra.svc.api.config;

import com.meltevio.core.infra.common.config.EventMD;
import com.meltevio.core.infra.model.HFrEvent;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The events of the deposit module and the factory of their {@link HFrEvent}s.
 */
public class EventFactory {

	public enum Module {
		DEPOSIT
	}

	public enum SubModule {
		DEPOSIT_UI, DEPOSIT_SERVER
	}

	/**
	 * All of these belong to the DEPOSIT_SERVER sub-module.
	 */
	public static final EventMD CREATE_DEPOSIT_ACTIVITY = server("CREATE_DEPOSIT_ACTIVITY");
	public static final EventMD ABORT_SIP = server("ABORT_SIP");
	public static final EventMD SUBMIT_DEPOSIT_ACTIVITY = server("SUBMIT_DEPOSIT_ACTIVITY");
	public static final EventMD REQUEST_SIP_ID = server("REQUEST_SIP_ID");
	public static final EventMD STARTED_ACQUIRING_FILES = server("STARTED_ACQUIRING_FILES");
	public static final EventMD ACQUIRING_SIP_CONTENT_COMPLETED = server("ACQUIRING_SIP_CONTENT_COMPLETED");
	public static final EventMD STARTED_CONVERTING_SIP_CONTENTS_TO_METS = server("STARTED_CONVERTING_SIP_CONTENTS_TO_METS");
	public static final EventMD CONVERTING_SIP_CONTENT_FILES_COMPLETED = server("CONVERTING_SIP_CONTENT_FILES_COMPLETED");
	public static final EventMD STARTED_WRAPPING_SIP_FOR_STAGING_SERVER = server("STARTED_WRAPPING_SIP_FOR_STAGING_SERVER");
	public static final EventMD WRAPPING_SIP_FOR_STAGING_SERVER_COMPLETED = server("WRAPPING_SIP_FOR_STAGING_SERVER_COMPLETED");
	public static final EventMD SIP_MOVED_TO_STAGING_SERVER = server("SIP_MOVED_TO_STAGING_SERVER");

	private static final EventFactory instance = new EventFactory();

	public static EventFactory getInstance() {
		return instance;
	}

	/**
	 * An event of the deposit server sub-module.
	 */
	public static EventMD server(String name) {
		return new EventMD(name, Module.DEPOSIT.toString(), SubModule.DEPOSIT_SERVER.toString());
	}

	/**
	 * A new INFO event of that kind.
	 *
	 * @param objectId the object the event is about, kept as parameter OBJECT_ID when given
	 */
	public HFrEvent createEvent(EventMD eventType, String objectId, Map<String, String> parameters) {
		HFrEvent event = new HFrEvent();
		// A copy, so the caller's map is left unchanged. parameters must not be null.
		Map<String, String> eventParameters = new HashMap<String, String>(parameters);
		if (objectId != null) {
			// OBJECT_ID overrides an entry of the same name in parameters.
			eventParameters.put("OBJECT_ID", objectId);
		}
		event.setEventType(eventType);
		event.setParameters(eventParameters);
		event.setEventSeverity(HFrEvent.Severity.INFO);
		return event;
	}

	/**
	 * The milliseconds from start to end.
	 */
	public static int getEventDuration(Date start, Date end) {
		// The result is negative when end is before start.
		return (int) (end.getTime() - start.getTime());
	}
}
