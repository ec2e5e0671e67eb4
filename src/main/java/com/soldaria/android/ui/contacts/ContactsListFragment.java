package com.soldaria.android.ui.contacts;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.soldaria.android.R;
import com.soldaria.android.utils.Event;
import com.soldaria.midp.ContactDisplayFilter;
import com.soldaria.midp.ContactsDisplayItem;
import com.soldaria.midp.ShoZuService;
import com.soldaria.midp.contacts.ContactsManager;

import java.util.ArrayList;

import net.cp.android.ui.base.ContactsListBoxAdaptor;
import net.cp.contacts.MinimalContactDetails;

/**
 * The contacts tab: the contacts of the address book (loaded into the shared {@link ContactsListBoxAdaptor}), narrowed
 * by a typed term and by a filter picked in the spinner (all contacts, PTT, phone numbers, connections, accounts).
 * Tapping a contact shows it; the context menu holds its actions. When nothing matches, a hint offers to search the
 * directory for the term.
 */
public class ContactsListFragment extends ContactsListBaseFragment {

	/** The term the contacts are filtered by, applied again whenever the list changes. */
	public static String sLastFilterTerm;

	/** Set when the contacts must be read again from the address book when the list is shown. */
	public static boolean rebuildListOnResume;

	View mFilterLoader;
	Spinner mFilterSpinner;
	ArrayAdapter<Object> mListAdapter;
	String mLastFilterTerm;
	/**
	 * Position of the selected filter in the spinner; it is reset to 0 when a rebuilt filter list
	 * is shorter.
	 */
	int filterPos;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = super.onCreateView(inflater, container, savedInstanceState);
		View header = inflater.inflate(R.layout.contacts_list_header, mListHeaderView, true);
		mFilterLoader = header.findViewById(R.id.contacts_filter_loader);
		mFilterSpinner = (Spinner) header.findViewById(R.id.contacts_filter);
		mFilterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				filterPos = position;
				// Changing the filter does not refilter by itself; running the last term again
				// applies the new filter.
				getAdaptor().setFilter((ContactDisplayFilter) parent.getItemAtPosition(position));
				filter(mLastFilterTerm);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		EditText search = (EditText) header.findViewById(R.id.contacts_search);
		// sLastFilterTerm is static, so the term typed in an earlier instance of the fragment
		// comes back here.
		search.setText(sLastFilterTerm);
		search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every change to the text filters again, so the list follows each keystroke.
				filter(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		mSearchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ContactsHomeActivity) getActivity()).showDirectorySearch(mLastFilterTerm);
			}
		});

		// The adapter is a shared instance, so contacts loaded elsewhere show here; onResume
		// points it at the current activity.
		mListAdapter = ContactsListBoxAdaptor.getInstance(getActivity());
		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				launchViewContactActivity(getActivity(), (MinimalContactDetails) parent.getItemAtPosition(position));
			}
		});
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		getAdaptor().setContext(getActivity());
		if (rebuildListOnResume) {
			// The flag is cleared before loading, so one request causes a single reload.
			rebuildListOnResume = false;
			ContactsManager.getInstance().loadContactsList();
		}
		// The filter list for the spinner is built again by a task on every resume.
		new ContactsListFragment$ContactFilterBuilderTask(this).execute();
		// Uses the static term, which another instance may have changed since this one last
		// filtered.
		filter(sLastFilterTerm);
	}

	public void onEventMainThread(Event.RebuildContactsList event) {
		// A rebuild only needs the current term applied again to the adapter's contacts.
		filter(mLastFilterTerm);
	}

	public void onEventMainThread(Event.ContactDeleted event) {
		// A deleted contact needs the list reloaded, not only refiltered.
		ContactsManager.getInstance().loadContactsList();
	}

	private ContactsListBoxAdaptor getAdaptor() {
		return (ContactsListBoxAdaptor) mListAdapter;
	}

	/**
	 * Shows the contacts that match the term and the selected filter.
	 */
	final void filter(String term) {
		mLastFilterTerm = term;
		sLastFilterTerm = term;
		// Each call gets its own listener; on completion it sets the hint from the contacts the
		// adapter then displays.
		mListAdapter.getFilter().filter(term, new ContactsListFragment$FilterCompleteListener(this));
	}

	/**
	 * @return the filters of the contacts, as the engine builds them, or none before the service has started
	 */
	final ContactDisplayFilter[] buildFilterList() {
		ShoZuService service = ShoZuService.getServiceOrNull();
		if (service == null) {
			// An empty array rather than null, so callers can iterate without checking.
			return new ContactDisplayFilter[0];
		}
		ContactsDisplayItem contacts = service.replicationEngine().displayEngine().GetRootDisplayItem().contactsDisplayItem();
		// The filters are rebuilt before they are read, so the list matches the current contacts.
		contacts.rebuildContactsFilter();
		return contacts.getFilterList().toArray(new ContactDisplayFilter[0]);
	}

	/**
	 * @return the adapter of the filter spinner, or null when there are no filters
	 */
	final ArrayAdapter<ContactDisplayFilter> createContactFilterArrayAdapter(ArrayList<ContactDisplayFilter> filters) {
		if (filters == null || filters.isEmpty()) {
			return null;
		}
		// Keeps filterPos inside the new list: with 3 filters, a saved position of 4 becomes 0.
		if (filterPos >= filters.size()) {
			filterPos = 0;
		}
		return new ContactsListFragment$ContactFilterAdapter(this, getActivity(), R.layout.list_dropdown_item, filters, filters);
	}

	/**
	 * Shows the number of matching contacts beside the selected filter.
	 */
	final void updateFilterCount(int count) {
		// Redrawing the spinner rows refreshes the count shown beside each filter; the spinner has
		// no adapter until its filter list is set.
		if (mFilterSpinner.getAdapter() != null) {
			((ArrayAdapter<?>) mFilterSpinner.getAdapter()).notifyDataSetChanged();
		}
	}
}
