/*
 * Reacts when a contact list filter pass finishes by showing a hint in place of an empty list, or
 * hiding the hint otherwise, and then passing the match count to the fragment. With no search term
 * the hint says no contact can be found and the search button is hidden; with a term the hint
 * quotes it and the button is shown.
 */
package com.soldaria.android.ui.contacts;

import android.view.View;
import android.widget.Filter;

import com.soldaria.android.R;
import com.soldaria.android.utils.Strings;
import com.soldaria.android.utils.Utils;

import net.cp.android.ui.base.ContactsListBoxAdaptor;

class ContactsListFragment$FilterCompleteListener implements Filter.FilterListener {
	
	final ContactsListFragment fragment;

	ContactsListFragment$FilterCompleteListener(ContactsListFragment contactsListFragment) {
		this.fragment = contactsListFragment;
	}

	@Override
	public void onFilterComplete(int count) {
		// Stops once the fragment is detached, because getString needs an attached fragment.
		if (fragment.isAdded() == false) {
			return;
		}
		ContactsListBoxAdaptor cBoxAdapter = (ContactsListBoxAdaptor) fragment.mListAdapter;
		if (cBoxAdapter.getDisplayedContacts().size() <= 0) {
			fragment.showHintView(true);
			if (Strings.isEmpty(fragment.mLastFilterTerm)) {
				fragment.setHintText(fragment.getString(R.string.msg_cant_find_contact));
				fragment.setSearchButtonVisible(View.GONE);
			} else {
				// For the term abc this gives the no-results text, then "abc" in quotes, then the
				// ellipsis text.
				String hintMessage = Utils.getContext().getString(
						R.string.msg_no_results_found)
						+ "\""
						+ String.valueOf(fragment.mLastFilterTerm)
						+ "\""
						+ Utils.getContext().getString(R.string.ellipsis);

				fragment.setHintText(hintMessage);
				fragment.setSearchButtonVisible(View.VISIBLE);
			}
		} else {
			fragment.showHintView(false);
		}
		fragment.updateFilterCount(count);
	}
}
