package com.soldaria.android.authenticators;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.soldaria.android.R;
import com.soldaria.android.configuration.Environments;
import com.soldaria.android.ui.ActivateParams;
import com.soldaria.android.ui.components.SABDialogBuilder;
import com.soldaria.android.ui.settings.UserSettings;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Utils;
import com.soldaria.midp.ServiceProperties;
import com.soldaria.midp.ShoZuService;
import com.soldaria.midp.util.Util;

public class AddAccountActivity extends AccountAuthenticatorActivity implements View.OnClickListener {
	/**
	 * Package hosting the startup activity that the alert dialogs launch.
	 */
	protected final static String PACKAGE = "net.cp.connect.nii";
	protected final static String INITIAL_ACTIVITY = "com.soldaria.android.ui.components.StartupActivity";

	/**
	 * In seconds. Used when setup gave no delay and the configured default is negative as well.
	 */
	private final static int DEFAULT_DELAY_SETUP = 180;
	private final static int DEFAULT_DELAY_MANUAL = 0;
	
	private static final int ACTIVITY_GET_CREDENTIALS = 1;
	private static final int ACTIVITY_CONFIRMED_ADD = 2;
	
	// Flag: specifies whether the back key should be disabled 
	// (set when launched from setup)
	private boolean optionDisableBackKey = false;
	/**
	 * In seconds. A negative value means not yet resolved; getSignupDelay resolves it on first
	 * use.
	 */
	private int optionSignupDelay = DEFAULT_DELAY_MANUAL;	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Ensure that the admin config is updated
		Util.setAdminConfig(this, getResources());

		Utils.setGlobalContext(getApplicationContext());
		
		final Intent intent = getIntent();
		optionSignupDelay = DEFAULT_DELAY_MANUAL;
		// Only setup launches lock the back key and take a signup delay. A missing signup_delay
		// extra yields -1, which is resolved later from resources.
		if (intent.getBooleanExtra("setup_originated", false)) {
			optionDisableBackKey = true;
			optionSignupDelay = intent.getIntExtra("signup_delay", -1);
		} 
			
		setContentView(R.layout.activity_add_account);
		
		// Register the next button click handler
		findViewById(R.id.button_next).setOnClickListener(this);
		
