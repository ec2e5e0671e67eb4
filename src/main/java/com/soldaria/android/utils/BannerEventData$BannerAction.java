/*
 * Action attached to a banner. WiFiDetected uses WIFI; the other shown banners use NONE.
 */
package com.soldaria.android.utils;

public enum BannerEventData$BannerAction {
	WIFI,
	NONE;
}
