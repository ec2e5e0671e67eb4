/*
 * Banner for a detected Wi-Fi network, with notice resources and the WIFI action. Its priority
 * stays at the base default of 0.
 */
package com.soldaria.android.utils;

import com.soldaria.android.R;

public class BannerEventData$WiFiDetected extends BannerEventData {

	public BannerEventData$WiFiDetected() {

		titleResource = R.string.notice_dialog_title_wifi_detected;
		messageResource = R.string.notice_wifi_detected;
		bannerAction = BannerEventData$BannerAction.WIFI;
	}
}
