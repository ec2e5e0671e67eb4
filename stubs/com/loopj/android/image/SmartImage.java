/*
 * Stand-in for the app's fork of smart-image-view (loopj, package com.loopj.android.image), which no repository serves:
 * an image that SmartImageView loads on a background thread and keeps in its memory cache under getKey().
 */
package com.loopj.android.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.loopj.android.image.cache.ImageCache;

public interface SmartImage {

	/** Loads the bitmap, or returns null if there is none. Runs on a background thread. */
	Bitmap getBitmap(Context context, ImageCache imageCache);

	/** The key of the bitmap in the image cache. */
	String getKey();
}
