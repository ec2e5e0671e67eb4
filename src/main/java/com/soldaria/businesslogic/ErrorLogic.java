package com.soldaria.businesslogic;

import com.soldaria.android.R;
import de.greenrobot.event.EventBus;

import com.soldaria.android.main.StatusBarNotificationManager;
import com.soldaria.android.ui.ActivateParams;
import com.soldaria.android.user.UserAccount;
import com.soldaria.android.utils.Event;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Strings;
import com.soldaria.android.utils.Utils;
import com.soldaria.midp.CRE;
import com.soldaria.midp.CogError;
import com.soldaria.midp.CogFilePDUData;
import com.soldaria.midp.Protocol;
import com.soldaria.midp.ServiceProperties;
import com.soldaria.midp.ShoZuService;
import com.soldaria.midp.contacts.ContactsManager;
import com.soldaria.midp.pubsub.def.StatusCodes;
import com.soldaria.midp.util.RetryProfile;

import java.util.ArrayList;
import java.util.TimerTask;

/**
 * Overall error handler and retry dispatcher.
 */
public class ErrorLogic {

	private static final int MAX_LOGIN_RETRIES = 8;

	protected CRE cre;

	protected Protocol protocol;

	protected int mRetryNumber = 0;

	private ArrayList<RetryProfile.RetryTuple> mRetryProfile;

	private static int RETRY_NUMBER_MAX = 0;

	private boolean inDialog = false;

	public RetryTask mRetryTask;

	private ShoZuService service;

	private ContactsManager contactsManager;

	private boolean showDialog = true;

    private static ErrorLogic instance;

    private int numFileRetries = 0;

    private long lastFileObjectID;

    private static int	loginRetries	= 0;

    private boolean mPromptOnFailure;


    /**
     * Lazily creates the single instance; the constructor registers it on the default EventBus, so
     * every caller shares one retry state and one Protocol event subscriber.
     */
    public static ErrorLogic getInstance() {
        if (instance ==  null)
            instance = new ErrorLogic();
        return instance;
    }

	protected ErrorLogic() {
	    EventBus.getDefault().register(this, Event.Protocol.class);
	}

	/**
	 * Guarded by service == null so the lookups and the profile parse run once. Every public entry
	 * point calls this first, so the fields are set before use.
	 */
	protected void init() {
		if(service == null){
			service = ShoZuService.getService();
			cre = CRE.getInstance();
			protocol = cre.getProtocol();
			contactsManager = service.replicationEngine().contactsServiceEngine().getContactsManager();
			
			mRetryProfile = getCreRetryProfile();
			// The clamp below uses RETRY_NUMBER_MAX - 1 as the last index, so the profile is
			// expected to hold at least one tuple.
			RETRY_NUMBER_MAX = mRetryProfile.size();
		}
	}

	/**
	 * Reads the retry profile from the resources.
	 * 
     * @return a list of RetryTuple instances describing the retry profile
	 */
	private ArrayList<RetryProfile.RetryTuple> getCreRetryProfile() {
		ArrayList<RetryProfile.RetryTuple> profile = new ArrayList<RetryProfile.RetryTuple>(3);
		// If parsing fails partway, the tuples added before the failure are kept and the rest are
		// dropped.
		try {
            RetryProfile.addRetryLine(profile, ServiceProperties.getInstance().getResources().getString(R.string.app_retry_1));
            RetryProfile.addRetryLine(profile, ServiceProperties.getInstance().getResources().getString(R.string.app_retry_2));
            RetryProfile.addRetryLine(profile, ServiceProperties.getInstance().getResources().getString(R.string.app_retry_3));
            RetryProfile.addRetryLine(profile, ServiceProperties.getInstance().getResources().getString(R.string.app_retry_4));
            RetryProfile.addRetryLine(profile, ServiceProperties.getInstance().getResources().getString(R.string.app_retry_5));
            RetryProfile.addRetryLine(profile, ServiceProperties.getInstance().getResources().getString(R.string.app_retry_6));
		} catch (Throwable e) {
            Ln.e(e, "Error parsing retry settings - Check config.xml");
		}

		return profile;
	}

