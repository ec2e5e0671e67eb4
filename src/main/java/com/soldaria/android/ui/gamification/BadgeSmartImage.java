/*
 * Adapts badge lookup to SmartImage: the image view gets BadgeProvider.getBadgeIcon's result,
 * which may block on a server sync, and the badge id doubles as the cache key.
 */
package com.soldaria.android.ui.gamification;

import android.content.Context;
import android.graphics.Bitmap;

import com.loopj.android.image.SmartImage;
import com.loopj.android.image.cache.ImageCache;

/**
 * 
 * {@link SmartImage} to retrieve gamification badge icons by badge ID.
 * 
 */
public class BadgeSmartImage implements SmartImage {

    private final String id;

    public BadgeSmartImage(String id) {
        this.id = id;
    }

    @Override
    public Bitmap getBitmap(Context context, ImageCache imageCache) {
        return BadgeProvider.getBadgeIcon(context, id);
    }

    @Override
    public String getKey() {
        return id;
    }
}
