package com.soldaria.midp;

import com.soldaria.android.ui.settings.UserDestinationsData;

import java.util.List;

/**
 * Parameters of a status update: the text and the user's destinations (sites) to post it to.
 */
class StatusUpdateParameters extends TCogOperationParameters {

	/**
	 * Each destination gets its own status post (see UserDestinationOperationSetUserStatus).
	 */
	final List<UserDestinationsData.UserDestination> iDestinations;

	/**
	 * The same text is posted to every destination.
	 */
	final String iStatus;

	StatusUpdateParameters(List<UserDestinationsData.UserDestination> aDestinations, String aStatus) {
		iDestinations = aDestinations;
		iStatus = aStatus;
	}
}
