/*
 * Hosts the app's long-lived background engine as an Android Service and exposes the single
 * running instance through a static field that other code polls with getService. onCreate stores
 * that instance and starts init on a worker thread. init enables capabilities, builds a
 * class-id-to-version map, creates and starts the CRE, builds the AppEngine and ReplicationEngine,
 * and then marks startup complete. Sign-in is a chain of calls. beginActivation queues a logon
 * event, and the CRE answers through EventBus into onEvent. That leads to configure and then to
 * doPostLoginActions. setActivationProgress ends the attempt when progress goes above 100 or below
 * 0. signOut stops the queues and tears state down, then rebuilds the engines through
 * localDeactivate.
 */
package com.soldaria.midp;

import com.soldaria.android.R;
import de.greenrobot.event.EventBus;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;

import com.soldaria.android.authenticators.MozuAuthenticator;
import com.soldaria.android.main.HeartbeatAlarm;
import com.soldaria.android.main.RetryWaitPrompt;
import com.soldaria.android.main.StatusBarNotificationManager;
import com.soldaria.android.phonelogs.CallLogsAlarm;
import com.soldaria.android.ui.ActivateParams;
import com.soldaria.android.ui.AppInformation;
import com.soldaria.android.ui.LoginActivity;
import com.soldaria.android.ui.LoginActivityHelper;
import com.soldaria.android.ui.components.StartupActivity;
import com.soldaria.android.ui.contacts.ContactDetailActivity;
import com.soldaria.android.ui.settings.AvailableDestinations;
import com.soldaria.android.ui.settings.UserDestinationHelper;
import com.soldaria.android.ui.settings.UserSettings;
import com.soldaria.android.user.UserAccount;
import com.soldaria.android.utils.Event;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Strings;
import com.soldaria.android.utils.Utils;
import com.soldaria.businesslogic.ErrorLogic;
import com.soldaria.midp.classes.CogAccountSettings;
import com.soldaria.midp.classes.CogCommandData;
import com.soldaria.midp.classes.CogPhotoData;
import com.soldaria.midp.classes.CogVersionControl;
import com.soldaria.midp.classes.MozuContactData;
import com.soldaria.midp.classes.MozuContactPointData;
import com.soldaria.midp.classes.MozuContactSyncData;
import com.soldaria.midp.classes.MozuFeedCommentData;
import com.soldaria.midp.classes.MozuFeedItemData;
import com.soldaria.midp.classes.MozuFeedRequestData;
import com.soldaria.midp.classes.MozuFeedShareData;
import com.soldaria.midp.classes.MozuGroupData;
import com.soldaria.midp.contacts.ContactsManager;
import com.loopj.android.image.WebImageCache;

import java.util.Hashtable;
import java.util.Vector;

import net.cp.connect.nii.Application;

public class ShoZuService extends Service implements LoginActivityHelper.Listener, MDisplayEngineNotifier, SimSwapChecker.Listener {

	/**
	 * Capability flags are distinct single bits, so several can be held together in the
	 * capabilities mask.
	 */
	public static final int CAPABILITY_SHAREIT = 1;
	public static final int CAPABILITY_FEEDS = 4;
	public static final int CAPABILITY_CONTACTS = 2;

	/**
	 * Persisted-object events with this class id are only logged, but they still reach the display
	 * refresh that follows the switch in onEvent.
	 */
	public static final long MozuFlashMessage_CLASSID = 5010;

	public static final boolean USE_EXIF_DATE = true;

	public static final String ALERT_MESSAGE = "ALERT_MESSAGE";
	public static final String SHOW_TRANSFERS = "SHOW_TRANSFERS";
	public static final String SHOW_CONTACT = "SHOW_CONTACT";
	public static final String REACTIVATE = "REACTIVATE";
	public static final int SHOW_ALERT=100;


	public static TStandardResponse iStandardResponse;
	public static TSelectItemResponse iSelectItemResponse;
	public static TEditTextResponse iEditTextResponse;

	/**
	 * Created in init through CRE.createInstance. Every sign-in, sign-out and event path uses it,
	 * so none of them may run before init has reached that point.
	 */
	CRE cre;

	/**
	 * False until init or reInitAfterDeactivation finishes. waitForService, getServiceOrNull,
	 * isServiceStarting and RebuildList all read it to decide whether the engines may be used.
	 */
	private boolean startupComplete;
	/**
	 * Ranges from 0 to 100 while signing in; a negative value marks a failure and 101 marks
	 * success. While the value is negative, onEvent ignores the sign-in events that arrive before
	 * the CRE reports signed in.
	 */
	public int activationProgress;
	/**
	 * Set on the first 8001 event of an activation, so configure runs only once even if 8001
	 * repeats. Cleared by sign-out, by localDeactivate and by 8002 events.
	 */
	private boolean creActivated;
	private boolean finished;

	/**
	 * Bitmask built by enable; with all three capabilities set it holds 1|4|2 = 7.
	 */
	private int capabilities = 0;

	private AppEngine iAppEngine;

	private ReplicationEngine mReplicationEngine;

	/**
	 * Monitor that receives a notify when an 8002 event marks the end of deactivation.
	 */
	private final Object deactivationLock = new Object();
	/**
	 * Monitor that receives a notify from doPostLoginActions once the CRE is configured after
	 * login.
	 */
	private final Object configuredLock = new Object();

	CustomSettings customSettings;

	/**
	 * The single running instance. It is set at the start of onCreate, before init runs, so it can
	 * be non-null while startupComplete is still false.
	 */
	static ShoZuService service;

	/**
	 * Set to 2 for user creation and -1 otherwise, then passed to FirstLogon in beginActivation.
	 */
	private long logonType;

	private boolean isSigningIn = false;
	/**
	 * Held only during a sign-in attempt; setActivationProgress clears it once progress leaves the
	 * 0 to 100 range.
	 */
	private ActivateParams signInParams = null;

