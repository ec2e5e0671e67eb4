/*
 * Shows a startup screen with a progress bar while the background service initialises, then sends
 * the user to the next screen. onCreate starts the splash and, if initialisation is not yet
 * complete, builds the progress bar and starts the service. The activity listens for
 * initialisation and wizard events only while resumed. When initialisation ends, or the activity
 * resumes after it has already ended, launchNextView fills the bar. Unless the service takes over
 * the launch, it then waits out any remaining minimum display time and picks the next activity.
 */
package com.soldaria.android.ui.components;

import de.greenrobot.event.EventBus;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.soldaria.android.main.SplashScreen;
import com.soldaria.android.ui.AppInformation;
import com.soldaria.android.ui.contacts.ContactsHomeActivity;
import com.soldaria.android.ui.settings.UserSettings;
import com.soldaria.android.ui.share.NativeCameraGalleryIntegrationActivity;
import com.soldaria.android.ui.share.ShareUnitedActivity;
import com.soldaria.android.utils.Event.ObjectTableInit;
import com.soldaria.android.utils.Event.ServiceInitBegin;
import com.soldaria.android.utils.Event.ServiceInitEnd;
import com.soldaria.android.utils.Event.WizardActivationComplete;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Utils;
import com.soldaria.midp.CRE;
import com.soldaria.midp.ShoZuService;
import com.soldaria.midp.ShoZuService.ShoZuServiceInitialisationIndicator;
import com.soldaria.midp.util.Util;

import net.cp.connect.nii.R;

import java.util.Timer;
import java.util.TimerTask;

public class StartupActivity extends Activity {
	
	/**
	 * Minimum display time, counted from init(). If init() never ran, iSplashTime stays 0, so the
	 * remaining time is negative and the launch happens at once.
	 */
	public static final int MINIMUM_SPLASH_TIME_MS = 300;
	/**
	 * Wall-clock time in ms when init() ran, or 0 if it was skipped.
	 */
	private long iSplashTime = 0;
	/**
	 * Stays null when init() was skipped; launchNextView and the ServiceInitBegin handler check
	 * for this.
	 */
	private ProgressBarView iProgressBar;
    /**
     * Shown while a wizard sign-up or sign-in is in progress. The activity stays open behind it
     * until WizardActivationComplete arrives or the dialog is cancelled.
     */
    private ProgressDialog wizardProgress = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    Util.setAdminConfig(this, getResources());
	    Ln.v("Launching StartupActivity");
	    if (!SplashScreen.SPLASH_STAUS) {
	        // the splash, once per process (it records that it was shown when it goes)
	        startActivity(new Intent(this, SplashScreen.class));
	    }

