/*
 * Finds, off the UI thread, the address-book contact matching a pair of SAB ids, then opens its
 * detail screen from the fragment's context. doInBackground expects at least two string parameters
 * and reads every contact id stored for the connections account. It returns the first contact
 * whose SAB id pair equals the parameters, or null. onPostExecute hides the progress dialog, which
 * needs the fragment's context to be a BaseActivity, then either starts ContactDetailActivity or
 * shows a toast.
 */
package com.soldaria.android.ui.lifestream;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Pair;
import android.widget.Toast;

import com.soldaria.android.authenticators.MozuAuthenticator;
import com.soldaria.android.configuration.Implementations;
import com.soldaria.android.ui.base.BaseActivity;
import com.soldaria.android.ui.contacts.ContactDetailActivity;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Utils;

import java.util.HashSet;

import net.cp.contacts.abstraction.AddressbookException;
import net.cp.contacts.abstraction.IAddressbook;
import net.cp.contacts.abstraction.IContactId;

class LoadContactIdAsyncTask extends AsyncTask<String, Void, IContactId> {
	final LifestreamFeedsFragment fragment;

	LoadContactIdAsyncTask(LifestreamFeedsFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	protected IContactId doInBackground(String... params) {
		Pair<String, String> sfIds = new Pair<String, String>(params[0],
				params[1]);

		String accountName = Utils.getConnectionsAccountName();
		IAddressbook addressbook = Implementations.getAddressBookV2();
		HashSet<IContactId> contactIds = new HashSet<IContactId>();

		try {
			final int readSucc = addressbook.readListOfContactIds(contactIds,
					MozuAuthenticator.ACCOUNT_TYPE, accountName, null);
			// A non-positive count is treated as a failed or empty read and returns null without
			// scanning.
			if (readSucc <= 0)
				return null;

			// return the first contact whose SAB id matches
			for (IContactId contactId : contactIds) {
				if (sfIds.equals(addressbook.read(contactId).getSABID())) {
					return contactId;
				}
			}
		} catch (AddressbookException e) {
			Ln.w("Error loading contact ID - %s", e.getMessage());
		}

		return null;
	}

	@Override
	protected void onPostExecute(IContactId contactId) {
		((BaseActivity) fragment.mContext).showProgressDialog(false);

		if (contactId != null) {
			Intent intent = new Intent(fragment.mContext,
					ContactDetailActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("intent_extra_contact_id", contactId);
			intent.putExtra("intent_extra_is_connected", true);

			fragment.mContext.startActivity(intent);

		} else {
			Toast.makeText(fragment.mContext, "Could not find contact info.",
					Toast.LENGTH_SHORT).show();
		}
	}
}