	private boolean isSigningOut = false;
	/**
	 * Local sign-in flag. It is taken from the CRE in init, set true in doPostLoginActions and
	 * cleared in signOut. Unlike isSignedIn, which asks Utils, this flag decides whether SIM swap
	 * checks run.
	 */
	private boolean signedIn;

	/**
	 * Non-null only while an automatic login is pending. It is nulled again when the helper
	 * reports that the login finished or was cancelled.
	 */
	private LoginActivityHelper autoLoginHelper;

	/**
	 * Both alarms are started after a successful login and cancelled at the start of signOut.
	 */
	final CallLogsAlarm callLogsAlarm = new CallLogsAlarm();
	final HeartbeatAlarm heartbeatAlarm = new HeartbeatAlarm();

	public static boolean running = true;

	/**
	 * One static buffer shared by every caller; setScratchString replaces its whole content.
	 */
	static StringBuffer scratch = new StringBuffer();

	/**
	 * Guards the double-checked startService calls in getService, so concurrent callers issue at
	 * most one start request for each check.
	 */
	private static Object lock = new Object();

	/**
	 * Assigned by the SimSwapCheckerThread started in init; init polls until this field is
	 * non-null.
	 */
	SimSwapChecker mSimSwapChecker;

	// max. number of retries when trying to get a service connector (1 retry = 100 ms. wait)
	private static int MAX_RETRIES = 20;

	public static boolean showIntroScreen = false;

	/**
	 * Stores the instance and registers for CRE and protocol events, then returns without waiting
	 * for init. Callers must use getService, isComplete or the ServiceInitEnd event to know when
	 * the engines exist.
	 */
	@Override
	public void onCreate() {
		Ln.d("Starting ShozuService.onCreate...");
		super.onCreate();
		service = this;

		Utils.setGlobalContext(getApplicationContext());
		Ln.d("ShozuService.onCreate -> set global context OK");
		// EventBus delivers these two event types to the matching onEvent overloads.
		EventBus.getDefault().register(this, Event.Protocol.class, Event.CRE.class);
		Ln.d("ShozuService.onCreate -> StatusPublisher instance OK");

		//Make sure autoLoginHelper is null so that we are not listening any longer to the helper
		autoLoginHelper = null;

		// initialisation runs in its own thread
		new Thread("ShoZuService.onCreate init thread") {
			@Override
			public void run() {
				init();
			}
		}.start();

		Ln.d("End ShozuService.onCreate");
	}

	/**
	 * Every client gets the same stub, and the stub answers through the static service instance.
	 */
	@Override
	public IBinder onBind(Intent intent) {

		Ln.d("ShozuService - onBind()");

		return sBinder;
	}

	/**
	 * Asks Utils rather than the signedIn field, so the two can disagree while a sign-in or
	 * sign-out is in progress.
	 */
	final boolean isSignedIn() {
        return Utils.isSignedIn();
	}

	/**
	 * Runs on the onCreate worker thread. Its order matters: capabilities come first because they
	 * decide the model versions, then the CRE, then the engines that depend on it. It is
	 * synchronized on the service, like signOut and doAutoSignupCheck, and returns at once if
	 * startup already completed.
	 */
	final synchronized void init() {

		if (startupComplete) {
			Ln.v("Called ShoZuService.init but the service has already been started");
			return;
		}
		startupComplete = false;

		Ln.d("ShozuService.init start ...");

		// The CRE gets a static link to this service before the CRE instance is created.
		CRE.service = this;
		showIntroScreen = true;

		/* Load capabilities which define what is currently
		 * enabled in the app.
		 */
		enable(ShoZuService.CAPABILITY_SHAREIT);
		// After these three calls capabilities equals 7, so every isEnabled check below returns
		// true.
		enable(ShoZuService.CAPABILITY_FEEDS);
		enable(ShoZuService.CAPABILITY_CONTACTS);

    //Run the checks for SIM swap in a separate thread
    new Thread("SimSwapCheckerThread") {
      @Override
      public void run() {
        mSimSwapChecker = SimSwapChecker.getInstance(ShoZuService.this);
      }
    }.start();
    Ln.v("ShozuService.init: waiting for SimSwapChecker to initialise");
    // Polls every 50 ms with no upper limit, so init waits as long as SimSwapChecker.getInstance
    // takes. An interrupt is swallowed and polling goes on.
    while (mSimSwapChecker == null) {
      try {
        //An arbitrary short time.
        Thread.sleep(50);
      } catch (InterruptedException ie) {

      }
    }
    Ln.v("ShozuService.init: SimSwapChecker initialised");

    // Maps class ids to model versions for CRE.createInstance; each enabled capability adds its
    // own ids. With all three enabled the map holds 1 + 4 + 3 = 8 entries.
    Hashtable<Long, Integer> modelVersions = new Hashtable<Long, Integer>();

    customSettings = new CustomSettings();
    customSettings.profileNotifications = true;

    if (isEnabled(CAPABILITY_SHAREIT)) {
      modelVersions.put(113L, 6);
      customSettings.shareIt = true;
    }

    if (isEnabled(ShoZuService.CAPABILITY_FEEDS)) {
      modelVersions.put(5005L, 1);
      modelVersions.put(5004L, 1); // Feed Item
      modelVersions.put(5006L, 1); // Feed Comment
      modelVersions.put(5007L, 2); // Feed Share Data
      customSettings.feeds = true;
    }

    if (isEnabled(ShoZuService.CAPABILITY_CONTACTS)) {

      modelVersions.put(5000L, 1);
      modelVersions.put(5001L, 1);
      modelVersions.put(5002L, 3);
      customSettings.contacts = true;

    }
		Ln.v("ShozuService.init: Capabilities initialised");

		// The CRE is created, its sign-in state read, its persisted state loaded and then started.
		// This order holds before the engines below are built on top of it.
		cre = CRE.createInstance(modelVersions);
		signedIn = cre.isSignedIn();
		Ln.v("ShozuService.init: checking if the user is sign in");
		cre.readState();
		cre.start();
		Ln.v("ShozuService.init: CRE started");

		iAppEngine = new AppEngine();
		iAppEngine.Initialise();
		Ln.v("ShozuService.init: AppEngine started");

		mReplicationEngine = new ReplicationEngine();
		mReplicationEngine.initialise(iAppEngine, this, customSettings);

		Ln.v("ShozuService.init: ReplicationEngine started");

		// Only an already signed-in CRE gets the priority ping and the contacts startup work.
		if (signedIn) {
			cre.priorityPing();
			Ln.v("ShozuService.init: send priority ping");
			mReplicationEngine.contactsServiceEngine().beginStartupWork();
			Ln.v("ShozuService.init: started contacts sync");
		}
		// Set before the SIM swap and auto-signup steps, so waitForService can return while those
		// steps still run. ShoZuServiceInitialisationIndicator only turns true at the very end.
		startupComplete = true;

		performSimSwapCheck();
		Ln.v("ShozuService.init: SIM swap check done");

		Ln.v("ShozuService.init: re-initialise data plan checker");

		doAutoSignupCheck();

		Ln.v("ShozuService.init: auto signup check done");

		// Uses Utils.isSignedIn, which may already reflect an auto-signup started just above.
		if (isSignedIn()) { // NOTE: Contacts loaded ONLY when it has an account signed in
			ContactsManager.getInstance().loadContactsList();
		}

		Ln.v("ShozuService.init: contact list loaded");

		ShoZuServiceInitialisationIndicator.complete = true;
		EventBus.getDefault().post(new Event.ServiceInitEnd());
		Ln.d("ShozuService.init end");
	}

