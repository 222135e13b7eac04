/*
 * Remote view of DpProcessManager; declares nothing beyond the base interface.
 */
package com.meltevio.dps.deposit.api;

public interface DpProcessManagerRemote extends DpProcessManager {
}