	/**
	 * Retries with a priority ping when a priority mode was set, otherwise
	 * with a standard ping.
	 */
	public void retry() {
	    init();
		int pm = 0;

		// Do we have a priority mode set, if so fetch it
		if (protocol.activated()) {
			// The priority mode is read before it is cleared. ping() reads it again later, sees 0
			// and sends a changelog request.
			pm = protocol.getPriorityMode();

			// reset the priority mode
			protocol.setPriorityMode(0);

			// unblock a sender of the paused CRE still waiting on the failed exchange
			if (cre.isPaused()) {
				synchronized (protocol) {
					protocol.notifyAll();
				}
			}

			// resume the CRE
			cre.resumeCRE();
		}


		// A priority ping is sent only if no priority ping, contacts refresh or lifestream refresh
		// is already queued. Otherwise this falls back to the standard ping path.
		if (pm > 0 && !CRE.getInstance().priorityPingQueued()
				 && !CRE.getInstance().contactsRefreshQueued() && !cre.lifestreamRefreshQueued()) {
			// We were in a priority mode, use priority ping on retry
			Ln.d("Retry = priority ping");
			cre.priorityPing();
		} else {
			// Retry a normal ping
			//only perform retry if we are not already processing items in the CRE
			if(cre.numItemsInQueue() <= 0){
				Ln.d("Retry = standard ping");
				ping();
			}
		}
	}

	/**
	 * Send a ping: a changelog request, or a priority ping in priority mode.
	 */
	private void ping() {
	    init();
		if (protocol.getPriorityMode() == 0) {
			cre.sendRequestChangelog();
		} else {
			cre.priorityPing();
		}
	}

	public void retryLastUserAction() {
		onDialogDismissed();
		retry();
	}

	public void waitForAction() {
		showDialog = false;
		onDialogDismissed();
	}

	synchronized public void onDialogDismissed() {
		inDialog = false;
	}

    private void handleProtocolError(final int code, final Object data) {
        init();
		// 1/ suspend CRE
		cre.pauseCRE();

		// The CRE is paused first, then threads waiting on the protocol monitor are woken so they
		// do not stay blocked on the failed exchange.
		synchronized (protocol) {
			// unblock protocol
			protocol.notifyAll();
		}

        Ln.d("handle protocol exception %s ", code);

		// 2/ Read the prompt flag from the retry profile
        mPromptOnFailure = mRetryProfile
                .get(mRetryNumber >= RETRY_NUMBER_MAX ? RETRY_NUMBER_MAX - 1 : mRetryNumber)
                .isPrompt();

		// 3/ Increment the mRetryNumber
		if (mRetryTask == null || mRetryNumber <= 0) {
			mRetryNumber++;
		}

		String errorTitle = Utils.getContext().getString(R.string.error);
		String errorMessage = Utils.getContext().getString(R.string.app_connectivity_problem);

		// 4/ Reset the contacts sync session state
		if (contactsManager.getSyncManager().getSessionState() != 4) {
			contactsManager.getSyncManager().setSessionState(3);
			service.replicationEngine().contactsServiceEngine().resetReceivedCount();
			EventBus.getDefault().post(new Event.Protocol(8208, null));
		}

		if(service.replicationEngine().mediaChannelsServiceEngine().updateRequested()){
		    service.replicationEngine().mediaChannelsServiceEngine().refreshComplete();
		}

        // Retries are counted per file object. A failure on a different objectID restarts the
        // count at 1.
        if (data != null && data instanceof CogFilePDUData) {
            final long objectID = ((CogFilePDUData) data).getObjectID();
            if (objectID != lastFileObjectID) {
                numFileRetries = 0;
                lastFileObjectID = objectID;
            }
            numFileRetries++;
        }
        // ==========================================
        // User not signed in
        if (!cre.isSignedIn()) {
            handleLoginError(code, data);
        } else {
            handleFileError(code, data);
            // user is signed in
            switch (code) {
            // 5/ Communication error: set the connection state, retry and
            // display a dialog
            case 1301:
                cre.setState(1308, new CogError(4000L,
                        Utils.getContext().getString(R.string.app_iq_error_sending)));
                scheduleRetry();
                if (Utils.isNetworkAvailable()) {
                    showErrorDialog(errorTitle, errorMessage);
                }
                break;
            // 6/ Communication error: set the connection state, retry and
            // display a dialog
            case 1302:
                cre.setState(1308, new CogError(4000L,
                        Utils.getContext().getString(R.string.app_iq_error_receiving)));
                scheduleRetry();
                if (Utils.isNetworkAvailable()) {
                    showErrorDialog(errorTitle, errorMessage);
                }
                break;
            // 7/ PDU error: show the message matching the error code
            case 1303:
                Ln.d("handle PDU error - " + data);

                errorMessage = Utils.getContext().getString(R.string.app_invalid_response);
                if (data != null && data instanceof CogError) {
                    CogError err = (CogError) data;
                    final int errCode = (int) err.getErrorCode();
                    if (errCode == 2050) {
                        try {
                            cre.setDBState(1309L);
                        } catch (final Exception e) {
                            // ignored
                        }
                    }
                    errorMessage = getMessageFromError(errCode,
                            err.getErrorString());
                }
                // Jumping to RETRY_NUMBER_MAX makes scheduleRetry use the last tuple's interval.
                mRetryNumber = RETRY_NUMBER_MAX;
                scheduleRetry();
                showFatal(errorTitle, errorMessage);
                break;
            // 8/ Any other error: retry and display a dialog
            default:
                    scheduleRetry();
                    if (Utils.isNetworkAvailable()) {
                        showErrorDialog(errorTitle, errorMessage);
                    }
                    Ln.d("ErrorLogic switch fell through to default! code: " + code);
                    break;
            // 8/ Fatal notification when the CRE state is 8002, else a dialog
            case 1306:
                if (cre.getCREState() == 8002) {
                    showFatal(errorTitle, Utils.getContext()
                            .getString(R.string.app_facepalm_message));
                } else {
                    showErrorDialog(errorTitle, errorMessage);
                }
                cre.setState(1308, new CogError(4000L,
                        Utils.getContext().getString(R.string.app_iq_error_receiving)));
                break;
            // 9/ Set the connection state, retry and display a dialog
            case 1305:
            	cre.setState(1308, new CogError(4000L,
                        Utils.getContext().getString(R.string.app_iq_error_password)));
            	scheduleRetry();
            	showErrorDialog(errorTitle, errorMessage);                
                break;
            }
        }
    }

