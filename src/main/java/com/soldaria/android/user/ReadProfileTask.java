/*
 * Fills userAccount.selfProfile from a profile read. After either handler runs, the field holds a
 * Profile: the returned one on success, or a new empty one on a reported failure or an error.
 */
package com.soldaria.android.user;

import com.soldaria.android.utils.Ln;

import net.cp.applink.AppLinkTask;
import net.cp.applink.AppLinkTask$Verb;

class ReadProfileTask extends AppLinkTask {

	final UserAccount userAccount;
	
	ReadProfileTask( UserAccount userAccount, AppLinkTask$Verb verb, String url, String...bodyContent ) {
		super( verb, url, bodyContent );
		this.userAccount = userAccount;
	}
	
	@Override
	public void handleSuccessResponse(Object resp, com.androidquery.callback.AjaxStatus callback) {
		SelfProfileData selfProfileData = (SelfProfileData) resp;
		if ( selfProfileData.isSuccess() ) {
			userAccount.selfProfile = selfProfileData.getProfile();
			Ln.i( "ReadProfile read %s", userAccount.selfProfile ); 
		} else {
			// A failure the server reports still leaves a non-null, empty profile rather than the
			// previous one.
			userAccount.selfProfile = new SelfProfileData.Profile();
			Ln.w( "ReadProfile call failed read %s", selfProfileData ); 
			// The callback is invalidated only on this reported-failure path, not on success or on
			// a request error.
			callback.invalidate();
		}
	}
	
	@Override
	public void handleErrorResponse(Throwable throwable, com.androidquery.callback.AjaxStatus callback) {
		Ln.w(throwable, "ReadProfile error %s", throwable); 
		userAccount.selfProfile = new SelfProfileData.Profile();
	}
}
