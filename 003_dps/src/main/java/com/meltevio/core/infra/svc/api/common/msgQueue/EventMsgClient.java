package com.meltevio.core.infra.svc.api.common.msgQueue;

import com.meltevio.core.infra.common.exceptions.logging.ExLogger;
import com.meltevio.core.infra.model.HFrEvent;

/**
 * Sends the events of the system: each is written to the log, category EVENT.
 */
public class EventMsgClient {

	private static final ExLogger log = ExLogger.getExLogger(EventMsgClient.class, "EVENT");

	public static void sendEvent(HFrEvent event) {
		// String.valueOf logs a null event as "null" instead of throwing.
		log.info(String.valueOf(event));
	}
}
