/*
 * Supplies ImageViews for an Android Gallery, taking the item count and each position's MediaPath
 * from a MediaInfoSource owned by the caller. getView reuses recycled views and loads an image
 * from the thumbnail URI, else the thumbnail file, else a scaled decode of the original file. When
 * loading fails it reports back through the source. Items and item IDs are just positions.
 */
package com.soldaria.android.ui.share;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Utils;

import net.cp.connect.nii.Application;
import net.cp.connect.nii.R;

public class ImageGalleryAdapter extends BaseAdapter {

    /**
     * Implemented by the owner of the gallery: it supplies the count and the data for each
     * position, and it is called back when loading runs out of memory or fails at one position.
     */
    public interface MediaInfoSource {
        
        public int getMediaCount();
        public MediaPath getMediaInfoAtPosition(int position);
        
        public void onOutOfMemoryError();
        public void problemWithImageAtIndex(int position, Exception e);
    }

    MediaInfoSource mediaSource;
    protected Context context;
    protected int galleryItemBackground;

    public ImageGalleryAdapter(Context context, MediaInfoSource mediaSource) {
        this.mediaSource = mediaSource;
        this.context = context;
        
        // The first attribute of the default_gallery styleable gives the background used for every
        // item, or 0 when it is unset. recycle must come after the read because it returns the
        // array to the system pool.
        TypedArray attr = this.context.obtainStyledAttributes(R.styleable.default_gallery);
        this.galleryItemBackground = attr.getResourceId(0, 0);
        attr.recycle();
    }

    /**
     * Delegated.
     * 
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        return mediaSource.getMediaCount();
    }

    /**
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        // Both item and ID are the position itself; callers get the MediaPath from the source, not
        // from here.
        return position;
    }

    /**
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * @see android.widget.Adapter#getView(int, android.view.View,
     *      android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView == null) { // if it's not recycled, initialize some
                                   // attributes
            imageView = new ImageView(this.context);
            // A new view is a 100x100 pixel gallery cell with 5 pixel padding, and its image is
            // centred and shrunk to fit.
            imageView.setPadding(5, 5, 5, 5);
            imageView.setLayoutParams(new Gallery.LayoutParams(100, 100));
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setBackgroundResource(this.galleryItemBackground);
        }
        else {
            imageView = (ImageView) convertView;
        }
        
        MediaPath mediapath = mediaSource.getMediaInfoAtPosition(position);
        // An image is loaded only when the view's tag is unset or differs from this item's
        // thumbnail URI.
        if (imageView.getTag() == null ||
                !imageView.getTag().equals(mediapath.mThumbnailUri)) {
            try {
                // If all three sources are null, nothing is set and a recycled view keeps the
                // image it already shows.
                if( mediapath.mThumbnailUri != null )
                {
                    imageView.setImageURI( mediapath.mThumbnailUri );
                }
                else if( mediapath.mThumbnailFilename != null )
                {
                    imageView.setImageBitmap( BitmapFactory.decodeFile(mediapath.mThumbnailFilename) );
                }
                else if( mediapath.mOriginalFilename != null )
                {
                    // The generic icon is decoded only to get its width and height, which become
                    // the target size for scaling the original file.
                    Bitmap b = BitmapFactory.decodeResource(
                            Application.getInstance().getResources(),
                            R.drawable.generic_media_icon);
                    imageView.setImageBitmap(Utils.getScaledBitmap(b.getWidth(),
                            b.getHeight(), mediapath.mOriginalFilename));
                }
            }
            catch( OutOfMemoryError e ) {
                mediaSource.onOutOfMemoryError();
                Ln.e(e, "Caught exception while loading media item: ");
            }
            catch( Exception e ) {
                Ln.e(e, "Caught exception while loading media item: ");
                mediaSource.problemWithImageAtIndex(position, e );
                // For other failures the image is cleared so that a recycled view does not show
                // another item's picture.
                imageView.setImageDrawable(null); // do not display image
            }
        }
        
        return imageView;
    }
}
