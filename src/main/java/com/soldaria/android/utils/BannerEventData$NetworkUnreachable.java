/*
 * Banner for an unreachable network, with error title and message resources, no action, and
 * priority 1, one above the base default of 0.
 */
package com.soldaria.android.utils;

import com.soldaria.android.R;

public class BannerEventData$NetworkUnreachable extends BannerEventData {

	
	public BannerEventData$NetworkUnreachable() {
		titleResource = R.string.error_dialog_title_network_unreachable;
		messageResource = R.string.error_network_unreachable;
		this.bannerAction = BannerEventData$BannerAction.NONE;
		this.priority = 1;
	}
}
