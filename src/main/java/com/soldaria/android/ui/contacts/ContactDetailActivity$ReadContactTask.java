/*
 * Reads the contact for mContactId off the UI thread: a loading indicator shows first, the result
 * is stored on the activity, then the activity either fills the details or finishes.
 */
package com.soldaria.android.ui.contacts;

import android.os.AsyncTask;

import com.soldaria.android.utils.Ln;

class ContactDetailActivity$ReadContactTask extends AsyncTask<Void, Void, Boolean> {

	final ContactDetailActivity activity;

	ContactDetailActivity$ReadContactTask(ContactDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		activity.showLoading(true);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		boolean readable;

		try {
			activity.mContact = activity.mAddressbook.read(activity.mContactId);
			// Any exception from the read counts as unreadable, as does a null result.
			readable = activity.mContact != null;
		}
		catch (Exception e) {
			activity.mContact = null;
			readable = false;
		}

		if (activity.mContact == null)
			Ln.e("Contact %s could not be read (null)", activity.mContactId);
		else if (activity.mContact.getId() == null || activity.mContact.getId().getClass() == null)
			Ln.e("Contact %s id is null", activity.mContact);

		return readable;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// Loading is hidden in both branches, after finishing or filling.
		if (!result) {
			Ln.e("Error reading contact %s from store. Closing activity.", activity.mContactId);
			activity.finish();
		}
		else
			activity.fillContactDetails();
		activity.showLoading(false);
	}
}
