/*
 * Builds the contact filter list off the UI thread and installs it in the fragment's spinner.
 * onPreExecute shows the loader in place of the spinner, doInBackground copies the array from the
 * fragment's buildFilterList into a list, and onPostExecute wraps that list with
 * createContactFilterArrayAdapter and restores the saved filterPos selection.
 */
package com.soldaria.android.ui.contacts;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ArrayAdapter;

import com.soldaria.android.utils.Ln;
import com.soldaria.midp.ContactDisplayFilter;

import java.util.ArrayList;

class ContactsListFragment$ContactFilterBuilderTask extends AsyncTask<Void, Void, ArrayList<ContactDisplayFilter>> {
	final ContactsListFragment fragment;

	@Override
	protected void onPreExecute() {
		if (fragment.mFilterLoader != null) {
			fragment.mFilterLoader.setVisibility(View.VISIBLE);
		}
		if (fragment.mFilterSpinner != null) {
			fragment.mFilterSpinner.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected ArrayList<ContactDisplayFilter> doInBackground(Void... nothing) {
		ArrayList<ContactDisplayFilter> filterArray = new ArrayList<ContactDisplayFilter>();
		ContactDisplayFilter[] tgtArray = fragment.buildFilterList();
		// An empty array yields an empty list, which still reaches onPostExecute.
		for (ContactDisplayFilter filter : tgtArray) {
			filterArray.add(filter);
		}
		return filterArray;
	}

	@Override
	protected void onPostExecute(ArrayList<ContactDisplayFilter> filterArray) {
		
		// The fragment may have been detached while the task ran, and the filter adapter inflates
		// its views through the activity, so the result is dropped.
		if (fragment.getActivity() == null) {
			return;
		}

		Ln.v("About to add %s items to contact filter", filterArray != null ? Integer.valueOf(filterArray.size()) : "zero");

		ArrayAdapter adapter = fragment.createContactFilterArrayAdapter(filterArray);
		if (adapter != null) {
			fragment.mFilterSpinner.setAdapter(adapter);
			fragment.mFilterLoader.setVisibility(View.INVISIBLE);
			// The selection is set only after the new adapter is attached, so filterPos indexes
			// the freshly built items.
			fragment.mFilterSpinner.setSelection(fragment.filterPos);
			fragment.mFilterSpinner.setVisibility(View.VISIBLE);
		} else {
			// With no adapter, both the loader and the spinner stay hidden.
			fragment.mFilterSpinner.setVisibility(View.INVISIBLE);
			fragment.mFilterLoader.setVisibility(View.INVISIBLE);
		}
	}

	ContactsListFragment$ContactFilterBuilderTask(ContactsListFragment contactslistfragment) {
		super();
		this.fragment = contactslistfragment;
	}
}
