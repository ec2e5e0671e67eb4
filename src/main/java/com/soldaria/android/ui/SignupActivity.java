package com.soldaria.android.ui;

import de.greenrobot.event.EventBus;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.soldaria.android.R;
import com.soldaria.android.notifications.GCMController;
import com.soldaria.android.ui.base.SignInBaseActivity;
import com.soldaria.android.ui.components.TermsAndConditions;
import com.soldaria.android.ui.contacts.ContactsHomeActivity;
import com.soldaria.android.utils.Event;
import com.soldaria.android.utils.Strings;

/**
 * Creates a new account: the user's first name, last name, email (the user id) and password go to the server
 * as a user-creation activation, once the user agrees to the terms and conditions; once it completes the contacts
 * home opens.
 */
public class SignupActivity extends SignInBaseActivity implements LoginActivityHelper.Listener {

	private static final int REQUEST_TERMS = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signup);
		loginActivityHelper = new LoginActivityHelper(this);
		findViewById(R.id.btn_signup).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				signupClicked();
			}
		});
	}

	private String text(int id) {
		return ((EditText) findViewById(id)).getText().toString().trim();
	}

	final void signupClicked() {
		String first = text(R.id.signup_firstname);
		String last = text(R.id.signup_lastname);
		String email = text(R.id.signup_email);
		String password = text(R.id.signup_password);
		if (first.length() == 0 || last.length() == 0 || email.length() == 0 || password.length() == 0) {
			showWarningAlert(getString(R.string.login_emptyFields));
			return;
		}
		startActivityForResult(new Intent(this, TermsAndConditions.class), REQUEST_TERMS);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_TERMS || resultCode != RESULT_OK) {
			return; // disagreed: the form stays
		}
		String email = text(R.id.signup_email);
		showProgressDialog(getString(R.string.progressLoggingIn_progress_dialog_message));
		ActivateParams params = new ActivateParams(this);
		params.setForLogin(email, text(R.id.signup_password));
		params.setActivationType(ActivateParams.ActivationType.SIGNUP);
		params.setFirstname(text(R.id.signup_firstname));
		params.setLastname(text(R.id.signup_lastname));
		params.setEmail(email);
		loginActivityHelper.doLogin(params);
	}

	@Override
	protected void onResume() {
		super.onResume();
		EventBus.getDefault().register(this, Event.Activation.class);
	}

	@Override
	protected void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this, Event.Activation.class);
	}

	public void onEvent(Event.Activation event) {
		activationProgressed(event.message, event.progress);
	}

	@Override
	public void onLoginFinished() {
		setResult(RESULT_OK);
		GCMController.getInstance().registerIfNeeded(this);
		hideProgressDialog();
		startActivity(new Intent(this, ContactsHomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
				.putExtra("REBUILD", true));
		finish();
	}

	@Override
	public void onLoginCancelled(String cancelReason) {
		setResult(RESULT_CANCELED);
		hideProgressDialog();
		showWarningAlert(Strings.isEmpty(cancelReason) ? getString(R.string.error_preactivateCancelled) : cancelReason);
	}
}