	/**
	 * Tells whether the service has initialised (Event.ServiceInitEnd is posted when it has).
	 */
	public static class ShoZuServiceInitialisationIndicator {
		/**
		 * Volatile, so threads other than the init thread see the write made at the end of init.
		 */
		static volatile boolean complete;

		public static boolean isComplete() {
			return complete;
		}
	}

	/**
	 * If signup credentials are stored, any existing session is first signed out with a remote
	 * sign-out; an exception there is logged and the steps go on. A login is then started only if
	 * the state is not signed in and no sign-in is running. The credentials are cleared only when
	 * that login starts; otherwise they stay for the next check.
	 */
	public synchronized void doAutoSignupCheck() {

		autoLoginHelper = null;

		ActivateParams signupCreds = Utils.getSignupCredentials(this);
		// if signup credentials exist, perform auto-activation
		if (signupCreds != null) {
			Ln.d("Auto-signup do be done for %s", signupCreds);

			if (isSignedIn() && !isSigningOut()) {
				Ln.d("ShozuService.doAutoSignupCheck(): signing out prior to automatic signin");
				try {
					signOut(true, null);
				}
				catch(Exception e) {
					Ln.e(e,"Error forcing sing-out");
				}
			}

			if (!isSignedIn() && !isSigningIn()) {

				Ln.d("ShozuService.doAutoSignupCheck(): signing in");
				autoLoginHelper = new LoginActivityHelper(this);
				autoLoginHelper.doLogin(signupCreds);

				Utils.clearSignupCredentials(this);

			}
		} else {
			Ln.d("Auto-signup params not present. Do nothing.");
		}
	}

	/**
	 * Reads the field once into a local, so a callback that nulls autoLoginHelper between the
	 * check and the call cannot cause a null dereference.
	 */
	public void forceAutoSignup() {
		LoginActivityHelper helper = autoLoginHelper;
		if(helper != null) {
			Ln.d("ShozuService.forceAutoSignup(): forcing signing in");
			helper.forcePendingLogin();
		}

	}

	/**
	 * Only stops event delivery; the static service reference is left set.
	 */
	@Override
	public void onDestroy() {
    Ln.d("ShozuService - onDestroy()");

    super.onDestroy();
    EventBus.getDefault().unregister(this);
	}

  @Override
  public void onStart(Intent intent, int startId) {
    super.onStart(intent, startId);

    Ln.d("ShozuService - onStart() OK // Intent %s (startID %s)", intent, startId);
  }

	/**
	 * Returns true only when a SIM change was detected.
	 */
	public boolean onAppLaunched() {
    Ln.d("ShozuService.onAppLaunched()");
		// App launched so check for Sim change
		return performSimSwapCheck();
	}

	/**
	 * Returns false without checking while not signed in or while a sign-out is running.
	 */
	private boolean performSimSwapCheck() {
		boolean simChanged = false;
		if (signedIn && !isSigningOut()) {
			simChanged = mSimSwapChecker.check();
		}
		return simChanged;
	}

	@Override
	public void simSwapOccurred() {
		Thread signOutThread = new Thread("signout") {
			@Override
			public void run() {
			}
		};
		signOutThread.start();

	}