	public boolean isInDialog() {
		return inDialog;
	}

	private void showFatal(final String title, final String message) {
	    init();
		if (showDialog && !inDialog) {
			inDialog = true;
			// Once signed in, a fatal notification also turns off later dialogs until resetRetry
			// sets showDialog back to true.
			if (cre.isSignedIn())
				showDialog = false;
            StatusBarNotificationManager.showNotification(title, message);
		} else {
			Ln.w((showDialog ? "ErrorLogic.showFatal() Not showing: already in dialog"
					: "ErrorLogic.showFatal() Not showing: showDialog=false"));
		}
	}

	/**
	 * Get readable error message from error code
	 * 
	 * @param error_code
	 *            The error code.
	 * @param backup_error_message
	 *            Error message to use if we want to make the translation
	 *            ourself.
	 * 
	 * @return The message.
	 */
    public static final String getMessageFromError(int error_code, String backup_error_message) {
        // Order matters. For 2303, a Twitter id wins over a Facebook id. Codes in USEFUL_ERRORS
        // and the dynamic-string fallback look up the key "e" + code, for example "e2050".
        String error_message;
        if ((2303 == error_code)
                && (UserAccount.getTwitterId() != null)) {
            error_message = Utils.getContext().getString(R.string.app_social_folder, ActivateParams.SocialNetwork.TWITTER.getDisplayName());
        } else if ((2303 == error_code)
                   && (UserAccount.getFacebookId() != null)) {
            error_message = Utils.getContext().getString(R.string.app_social_folder, ActivateParams.SocialNetwork.FACEBOOK.getDisplayName());
        } else if (StatusCodes.USEFUL_ERRORS.contains(error_code)) {
            error_message = ServiceProperties.getInstance().getDynamicString("e" + error_code);
        } else if (error_code == 2050) {
            error_message = Utils.getContext().getString(R.string.app_resync_required);
        } else if (StatusCodes.ERRORS_WITH_LOCALISED_MESSAGE.contains(error_code)
                   && !Strings.isEmpty(backup_error_message)) {
            error_message = backup_error_message;
        } else if (ServiceProperties.getInstance().existsDynamicString("e" + error_code)) {
            error_message = ServiceProperties.getInstance().getDynamicString("e" + error_code);
        } else {
            error_message = Utils.getContext().getString(R.string.app_unknown_error);
        }
        Ln.i("Error code: %s / message: %s",  error_code, error_message);
        return error_message;
    }

