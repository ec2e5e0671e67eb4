package com.soldaria.midp;

import android.graphics.Bitmap;

/**
 * A thumbnail to show for an item: a bitmap already loaded, or the path of its image.
 */
public class ThumbnailInfo {

	/**
	 * Either this bitmap or mMediaPath supplies the image to show.
	 */
	public Bitmap mBitmap;

	public String mMediaPath;

	public boolean mNeedsScaling;

	public String mSiteUserId;
}
