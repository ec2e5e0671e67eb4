/*
 * Stand-in for GoogleAnalytics of Google Analytics for Android v2 (libGoogleAnalyticsV2.jar), which no repository
 * serves. Google's Analytics servers are not rebuilt: the app only sets whether it opts out, which is kept here.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

public class GoogleAnalytics {

	private static GoogleAnalytics sInstance;

	private boolean mAppOptOut;

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new GoogleAnalytics();
		}
		return sInstance;
	}

	/** Opts the whole app out of tracking (or back in). */
	public void setAppOptOut(boolean optOut) {
		mAppOptOut = optOut;
	}
}
