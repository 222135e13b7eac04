/*
 * Job receiver for SIP message documents. DepositQueueWorkersManagerBean registers this class as
 * the worker type for SIP_MESSAGE_WORK_QUEUE, and every behaviour comes from JobReceiver.
 */
package com.meltevio.dps.deposit.resourcemanagement;

import com.meltevio.core.infra.common.exceptions.logging.ExLogger;
import com.meltevio.core.infra.svc.impl.resourcemanagement.JobReceiver;
import com.meltevio.dps.sip.message.xmlbeans.impl.SipMessageDocumentImpl;

public class DepositMessageJobReceiver extends JobReceiver<SipMessageDocumentImpl> {
	
	private static final ExLogger logger = ExLogger
	.getExLogger(DepositMessageJobReceiver.class);
	
}
