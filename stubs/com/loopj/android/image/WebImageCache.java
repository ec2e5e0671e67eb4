/*
 * Stand-in for WebImageCache of the app's fork of smart-image-view (loopj), which no repository serves:
 * the cache of the images SmartImageView loaded (here only the memory cache, shared by all instances).
 */
package com.loopj.android.image;

import android.content.Context;

import com.loopj.android.image.cache.ImageCache;

public class WebImageCache extends ImageCache {

	public WebImageCache(Context context) {
	}
}
