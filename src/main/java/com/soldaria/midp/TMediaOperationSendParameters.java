package com.soldaria.midp;

import com.soldaria.android.ui.settings.UserDestinationsData;

import java.util.List;
import java.util.Vector;

/**
 * Parameters of sending media: the sites and e-mail recipients, and what is posted with the media.
 */
class TMediaOperationSendParameters extends TMediaOperationEditDetailsParameters {

	List<UserDestinationsData.UserDestination> mSites;

	Vector<String> mRecipients;

	String[] mTags;

	String mEditDetailsTitle;

	String mDescriptionText;

	TMediaOperationSendParameters(int aSelectionType) {
		// Only the selection type is set here. Sites, recipients, tags and texts stay null until
		// the caller fills them.
		mSelectionType = aSelectionType;
	}
}