	/**
	 * Blocks the calling thread. If no instance exists it requests a start, then waits up to 20
	 * polls of 100 ms each. If the instance is still null, it stops the service, waits 300 ms,
	 * starts it again and waits again, so the worst case is about 4.3 s. The result can be null,
	 * or an instance whose startup is not yet complete. Android runs onCreate on the main thread,
	 * so a caller on that thread cannot see the instance created during these waits.
	 */
	public static ShoZuService getService() {

        // With a null application context no start is requested; the method only waits.
        Context applicationContext = Application.getInstance().getApplicationContext();

        ComponentName cName = null; 
        
		if (service == null && applicationContext != null) {
			
            synchronized (lock) {
                if (service == null) {
                    Ln.w( "ShoZuService requesting to be started...");                  
                    cName = applicationContext.startService(new Intent(applicationContext, ShoZuService.class));
                    Ln.w("ShoZuService requested to be started: %s",cName);
                }
            }
        }
		
        waitForService();

        //If after timeout the service wasn't started we might need to stop it and start it manually
        if (service == null && applicationContext != null) {

            synchronized (lock) {
                if (service == null) {
                    Ln.w("Stopping and restarting ShoZuService ...");

                    Intent serviceIntent = new Intent(applicationContext, ShoZuService.class);
                    applicationContext.stopService(serviceIntent);
                    sleepQuietly(300);

                    cName = applicationContext.startService(serviceIntent);
                    Ln.w("Stopped and restarted ShoZuService: %s", cName);
                }
            }
        }
        waitForService();
        
        if(service == null)
            Ln.w("Service ShoZuService has not been properly started yet - ComponentName: %s",(cName == null ? "NULL":cName.getClassName()));
        return service;
	}

    /**
     * Get the service instance without waiting for it to get started
     * BUT use this method only in the contexts where you already know the service is started
     */
    public static ShoZuService getServiceOrNull() {
      ShoZuService res = null;
      if (service != null && service.startupComplete)
        res = service;
      else
        Ln.d("Returning null service instance: %s", (service != null ? "startup-complete:" + service.startupComplete : "null"));
      return res;
    }
    
    /**
     * Gives up after MAX_RETRIES polls, about 2000 ms with 20 retries, without signalling failure;
     * callers must recheck service themselves.
     */
    private static void waitForService() {

        int retries = 0;//Wait for the service to start at most MAX_RETRIES times
        while (service == null || !service.startupComplete) {
            sleepQuietly(100);//Every try wait 1/10 sec. then try again
            retries += 1;
            Ln.d("ShoZuService - waiting for service (service_is_null=%b) to start (sleeping)... [retries=%d]", (service == null), retries);
            if (retries >= MAX_RETRIES) {
                Ln.e("waited " + (MAX_RETRIES * 100) + " ms. and not able to retrieved ShoZuService!");
                break;
            }
        }
    }   
    
    private static void sleepQuietly(long sleepTime) {
        try {
            Thread.sleep(sleepTime);
        }
        catch (InterruptedException ie) {
        }
    }    

	/**
	 * True from the start of onCreate until init finishes, and again during
	 * reInitAfterDeactivation.
	 */
	public static boolean isServiceStarting() {
		return (service != null && !service.startupComplete);
	}

	/**
	 * ORs the bit in, so repeated calls have no extra effect. Example: enable(1) then enable(4)
	 * gives 5, and isEnabled(2) is then 5 & 2 = 0, which is false.
	 */
	public synchronized void enable(int capability) {
		capabilities |= capability;
	}

	public boolean isEnabled(int capability) {
		return (capabilities & capability) != 0;
	}

	/**
	 * Cancels the alarms, closes and empties the queues, deactivates contacts, clears events,
	 * server addresses and the database, then reopens the queues. It finishes by rebuilding the
	 * engines through localDeactivate. The queues are closed before the protocol queue is cleared
	 * so that no new entries arrive while it empties.
	 */
	public synchronized void signOut(boolean sendRemoteSignOut, String msg) {
		Ln.d("SERVER: sign out begins: %b, %s", sendRemoteSignOut, msg);

		if(callLogsAlarm != null) {
			callLogsAlarm.cancelAlarm(Utils.getContext());
			Ln.v("ShozuService.signout: callLogsAlarm cancelled");
		}
		if(heartbeatAlarm != null) {
			heartbeatAlarm.cancelAlarm(Utils.getContext());
			Ln.v("ShozuService.signout: heartbeatAlarm cancelled");
		}

		// isSigningOut stays true until localDeactivate or an 8002 event clears it;
		// performSimSwapCheck and doAutoSignupCheck read it meanwhile.
		isSigningOut = true;
		creActivated = false;
		cre.pauseCRE();

		cre.setQueueClosed(true); // Stop queues from adding to Processor queue and get newer entries
		Protocol protocol = cre.getProtocol();
		protocol.pauseProtocol(); // Pause protocol queue
		protocol.clearQueue(); // Remove all entries from protocol queue

		// Holding ContactsManager.signOutLock keeps the contacts deactivation apart from any other
		// code that synchronizes on that lock.
		if(isEnabled(ShoZuService.CAPABILITY_CONTACTS)) {
			synchronized (ContactsManager.signOutLock) {
				mReplicationEngine.contactsServiceEngine().deactivate(); // make current contact sync end-up
			}
		}

		// The imaging engine is unregistered here because localDeactivate below replaces the
		// ReplicationEngine and would otherwise leave the old engine subscribed.
		EventBus.getDefault().unregister(this.mReplicationEngine.imagingServiceEngine());

		cre.clearEvents();
		signedIn = false;
		synchronized(protocol) {
			cre.interrupt();
			cre.interrupt();
		}
		// The remote deactivation is sent only when asked for; a local-only sign-out skips it.
		if(sendRemoteSignOut) {
			cre.remoteDeactivate();
		}
		protocol.setPriorityMode(0);
		protocol.resumeProtocol();

		ErrorLogic.getInstance().resetRetry();
		cre.clearServerAddresses();
		cre.clearEvents();
		// clearFiles failures are logged and ignored, so the queues are still reopened and the CRE
		// resumed.
		cre.deactivateDB();

		try {
			CogConnector.clearFiles();
		} catch (Exception e) {
			Ln.v("Error on CogConnector.clearFiles() " + e,e);
		}

		cre.setQueueClosed(false);
		cre.resumeCRE();

		// Puts the CRE into the same 8002 state that onEvent treats as the end of deactivation.
		cre.setState(8002, null);
		// Passes true, so the AppEngine is re-initialised and a new ReplicationEngine replaces the
		// one in use.
		service.localDeactivate(true);

		if (msg == null) {
			if (sendRemoteSignOut) {
				msg = Utils.getContext().getString(R.string.signed_out_by_user);
			} else {
				msg = Utils.getContext().getString(R.string.signed_out_server);
			}
		}

		try { // clear cache
			WebImageCache cache = new WebImageCache(getApplicationContext());
			cache.clear();
		} catch (Exception e) {
			Ln.v(e, "Error clearing image cache %s ", e);
		}

		isSigningIn = false;
	}

