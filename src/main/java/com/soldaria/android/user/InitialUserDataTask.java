/*
 * Handles the reply to a request for a user's initial data. On success the reply is cast to
 * UserAccount$InitialUserData, and its recommended profiles, self profile, privacy templates and
 * sent link requests are copied into the UserAccount given at construction. On error, nothing is
 * stored and the failure is only logged.
 */
package com.soldaria.android.user;

import com.soldaria.android.utils.Ln;

import java.util.List;

import net.cp.applink.AppLinkTask;
import net.cp.applink.AppLinkTask$Verb;

class InitialUserDataTask extends AppLinkTask {
	
	final UserAccount userAccount;
	
	InitialUserDataTask( UserAccount ua, Class responseClass, AppLinkTask$Verb verb, String url, List bodyContent ) {
		super( responseClass, verb, url, bodyContent );
		userAccount = ua;
	}
	
	@Override
	public void handleSuccessResponse( Object resp, com.androidquery.callback.AjaxStatus callback ) {
		// The cast throws ClassCastException if the reply is any other type.
		UserAccount$InitialUserData i = (UserAccount$InitialUserData) resp;
		Ln.d( "InitialUserData returned %d recommended PIM entries", i.getRecommendedProfiles().size() );
		userAccount.setRecommendedProfiles( i.getRecommendedProfiles() );
		Ln.d( "InitialUserData returned Self Profile %s", i.getProfile() );
		userAccount.setSelfProfile( i.getProfile() );
		Ln.d( "InitialUserData %d returned templates", i.getTemplates().size() );
		userAccount.setPrivacyTemplates( i.getTemplates() );
		Ln.d( "InitialUserData returned %d sent link requests", i.getSentLinkRequests().size() );
		userAccount.setLinkRequests( i.getSentLinkRequests() );
	}

	@Override
	public void handleErrorResponse( Throwable throwable, com.androidquery.callback.AjaxStatus callback ) {
		// If callback is null, the null itself is logged in place of its error text.
		Ln.e( throwable, "InitialUserData request error (after retries) - forcing logout %s -> %s",
				throwable, callback != null ? callback.getError() : callback );
	}
};
