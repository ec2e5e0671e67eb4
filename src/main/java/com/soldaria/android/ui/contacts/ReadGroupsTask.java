/*
 * Loads the group lists for the selector dialog in the background while a progress dialog is
 * shown, then dismisses it and opens ContactsListBaseFragment's group selector for the contact on
 * the UI thread.
 */
package com.soldaria.android.ui.contacts;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.soldaria.android.R;
import com.soldaria.android.utils.Utils;

import net.cp.contacts.abstraction.IContactId;

class ReadGroupsTask extends AsyncTask<Void, Void, Void> {
    final ContactsListBaseFragment fragment;
    IContactId contactId;

    public ReadGroupsTask(ContactsListBaseFragment fragment, IContactId contactId) {
        this.fragment = fragment;
        this.contactId = contactId;
    }

    @Override
    protected void onPreExecute() {

        // Stored on the fragment so onPostExecute can dismiss it; the last argument makes it
        // indeterminate.
        fragment.progressDialog = ProgressDialog.show(fragment.getActivity(), "", Utils.getContext().getString(R.string.please_wait_label), true);
    }

    @Override
    protected Void doInBackground(Void... params) {
        fragment.displayableGroups.clear();
        fragment.iAddressbookV2.readListOfGroupDetails(fragment.displayableGroups, true);
        fragment.selectedGroups.clear();
        // getSelectedGroupsForDialog returns the same list object it fills, so this assignment
        // keeps the fragment's list reference.
        fragment.selectedGroups = fragment.getSelectedGroupsForDialog(contactId);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (fragment.progressDialog != null)
            fragment.progressDialog.dismiss();
        fragment.launchGroupSelectorDialog(contactId);
    }
}