	public boolean isSigningOut() {
		return isSigningOut;
	}

	/**
	 * Reuses the existing AppEngine but creates a new ReplicationEngine. startupComplete is false
	 * in between, so getServiceOrNull and RebuildList refuse to act while the engines are swapped.
	 * Resets login retries to 0.
	 */
	public void reInitAfterDeactivation() {
		Ln.v("ShoZuService.reInitAfterDeactivation start");
		startupComplete = false;

		iAppEngine.Initialise();
		Ln.v("ShoZuService.reInitAfterDeactivation AppEngine initialise");

		mReplicationEngine = new ReplicationEngine();
		mReplicationEngine.initialise(iAppEngine, this, customSettings);
		Ln.v("ShoZuService.reInitAfterDeactivation ReplicationEngine initialise");

		startupComplete = true;

		ErrorLogic.setLoginRetries(0);

		Ln.v("ShoZuService.reInitAfterDeactivation end");
	}

	/**
	 * Without a phone number (Ptn1), it shows a sticky notification and removes the account,
	 * setting REMOVING_CONTACT_ACCOUNT only around that removal. Otherwise it records the sign-in,
	 * resumes the CRE and queues a FirstLogon event, moving progress from 0 to 5. The rest of the
	 * chain happens later in onEvent.
	 */
	public synchronized void beginActivation(ActivateParams params) {

		/* Check if phone number known */
		if (Strings.isEmpty(params.getPtn1())) {
			Ln.e("SERVER: Can't activate - could not determine the MSISDN %s", params);
			StatusBarNotificationManager.showStickyNotification(-102,
			                          getString(Strings.notEmpty(params.getUsername()) ? R.string.generic_unable_to_determine_phonenumber_specific
			                                    : R.string.generic_unable_to_determine_phonenumber, getString(R.string.app_name)),
			                          AppInformation.class);
			LoginActivity.REMOVING_CONTACT_ACCOUNT = true;
			MozuAuthenticator.removeMozuAccount(this);
			LoginActivity.REMOVING_CONTACT_ACCOUNT = false;
		}
		else {

			isSigningIn = true;
			signInParams = params;

			cre.setState(8005, null);
			Ln.d("Signing in: %s", params);

			MozuAuthenticator.setMozuAccount(this);

			setActivationProgress(0, getString(R.string.signingin));
			cre.resumeCRE();

			// For a new user (logonType 2) the email is also kept in the scratch buffer below.
			logonType = params.isUserCreation() ? 2 : -1;
			long configId = ServiceProperties.getInstance().getResInteger("configid");

			FirstLogon fl = new FirstLogon(logonType, configId, params);
			CREEvent event = new CREEvent(1, fl);
			queueInCRE(event);
			String msg;

			if (logonType == 2) {
				msg = Utils.getContext().getString(R.string.signing_up_relogon);
				setScratchString(params.getEmail());
			}
			else {
				msg = Utils.getContext().getString(R.string.signing_in_relogon);
			}
			setActivationProgress(5, msg);
		}
	}

	/**
	 * Hands the event to the CRE queue; queueing fails if init has not yet created cre.
	 */
	public void queueInCRE(CREEvent ev) {
		cre.queueEvent(ev);
	}

