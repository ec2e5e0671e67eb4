package com.soldaria.android.ui.base;

import android.graphics.Bitmap;

/**
 * List row data made of a text and an icon bitmap.
 */
public interface TextAndLocalIconListBoxInfo {

	String getText();
	
	Bitmap getIconBitmap();
	
}
