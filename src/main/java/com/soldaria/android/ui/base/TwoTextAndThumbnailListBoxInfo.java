/*
 * Thumbnail row data adding two texts, a type, media URLs, an icon, media type, timestamp and a
 * progress flag.
 */
package com.soldaria.android.ui.base;

import android.graphics.Bitmap;

public interface TwoTextAndThumbnailListBoxInfo extends TextAndThumbnailListBoxInfo {
	
	int getType();
	
	boolean getShowProgress();
	
	String[] getMediaURLs();
	
	String getText1();
	
	String getText2();
	
	Bitmap getIconBitmap();
	
	int getMediaType();
	
	long getTimeStamp();

}
