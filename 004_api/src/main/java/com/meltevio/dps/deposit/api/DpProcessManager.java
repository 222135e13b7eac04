package com.meltevio.dps.deposit.api;

import com.meltevio.dps.deposit.model.HDpDepositActivity;

/**
 * Runs deposit processing and records failure or error by SIP id.
 */
public interface DpProcessManager {
    void execute(HDpDepositActivity depositActivity) throws Exception;

    void processDeposit(HDpDepositActivity depositActivity) throws Exception;

    void updateToFailed(long sipId);

    void updateToError(long sipId);
}
