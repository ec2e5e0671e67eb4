/*
 * Shows the contacts stored under the connections account as a list, read on a background thread
 * each time the fragment starts and sorted by display name. The view is a frame holding the list
 * and an empty view that offers a directory search box. Mode, template modifications and the
 * template listener are kept in fields, so values set before the load finishes are applied when
 * onPostExecute builds the adapter, and later values go straight to the existing adapter. Tapping
 * a row opens that contact's detail screen, marked as connected.
 */
package com.soldaria.android.ui.profile;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldaria.android.R;
import com.soldaria.android.authenticators.MozuAuthenticator;
import com.soldaria.android.configuration.Implementations;
import com.soldaria.android.ui.contacts.ContactDetailActivity;
import com.soldaria.android.ui.contacts.ContactsHomeActivity;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Strings;
import com.soldaria.android.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.cp.contacts.abstraction.AddressbookException;
import net.cp.contacts.abstraction.IAddressbook;
import net.cp.contacts.abstraction.IContact;
import net.cp.contacts.abstraction.IContactId;

public class ConnectionsListFragment extends ListFragment {

	ProfileMode mMode = ProfileMode.View;
	ConnectionsAdapter mAdapter;
	ConnectionsAdapter$OnConnectionTemplateChangedListener mTemplatesListener;
	/**
	 * Starts empty and is handed to each new adapter in onPostExecute, together with mMode and
	 * mTemplatesListener.
	 */
	Map<IContactId, ConnectionTemplateModification> mTemplateModifications = new HashMap<IContactId, ConnectionTemplateModification>();

	public ConnectionsAdapter$OnConnectionTemplateChangedListener getTemplatesListener() {
		return mTemplatesListener;
	}

	/**
	 * Stored even while no adapter exists yet; loadConnections applies it once the adapter is
	 * built.
	 */
	public void setTemplatesListener(ConnectionsAdapter$OnConnectionTemplateChangedListener templatesListener) {
		mTemplatesListener = templatesListener;
		if (mAdapter != null) {
			mAdapter.setTemplatesListener(mTemplatesListener);
		}
	}

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
		FragmentActivity activity = getActivity();

		FrameLayout layout = new FrameLayout(activity);
		View emptyView = createEmptyView(activity, layoutInflater, R.string.profile_viewer_connections_empty_text);

		// ListFragment finds its list and empty views by the ids android.R.id.list and
		// android.R.id.empty, so both ids are required in the returned view.
		emptyView.setId(android.R.id.empty);

		layout.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		ListView listView = new ListView(activity);

		listView.setId(android.R.id.list);
		listView.setDrawSelectorOnTop(false);
		// The empty view shows while the list has no adapter or an empty one, which includes the
		// time before the first load finishes.
		listView.setEmptyView(emptyView);

