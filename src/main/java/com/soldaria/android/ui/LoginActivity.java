/*
 * Drives the sign-in screen: it takes a typed ID and password, or gets a Facebook or Twitter user
 * ID, and passes an ActivateParams to a LoginActivityHelper, which runs activation on a background
 * thread. Progress comes back as Event.Activation through EventBus while the activity is resumed.
 * handleActivationEvent lets the helper decide whether activation finished, was cancelled or goes
 * on. The helper then calls onLoginFinished, which opens ContactsHomeActivity and finishes this
 * screen, or onLoginCancelled, which shows a warning. The social-network path keeps one
 * SNUserHelper in snHelper, which also receives onActivityResult calls until it is removed.
 */
package com.soldaria.android.ui;

import com.soldaria.android.R;
import de.greenrobot.event.EventBus;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.soldaria.android.configuration.Environments;
import com.soldaria.android.configuration.Environments.SocialNetworkConfiguration;
import com.soldaria.android.main.StatusBarNotificationManager;
import com.soldaria.android.notifications.GCMController;
import com.soldaria.android.ui.ActivateParams.SocialNetwork;
import com.soldaria.android.ui.base.SignInBaseActivity;
import com.soldaria.android.ui.base.SignInBaseActivity.ActivationStateChecker;
import com.soldaria.android.ui.base.SignInBaseActivity.DataPlanCheckCallback;
import com.soldaria.android.ui.base.UIHelper;
import com.soldaria.android.ui.components.SABDialogBuilder;
import com.soldaria.android.ui.components.SABEditText;
import com.soldaria.android.ui.contacts.ContactsHomeActivity;
import com.soldaria.android.ui.settings.UserSettings;
import com.soldaria.android.ui.share.NativeCameraGalleryIntegrationActivity;
import com.soldaria.android.user.BaseSnRequestListener;
import com.soldaria.android.user.FacebookUserHelper;
import com.soldaria.android.user.SNUserHelper;
import com.soldaria.android.user.TwitterUserHelper;
import com.soldaria.android.user.UserAccount;
import com.soldaria.android.utils.Event;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Strings;
import com.soldaria.android.utils.Utils;
import com.soldaria.businesslogic.ErrorLogic;
import com.soldaria.midp.CRE;
import com.soldaria.midp.DataPlanChecker;
import com.soldaria.midp.ShoZuService;
import com.soldaria.midp.pubsub.def.StatusCodes;

import java.util.HashMap;

public class LoginActivity extends SignInBaseActivity implements LoginActivityHelper.Listener {

	private SNUserHelper snHelper;
	private Button loginBtn;
	private TextView forgotPassword;
	/**
	 * Set true in onCreate and false in onDestroy; it is static, so other code can read it without
	 * a reference to this activity.
	 */
	public static boolean REMOVING_CONTACT_ACCOUNT = false;
	/**
	 * True until the first onResume after creation; onResume uses it to skip the activation-state
	 * check on that first resume.
	 */
	private boolean fromCreation = true;
	/**
	 * Set by both doLogin variants; together with fromCreation it makes later onResume calls run
	 * ActivationStateChecker.
	 */
	private boolean signInStarted = false;
	/**
	 * Network of the last social-network login; onEventMainThread uses it to pick the
	 * not-connected message and then resets it to NONE.
	 */
	private SocialNetwork loginSocialNetwork;
	public static String APP_NAME;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Cleared before the layout is built; a sign-in that ShoZuService is already running is
		// picked up further down from the service's own progress value.
		UserSettings.get().clearActivationProgress();

		APP_NAME = getResources().getString(R.string.app_name);

		setContentView(R.layout.login);

		REMOVING_CONTACT_ACCOUNT = true;

		SABEditText editText = (SABEditText) findViewById(R.id.login_password);

		editText.setTypeface(Typeface.DEFAULT);

		SABEditText editText2 = (SABEditText) findViewById(R.id.login_id);

		loginBtn = (Button) findViewById(R.id.btn_login);

		forgotPassword = (TextView) findViewById(R.id.forgotPasswordButton);

		loginButtonSetup();
		forgetPasswordButtonSetup();

		// Each social login button whose network is not configured in the current environment is
		// hidden, so its click handler can't be reached from that button.
		SocialNetworkConfiguration snConf = Environments.getInstance().getCurrentEnvironment().getSocialNetworkConfiguration();