		// Refuse to let the user add an account if there is already a Mozu account
		final Account account = MozuAuthenticator.getMozuAccount(this);
		// The screen stays under the dialog. Only OK finishes it; Cancel just dismisses the
		// dialog.
		if (account != null) {
			Ln.i("A Mozu account ('%s') already exists - cancelling addition of new account", account.name);
			showOkAlert(this, getString(R.string.mozu_already_logged_in), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {					
					AddAccountActivity.this.finish();
				}
			});
		}
	}
	
	@Override
	public void onBackPressed() {
		// For setup launches, back is swallowed entirely.
		if (!optionDisableBackKey) {
			super.onBackPressed();
		}
	}
	
	@Override
	public void onClick(View view) {
		// Process the clicked view
		switch (view.getId()) {
			case R.id.button_next:
				onClickNext(view);
				break;
		}
	}
		
	/**
	 * Called when the next button is clicked on the add account screen 
	 * @param v The button view
	 */
	public void onClickNext(View v) {
		// Make sure the service is started before choosing the environment
		if (ShoZuService.getServiceOrNull() == null) {
			// startService returns before the service runs, so this only requests the start before
			// the chooser opens.
			startService(new Intent(this, ShoZuService.class));
		}
		
		Environments.getInstance().chooseEnvironment(this, new Runnable() {
            public void run() {
				onServerSelected();
			}
		});
	}

	final void onServerSelected() {
		final Intent intent = new Intent(this, GetCredentialsActivity.class);
		
		// Pass on the extras we received i.e. those that were passed to *this* activity
		intent.putExtras(getIntent());
		// Forwarding all extras keeps setup_originated and signup_delay visible to the later
		// screens.
		startActivityForResult(intent, ACTIVITY_GET_CREDENTIALS);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Process return values from sub-activities
		if (requestCode == ACTIVITY_GET_CREDENTIALS && resultCode == RESULT_OK) {
			// Only a successful credentials result continues; any other result leaves this
			// activity open. data is assumed to carry extras.
			final Bundle extras = data.getExtras();

			// If the user chose to Skip the rest of the account creation and/or login process, finish the AddAccountActivity without adding an account
			if (extras.getBoolean("com.soldaria.android.authenticators.GetCredentialsActivity.skipped", false)) {
				// Clean up and return control to the original caller
				Ln.i("GetCredentials activity completed successfully - skipping account addition and finishing main AddAccountActivity");
				finish();
			}
			else {
				Ln.i("GetCredentials activity completed successfully - adding account");
				
				// Store the acquired credentials, delay the conf activation for the specified period
				final ActivateParams activateParams = new ActivateParams(this);
				// Converts seconds to milliseconds: the 180-second fallback becomes 180000.
				activateParams.setActivationDelay(getSignupDelay() * 1000); // as interval is expected in millis.
				if (extras.getBoolean("com.soldaria.android.authenticators.GetCredentialsActivity.newAccount", false)) {
					activateParams.setFirstname(extras.getString("com.soldaria.android.authenticators.GetCredentialsActivity.firstName"));
					activateParams.setLastname(extras.getString("com.soldaria.android.authenticators.GetCredentialsActivity.lastName"));
					activateParams.setEmail(extras.getString("com.soldaria.android.authenticators.GetCredentialsActivity.emailAddress"));
					Ln.d("Got credentials: creating new account: firstName='" + activateParams.getFirstname() 
						+ "', lastName='" + activateParams.getLastname()
						+ "', emailAddress='" + activateParams.getEmail() + "'");
				}
				else {
					activateParams.setUsername(extras.getString("com.soldaria.android.authenticators.GetCredentialsActivity.username"));
					activateParams.setPassword(extras.getString("com.soldaria.android.authenticators.GetCredentialsActivity.password"));
					// Logs the password length rather than its text.
					Ln.d("Got credentials: logging in: username='" + activateParams.getUsername() 
								+ "', password length=" + activateParams.getPassword().length());
				}
				
				// Create the Mozu account
				final Account account = MozuAuthenticator.setMozuAccount(this);

				// If we weren't able to create the Mozu account, alert the user
				// and we can't go any further
				if (account == null) {
					showOkAlert(this, getString(R.string.account_create_failed), null);
				}
				
				// Otherwise proceed as follows...
				else {
					// Store signup credentials
					Utils.saveSignupCredentialsAndNotify(this, activateParams);

					// Remember we got here via the wizard
					UserSettings.get().setActivationFromWizard();
				
					// Set the authenticated Mozu account
					final Bundle accountCreated = new Bundle();
					accountCreated.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);  
					accountCreated.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
					// This bundle goes back to the AccountManager caller when this activity
					// finishes.
					setAccountAuthenticatorResult(accountCreated);
										
					// Launch the final AddAccountConfirmedActivity
					final Intent confIntent = new Intent(this, AddAccountConfirmedActivity.class);
					confIntent.putExtras(getIntent());
					// Finishing waits for the confirmation screen. Any result from it, cancel
					// included, finishes this activity.
					startActivityForResult(confIntent, ACTIVITY_CONFIRMED_ADD);
				}
			}
		}
		else if (requestCode == ACTIVITY_CONFIRMED_ADD) {
			// No action needed
			Ln.i("AddAccountConfirmedActivity activity completed - account added and finishing main AddAccountActivity");
			finish();
		}
	}
	
	private int getSignupDelay() {
		// Resolved once; later calls reuse the cached value.
		if (optionSignupDelay<0) {
			optionSignupDelay = ServiceProperties.getInstance().getResources().getInteger(R.integer.signup_delay_seconds_default);

			// Fall back to the default if the configured value is negative
			if (optionSignupDelay < 0) 
				optionSignupDelay = DEFAULT_DELAY_SETUP; 
			Ln.d("Wizard activation delay set to %d seconds", optionSignupDelay);
		}			
		return optionSignupDelay;
	}

	/**
	 * Both OK variants start the initial activity. Only with a listener does OK also clear the top
	 * of the task and then call the listener. Cancel only dismisses.
	 */
	private static void showOkAlert(final Context context, String message,
			final DialogInterface.OnClickListener onClickListener) {
		final SABDialogBuilder builder = new SABDialogBuilder(context);
		builder.setTitle(context.getString(R.string.SAB_APPLICATION_NAME));
		builder.setMessage(message);

		if (onClickListener != null) {
			builder.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(Intent.ACTION_MAIN);

							if (!(context instanceof Activity)) {
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							}

							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

							intent.setComponent(new ComponentName(PACKAGE,
									INITIAL_ACTIVITY));
							context.startActivity(intent);
							onClickListener.onClick(dialog, which);
						}
					});

			builder.setNegativeButton(android.R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
		} else {
			builder.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(Intent.ACTION_MAIN);

							if (!(context instanceof Activity)) {
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							}

							intent.setComponent(new ComponentName(PACKAGE,
									INITIAL_ACTIVITY));
							context.startActivity(intent);
						}
					});

			builder.setNegativeButton(android.R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							dialog.dismiss();
						}
					});
		}
		builder.show();
	}
	
}
