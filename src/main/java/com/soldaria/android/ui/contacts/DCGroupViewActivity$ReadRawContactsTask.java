/*
 * Loads the raw contacts in the background and keeps only those whose account the activity's
 * address book does not report as read-only. It sorts them into the activity's shared list and
 * then opens the raw-contact selector dialog. A progress dialog is shown for the length of the
 * load.
 */
package com.soldaria.android.ui.contacts;

import android.os.AsyncTask;

import com.soldaria.android.R;
import com.soldaria.android.configuration.Implementations;
import com.soldaria.android.utils.Ln;

import java.util.ArrayList;
import java.util.Collections;

import net.cp.contacts.AccountInfo;
import net.cp.contacts.abstraction.AddressbookException;
import net.cp.contacts.basic.BasicRawContact;

class DCGroupViewActivity$ReadRawContactsTask extends AsyncTask<Void, Void, Void> {
	final DCGroupViewActivity activity;

	DCGroupViewActivity$ReadRawContactsTask(
			DCGroupViewActivity activity) {
		this.activity = activity;
	}

	@Override
    protected void onPreExecute() {
		activity.showProgressDialog(R.string.progress_loading_contacts);
    }
	
    @Override
    protected Void doInBackground(Void... params) {
        try {
            // The list is cleared first so that a rerun replaces the previous result instead of
            // appending to it; if the read below throws, the list stays empty.
            activity.displayableRawContactsArray.clear();

            ArrayList<BasicRawContact> rawContacts = new ArrayList<BasicRawContact>();
            Implementations.getAddressBookV2().readListOfBasicRawContact(rawContacts);
            for(BasicRawContact rawContact : rawContacts) {
                AccountInfo accountInfo = rawContact.getAccountInfo();
                if(!activity._addressbook.isReadOnly(accountInfo)) {
                    activity.displayableRawContactsArray.add(rawContact);
                }
            }
            Collections.sort(activity.displayableRawContactsArray);
            // This flag is set only after the whole read and the sort succeed.
            activity.loadedDisplayableRawContacts = true;
        } catch (AddressbookException e) {
            Ln.e(e, "Error getting list of raw contacts");
        }
        return null;
    }



    @Override
    protected void onPostExecute(Void result) {
        activity.hideProgressDialog();
        // This runs even when the read failed, so the selector opens with whatever the list holds.
        activity.launchRawContactSelectorDialog();
    }
}
