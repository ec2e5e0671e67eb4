package net.cp.cache.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.soldaria.midp.MediaItem;
import com.loopj.android.image.a.c;
import com.loopj.android.image.f;

public class MediaItemImage implements f {

    private final MediaItem item;

    public MediaItemImage(MediaItem item) {
        this.item = item;
    }

    @Override
    public Bitmap getBitmap(Context context, c options) {
        return this.item.getThumbnailBitmap(context);
    }

    @Override
    public String getKey() {
        return "" + this.item.getThumbnailPath();
    }
}
