package com.soldaria.android.ui.base;

import android.graphics.Bitmap;

/**
 * Thumbnail row data that also supplies an array of icon bitmaps.
 */
public interface TextThumbnailChildIconsListBoxInfo extends TextAndThumbnailListBoxInfo{

	Bitmap[] getSNSIconBitmaps();
}
