/*
 * Base activity for sign-in screens that tracks background service initialisation and activation
 * progress. While resumed, it subscribes to EventBus initialisation events. A begin event shows a
 * progress dialog, an end event hides it, and an error hides it and shows a single warning alert.
 * Events posted while paused are missed, so onResume checks the service's completion indicator and
 * notifies once if needed. Two nested helpers poll stored activation progress and wrap data plan
 * checks with the same dialog and alert.
 */
package com.soldaria.android.ui.base;

import de.greenrobot.event.EventBus;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;

import com.actionbarsherlock.view.MenuItem;
import com.soldaria.android.R;
import com.soldaria.android.ui.AppInformation;
import com.soldaria.android.ui.LoginActivityHelper;
import com.soldaria.android.ui.components.SABDialogBuilder;
import com.soldaria.android.ui.settings.UserSettings;
import com.soldaria.android.utils.Event;
import com.soldaria.android.utils.Ln;
import com.soldaria.midp.DataPlanChecker;
import com.soldaria.midp.ShoZuService;
import com.soldaria.midp.util.Util;

public abstract class SignInBaseActivity extends BaseOnlyHeaderActivity implements ActivationListener {

	/**
	 * Non-null only while a progress dialog is shown; the show and hide methods keep at most one
	 * instance.
	 */
	protected ProgressDialog mProgressDialog;
	/**
	 * Set once binding completion has been reported, so onResume does not report it again for this
	 * instance.
	 */
	private boolean iNotifiedServiceBound = false;
	/**
	 * True from showing a warning alert until 1.5 seconds after its OK button is pressed; further
	 * alerts are blocked meanwhile.
	 */
	boolean dialogOpen = false;
	
	protected LoginActivityHelper loginActivityHelper = null;

	protected boolean shouldStartService() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Util.setAdminConfig(this, getResources());

        // The home button is handled in onOptionsItemSelected and acts like Back.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// EventBus event subscribers and handlers
		this.connectInitialisationSubscriber();