		layout.addView(listView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));

		layout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));

		return layout;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Reloading on every start picks up connections added or removed while the fragment was
		// stopped; each load builds a new adapter and replaces the old one.
		loadConnections();
	}

	private void loadConnections() {

		new AsyncTask<Void, Void, ArrayList<IContact>>() {
			@Override
			protected ArrayList<IContact> doInBackground(Void... needNotUse) {
				ArrayList<IContact> arrayList = new ArrayList<IContact>(25);

				IAddressbook addressbookV2 = Implementations.getAddressBookV2();

				HashSet<IContactId> contactIds = new HashSet<IContactId>(25);
				String connectionsAccountName = Utils.getConnectionsAccountName();
				try {
					// readListOfContactIds fills contactIds and returns a count, and each contact
					// is read only when that count is positive. An AddressbookException is logged,
					// and the contacts read before it are still sorted and shown.
					if (addressbookV2.readListOfContactIds(contactIds, MozuAuthenticator.ACCOUNT_TYPE,
							connectionsAccountName, null) > 0) {
						for (IContactId contactId : contactIds) {
							arrayList.add(addressbookV2.read(contactId));
						}
					}
				} catch (AddressbookException e) {
					Ln.w(e, "Exception reading connected contacts %s", e.getMessage());
				}

				// String.compareTo is case-sensitive, so "Zoe" sorts before "adam".
				Collections.sort(arrayList, new Comparator<IContact>() {
					@Override
					public int compare(IContact left, IContact right) {
						return left.getDisplayName().compareTo(right.getDisplayName());
					}
				});

				return arrayList;
			}

			@Override
			protected void onPostExecute(ArrayList<IContact> uh) {
				// getActivity returns null once the fragment is detached, so the result is dropped
				// if the screen closed during the load.
				FragmentActivity activity = getActivity();
				if (activity == null) {
					Ln.i("Profile activity not longer present - skipping showing of connected contacts");
					return;
				}

				try {
					mAdapter = new ConnectionsAdapter(activity, uh);

					// Applies state that the setters may have stored before any adapter existed.
					mAdapter.setTemplateModifications(mTemplateModifications);
					mAdapter.setTemplatesListener(mTemplatesListener);
					mAdapter.setMode(mMode);

					setListAdapter(mAdapter);
				} catch (NullPointerException e) {
					Ln.d("Error trying to build a view based on a non existent activity. Ignore %s", e);
				}
			}
		}.execute();

	}

	public ProfileMode getMode() {
		return mMode;
	}

	/**
	 * Same pattern as the other setters: kept for the next adapter and forwarded to the current
	 * one if present.
	 */
	public void setMode(ProfileMode mode) {
		mMode = mode;
		if (mAdapter != null) {
			mAdapter.setMode(mode);
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Rows are the IContact objects given to the adapter, so the item is cast directly.
		Object item = l.getItemAtPosition(position);
		if (item != null) {
			IContact contact = (IContact) item;
			final Intent intentDetails = new Intent(getActivity(), ContactDetailActivity.class);
			// With CLEAR_TOP, if the detail activity is already in the task, the activities above
			// it are closed instead of stacking another copy.
			intentDetails.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intentDetails.putExtra("intent_extra_contact_id", contact.getId());
			intentDetails.putExtra("intent_extra_is_connected", true);
			startActivity(intentDetails);
		}

	}

	public Map<IContactId, ConnectionTemplateModification> getTemplateModifications() {
		return mTemplateModifications;
	}

	public void setTemplateModifications(
			Map<IContactId, ConnectionTemplateModification> templateModifications) {
		mTemplateModifications = templateModifications;
		if (mAdapter != null) {
			mAdapter.setTemplateModifications(mTemplateModifications);
		}
	}

	/**
	 * Removes the row in memory without rereading the address book; does nothing before the first
	 * load has produced an adapter.
	 */
	public void removeConnection(IContact contact) {
		if (contact != null && mAdapter != null) {
			mAdapter.remove(contact);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Lets a caller redraw the rows after changing shared state such as the template
	 * modifications.
	 */
	public void notifyDataSetChanged() {
		if (mAdapter != null) {
			Ln.d("Data set for Profile's ConnectionsList cahnged - notifying adapter");
			mAdapter.notifyDataSetChanged();
		}
	}


	// #### UTILS ####

	/** Creates an empty-view for a ListView of connections */
	public static View createEmptyView(final Context context, final LayoutInflater layoutInflater, int labelResourceId) {
		// Inflated without a parent, so the caller sets its layout params when adding it.
		final View view = layoutInflater.inflate(R.layout.empty_connection_list, null);
		final TextView textLabel = (TextView) view.findViewById(R.id.text_label);
		textLabel.setText(labelResourceId);


		View goSearchText = view.findViewById(R.id.search_button);
		final EditText searchText = (EditText) view.findViewById(R.id.search_text);
		goSearchText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Editable searchTerm = searchText.getText();
				// The search box is read on each click; an empty term shows a toast instead of
				// launching a search.
				if (Strings.isEmpty(searchTerm.toString())) {
					Toast.makeText(context, R.string.directory_empty_text_bar, Toast.LENGTH_SHORT).show();
				} else {
					launchDirectorySearch(context, searchTerm.toString());
				}
			}
		});

		return view;
	}

	/** Launches a directory search for the specified term */
	static void launchDirectorySearch(final Context context, final String searchTerm) {
		// Show the directory search with the given term
		final Intent intentSearchDirectory = new Intent(context, ContactsHomeActivity.class);
		intentSearchDirectory.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intentSearchDirectory.putExtra("intent-show-directory-search", true);
		intentSearchDirectory.putExtra("intent-directory-search-term", searchTerm);
		// Starts the activity from the passed context, not the fragment, so the static click
		// listener in createEmptyView can call it.
		context.startActivity(intentSearchDirectory);
	}


}
