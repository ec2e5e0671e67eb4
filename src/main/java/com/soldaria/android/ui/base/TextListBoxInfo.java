package com.soldaria.android.ui.base;

/**
 * List row data that supplies only a text string.
 */
public interface TextListBoxInfo {

	String getText();
	
}
