package com.soldaria.android.ui.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.soldaria.android.ui.links.LinkActionActivity;
import com.soldaria.android.ui.search.ProfileEntry;
import com.soldaria.android.user.RecommendedProfilesData.RecommendedProfile;
import com.soldaria.android.utils.Ln;

import java.util.List;

@SuppressWarnings("rawtypes")
class ContactDetailActivity$ConnectClickListener implements View.OnClickListener {

	final ContactDetailActivity activity;
	final List recommendedProfiles;

	ContactDetailActivity$ConnectClickListener(ContactDetailActivity activity, List recommendedProfiles) {
		this.activity = activity;
		this.recommendedProfiles = recommendedProfiles;
	}

	@Override
	public void onClick(View v) {
		final Intent linkActionIntent = new Intent();
		linkActionIntent.putExtra("mode-sending-request", true);
		linkActionIntent.setClass(activity, LinkActionActivity.class);

		if (recommendedProfiles.size() == 1) {
			ProfileEntry profileEntry = new ProfileEntry(((RecommendedProfile) recommendedProfiles.get(0)).getUserName(),
					((RecommendedProfile) recommendedProfiles.get(0)).getDomainName());
			profileEntry.setDisplayName(activity.mContact.getDisplayName());
			Ln.d("Clicked to send link request to %s", profileEntry.toString());
			final Bundle extras = new Bundle();
			extras.putParcelable("data-parcel-link-action", profileEntry);
			linkActionIntent.putExtras(extras);
			activity.startActivityForResult(linkActionIntent, 4);
		} else {
			Ln.d("Clicked to send link request tp one of %d recommended users", recommendedProfiles.size());
			LinkActionActivity.showRecommendationPicker(recommendedProfiles, linkActionIntent, activity, 4);
		}
	}
}
