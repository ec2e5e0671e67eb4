/*
 * Stand-in for the resource image of the app's fork of smart-image-view (loopj), which no repository serves:
 * a drawable resource of the app, decoded to a bitmap.
 */
package com.loopj.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.loopj.android.image.cache.ImageCache;

public class ResourceImage implements SmartImage {

	private final int mResId;

	public ResourceImage(int resId) {
		mResId = resId;
	}

	@Override
	public Bitmap getBitmap(Context context, ImageCache imageCache) {
		return BitmapFactory.decodeResource(context.getResources(), mResId);
	}

	@Override
	public String getKey() {
		return "resource_" + mResId;
	}
}