		Button loginFacebookButton = (Button) findViewById(R.id.btn_login_facebook);
		if (!snConf.isFacebookConfigured()) {
			loginFacebookButton.setVisibility(View.GONE);
		}

		Button loginTwitterButton = (Button) findViewById(R.id.btn_login_twitter);
		if (!snConf.isTwitterConfigured()) {
			loginTwitterButton.setVisibility(View.GONE);
		}


		// Must exist before the resume branch below, because handleActivationEvent goes through
		// this helper.
		loginActivityHelper = new LoginActivityHelper(this);

		//If signing in check where the logon process is. Display signing in if so.
		ShoZuService service = ShoZuService.getService();
		// When the activity is recreated while ShoZuService is still signing in, its progress is
		// replayed through handleActivationEvent unless an error dialog is up or the CRE state is
		// an error code. For example, 50 shows the progress dialog and 101 finishes the login at
		// once. The typed credentials are restored in either case.
		if (service.isSigningIn()) {
			Ln.d("Preactivate screen lost while logging in, resuming logon");
			int creState = CRE.getInstance().getCREState();

			if (!ErrorLogic.getInstance().isInDialog() && !StatusCodes.isErrorCode(creState)) {
				// Session is ok
				int percentage = service.getActivationProgress();
				handleActivationEvent("", percentage);
			}
			//Restore the credentials entered for the pending sign-in
			editText2.setText(service.getSignInUsername());
			editText.setText(service.getSignInPassword());
		}
	}
	
	protected void showSigningOutDialog() {
	}
	

	private void forgetPasswordButtonSetup() {
		// Does nothing if the layout has no forgotPasswordButton view.
		if (forgotPassword != null) {
			forgotPassword.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Ln.i("Forgot-password link clicked");
					removePhotoShareIntent();
					doResetPassword();
				}

			});
		}
	}

	/**
	 * Both fields must be non-empty: ID "bob" with an empty password shows login_emptyFields and
	 * no sign-in starts. Otherwise the keyboard is hidden and doLogin runs, reading the fields
	 * again.
	 */
	protected void loginClicked() {
		removePhotoShareIntent();
		
		String id = ((SABEditText) this.findViewById(R.id.login_id)).getText().toString();
		SABEditText passwordTextField = (SABEditText) this.findViewById(R.id.login_password);
		String password = passwordTextField.getText().toString();

		if (id.length() == 0 || password.length() == 0) {
			String alertMessageText = this.getResources().getString(R.string.login_emptyFields);

			showWarningAlert(alertMessageText);

		} else {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(passwordTextField.getApplicationWindowToken(), 0);

			doLogin();
		}
	}
	
    /**
     * The data plan check runs first; getFacebookId is reached only through handleHasDataPlan, and
     * other outcomes are left to DataPlanCheckCallback.
     */
    @SuppressWarnings("UnusedParameters")
    public void onLoginFacebookButtonClicked(View v) {
        new DataPlanChecker().check(new DataPlanCheckCallback(this) {
            @Override
            public void handleHasDataPlan() {
                Ln.d("check data plan finished: has dataplan");
                getFacebookId();
            }
        });
    }

    /**
     * Same flow as the Facebook button, ending in getTwitterId.
     */
    @SuppressWarnings("UnusedParameters")
    public void onLoginTwitterButtonClicked(View v) {
        new DataPlanChecker().check(new DataPlanCheckCallback(this) {
            @Override
            public void handleHasDataPlan() {
                Ln.d("check data plan finished: has dataplan");
                getTwitterId();
            }
        });
    }

	private void loginButtonSetup() {
		if (loginBtn != null) {
			loginBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loginClicked();
				}
			});
		}
	}
	
	/**
	 * Called from loginClicked and from the forgot-password handler, before either goes on.
	 */
	final void removePhotoShareIntent() {
		NativeCameraGalleryIntegrationActivity.addFilesToShareToIntent(new Intent()); //passes an empty intent to clear the files to share
	}


	/**
	 * signInStarted is set first, so a resume while the background thread runs checks the
	 * activation state again; the typed ID and password are also stored in Utils before going to
	 * the helper.
	 */
	private void doLogin() {

		signInStarted = true;
		showProgressDialog(getResources().getString(R.string.progressLoggingIn_progress_dialog_message));

		String id = ((SABEditText) this.findViewById(R.id.login_id)).getText().toString();
		String password = ((SABEditText) this.findViewById(R.id.login_password)).getText().toString();

		Utils.setUserPassword(password);
		Utils.setUserName(id);

		LoginActivityHelper helper = loginActivityHelper;

		ActivateParams activateParams = new ActivateParams(LoginActivity.this);
		activateParams.setForLogin(id, password);

		helper.doLogin(activateParams);
	}

	/**
	 * Social-network variant: the login ID is a destination alias built from the network's id and
	 * the SN user ID, and the password is empty. loginSocialNetwork is kept so that a later
	 * SignInSignUpError can name the network.
	 */
	final void doLogin(SocialNetwork socialNetwork, String snUserId) {
		signInStarted = true;
		showProgressDialog(getResources().getString(R.string.progressLoggingIn_progress_dialog_message));

		loginSocialNetwork = socialNetwork;
		String destAlias = Utils.buildDestinationAlias(socialNetwork.getId(), snUserId);
		LoginActivityHelper helper = loginActivityHelper;
		ActivateParams activateParams = new ActivateParams(LoginActivity.this);
		activateParams.setForLogin(destAlias, "");
		activateParams.setSnUserId(snUserId);
		activateParams.setSocialNetwork(socialNetwork);
		helper.doLogin(activateParams);
	}

	/**
	 * Asks for confirmation first: only the positive button starts ResetPasswordTask, and the
	 * negative button just closes the dialog.
	 */
	final void doResetPassword() {

		SABDialogBuilder builder = new SABDialogBuilder(this);
		builder.setMessage(R.string.reset_password_message);
		builder.setPositiveButton(R.string.reset_password_button, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						new ResetPasswordTask(LoginActivity.this).execute();
					}
				}).setNegativeButton(R.string.reset_password_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
					}
				});
		builder.show();
	}

	/**
	 * The helper returns false for a percentage above 100 (finished) or below 0 (cancelled), after
	 * calling onLoginFinished or onLoginCancelled. For 0 to 100 it returns true and the progress
	 * dialog is shown, so 100 still shows the dialog while 101 completes the login.
	 */
	private void handleActivationEvent(String message, int percentage) {

		Ln.d("onActivationProgressed - Percentage: %d Message: %s ", percentage, message);

		LoginActivityHelper helper = loginActivityHelper;

		if (helper.activationProgressed(message, percentage)) {
			showProgressDialog(getResources().getString(R.string.progressLoggingIn_progress_dialog_message));
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registration pairs with unregister in onPause, so events posted while paused don't reach
		// this activity. On a later resume with a sign-in started, ActivationStateChecker runs
		// instead.
		ShoZuService service = ShoZuService.getService();
		StatusBarNotificationManager.removeNotification(-101);
		service.forceAutoSignup();

		// Register for activation events.
		EventBus.getDefault().register(this, Event.Activation.class);

		// The first resume after onCreate only clears fromCreation; later resumes run the checker
		// only if a sign-in was started.
		if (!fromCreation && signInStarted) {
			new ActivationStateChecker(this, this).execute();
		} else
			fromCreation = false;

	}

	@Override
	protected void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this, Event.Activation.class);
		Ln.d("Paused activity");
	}

	/**
	 * Called by EventBus for each Event.Activation while registered; progress and message are
	 * passed on unchanged.
	 */
	public void onEvent(Event.Activation event) {
		Ln.d("Event.Activation received (%s): %s", event.progress, event.message);
		handleActivationEvent(event.message, event.progress);
	}
	
	/**
	 * Code 2300 after a Facebook or Twitter login shows the not-connected message with that
	 * network's display name and resets the network to NONE. Any other code, or 2300 after a
	 * password login, shows the event's own message.
	 */
	@Override
	public void onEventMainThread(Event.SignInSignUpError event) { 
		hideProgressDialog();
		if ((event.code == 2300L) && ((loginSocialNetwork == SocialNetwork.FACEBOOK) || (loginSocialNetwork == SocialNetwork.TWITTER))) {
			showWarningAlert(getString(R.string.error_socialNetworkNotConnected, loginSocialNetwork.getDisplayName())); 
			loginSocialNetwork = SocialNetwork.NONE;
		} else {
			showWarningAlert(event.message);
		}

	}

	/**
	 * The progress dialog is dismissed and nulled before ContactsHomeActivity is started with
	 * CLEAR_TOP and REBUILD set to true. This activity finishes last.
	 */
	@Override
	public void onLoginFinished() {

		Ln.d("onLoginFinished");
		setResult(RESULT_OK);

		// SN ids are removed on both finish and cancel.
		UserAccount.removeSNIds();
		
		//GCM registration asynchronously
		GCMController.getInstance().registerIfNeeded(this);
		Ln.d("GCM registration triggered asynchronously (if needed)");

		Intent intent = new Intent(this, ContactsHomeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("REBUILD", true);

		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
			Ln.d("Progress dialog dismissed");
		} else {
			Ln.d("Progress dialog null - not dismissed");
		}

		this.startActivity(intent);

		// all done, move on.
		this.finish();
	}

	@Override
	public void onLoginCancelled(String cancelReason) {
		setResult(RESULT_CANCELED);

		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		// An empty reason is replaced by error_preactivateCancelled before the warning is shown.
		if (Strings.isEmpty(cancelReason)) {
			cancelReason = getString(R.string.error_preactivateCancelled);
			Ln.d("Setting default cancelation msg %s", cancelReason);
		}
		showWarningAlert(cancelReason);

		UserAccount.removeSNIds();
	}

	/**
	 * Installs a new FacebookUserHelper as snHelper, cancelling any earlier one, and asks it for
	 * the user ID. The answer comes through the listener from getSnListener, and onActivityResult
	 * forwards to this helper in the meantime.
	 */
	final void getFacebookId() {
		changeSnListener(new FacebookUserHelper());
		this.snHelper.requestUserId(this, getSnListener());
	}

	final void getTwitterId() {
		changeSnListener(new TwitterUserHelper());
		this.snHelper.requestUserId(this, getSnListener());
	}


	/**
	 * Every callback drops snHelper first. On success the sn_name value picks the network:
	 * "Facebook" or "Twitter" calls doLogin with the map's id, while anything else, including a
	 * missing key, only logs a warning.
	 */
	private BaseSnRequestListener getSnListener() {
		return new BaseSnRequestListener() {
			@Override
			public void onRequestProfileSuccess(HashMap<String, String> userAccountHashMap) {

			removeSnHelper();

				SocialNetwork socialNetwork;
				String sn = userAccountHashMap.get("sn_name");

				if ("Facebook".equals(sn)) {
					socialNetwork = SocialNetwork.FACEBOOK;
				} else if ("Twitter".equals(sn)) {
					socialNetwork = SocialNetwork.TWITTER;
				} else {
					socialNetwork = SocialNetwork.NONE;
				}

				if (socialNetwork == SocialNetwork.NONE) {
					Ln.w("Login with SN, No Social Network Info, shouldn't happen!", "");
				} else {
					doLogin(socialNetwork, userAccountHashMap.get("id"));
				}
			}

			@Override
			public void onSnError(String error) {
				removeSnHelper();
				UIHelper.showWarningMessage(String.format(LoginActivity.this.getString(R.string.error_socialNetwork), error), LoginActivity.this);
			}

			@Override
			public void onConnectionError() {
				removeSnHelper();
				UIHelper.showWarningMessage(LoginActivity.this.getString(R.string.error_connectionError_SN), LoginActivity.this);
			}
		};
	}

	final void removeSnHelper() {
		// Does nothing when snHelper is already null; otherwise its request is cancelled before
		// the reference is dropped.
		if (snHelper != null) {
			snHelper.cancelRequest();
			snHelper = null;
		}
	}

	/**
	 * Any previous helper is cancelled before the new one replaces it.
	 */
	private void changeSnListener(SNUserHelper helper) {
		removeSnHelper();
		snHelper = helper;
	}

	@Override
	protected void onDestroy() {
		// Clears the static flag set in onCreate and cancels any outstanding social-network
		// request.
		Ln.d("Preactivate activity destroyed");
		REMOVING_CONTACT_ACCOUNT = false;

		super.onDestroy();
		removeSnHelper();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Each result goes to the current snHelper, if any, through authorizeCallback.
		if (snHelper != null) {
			snHelper.authorizeCallback(requestCode, resultCode, data);
		}

	}
}
