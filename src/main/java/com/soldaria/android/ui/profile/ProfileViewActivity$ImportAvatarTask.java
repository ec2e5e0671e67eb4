/*
 * Handles the server reply to an avatar change made from the profile activity. On success the
 * cached avatar is dropped and the edited copy takes the saved profile's avatar URL. On failure
 * the user sees a toast and the edited copy gets back the saved avatar, preferring its URI over
 * its URL. The cache is then cleared and the main data fragment is given the restored copy.
 */
package com.soldaria.android.ui.profile;

import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.soldaria.android.R;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Utils;

import java.util.List;

import net.cp.applink.AppLinkTask;
import net.cp.applink.AppLinkTask$Verb;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

class ProfileViewActivity$ImportAvatarTask extends AppLinkTask {
	final ProfileViewActivity activity;
	
	ProfileViewActivity$ImportAvatarTask(ProfileViewActivity activity, Class<?> entityClass,
			AppLinkTask$Verb verb, String path, List<? extends NameValuePair> params) {
		
		super(entityClass, verb, path, params);
		
		this.activity = activity;
	}
	
	@Override
	public void handleSuccessResponse(JSONObject responseEntity, AjaxStatus request) {
		Ln.d("Success changing profile avatar %s", request.getMessage());
		
		// The cache is cleared first so a later load of the avatar does not reuse the old cached
		// image.
		activity.removeAvatarFromCache();
		
		activity.editingProfile.setAvatarUrl(activity.profile.getAvatarUrl());
	}
	
	@Override
	public void handleErrorResponse(Throwable exception, AjaxStatus request) {
		Toast.makeText(Utils.getContext(), R.string.error_message_profile_update, Toast.LENGTH_LONG).show();

		// Restore the avatar of the saved profile in the edited copy
		if (activity.profile.getAvatarUri() != null)
			activity.editingProfile.setAvatarUri(activity.profile.getAvatarUri());
		else
			activity.editingProfile.setAvatarUrl(activity.profile.getAvatarUrl());
		
		activity.removeAvatarFromCache();
		
		// Hands the restored copy back to the fragment so the screen stops showing the rejected
		// avatar.
		activity.mainDataFragment.setProfile(activity.editingProfile);
	}
}