	/**
	 * While the CRE reports not signed in, this handles the sign-in handshake: 8001 leads to
	 * configure and 8006 with class 1400 leads to doPostLoginActions. Both are ignored once
	 * progress is negative. After sign-in, events are sent by code and class id to the feed and
	 * imaging engines, and then the display is refreshed if one exists.
	 */
	public void onEvent(Event.CRE creEvent) {
		int eventCode = creEvent.code;
		Object eventObj = creEvent.payloadNew;

		if (!this.cre.isSignedIn()) {
			if (getActivationProgress() >= 0) {//Because an error is set to a negative number for the progress
				if (eventCode == 8001 && !creActivated) {
					setActivationProgress(28, getString(R.string.signed_in)); // => sign-in success event
					creActivated = true;
					try {
						configure();
					} catch (Exception cc) {
						Ln.e(cc, "ShoZuServce.onCREEvent(%s)", new Object[] { creEvent });
					}
				}
				else if (eventCode == 8006 && creActivated && !finished) {
					CogObjectData obj = (CogObjectData) eventObj;
					Ln.d("PERSISTEDOBJECT event... classId[%s] CogAcccountSettings.classId[%s]", obj.getClassID(), 1400L);
					switch ((int) obj.getClassID()) {
						case 1400:
							doPostLoginActions(); // => post-sign-in success event
							break;
					}
				}
				else if (eventCode == 8002 && creActivated) { // ACTIVATED is false so signed-out
					creActivated = false;
					notifyDeactivateLock();
				}
			}
		}
		else if (eventCode == 8001) {
			Ln.d("Status: ACTIVATED");
		}
		else if (eventCode == 8002) {
			isSigningOut = false;
			notifyDeactivateLock();
			creActivated = false;
		}
		else if (eventCode == 8009 || eventCode == 8010) {
			if (eventObj != null) {
				CogObjectData obj = (CogObjectData) eventObj;
				int classId = (int) obj.getClassID();
			}
		}
		else if (eventCode == 8006) { // CLIENT - PERSISTED
			Ln.d("PERSISTED OBJECT EVENT RECEIVED");
			if (eventObj != null) {
				CogObjectData obj = (CogObjectData) eventObj;
				int classId = (int) obj.getClassID();

				Ln.d("CLASS ID=%d", classId);

				switch (classId) {
					case (int) MozuFlashMessage_CLASSID:
						Ln.d("ShoZuService received FlashMessage event - don't do anything");
						break;
					case 5004:
						MozuFeedItemData item = new MozuFeedItemData(obj);
						Ln.d("RECEIVING FEED ITEM");
						mReplicationEngine.mediaChannelsServiceEngine().AddFeedItem(item);
						break;
					case 5006:
						MozuFeedCommentData commentData = new MozuFeedCommentData(obj);
						Ln.d("RECEIVING FEED COMMENT ITEM");
						mReplicationEngine.mediaChannelsServiceEngine().AddFeedCommentItem(commentData);
						break;
					default:
						return;
				}
				DisplayEngine miShare = mReplicationEngine.displayEngineOrNull();
				if (miShare != null) {
					Ln.d("ShoZuService :: displayEngine.updateDisplay();");
					miShare.updateDisplay();
				}
			}
		}
		else if (eventCode == 8007) { // CLIENT - UPDATED
			Ln.d("UPDATED OBJECT EVENT RECEIVED");
			CogObjectData obj = (CogObjectData) eventObj;
			int classId = (int) obj.getClassID();
			Ln.d("CLASS ID=%d", classId);
			switch (classId) {
				case 113:
					CogPhotoData gatewayData = new CogPhotoData(obj);
					mReplicationEngine.imagingServiceEngine().photoDataUpdated(gatewayData);
					Ln.d("RECEIVING MEDIA ITEM UPDATE");
					break;
				case 115:
					CogCommandData data = new CogCommandData(obj);
					mReplicationEngine.imagingServiceEngine().commandDataUpdated(data);
					Ln.d("RECEIVING MEDIA ITEM COMMAND DATA UPDATE");
					break;
				case 5007:
					MozuFeedShareData shareData = new MozuFeedShareData(obj);
					mReplicationEngine.imagingServiceEngine().feedShareDataUpdated(shareData);
					Ln.d("RECEIVING FEED SHARE ITEM UPDATE");
					break;
				case 5004:
					MozuFeedItemData item = new MozuFeedItemData(obj);
					Ln.d("RECEIVING FEED ITEM DELETE");
					mReplicationEngine.mediaChannelsServiceEngine().UpdateFeedItem(item);
					break;
				default:
					break;
			}
			DisplayEngine miShare = mReplicationEngine.displayEngineOrNull();
			if (miShare != null) {
				miShare.updateDisplay();
			}
		}
		else if (eventCode == 8008) { // CLIENT - DELETED
			Ln.d("DELETE OBJECT EVENT RECEIVED");
			if (eventObj != null) {
				CogObjectData obj = (CogObjectData) eventObj;
				int classId = (int) obj.getClassID();
				Ln.d("CLASS ID=%d", classId);
				switch (classId) {
					case 5004:
						MozuFeedItemData item = new MozuFeedItemData(obj);
						Ln.d("RECEIVING FEED ITEM DELETE");
						mReplicationEngine.mediaChannelsServiceEngine().RemoveFeedItem(item);
						break;
					default:
						break;
				}
				DisplayEngine miShare = mReplicationEngine.displayEngineOrNull();
				if (miShare != null) {
					miShare.updateDisplay();
				}
			}
		}
		else if (eventCode == 8019) { // QUEUE_EMPTIED
			Ln.d("Status: QUEUE_EMPTIED");
		}
	}

	/**
	 * notify wakes at most one thread waiting on deactivationLock.
	 */
	private void notifyDeactivateLock() {
		Ln.d("Notify for end of de-activation");
		synchronized (deactivationLock) {
			deactivationLock.notify();
		}
		Ln.d("Notify for end of de-activation terminated");
	}

	/**
	 * Looks names up in ServiceProperties' dynamic strings; unlike Context.getString(int) it takes
	 * a name, not a resource id.
	 */
	public String getString(String name) {
		return ServiceProperties.getInstance().getDynamicString(name);
	}

	public String getString(String name, String[] stringArray, int[] varNameArray) {
		return ServiceProperties.getInstance().getString(name, stringArray, varNameArray);
	}

	/**
	 * Called once the account-settings object persists after activation. Failure to mark the CRE
	 * configured is only logged. Everything after the notify runs while configuredLock is still
	 * held, so a woken waiter resumes only after this block ends. If initial user data fails to
	 * load, ServerError is posted and progress stays at 85, so the sign-in is not ended here.
	 */
	private void doPostLoginActions() {
		try {
			cre.setConfigured(true);
		} catch (Exception ce) {
			Ln.d(ce, "Error setting CRE as configured", new Object[] {});
		}

		signedIn = true;
		setActivationProgress(85, getString(R.string.signed_in) + ". " + getString(R.string.loading_cds_data));
		Utils.setSimSwapCheckString();
		synchronized (configuredLock) {
			Ln.v("The service is configured: notify the waiting thread");
			configuredLock.notify();

			Ln.v("Finished loading AvailableDestinations - total %d", AvailableDestinations.getAvailDestinations().size());

			boolean success = UserAccount.get().loadInitialUserData();
			Ln.d("Finished call for InitialUserData - success: %b", success);
			if (!success) {
				Ln.e("Aborting initial login - server (applink) not responding.");
				EventBus.getDefault().post(new Event.ServerError());
			}
			else {
				UserDestinationHelper userDestinations = new UserDestinationHelper(Application.getInstance().getApplicationContext());
				userDestinations.reloadUserDestinations(true, false);
				Ln.d("Read fresh UserDestinations %s", userDestinations.getCachedUserDestinations());

				mReplicationEngine.displayEngine().SetMainView();
				cre.sendLanguageSetting();
				mReplicationEngine.contactsServiceEngine().getContactsManager().getSyncManager().resetAllTables();
				mReplicationEngine.contactsServiceEngine().beginStartupWork();
				ContactsManager.getInstance().loadContactsList();
				UserSettings.get().clearBadgeCounter(); // all items are new
				UserSettings.get().loadNotifications(); // load from persistence
				if(callLogsAlarm != null) {
					callLogsAlarm.startAlarm(Utils.getContext());
					Ln.v("callLogsAlarm started after login");
				}
				if(heartbeatAlarm != null) {
					heartbeatAlarm.startAlarm(Utils.getContext());
					Ln.v("heartbeatAlarm started after login");
				}

				Ln.d("Pictures folder is %s", Utils.getPicsFolder());

				// 101 is above 100, so setActivationProgress treats this as a successful end of
				// the sign-in.
				setActivationProgress(101, Utils.getContext().getString(R.string.signed_in));
			}
		}
	}

