package com.soldaria.android.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.soldaria.android.ui.settings.WebUiURL;
import com.soldaria.android.utils.Ln;

/**
 * Opens the environment's reset-password page (its "reset_password_url", filled in by WebUiURL) in the browser.
 */
public class ResetPasswordTask extends AsyncTask<Void, Void, String> {

	private final LoginActivity activity;

	public ResetPasswordTask(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	protected String doInBackground(Void... params) {
		return WebUiURL.getResetPasswordUrl();
	}

	@Override
	protected void onPostExecute(String url) {
		if (url == null) {
			Ln.w("The environment has no reset-password page");
			return;
		}
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