    /**
     * Called by EventBus for each posted Event.Protocol because of the registration in the
     * constructor.
     */
    public void onEvent(Event.Protocol e) {
        final int code = e.code;
        final Object data = e.payload;
        if (StatusCodes.isErrorCode(code)) {
            handleProtocolError(code, data);
        } else if (StatusCodes.isReceivingCode(code)) {
            // Data is being received: clear the retry state
            resetRetry();
        } else if (code == 8020) {
            // Saved before resetRetry sets the count to 0. If a retry was under way, the count
            // restarts at 1, so the second tuple's interval is used: lastRetry 4 gives
            // mRetryNumber 1.
            int lastRetry = mRetryNumber;
            resetRetry();
            if (lastRetry > 0) {
                // if we were retrying queue up another
                mRetryNumber++;
                scheduleRetry();
            }
        }
    }

	private void showErrorDialog(String title, String message) {
	    init();
		// Also requires mPromptOnFailure, which is taken from the retry profile on the last
		// protocol error. Tuples without the prompt flag retry silently.
		if (showDialog && !inDialog && mPromptOnFailure) {
			inDialog = true;
			Ln.d("Error dialog shown {show: %b / inDialog: %b / promptOnFailure: %b} %s [%s]", showDialog, inDialog, mPromptOnFailure, title, message);
			service.showRetryWaitDialog(title, message, false);
		} else {
			Ln.d("Error dialog silenced %s [%s]", title, message);
		}
	}


	/**
	 * Timer task that retries once the wait is over; can be cancelled.
	 */
	static final class RetryTask extends TimerTask {
		/**
		 * Clears mRetryTask before retrying so that errors raised during the retry can schedule
		 * the next task.
		 */
		@Override
		public void run() {
            Ln.d("ErrorLogic RetryTask finished waiting; retrying");
			getInstance().mRetryTask = null;
			getInstance().retry();
		}
	}

	/**
	 * Schedule a retry, based on mRetryNumber, the current RetryTuple interval
	 * value, and the retry profile
	 */
	protected synchronized void scheduleRetry() {
		// Only one retry can be pending at a time. A call made while a task is waiting is a no-op
		// and keeps the earlier wait time.
		if (mRetryTask == null) {
			mRetryTask = new RetryTask();
			
			int retryIndex = ((mRetryNumber >= RETRY_NUMBER_MAX) ? (RETRY_NUMBER_MAX - 1) : mRetryNumber);
			final long waitTime = mRetryProfile.get(retryIndex).getInterval();

            Ln.d("scheduleRetry start waiting for %d ms. RetryNumber: %d",
                    waitTime, mRetryNumber);

			CRE.getTimer().schedule(mRetryTask, waitTime);
		}
	}

	/**
	 * Cancels any pending task, restarts the backoff at 0 and re-enables dialogs that showFatal or
	 * waitForAction turned off.
	 */
	synchronized public void resetRetry() {
		init();
		if (mRetryTask != null) {
			mRetryTask.cancel();
			mRetryTask = null;
		}
		mRetryNumber = 0;
		showDialog = true;
		if (protocol.activated()) {
			// Resume the CRE in case its stopped
			cre.resumeCRE();
		}
	}

    protected void handleFileError(final int code, final Object data) {
        if (data instanceof CogFilePDUData) {
            CogFilePDUData pdu = ((CogFilePDUData) data);
            // Only file PDUs of class 113 are reported. The flag stays true while this object's
            // retry count is at most the profile size.
            if (pdu.getClassID() == 113L) {
                final long objectID = pdu.getObjectID();
                service.replicationEngine().imagingServiceEngine()
                        .mediaItemUploadFailed(objectID, numFileRetries <= RETRY_NUMBER_MAX);
            }
        }
    }