		// Check service initialisation already completed, if so, make sure we notify, as can miss notification
		// if activity not in foreground.
		if (ShoZuService.ShoZuServiceInitialisationIndicator.isComplete() && !iNotifiedServiceBound)
		{
			Ln.d("Service Started, initialisation complete, but missed notification. Notifying now.");

			this.notifyBindingComplete();
		}

	}

	@Override
	protected void onPostResume()
	{
		super.onPostResume();
	}

	@Override
	protected void onPause() {
		// Unsubscribing on pause means events posted while in the background never reach this
		// activity; onResume compensates only for the end-of-initialisation case.
		super.onPause();

		// EventBus event subscribers and handlers
		this.disconnectInitialisationSubscriber();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
    	// Back always leaves sign-in for AppInformation. CLEAR_TOP reuses an existing
    	// AppInformation in the stack and removes the activities above it, and this activity
    	// finishes as well.
    	Intent i = new Intent(this, AppInformation.class);
    	i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(i);
        this.finish();		
	}

	protected void hideProgressDialog() {
		Ln.d("Hidding sign-in progress bar");
    	
    	if (mProgressDialog != null){
    		mProgressDialog.dismiss();
    		mProgressDialog = null;
    	}
	}
	
	/**
	 * The message is used only when a dialog is created. If one is already showing, the call does
	 * nothing and the old text stays.
	 */
	protected void showProgressDialog(String logingInMessage) {

		if (mProgressDialog == null){
			Ln.d("Creating sign-in progress bar (spinner)");
			mProgressDialog = new ProgressDialog(this);

			mProgressDialog.setCancelable(false);
			mProgressDialog.setMessage(logingInMessage);
			mProgressDialog.show();
		}
	}

	public void notifyBindingStarted() {
		// Triggered by the ServiceInitBegin event
		onServiceBindStarted();
	}

	public void notifyBindingComplete() {
		// Triggered by the ServiceInitEnd event or on resume
		onServiceBindComplete();
		iNotifiedServiceBound = true;
	}
	
	/**
	 * Commands that are to be running after binding to service has
	 * started. Kept if you want to override
	 */
	protected void onServiceBindStarted() {
		Ln.d("onServiceBindStarted");
		showProgressDialog(this.getResources().getString(R.string.service_starting));
	}

	/**
	 * Commands that are to be running after binding service
	 * has been completed.
	 */
	protected void onServiceBindComplete()
	{
		Ln.d("onServiceBindComplete");
		
		hideProgressDialog();
	}

	public void notifyBindingProgress(int initState) {
		// Triggered by the ObjectTableInit event
		onBindingProgressUpdate(initState);
	}

	/**
	 * Called for each initialisation progress update
	 * @param initState initialisation progress value
	 */
	protected void onBindingProgressUpdate(int initState) {

		Ln.d("onBindingProgressUpdate: %d", initState);
	}
	
	protected void showWarningAlert(final String text) {
		// While an alert is open, or within the 1.5-second grace period after OK, a new alert text
		// is dropped and only logged.
		if (dialogOpen){
			Ln.d("Not showing second alert if dialog is still open - text: %s", text);
		} 
		else {
			final SABDialogBuilder builder = new SABDialogBuilder(this);
			builder.setMessage(text);
			builder.setCancelable(false);
			builder.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Accepting the alert also clears the stored activation progress.
					UserSettings.get().clearActivationProgress();
					
					//Need to prevent second alert to show by on click accidentally      					                   
                   	(new Handler()).postDelayed(new Runnable() {
                   		@Override
                   		public void run() {
                   			Ln.d("Alert dialogs allowed again");
                   			dialogOpen = false;
                   		}
                   	}, 1500);
					
               		Ln.d("Warning message accepted for text '%s'", text);
				}
			});
			builder.show();
			Ln.d("Warning message shown for text '%s'", text);
			// Set after show. The dialog is not cancellable, and OK is the only path in this class
			// that resets the flag.
			dialogOpen = true;
		}
	}

	/*
	 * 			EventBus handlers
	 */
	public void onEvent(Event.ServiceInitBegin ev) {
		// Plain onEvent handlers run on the thread that posted the event, unlike onEventMainThread
		// below.
		notifyBindingStarted();
	}

	public void onEvent(Event.ServiceInitEnd ev) {
		notifyBindingComplete();
	}

	public void onEvent(Event.ObjectTableInit ev) {
		notifyBindingProgress(ev.progress);
	}
	
	// posted by the engine's threads: the alert is shown on the UI thread
	public void onEventMainThread(Event.SignInSignUpError ev) {
		Ln.d("Received %s", ev);
		String message = ev.message;
		
		// Hides any spinner before showing the error text, which is subject to the
		// one-alert-at-a-time rule.
		hideProgressDialog();
		showWarningAlert(message);
	}

	public void onEvent(Event.ServiceInitNetworkError ev) {
		
		hideProgressDialog();
		Ln.d("Received %s", ev);
		showWarningAlert(getString(R.string.error_service_network));
	}
	
	private void connectInitialisationSubscriber() {
		// Only these five event types are delivered. Registration happens on every resume and is
		// undone on every pause.
		EventBus.getDefault().register(this,
				Event.ServiceInitBegin.class,
				Event.ServiceInitEnd.class,
				Event.ObjectTableInit.class,
				Event.SignInSignUpError.class,
				Event.ServiceInitNetworkError.class);
	}
	
	private void disconnectInitialisationSubscriber() {
		EventBus.getDefault().unregister(this);
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {

		Ln.d("onOptionsItemSelected item id: %d", item.getItemId());
		// Home acts as Back and other items only log a warning. Both cases then go to the
		// superclass handler, whose result is returned.
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;
			default:
				Ln.w("Selected menu item %s that doesn't have a custom action associated", item.getItemId());
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void activationProgressed(String message, int progress) {
		// Forwarding requires a subclass to set loginActivityHelper; otherwise the update is only
		// logged.
		if (loginActivityHelper != null) {
			loginActivityHelper.activationProgressed(message, progress);
		} else {
			Ln.w("Tried to post an activation progress (%s: %s) with a null LoginActivityHelper", progress, message);
		}
	}

	@Override
	public void onLoginFinished() {
	}
	
    /**
     * Reads stored activation progress in the background and routes it to a listener. No progress
     * and no message, or a message alone, go to activationProgressed with -100. Progress of 100 or
     * more calls onLoginFinished, negative progress is forwarded as is, and 0 to 99 is ignored.
     * For example, (45, message) does nothing, while (-3, message) reports the failure.
     */
    public static class ActivationStateChecker extends AsyncTask<Void, Void, Pair<Integer, String>> {

        final SignInBaseActivity activity;
        private final ActivationListener listener;

        public ActivationStateChecker(SignInBaseActivity activity, ActivationListener listener) {
            this.activity = activity;
            this.listener = listener;
        }

        @Override
        protected Pair<Integer, String> doInBackground(Void... voids) {
        	
        	try {
                // Waits 1.5 seconds before reading; an interrupt just ends the wait early.
                Thread.sleep(1500);
            }catch (InterruptedException e) { }

            Pair<Integer, String> progress = UserSettings.get().getActivationProgress();
            Ln.d("Read activation state %s: %s", progress.first, progress.second);
            return progress;
        }

        @Override
        protected void onPostExecute(Pair<Integer, String> result) {

            Integer progress = result.first;
            String msg = result.second;

            if(progress == null && msg == null) {
                Ln.d("No progress/msg received - do nothing");
                listener.activationProgressed(null, -100);
            } else if(progress == null) {
                Ln.d("No progress received but  - cancel activation");
                listener.activationProgressed(msg, -100);
            } else if(progress >= 100) {
                Ln.d("Activation on activity resumed - open contact list");
                listener.onLoginFinished();
            } else if(progress < 0) {
                Ln.d("Activation failed on activity resumed - dismiss loader");
                listener.activationProgressed(msg, progress);
            } else {
                Ln.d("Activation still in progress - do nothing here");
            }
        }
    }

    /**
     * Adapts a data plan check to this activity. A progress dialog spans the check, a found plan
     * calls the subclass's handleHasDataPlan, and no plan shows the no-data-plan warning alert.
     */
    public abstract static class DataPlanCheckCallback implements DataPlanChecker.Callback {

        final SignInBaseActivity activity;

        protected DataPlanCheckCallback(SignInBaseActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPreCheck() {
            activity.showProgressDialog(activity.getString(R.string.data_plan_checking));
        }

        @Override
        public void onPostCheck() {
            activity.hideProgressDialog();
        }

        @Override
        public void handleResult(boolean hasDataPlan) {
            if(hasDataPlan) {
                handleHasDataPlan();
            } else {
                activity.showWarningAlert(
                        activity.getString(R.string.error_no_data_plan));
            }
        }

        public abstract void handleHasDataPlan();
    }

}
