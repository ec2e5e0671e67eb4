package com.soldaria.android.ui;

import android.graphics.Bitmap;

/**
 * One icon of an {@link IconSlider}: its bitmaps when selected and when not (none: the name is shown instead), its
 * name, the id it stands for and whether it is selected.
 *
 * @param <T> the type of the id
 */
public class SlideItem<T> {

	Bitmap mOnBitmap;
	Bitmap mOffBitmap;
	String mName;
	T mId;
	boolean mSelected;

	public SlideItem(Bitmap on, Bitmap off, String name, T id, boolean selected) {
		mOnBitmap = on;
		mOffBitmap = off;
		mName = name;
		mId = id;
		mSelected = selected;
	}
}
