package com.facebook.android;

import android.net.Uri;
import android.os.Bundle;

/**
 * Stand-in for the old Facebook Android SDK's Util (com.facebook.android): only parseUrl, which TwitterDialog uses.
 */
public final class Util {
	private Util() {
	}

	/**
	 * @return the parameters of the URL's query
	 */
	public static Bundle parseUrl(final String url) {
		final Bundle values = new Bundle();
		// Fragment parameters are ignored, unlike the SDK's, which adds them too.
		final Uri uri = Uri.parse(url);
		for (final String name : uri.getQueryParameterNames()) {
			values.putString(name, uri.getQueryParameter(name));
		}
		return values;
	}
}
