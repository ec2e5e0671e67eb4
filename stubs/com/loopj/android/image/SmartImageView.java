/*
 * Stand-in for SmartImageView of the app's fork of smart-image-view (loopj), which no repository serves:
 * an ImageView that shows a SmartImage (a URL, a contact photo, a drawable resource or an image of the app),
 * loading it on a background thread and keeping it in the memory ImageCache.
 */
package com.loopj.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.loopj.android.image.cache.ImageCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SmartImageView extends ImageView {

	/** Told when loading an image runs out of memory; the load is tried again while it returns true. */
	public interface OutOfMemoryHandler {

		/** Frees memory after the attempt-th failure; returns whether to try again. */
		boolean handleOutOfMemory(int attempt);

		int maxNumberAttemps();
	}

	private static final ExecutorService sLoader = Executors.newFixedThreadPool(4);

	private static final ImageCache sCache = new ImageCache();

	private static OutOfMemoryHandler sOutOfMemoryHandler;

	/** The load whose image this view shows once it ends; null when none. */
	private Object mLoad;

	private int mExpirationTime;

	public SmartImageView(Context context) {
		super(context);
	}

	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public static void setOutOfMemoryHandler(OutOfMemoryHandler handler) {
		sOutOfMemoryHandler = handler;
	}

	public static void removeFromCache(String key) {
		sCache.remove(key);
	}

	public static void clearCache() {
		sCache.clear();
	}

	/** Cached images older than this (ms) are loaded again; 0: cached images never expire. */
	public void setExpirationTime(int expirationTime) {
		mExpirationTime = expirationTime;
	}

	public void setImageUrl(String url) {
		setImage(new WebImage(url));
	}

	public void setImageUrl(String url, Integer fallbackResource) {
		setImage(new WebImage(url), fallbackResource);
	}

	public void setImageContact(long id, boolean raw, Integer fallbackResource) {
		setImage(new ContactImage(id, raw), fallbackResource);
	}

	public void setImage(SmartImage image) {
		setImage(image, null);
	}

	/** Shows the image, from the cache or once loaded; the fallback resource meanwhile and if there is no image. */
	public void setImage(final SmartImage image, final Integer fallbackResource) {
		setImage(image, fallbackResource, fallbackResource);
	}

	/** As {@link #setImage(SmartImage, Integer)}, with the loading resource shown while the image loads. */
	public void setImage(final SmartImage image, final Integer fallbackResource, final Integer loadingResource) {
		final Object load = new Object();
		mLoad = load;
		Bitmap cached = sCache.get(image.getKey(), mExpirationTime);
		if (cached != null) {
			setImageBitmap(cached);
			return;
		}
		if (loadingResource != null) {
			setImageResource(loadingResource);
		}
		final Context context = getContext();
		final Handler main = new Handler(Looper.getMainLooper());
		sLoader.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(context, image);
				if (bitmap != null) {
					sCache.put(image.getKey(), bitmap);
				}
				main.post(new Runnable() {
					@Override
					public void run() {
						if (mLoad != load) {
							return;
						}
						mLoad = null;
						if (bitmap != null) {
							setImageBitmap(bitmap);
						} else if (fallbackResource != null) {
							setImageResource(fallbackResource);
						}
					}
				});
			}
		});
	}

	/** Drops the image being loaded and clears the view. */
	public void reset() {
		mLoad = null;
		setImageDrawable(null);
	}

	private static Bitmap load(Context context, SmartImage image) {
		for (int attempt = 1;; attempt++) {
			try {
				return image.getBitmap(context, sCache);
			} catch (OutOfMemoryError e) {
				OutOfMemoryHandler handler = sOutOfMemoryHandler;
				if (handler == null || attempt >= handler.maxNumberAttemps() || !handler.handleOutOfMemory(attempt)) {
					return null;
				}
			}
		}
	}
}
