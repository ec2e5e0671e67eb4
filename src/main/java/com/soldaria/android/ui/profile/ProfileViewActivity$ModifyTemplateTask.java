/*
 * Reports the result of sending one privacy template edit to the server. Success commits that
 * template's temporary changes in PrivacyTemplateStore. Failure shows a toast naming the template,
 * logs the error and discards those changes. Either way the pager adapter receives the store's
 * current temporary templates, so the profile page redraws with whatever state remains.
 */
package com.soldaria.android.ui.profile;

import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.soldaria.android.R;
import com.soldaria.android.user.PrivacyTemplateData.PrivacyTemplate;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Utils;

import java.util.List;

import net.cp.applink.AppLinkTask;
import net.cp.applink.AppLinkTask$Verb;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

class ProfileViewActivity$ModifyTemplateTask extends AppLinkTask {
	final ProfileViewActivity activity;
	/**
	 * The template carried by this request; its name is used in messages, and its changes are
	 * committed or rolled back by the reply.
	 */
	final PrivacyTemplate template;
	
	ProfileViewActivity$ModifyTemplateTask(ProfileViewActivity activity,
			Class<?> entityClass, AppLinkTask$Verb verb, String path,
			List<? extends NameValuePair> params, PrivacyTemplate template) {
		
		super(entityClass, verb, path, params);
		
		this.activity = activity;
		this.template = template;
	}
	
	@Override
	public void handleSuccessResponse(JSONObject responseEntity, AjaxStatus request) {
		Ln.d("Success sending template %s", template.getName());
		PrivacyTemplateStore.saveTemporalModifications(template);
		activity.mPagerAdapter.setPrivacyTemplates(PrivacyTemplateStore.getTemporalTemplates());
	}
	
	@Override
	public void handleErrorResponse(Throwable exception, AjaxStatus request) {
		Toast.makeText(Utils.getContext(), String.format(activity.getString(R.string.error_template_edition_failure), template.getName()), Toast.LENGTH_LONG).show();
		Ln.w("Error sending template %s", template.getName(), exception);
		PrivacyTemplateStore.discardTemporalModifications(template);
		// Refreshing after the discard makes the screen drop the rejected edit.
		activity.mPagerAdapter.setPrivacyTemplates(PrivacyTemplateStore.getTemporalTemplates());
	}
}
