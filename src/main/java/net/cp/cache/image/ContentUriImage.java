/*
 * Loads a bitmap from a content URI through the context's content resolver and MediaStore, and
 * uses the URI string itself as the cache key.
 */
package net.cp.cache.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.soldaria.android.utils.Ln;
import com.loopj.android.image.cache.ImageCache;
import com.loopj.android.image.SmartImage;

import java.io.FileNotFoundException;
import java.io.IOException;

public class ContentUriImage implements SmartImage {

    private final Uri uri;

    public ContentUriImage(Uri uri) {
        this.uri = uri;
    }

    @Override
    public Bitmap getBitmap(Context context, ImageCache options) {
        try {
            Ln.d("Getting image for Uri %s", this.uri);
            Bitmap bm = MediaStore.Images.Media.getBitmap(context.getContentResolver(), this.uri);
            return bm;
        } catch (FileNotFoundException e) {
            Ln.w(e, "Could not load image at %s", this.uri);
            return null;
        } catch (IOException e) {
            Ln.w(e, "Could not load image at %s", this.uri);
            return null;
        }
    }

    @Override
    public String getKey() {
        // Instances for equal URIs share one cache entry.
        return this.uri.toString();
    }
}
