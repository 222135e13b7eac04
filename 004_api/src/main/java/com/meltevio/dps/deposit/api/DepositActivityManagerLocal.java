/*
 * Local view of DepositActivityManager; declares nothing beyond the base interface.
 */
package com.meltevio.dps.deposit.api;

public interface DepositActivityManagerLocal extends DepositActivityManager {

}