	public synchronized void handleLoginError(final int code, final Object data) {
	    boolean attemptAgain = true;
		boolean activationEventReceived = service.isActivationEventReceived();
		String errorTitle = Utils.getContext().getString(R.string.error);
		String errorMessage = Utils.getContext().getString(R.string.app_invalid_response);

		Ln.d("Handle PDU error during login: - %s", data);

		// For logon type 2 after an activation event, the message gets an " (eN)" suffix unless
		// the code is -1. For example, 2050 becomes " (e2050)". An error code carried in the data
		// stops further attempts.
		if (activationEventReceived
				&& service.getLogonType() == 2L) {
			long errorCode = code;
			if (data != null) {
				if (data instanceof CogError) {
					errorCode = ((CogError) data).getErrorCode();
					attemptAgain = false;
				} else if (data instanceof Long) {
					errorCode = ((Long) data).longValue();
					attemptAgain = false;
				}
			}

			String accountCreatedString = Utils.getContext().getString(R.string.app_account_created_prefix);
			errorMessage = accountCreatedString
					+ (errorCode != -1 ? " (e" + errorCode + ")" : "");
			Ln.e("Login error - account created: %s", errorMessage);

		} else if (code == 1303 && data != null && data instanceof CogError) {
			CogError err = (CogError) data;
			final int errCode = (int) err.getErrorCode();
			errorMessage = getMessageFromError(errCode, err.getErrorString());
            Ln.e("Posting SignInSignUpError %s", errorMessage);
			EventBus.getDefault().post(new Event.SignInSignUpError(errCode, errorMessage));
			attemptAgain = false;
			Ln.e("Login error: %s (retry: %b)", errorMessage, attemptAgain);

		} else if (code == 1302
				|| code == 1301) {
			if (code == 1302)
				EventBus.getDefault().post(new Event.ServiceInitNetworkError());
			// Send and receive failures during login never retry. They clear the retry state and
			// leave the message null, so the generic message is used if the user is signed out
			// below.
			errorMessage = null;
			attemptAgain = false;
            Ln.e("Login error: ERROR_SENDING | ERROR_RECEIVING (retry: %b)", attemptAgain);
			resetRetry();

		}

		try {
			// The retry decision is made above; the check for a signout or
			// activation in progress only decides whether to sign out and
			// show an error when no retry is attempted.
            final int loginRetries = getLoginRetries();
            // loginRetries is static and shared. Values 0 to 7 allow another attempt, so at most 8
            // login retries are scheduled before giving up.
            attemptAgain = attemptAgain && loginRetries < MAX_LOGIN_RETRIES;

            Ln.d("Login retried %d times (max: %d) -> attempt again: %b",
                    loginRetries, MAX_LOGIN_RETRIES, attemptAgain);

			if (attemptAgain) {
				setLoginRetries(loginRetries + 1);
                Ln.d("Scheduling a login retry (number: %d)", getLoginRetries());
	            scheduleRetry();

			} else if (!service.isSigningOut()
					&& service.getActivationProgress() >= 0) {
                Ln.i("Activation failed - message: %s", errorMessage);

				if (Strings.isEmpty(errorMessage)) {
					// Fall back to a generic message before signing out
                    errorMessage = Utils.getContext().getString(R.string.app_unknown_error);
					Ln.d("Empty message on activation failure, defaulting to %s", errorMessage);
				}
	            // The counter is reset only on final failure, so the next activation starts with
	            // the full 8 attempts.
	            setLoginRetries(0);
				service.setActivationProgress(-1, errorMessage);
				
				service.signOut(false, errorMessage);

				// An empty errorMessage is not displayed, but the error is
				// still logged
				if (Strings.notEmpty(errorMessage)) {
					// Error messages displayed to users on login events
					// displayed here
					showErrorDialog(errorTitle, errorMessage);
				}

			} else {
                Ln.i("No more retry attempts: signing out or activation in progress");
			}
		} catch (Exception e) {
			Ln.e(e, "Failed to deactivate during login after error");
		}
	}


	public static void setLoginRetries(int loginRetries) {
		ErrorLogic.loginRetries = loginRetries;
	}

	public static int getLoginRetries() {
		return loginRetries;
	}

}
