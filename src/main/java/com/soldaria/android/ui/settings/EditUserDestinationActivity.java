package com.soldaria.android.ui.settings;

import java.util.Collections;

/**
 * Edits (re-authorises) the user's added destination whose id comes as "edit-dest-site-id": shows the auth server's
 * re-authorise page, answered as {@link AddDestinationActivity} answers.
 */
public class EditUserDestinationActivity extends AddDestinationActivity {

	@Override
	protected String getPageURL() {
		// Uses the first destination found for the single id. The id is expected to match one.
		return AvailDestinationsActivity.getReauthDestURL(this, new UserDestinationHelper(this).getDestinationsFromIDs(
				Collections.singleton(getIntent().getStringExtra("edit-dest-site-id"))).get(0));
	}
}
