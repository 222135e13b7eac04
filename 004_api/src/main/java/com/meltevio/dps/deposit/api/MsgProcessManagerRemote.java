/*
 * Remote view of MsgProcessManager; declares nothing beyond the base interface.
 */
package com.meltevio.dps.deposit.api;

public interface MsgProcessManagerRemote extends MsgProcessManager {
}
