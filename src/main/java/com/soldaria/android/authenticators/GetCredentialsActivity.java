package com.soldaria.android.authenticators;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.soldaria.android.R;
import com.soldaria.android.ui.base.BaseOnlyHeaderActivity;
import com.soldaria.android.utils.Strings;

/**
 * Asks the user adding a Connect account for the credentials to sign in with, or lets the user skip signing in
 * (confirmed in {@link AddAccountSkippedActivity}). The result goes back to {@link AddAccountActivity}.
 */
public class GetCredentialsActivity extends BaseOnlyHeaderActivity implements View.OnClickListener {
	/**
	 * Result extras are keyed by this prefix plus "username", "password" or "skipped"; the reading
	 * side must use the same keys.
	 */
	private static final String EXTRA_PREFIX = "com.soldaria.android.authenticators.GetCredentialsActivity.";

	private static final int ACTIVITY_CONFIRM_SKIP = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_credentials);

		findViewById(R.id.button_next).setOnClickListener(this);
		findViewById(R.id.button_skip).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.button_next:
				onClickNext(view);
				break;
			case R.id.button_skip:
				startActivityForResult(new Intent(this, AddAccountSkippedActivity.class), ACTIVITY_CONFIRM_SKIP);
				break;
		}
	}

	/**
	 * Returns the credentials entered
	 * @param v The button view
	 */
	public void onClickNext(View v) {
		// Only the user name is trimmed; spaces in the password are kept as typed.
		final String username = ((EditText) findViewById(R.id.login_id)).getText().toString().trim();
		final String password = ((EditText) findViewById(R.id.login_password)).getText().toString();
		// If either field is empty, the screen stays open and shows a hint.
		if (Strings.isEmpty(username) || Strings.isEmpty(password)) {
			Toast.makeText(this, R.string.login_emptyFields, Toast.LENGTH_SHORT).show();
			return;
		}
		final Intent result = new Intent();
		result.putExtra(EXTRA_PREFIX + "username", username);
		result.putExtra(EXTRA_PREFIX + "password", password);
		setResult(RESULT_OK, result);
		finish();
	}

	/**
	 * Cancelling the skip confirmation leaves this screen open for entering credentials.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The user confirmed skipping the sign-in
		if (requestCode == ACTIVITY_CONFIRM_SKIP && resultCode == RESULT_OK) {
			// A skipped sign-in still returns RESULT_OK; only the "skipped" extra tells it apart
			// from a sign-in.
			setResult(RESULT_OK, new Intent().putExtra(EXTRA_PREFIX + "skipped", true));
			finish();
		}
	}
}
