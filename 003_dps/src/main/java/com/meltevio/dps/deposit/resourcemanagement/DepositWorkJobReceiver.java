/*
 * Job receiver for deposit activities. It is registered as the worker class for DEPOSIT_WORK_QUEUE
 * and inherits all its behaviour from JobReceiver.
 */
package com.meltevio.dps.deposit.resourcemanagement;

import com.meltevio.core.infra.common.exceptions.logging.ExLogger;
import com.meltevio.core.infra.svc.impl.resourcemanagement.JobReceiver;
import com.meltevio.dps.deposit.model.HDpDepositActivity;

public class DepositWorkJobReceiver extends JobReceiver<HDpDepositActivity> {

	private static final ExLogger logger = ExLogger
			.getExLogger(DepositWorkJobReceiver.class);
}
