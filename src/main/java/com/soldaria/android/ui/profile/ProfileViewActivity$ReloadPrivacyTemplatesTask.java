/*
 * Loads the user's privacy templates from the server into PrivacyTemplateStore, then refreshes the
 * pager with the store's temporary templates. A reply that reports failure, or a transport error,
 * sets the server templates to an empty set. Earlier server templates are therefore not kept after
 * a failed load. The pager is refreshed on every path.
 */
package com.soldaria.android.ui.profile;

import com.androidquery.callback.AjaxStatus;
import com.soldaria.android.user.PrivacyTemplateData;
import com.soldaria.android.utils.Ln;

import java.util.HashSet;

import net.cp.applink.AppLinkTask;
import net.cp.applink.AppLinkTask$Verb;

class ProfileViewActivity$ReloadPrivacyTemplatesTask extends AppLinkTask {
	final ProfileViewActivity activity;
	
	ProfileViewActivity$ReloadPrivacyTemplatesTask(ProfileViewActivity activity,
			Class<?> entityClass, AppLinkTask$Verb verb, String path, String... paths) {
		super(entityClass, verb, path, paths);
		
		this.activity = activity;
	}

	@Override
	public void handleSuccessResponse(Object responseEntity, AjaxStatus request) {
		// The cast relies on the entity class passed to the constructor being PrivacyTemplateData.
		PrivacyTemplateData templateData = (PrivacyTemplateData)responseEntity;
		
		if(templateData.isSuccess()) {
			PrivacyTemplateStore.setServerTemplates(templateData.getTemplates());
			Ln.i("ListPersonalTemplates read %s", templateData.getTemplates());
		} else {
			PrivacyTemplateStore.setServerTemplates(new HashSet<>(0));
			Ln.w("ListPersonalTemplates call failed read %s", templateData);
			// Marks the AQuery status invalid so this failed reply is not cached for reuse.
			request.invalidate();
		}
		
		activity.mPagerAdapter.setPrivacyTemplates(PrivacyTemplateStore.getTemporalTemplates());
	}

	@Override
	public void handleErrorResponse(Throwable exception, AjaxStatus request) {
		Ln.w(exception, "ListPersonalTemplates error %s", exception);
		PrivacyTemplateStore.setServerTemplates(new HashSet<>(0));
		activity.mPagerAdapter.setPrivacyTemplates(PrivacyTemplateStore.getTemporalTemplates());
	}
}
