/*
 * Processes a SIP message document into its deposit activity, and deletes files given the message
 * and that activity.
 */
package com.meltevio.dps.deposit.api;

import com.meltevio.dps.deposit.model.HDpDepositActivity;
import com.meltevio.dps.sip.message.xmlbeans.SipMessageDocument;

public interface MsgProcessManager {
    HDpDepositActivity processMessage(SipMessageDocument msgDoc) throws Exception;

    void deleteFiles(SipMessageDocument msgDoc, HDpDepositActivity depositActivity) throws Exception;
}
