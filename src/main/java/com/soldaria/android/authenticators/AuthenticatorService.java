package com.soldaria.android.authenticators;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * The authenticator of the Connect account type (@xml/authenticator): adding an account from the Android accounts
 * screen opens {@link AddAccountActivity}, which signs in and creates the account through {@link MozuAuthenticator}.
 */
public class AuthenticatorService extends Service {

	static class Authenticator extends AbstractAccountAuthenticator {
		private final Context mContext;

		Authenticator(Context context) {
			super(context);
			mContext = context;
		}

		@Override
		public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
				String[] requiredFeatures, Bundle options) {
			// Returning KEY_INTENT makes the account manager start this activity. The response
			// travels with it so the result can go back to the caller that asked for the account.
			final Intent intent = new Intent(mContext, AddAccountActivity.class);
			intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
			if (options != null) {
				// The caller's options are passed to the activity as plain extras.
				intent.putExtras(options);
			}
			final Bundle result = new Bundle();
			result.putParcelable(AccountManager.KEY_INTENT, intent);
			return result;
		}

		// The Connect account has no password or token of its own: the rest is not supported

		@Override
		public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
			throw new UnsupportedOperationException();
		}

		@Override
		public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
			return null;
		}

		@Override
		public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
			throw new UnsupportedOperationException();
		}

		@Override
		public String getAuthTokenLabel(String authTokenType) {
			return null;
		}

		@Override
		public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
				Bundle options) {
			return null;
		}

		@Override
		public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
			final Bundle result = new Bundle();
			// Always false, since no feature is supported. Lookups that ask for any feature never
			// match these accounts.
			result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
			return result;
		}
	}

	private Authenticator mAuthenticator;

	@Override
	public void onCreate() {
		super.onCreate();
		// Created here so that onBind, which runs after onCreate, always has an authenticator to
		// return.
		mAuthenticator = new Authenticator(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mAuthenticator.getIBinder();
	}
}
