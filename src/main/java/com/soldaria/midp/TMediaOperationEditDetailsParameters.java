package com.soldaria.midp;

import com.soldaria.android.ui.settings.UserDestinationsData;

/**
 * Parameters of a media operation that edits the details posted with the media.
 */
class TMediaOperationEditDetailsParameters extends TMediaOperationParameters {

	/**
	 * The site chosen for the edit, together with the caption posted with the media.
	 */
	UserDestinationsData.UserDestination mSelectedSite;

	String mCaption;
}
