/*
 * Stand-in for the image cache of the app's fork of smart-image-view (loopj), which no repository serves:
 * the bitmaps in memory (an LruCache sized to a share of the heap), by key, with the time each was put.
 */
package com.loopj.android.image.cache;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.util.LruCache;
import android.util.Pair;

public class ImageCache {

	private static int sRatio = 8;

	private static LruCache<String, Pair<Bitmap, Long>> sMemory;

	/** Gives the memory cache 1/ratio of the heap (dropping what it holds). */
	public static synchronized void setMemoryCacheRatio(int ratio) {
		sRatio = Math.max(ratio, 1);
		sMemory = null;
	}

	private static synchronized LruCache<String, Pair<Bitmap, Long>> memory() {
		if (sMemory == null) {
			sMemory = new LruCache<String, Pair<Bitmap, Long>>((int) (Runtime.getRuntime().maxMemory() / sRatio)) {
				@Override
				protected int sizeOf(String key, Pair<Bitmap, Long> value) {
					return value.first.getByteCount();
				}
			};
		}
		return sMemory;
	}

	/** The bitmap cached under key, if it was put less than maxAgeMs ago (maxAgeMs <= 0: of any age). */
	public Bitmap get(String key, long maxAgeMs) {
		Pair<Bitmap, Long> entry = key == null ? null : memory().get(key);
		if (entry == null || (maxAgeMs > 0 && SystemClock.elapsedRealtime() - entry.second > maxAgeMs)) {
			return null;
		}
		return entry.first;
	}

	public void put(String key, Bitmap bitmap) {
		if (key != null) {
			memory().put(key, Pair.create(bitmap, SystemClock.elapsedRealtime()));
		}
	}

	public void remove(String key) {
		if (key != null) {
			memory().remove(key);
		}
	}

	public void clear() {
		memory().evictAll();
	}
}
