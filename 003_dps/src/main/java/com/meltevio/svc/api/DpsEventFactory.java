package com.meltevio.svc.api;

import com.meltevio.core.infra.common.config.EventMD;
import com.meltevio.core.infra.svc.api.config.EventFactory;

/**
 * The events of the deposit server beyond those of {@link EventFactory}.
 */
public class DpsEventFactory {

	/**
	 * These are built with EventFactory.server, like the events it defines, and are named by these
	 * strings.
	 */
	public static final EventMD RESUBMIT_DEPOSIT_ACTIVITY = EventFactory.server("RESUBMIT_DEPOSIT_ACTIVITY");

	public static final EventMD METS_VALIDATION_FAILED = EventFactory.server("METS_VALIDATION_FAILED");
}
