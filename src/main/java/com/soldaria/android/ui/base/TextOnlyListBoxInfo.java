package com.soldaria.android.ui.base;

/**
 * List row data consisting of a single text value.
 */
public interface TextOnlyListBoxInfo {
	
	String getText();
}