	    // If initialisation is already complete, no layout is set and the service is not started
	    // again; onResume then moves straight on.
	    if (!ShoZuServiceInitialisationIndicator.isComplete()) {
	        init();
            Ln.v("Starting ShoZuService....");
            final ComponentName startService = startService(new Intent(this, ShoZuService.class));
            Ln.d("ShoZuService launched %s", startService);
        }
	}

	private void init() {
	    iSplashTime = System.currentTimeMillis();
	    
	    setContentView(R.layout.startup);
	    final LinearLayout ll = (LinearLayout)findViewById(R.id.startup_progress);
	    final Drawable filler = getResources().getDrawable(R.drawable.progress_foreground_green);
	    final Drawable background = getResources().getDrawable(R.drawable.progress_background);
	    iProgressBar = new ProgressBarView(this, CRE.NUM_PROGRESS_INCREMENTS, null, background, filler);
	    ll.addView(iProgressBar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		Ln.v("Resuming StartupActivity....");
		
		// Registering only between onResume and onPause keeps events away from a paused activity.
		// The listed classes choose which onEvent overloads receive events.
		EventBus.getDefault().register(this, 
            ServiceInitBegin.class, 
            ServiceInitEnd.class, 
            ObjectTableInit.class, 
            WizardActivationComplete.class);
	
		// Covers a ServiceInitEnd that was posted while this activity was not registered, so the
		// launch is not missed.
		if (ShoZuServiceInitialisationIndicator.isComplete()) {
			Ln.d("Launching next view from onResume...");
			launchNextView();
	}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		EventBus.getDefault().unregister(this);
	}
	
	final void launchNextViewAndFinish()
	{
        // Example: if init ran at t=1000 and it is now 1200, then 1000+300-1200=100 ms remain and
        // a timer is set. At 1350 the result is -50, so the launch happens now. A result of
        // exactly 0 schedules a zero-delay timer.
        long remainingSplashTime_ms = iSplashTime + MINIMUM_SPLASH_TIME_MS - System.currentTimeMillis();
        
        Ln.d("RemainingSplashTime_ms = %d", remainingSplashTime_ms);
        if (remainingSplashTime_ms < 0) {
        	// on the UI thread: this runs on the service's or the timer's thread too, and the wizard shows a dialog
        	runOnUiThread(new Runnable() {
        		@Override public void run() {
        			launchMainActivity(true);
        		}
        	});
        }
        else {
          // we use a timer thread to delay if the minimum time has not yet been reached!
          delayLaunchNextViewAndFinish(remainingSplashTime_ms);
        }
	}
	
	private void delayLaunchNextViewAndFinish(long aWaitTime)
	{
		// delay finishing for the balance of the minimum SplashTime
		Ln.d("delayLaunchNextViewAndFinish %d ms.", aWaitTime);
		// A new Timer is made for each delay. Its task calls back in, recomputes the remaining
		// time and normally finds it negative.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
                     @Override public void run() {
                     	launchNextViewAndFinish();
                     }
		             }, aWaitTime);
	}
	
    private void launchMainActivity(boolean finishAfterLaunch) {
		boolean isSignedInOrInProgress = Utils.isSignedIn();
		Ln.d("About to launch activity %s ...", isSignedInOrInProgress ? "ContactsHomeActivity" : "AppInformation");
		if (isSignedInOrInProgress) {
			final UserSettings userSettings = UserSettings.get();
			// Clearing the wizard flag means a later signed-out launch shows AppInformation rather
			// than the wizard dialog.
			userSettings.clearActivationFromWizard();
			
			// Files waiting from a camera or gallery share open the share screen, otherwise the
			// contacts home; any such files are added to the intent either way.
			final Intent intent = new Intent(this, NativeCameraGalleryIntegrationActivity.hasFilesToShare() ? ShareUnitedActivity.class : ContactsHomeActivity.class);
			NativeCameraGalleryIntegrationActivity.addFilesToShareToIntent(intent);
			// CLEAR_TOP removes any activities above an existing instance of the target.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("REBUILD", true);
			startActivity(intent);
        	finish();
        }
        else {
        	if (!UserSettings.get().isActivationFromWizard()) {
        		Ln.d("Not signed-in or in progress: show AppInformation");
                startActivity(new Intent(this, AppInformation.class));
                
                // The only caller in this class passes true.
                if(finishAfterLaunch)
                {
                	finish();
                }
        	}
        	else {
        		Ln.i("Wizard sign-up / sign-in in progress...");
        		wizardProgress = new ProgressDialog(this);
        		wizardProgress.setCancelable(true);
        		wizardProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
        			public void onCancel(DialogInterface dialog) {
        				finish();
        			}
        		});
        		// The dialog carries only a message and no progress value; it stays up until an
        		// event or a cancel.
        		wizardProgress.setMessage(getString(R.string.andriodactivatebrowser));
        		wizardProgress.show();
        	}
        }

    }

    public void onEvent(ServiceInitBegin aArg)
    {
    	Ln.d("Received Event.ServiceInitBegin...");
    	if(iProgressBar != null)
    	{
    		iProgressBar.setProgress(0);
    	}
    }

    public void onEvent(ServiceInitEnd aArg)
    {
    	Ln.d("Received Event.ServiceInitEnd...");
    	// Can arrive from any posting thread; launchNextViewAndFinish moves the actual launch onto
    	// the UI thread.
    	launchNextView();
    }

    public void onEvent(WizardActivationComplete aArg)
    {
    	Ln.d("WizardActivationComplete event received");
    	// Always opens the contacts home, whatever files are waiting to be shared.
    	final Intent intent = new Intent(this, ContactsHomeActivity.class);
    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("REBUILD", true);
		startActivity(intent);
    	finish();
    }

    public void onEvent(ObjectTableInit aArg)
    {
    	Ln.d("ObjectTableInit event received");
    	iProgressBar.setProgress(aArg.progress);
    }

    private void launchNextView()
    {
    	if(iProgressBar != null)
    	{
    		iProgressBar.setProgress(100);
    	}
    	
    	Ln.d("StartupActivity about to complete -> launching next view...");
    	// A true result means the service handled the launch itself, so this activity neither
    	// chooses a view nor finishes.
    	if (!ShoZuService.getService().onAppLaunched()) {
			// the service did not take over the launch, so move on to the next view
			launchNextViewAndFinish();
		}
    }
}
