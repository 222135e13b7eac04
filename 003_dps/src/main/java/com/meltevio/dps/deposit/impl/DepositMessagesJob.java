/*
 * Queue job that applies an incoming SIP message to its deposit activity.
 * MsgProcessManager.processMessage returns the affected activity, which is then saved through
 * DepositActivityManager. Only after that update are the message's files deleted. A null message
 * is ignored, and a null activity only logs a warning.
 */
package com.meltevio.dps.deposit.impl;

import com.meltevio.core.infra.common.exceptions.logging.ExLogger;
import com.meltevio.core.infra.svc.api.locator.ServiceLocator;
import com.meltevio.core.infra.svc.api.queue.ExecutableJob;
import com.meltevio.dps.deposit.api.DepositActivityManager;
import com.meltevio.dps.deposit.api.MsgProcessManager;
import com.meltevio.dps.deposit.model.HDpDepositActivity;
import com.meltevio.dps.sip.message.xmlbeans.impl.SipMessageDocumentImpl;

public class DepositMessagesJob implements ExecutableJob<SipMessageDocumentImpl> {
	
    private static final ExLogger log = ExLogger.getExLogger(DepositMessagesJob.class);
    
    @Override
    public void execute(SipMessageDocumentImpl message) throws Exception {
    	MsgProcessManager mng = ServiceLocator.getInstance().lookUp(MsgProcessManager.class);
        
        try {
        	if (message != null) {
	            HDpDepositActivity depositActivity = mng.processMessage(message);
	            if (depositActivity == null) {
	                log.warn("Deposit Activity isn't present, perhaps it was deleted?");
	            }
	            else {
	            	DepositActivityManager actMngr = ServiceLocator.getInstance().lookUp(DepositActivityManager.class);
		            actMngr.updateDepositActivity(depositActivity);
		            mng.deleteFiles(message, depositActivity);
	            }
        	}
		} catch (Exception e) {
			// message is non-null here, since every call that can throw inside the try runs only
			// after the null check. The exception is rethrown after logging so it still reaches
			// the caller of execute.
			log.error("Unable to process message: "+ message.toString(),e);
			throw e;
		}
    }

}
