package com.soldaria.midp;

import java.util.Vector;

/**
 * Parameters of a media operation: how the media were selected, and which.
 */
class TMediaOperationParameters extends TCogOperationParameters {

	int mSelectionType;

	boolean iSilent;

	/**
	 * Starts empty and never null; the operation works on these items.
	 */
	Vector<MediaItem> mSelectedMedia = new Vector<MediaItem>();
}
