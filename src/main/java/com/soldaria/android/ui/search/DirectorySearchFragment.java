package com.soldaria.android.ui.search;

import de.greenrobot.event.EventBus;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.soldaria.android.R;
import com.soldaria.android.utils.Event;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Strings;

import java.util.ArrayList;
import java.util.List;

import net.cp.applink.AppLinkTask;
import net.cp.applink.AppLinkTask$Verb;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The directory tab of the contacts home: the field holding the term to look up in the directory of users, filled
 * with the term another screen sends (the extra intent-directory-search-term of the home's intent) or the contacts tab
 * could not find, and the users found (sab/SearchProfiles), listed by a {@link FriendListFragment}. A term that is not
 * empty is searched at once; the keyboard's action searches the typed one. A tap on a user asks to connect, a long press
 * (Event.Directory action 0) opens that user's connections ({@link UserConnectionsActivity}).
 */
public class DirectorySearchFragment extends Fragment {

	private EditText mSearchTerm;
	private UserProfileAdapter mResults;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.directory_search, container, false);
		mSearchTerm = (EditText) root.findViewById(R.id.directory_search_term);
		// Any editor action, whatever its actionId, starts a search and is consumed.
		mSearchTerm.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				search();
				return true;
			}
		});
		// mResults must exist before setSearchTerm runs, because a non-empty term is searched at
		// once and its answer fills this adapter.
		mResults = new UserProfileAdapter(getActivity());
		getChildFragmentManager().beginTransaction()
				.replace(R.id.directory_search_results, FriendListFragment.newInstance(mResults)).commit();
		// A missing extra leaves the field empty and starts no search.
		setSearchTerm(getActivity().getIntent().getStringExtra("intent-directory-search-term"));
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		// a connection asked for meanwhile shows as pending
		mResults.notifyDataSetChanged();
		// Events are received only between onResume and onPause.
		EventBus.getDefault().register(this, Event.Directory.class);
	}

	@Override
	public void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this, new Class[] { Event.Directory.class });
	}

	public void onEvent(Event.Directory ev) {
		// Other actions are ignored here. Action 0 carries a ProfileEntry as its payload.
		if (ev.action == 0) {
			startActivity(new Intent(getActivity(), UserConnectionsActivity.class)
					.putExtra(UserConnectionsActivity.OPEN_FRIENDS_OF_FRIENDS, (ProfileEntry) ev.payload));
		}
	}

	/**
	 * Puts the term in the search field and searches it, unless it is empty.
	 */
	public void setSearchTerm(String term) {
		mSearchTerm.setText(term);
		if (!Strings.isEmpty(term)) {
			search();
		}
	}

	/**
	 * Looks the field's term up in the directory and lists the users found; an empty term is not sent.
	 */
	void search() {
		// Surrounding spaces are dropped before the check, so a term of only blanks is refused
		// with a toast.
		final String term = mSearchTerm.getText().toString().trim();
		if (Strings.isEmpty(term)) {
			Toast.makeText(getActivity(), R.string.directory_empty_text_bar, Toast.LENGTH_SHORT).show();
			return;
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>(1);
		params.add(new BasicNameValuePair("searchTerm", term));
		AppLinkTask<DirectorySearchResults> task = new AppLinkTask<DirectorySearchResults>(DirectorySearchResults.class,
				AppLinkTask$Verb.GET, "sab/SearchProfiles", params) {
			@Override
			public void handleSuccessResponse(DirectorySearchResults results, AjaxStatus status) {
				Ln.i("Directory search for %s: %s", term, results);
				// A successful answer replaces the previous results. After an error the previous
				// ones stay listed.
				mResults.clear();
				mResults.addAll(results.getProfiles());
			}

			@Override
			public void handleErrorResponse(Throwable e, AjaxStatus status) {
				Ln.w(e, "Error searching the directory for %s -> %s", term, e);
				Toast.makeText(mSearchTerm.getContext(), R.string.cant_connect_to_the_server, Toast.LENGTH_LONG).show();
			}
		};
		task.setProgressMessage(R.string.loading, getActivity());
		task.executeAsync();
	}
}
