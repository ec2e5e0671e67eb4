/*
 * Wraps a MediaItem so that its thumbnail bitmap can be loaded through the SmartImage image cache.
 */
package net.cp.cache.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.soldaria.midp.MediaItem;
import com.loopj.android.image.cache.ImageCache;
import com.loopj.android.image.SmartImage;

public class MediaItemImage implements SmartImage {

    private final MediaItem item;

    public MediaItemImage(MediaItem item) {
        this.item = item;
    }

    @Override
    public Bitmap getBitmap(Context context, ImageCache options) {
        return this.item.getThumbnailBitmap(context);
    }

    @Override
    public String getKey() {
        // Concatenating with the empty string turns a null thumbnail path into the key "null"
        // instead of throwing.
        return "" + this.item.getThumbnailPath();
    }
}
