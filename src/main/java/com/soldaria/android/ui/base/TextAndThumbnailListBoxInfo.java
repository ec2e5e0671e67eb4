package com.soldaria.android.ui.base;

import android.graphics.Bitmap;

import com.soldaria.midp.ThumbnailInfo;

/**
 * List row text plus a thumbnail as bitmap, path or info, and a scaling flag.
 */
public interface TextAndThumbnailListBoxInfo {
	
	String getText();
	
	Bitmap getThumbnailBitmap();
	
	String getThumbnailPath();
	
	boolean thumbnailNeedsScaling();
	
	ThumbnailInfo getThumbnailInfo();
}
