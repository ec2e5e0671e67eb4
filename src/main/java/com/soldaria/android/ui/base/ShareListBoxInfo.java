/*
 * Data for one list row: media type, timestamp, texts, thumbnail path, transfer state, progress
 * and per-network icons.
 */
package com.soldaria.android.ui.base;

import android.graphics.Bitmap;

public interface ShareListBoxInfo {
	
	int getMediaType();
	
	long getTimeStamp();
	
	String getDescription();
	
	String getText();
	
	String getThumbnailFilePath();
	
	int getTransferState();
	
	Bitmap[] getSNSIconBitmaps();
	
	boolean[] getSNIconStates();
	
	long getPhotoID();
	
	boolean isRemote();
	
	int getProgress();
}
