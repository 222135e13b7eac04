/*
 * Queue job that runs deposit processing for one activity, but only if the activity can be moved
 * from pre-process to in-process; otherwise it does nothing. After that change the activity is
 * reloaded by id, so the processor gets the stored state rather than the queued copy.
 */
package com.meltevio.dps.deposit.impl;

import com.meltevio.core.infra.svc.api.locator.ServiceLocator;
import com.meltevio.core.infra.svc.api.queue.ExecutableJob;
import com.meltevio.dps.deposit.api.DepositActivityManager;
import com.meltevio.dps.deposit.api.DpProcessManager;
import com.meltevio.dps.deposit.model.HDpDepositActivity;

public class DepositSubmissionJob implements ExecutableJob<HDpDepositActivity> {

	@Override
	public void execute(HDpDepositActivity depositActivity) throws Exception {
    	DepositActivityManager actMngr = ServiceLocator.getInstance().lookUp(DepositActivityManager.class);
    	if (actMngr.updatePreProcessToInProcess(depositActivity.getId())) {
			DpProcessManager mng = ServiceLocator.getInstance().lookUp(DpProcessManager.class);
			depositActivity = actMngr.getDepositActivityById(depositActivity.getId());
			mng.execute(depositActivity);
        }
	}
	
}
