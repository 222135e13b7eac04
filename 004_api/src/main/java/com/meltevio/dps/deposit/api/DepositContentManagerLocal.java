/*
 * Local view of DepositContentManager; declares nothing beyond the base interface.
 */
package com.meltevio.dps.deposit.api;

public interface DepositContentManagerLocal extends DepositContentManager {

}
