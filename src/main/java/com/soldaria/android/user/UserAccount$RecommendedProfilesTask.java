/*
 * Reloads recommended profiles when run, either by a Timer or directly. It runs only while signed
 * in. It builds a GET request to sab/ListRecommendedProfiles, turns on file caching with an expiry
 * taken from a resource integer, then runs the request async or sync. A successful reply replaces
 * the profiles in userAccount.
 */
package com.soldaria.android.user;

import com.soldaria.android.R;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Utils;

import java.util.TimerTask;

import net.cp.applink.AppLinkTask;
import net.cp.applink.AppLinkTask$Verb;
import net.cp.connect.nii.Application;

class UserAccount$RecommendedProfilesTask extends TimerTask {
	
	final UserAccount userAccount;
	
	// it can be sync or async
	boolean async;
	
	public UserAccount$RecommendedProfilesTask(  UserAccount userAccount, boolean async ) {
		super();
		this.userAccount = userAccount;
		this.async = async;
	}
	
	@Override
	public void run() {
		// When not signed in, run does nothing and sends no request.
		if (Utils.isSignedIn()) {
			Ln.d("******* STARTING RELOAD RECOMMENDED PROFILES TASK ***************");
			// Lowers the thread that calls run to NORM_PRIORITY - 2, which is 3.
			Thread.currentThread().setPriority(Thread.NORM_PRIORITY-2);
			AppLinkTask alt = new AppLinkTask( RecommendedProfilesData.class, AppLinkTask$Verb.GET, "sab/ListRecommendedProfiles" ) {
				@Override
				public void handleSuccessResponse(Object resp, com.androidquery.callback.AjaxStatus callback) {
					RecommendedProfilesData rp = (RecommendedProfilesData) resp;
					Ln.d( "ListRecommendedProfiles returned %d entries", rp.getRecommendedProfiles().size() );
					userAccount.setRecommendedProfiles( rp.getRecommendedProfiles() );
				}
				@Override
				public void handleErrorResponse(Throwable throwable, com.androidquery.callback.AjaxStatus callback) {
					// On error the profiles already held in userAccount are left unchanged.
					Ln.w(throwable, "ListRecommendedProfiles error %s -> %s", throwable, callback);
				}
			};
			int mins = Application.getInstance().getApplicationContext().getResources().getInteger( R.integer.minutes_refresh_recommended_profiles );
			alt.getCallback().fileCache( true );
			alt.getCallback().expire( mins );
			if (async) {
				alt.executeAsync();
			} else {
				// Any Throwable from the sync call is caught, so run returns normally. An
				// exception escaping TimerTask.run would end the Timer's thread and cancel its
				// later tasks.
				try {
					alt.executeSync(); 
				} catch ( Throwable t ) {
					Ln.d( t, "Sync call of ListRecommendedProfiles failed: %s", t);
				}
			}
		}
	}
}
