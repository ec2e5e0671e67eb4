package com.soldaria.android.authenticators;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract.Settings;

import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Utils;

/**
 * The Connect account of the signed-in user in the Android accounts: the server's contacts are kept under it.
 */
public final class MozuAuthenticator {

	public static final String ACCOUNT_TYPE = Utils.connectAccountType();

	private MozuAuthenticator() {
	}

	/**
	 * @return the Connect account, or null if there is none
	 */
	public static Account getMozuAccount(Context context) {
		Account account = new Account(Utils.getConnectionsAccountName(), ACCOUNT_TYPE);
		return Utils.accountExists(account) ? account : null;
	}

	/**
	 * Creates the Connect account (if not there yet) and makes its contacts visible.
	 * @return the account, or null if it could not be created
	 */
	public static Account setMozuAccount(Context context) {
		Account account = new Account(Utils.getConnectionsAccountName(), ACCOUNT_TYPE);
		if (!Utils.accountExists(account)) {
			if (!AccountManager.get(context).addAccountExplicitly(account, null, null)) {
				Ln.e("Failed to add the Connect account %s", account.name);
				return null;
			}
			Ln.i("Added the Connect account %s", account.name);
			makeAccountVisible(context, account);
		}
		return account;
	}

	public static void removeMozuAccount(Context context) {
		Account account = getMozuAccount(context);
		if (account != null) {
			AccountManager.get(context).removeAccount(account, null, null);
			Ln.i("Removed the Connect account %s", account.name);
		}
	}

	/**
	 * Shows the account's ungrouped contacts in the contacts lists.
	 */
	public static void makeAccountVisible(Context context, Account account) {
		ContentValues values = new ContentValues();
		values.put(Settings.ACCOUNT_NAME, account.name);
		values.put(Settings.ACCOUNT_TYPE, account.type);
		values.put(Settings.UNGROUPED_VISIBLE, 1);
		context.getContentResolver().insert(Settings.CONTENT_URI, values);
	}
}