	public int getActivationProgress() {
		return activationProgress;
	}

	/**
	 * Every call stores the value and posts Event.Activation. Only values above 100 or below 0 end
	 * the attempt. For example, -1 removes the account and, for a wizard sign-in, clears the
	 * credentials and shows a failure notification. 101 registers the account if signed in and
	 * shows the setup-complete notification for a wizard sign-in. Values from 0 to 100 only report
	 * progress.
	 */
	public void setActivationProgress(int progress, String status) {
		this.activationProgress = progress;
		Ln.d("Activation progress updated (progress: %d) -> message: %s", progress, status);
		UserSettings.get().setActivationProgress(progress, status);

		if (progress > 100 || progress < 0) {
			isSigningIn = false;
			// The account is registered only when the sign-in came through beginActivation and the
			// user is now signed in.
			if (isSignedIn() && signInParams != null) { // Do this only on success sign in
				boolean setOK = MozuAuthenticator.setMozuAccount(this) != null;
				Ln.d("Sign-in: set connect contact account ok: %s", setOK);
			}

			Context appContext = Utils.getContext();

			if (progress < 0) {
				LoginActivity.REMOVING_CONTACT_ACCOUNT = true;
				MozuAuthenticator.removeMozuAccount(appContext);
				LoginActivity.REMOVING_CONTACT_ACCOUNT = false;
				if (UserSettings.get().isActivationFromWizard()) { // It's from wizard
					Ln.w("Activation from Wizard failed: %s", status);
					UserSettings.get().clearActivationFromWizard();
					Utils.clearSignupCredentials(appContext);
					StatusBarNotificationManager.showNotification(appContext.getString(R.string.could_not_signin), status, StartupActivity.class);
				}
			}// progress >100
			else { // It's from wizard
				if (UserSettings.get().isActivationFromWizard()) {

					Ln.i("Activation from Wizard completed: %s", status);
					UserSettings.get().clearActivationFromWizard();
					Utils.clearSignupCredentials(appContext); // Remove signup credentials

					StatusBarNotificationManager.showNotification(appContext.getString(R.string.signed_in), appContext.getString(R.string.setup_complete), StartupActivity.class);
					EventBus.getDefault().post(new Event.WizardActivationComplete());
				}// is from wizard
			}
			signInParams = null; // Throw signin params
		}

		EventBus.getDefault().post(new Event.Activation(status, progress));
	}

	/**
	 * Builds the class definitions for the CRE. Two are always included, then 2 for share-it, 4
	 * for feeds and 4 for contacts, so 12 when all capabilities are on. The Activation event
	 * reuses the current progress, which is 28 when called from onEvent. The method always returns
	 * true; exceptions go to the caller.
	 */
	public boolean configure() {

		String message = Utils.getContext().getString(R.string.loading_cds_data);
		EventBus.getDefault().post(new Event.Activation(message, activationProgress));

		Vector v = new Vector();

		v.addElement(new CogAccountSettings(Protocol.SERVICEID).getCogObject());
		v.addElement(new CogVersionControl(Protocol.SERVICEID).getCogObject());

		if (isEnabled(ShoZuService.CAPABILITY_SHAREIT)) {
			v.addElement(new CogPhotoData(Protocol.SERVICEID).getCogObject());
			v.addElement(new CogCommandData(Protocol.SERVICEID).getCogObject());
		}

		if (isEnabled(ShoZuService.CAPABILITY_FEEDS)) {
			v.addElement(new MozuFeedRequestData(Protocol.SERVICEID).getCogObject());
			v.addElement(new MozuFeedItemData(Protocol.SERVICEID).getCogObject());
			v.addElement(new MozuFeedCommentData(Protocol.SERVICEID).getCogObject());
			v.addElement(new MozuFeedShareData(Protocol.SERVICEID).getCogObject());
		}

		if (isEnabled(ShoZuService.CAPABILITY_CONTACTS)) {
			v.addElement(new MozuContactData(Protocol.SERVICEID).getCogObject());
			v.addElement(new MozuContactPointData(Protocol.SERVICEID).getCogObject());
			v.addElement(new MozuGroupData(Protocol.SERVICEID).getCogObject());
			v.addElement(new MozuContactSyncData(Protocol.SERVICEID).getCogObject());
		}

		CogObjectData[] array = new CogObjectData[v.size()];

		v.copyInto(array);

		defineClasses(array);

		return true;
	}

	private void defineClasses(CogObjectData[] array) {

		cre.useClass(array);

	}

	/**
	 * Runs on protocol event 8204. Pending changelog requests are dropped before refreshes resume.
	 * Because of the ||, resumeObjectUpdates runs only when no interrupted refresh was resumed. A
	 * priority ping is sent if either resumed, and an ordinary ping is always sent last.
	 */
	private void priorityChangelogCancelled() {
		// now we resume
		ReplicationEngine engine = mReplicationEngine;
		Protocol protocol = CRE.getInstance().getProtocol();

		protocol.clearChangelogRequests();
		boolean refreshed = engine.mediaChannelsServiceEngine().resumeInterruptedRefresh();

		if (refreshed || engine.imagingServiceEngine().resumeObjectUpdates()) {
			cre.priorityPing();
		}

		// be sure to fire this off last!
		CRE.getInstance().ping();
	}

