/*
 * List row data exposing a numeric identifier and whether it is defined.
 */
package com.soldaria.android.ui.base;

public interface DataIdListBoxInfo {

	public static final int UNDEFINED = -1;

	long getIdentifier();
	
	boolean isIdentifierDefined();
	
}
