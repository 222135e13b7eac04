package com.meltevio.dps.sdk.delivery;

/**
 * The data a delivery session keeps for a viewer.
 */
public class ViewerData {
}
