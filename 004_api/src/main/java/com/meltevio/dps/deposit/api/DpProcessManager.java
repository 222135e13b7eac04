package com.meltevio.dps.deposit.api;

import com.meltevio.dps.deposit.model.HDpDepositActivity;

/**
 * Runs deposit processing and records failure or error by deposit activity id.
 */
public interface DpProcessManager {
    void execute(HDpDepositActivity depositActivity) throws Exception;

    void processDeposit(HDpDepositActivity depositActivity) throws Exception;

    void updateToFailed(long depositActivityId);

    void updateToError(long depositActivityId);
}