	/**
	 * Same lookup as getString(String); the empty-string start value is always overwritten.
	 */
	public String getProperty(String name) {

		String res = "";

		res = ServiceProperties.getInstance().getDynamicString(name);

		return res;
	}

	/**
	 * Binder calls run on binder threads and are answered by the static service rather than the
	 * enclosing instance.
	 */
	private final ShoZuInterface.Stub sBinder = new ShoZuInterface.Stub() {

		public CogAccountSettings getAccountInfo() {
			return service.getAccountInfo();

		}

		@Override
		public boolean isSignedIn() {
			return service.isSignedIn();
		}
	};

	/**
	 * Synchronized on the service, so it waits while init, signOut or another synchronized method
	 * holds the monitor.
	 */
	public synchronized CogAccountSettings getAccountInfo() {
    Ln.d("Service.getAccountInfo begins");
		return CogAccountSettings.getAccountDetails();
	}

	/**
	 * Clears the stored SIM swap string and both state flags. With reInitNeeded true it also
	 * rebuilds the engines.
	 */
	public void localDeactivate(boolean reInitNeeded) {
		Utils.forgetSimSwapCheckString();
		isSigningOut = false;
		creActivated = false;

		if (reInitNeeded) {
			reInitAfterDeactivation();
		}
	}

	public AppEngine AppEngine() {
		return iAppEngine;
	}

	public ReplicationEngine replicationEngine() {
		return mReplicationEngine;
	}

	/**
	 * Returns null if the package info cannot be found.
	 */
	public static String getVersion() {
		String versionName = null;
		try {
			Context context = Utils.getContext();
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Ln.e(e, "Package name not found", new Object[] {});
		}
		return versionName;
	}

	/**
	 * Command 1 rebuilds the list and command 8 opens the contact detail screen with the
	 * SHOW_CONTACT action; other commands are ignored.
	 */
	@Override
	public void SwitchView(int iCommand) {

		switch (iCommand) {
			case 1:
				RebuildList();
				break;
			case 8:
				Intent intent = new Intent(SHOW_CONTACT);
				intent.setClass(Utils.getContext(), ContactDetailActivity.class);
				showActivity(intent);
				break;
			default:
				break;
		}
	}

	/**
	 * Does nothing until startup has completed, so no rebuild is posted during init or re-init.
	 */
	@Override
	public void RebuildList() {
		if (startupComplete) {
			EventBus.getDefault().post(new Event.RebuildList());
		}
	}

	/**
	 * The error text goes in the "title" extra and the URL in the "message" extra of the prompt.
	 */
	public void showRetryWaitDialog(String strError, String strURL, boolean _isFromOperation) {

		Intent intent = new Intent();
		intent.setClass(this, RetryWaitPrompt.class);
		intent.putExtra("title", strError);
		intent.putExtra("message", strURL);
		intent.putExtra("from_operation", _isFromOperation);
		showActivity(intent);
	}

	/**
	 * Continues or cancels the pending operation; with no OperationEngine the answer is only
	 * logged.
	 */
	public void UserResponded(boolean aResponse) {
		Ln.d("ShoZuService UserResponded. Result: %b", aResponse);
		if (mReplicationEngine.commandFactory().OperationEngine() != null) {
			if (aResponse) {
				mReplicationEngine.commandFactory().OperationEngine().ContinueOperation();
			}
			else {
				mReplicationEngine.commandFactory().OperationEngine().CancelOperation();
			}
		}
		else {
			Ln.d("ShoZuService UserResponded: Operation Engine was null!");
		}
	}

	public String getSctatchString() {
		return scratch.toString();
	}

	/**
	 * Clears and refills the shared buffer; a null value is stored as the text "null" by
	 * StringBuffer.append.
	 */
	public void setScratchString(String scratchValue) {
		scratch.setLength(0);
		scratch.append(scratchValue);
	}

	/**
	 * Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK, so the
	 * flag is added only in that case.
	 */
	private void showActivity(Intent intent) {

		Context ctx = Utils.getContext();

		if (!(ctx instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		ctx.startActivity(intent);
	}

	/**
	 * The two codes are checked independently: 8204 resumes work after a cancelled priority
	 * changelog, and 8207 ends the media-channel refresh.
	 */
	public void onEvent(Event.Protocol protocolEvent) {
		int eventCode = protocolEvent.code;
		if (eventCode == 8204) {
			priorityChangelogCancelled();
		}
		if (eventCode == 8207) {
			ReplicationEngine engine = mReplicationEngine;
			engine.mediaChannelsServiceEngine().refreshComplete();
		}
	}

	public boolean isActivationEventReceived() {
		return creActivated;
	}

	public long getLogonType() {
		return logonType;
	}

	public boolean isSigningIn() {
		return isSigningIn;
	}

	/**
	 * Returns null outside a sign-in attempt, because signInParams is cleared when progress ends
	 * the attempt.
	 */
	public String getSignInUsername() {
		return (signInParams != null ? signInParams.getUsername() : null);
	}

	public String getSignInPassword() {
		return (signInParams != null ? signInParams.getPassword() : null);
	}

  /**
   * Dropping the helper makes forceAutoSignup a no-op until doAutoSignupCheck creates a new one.
   */
  @Override
  public void onLoginCancelled(String message) {
    //Make sure autoLoginHelper is null so that we are not listening any longer to the helper
    autoLoginHelper = null;
  }

  @Override
  public void onLoginFinished() {
    Ln.d("Service : onLoginFinished");
    autoLoginHelper = null;
  }
}
