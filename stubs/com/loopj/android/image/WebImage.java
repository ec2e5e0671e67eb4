/*
 * Stand-in for WebImage of the app's fork of smart-image-view (loopj), which no repository serves:
 * the image at a URL, fetched with an HTTP GET.
 */
package com.loopj.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.loopj.android.image.cache.ImageCache;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class WebImage implements SmartImage {

	private final String mUrl;

	public WebImage(String url) {
		mUrl = url;
	}

	@Override
	public Bitmap getBitmap(Context context, ImageCache imageCache) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(10000);
			try (InputStream in = connection.getInputStream()) {
				return BitmapFactory.decodeStream(in);
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			Log.w("WebImage", "Could not load " + mUrl + ": " + e);
			return null;
		}
	}

	@Override
	public String getKey() {
		return mUrl;
	}
}
