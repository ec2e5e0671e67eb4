/*
 * Banner with no action and priority 10000. It sets no title or message resources, so both stay 0.
 */
package com.soldaria.android.utils;

public class BannerEventData$UserClick extends BannerEventData {

	public BannerEventData$UserClick() {
		this.bannerAction = BannerEventData$BannerAction.NONE;
		this.priority = 10000;
	}
}
