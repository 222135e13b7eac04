/*
 * Local view of DpProcessManager; declares nothing beyond the base interface.
 */
package com.meltevio.dps.deposit.api;

public interface DpProcessManagerLocal extends DpProcessManager {
}
