package com.soldaria.android.ui.search;

import de.greenrobot.event.EventBus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.soldaria.android.R;
import com.soldaria.android.ui.base.BaseActivity;
import com.soldaria.android.ui.links.LinkActionActivity;
import com.soldaria.android.user.LinksData;
import com.soldaria.android.utils.Event;
import com.soldaria.android.utils.LimitedQueue;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Utils;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TitlePageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.cp.applink.AppLinkTask;
import net.cp.applink.AppLinkTask$Verb;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Shows a user's links (friends) in an "all" tab and a "mutual" tab. Back presses walk a history
 * of previously viewed users.
 */
public class UserConnectionsActivity extends BaseActivity {
	public static final int REQUEST_CODE_CONNECT = 100;

	public static final String OPEN_FRIENDS_OF_FRIENDS = "show_friends_of_friends";
	private UserProfileAdapter resultsAdapter;

	private ArrayAdapter<ProfileEntry> allFriendsListAdapter;
	private ArrayAdapter<ProfileEntry> mutualFriendsListAdapter;

	private FriendListFragmentAdapter mFriendsAdapter;

	private ViewPager mFriendsPager;
	private PageIndicator mFriendsIndicator;

	private ProfileEntry mEntryForFriends;

	LimitedQueue<ProfileEntry> mFriendsNavigationHistory;
	ProfileEntry mCurrentProfileForFriends = null;

	public enum FriendFilter {
		ALL, MUTUAL
	};

	/**
	 * A negative value means no search total is on screen, so back leaves the activity instead of
	 * restoring the total header.
	 */
	private int mSearchResultsTotal = -1;

	@Override
	protected View createContentView() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		return inflater.inflate(R.layout.user_connections, null);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The history's capacity comes from a resource value.
		mFriendsNavigationHistory = new LimitedQueue<ProfileEntry>(
				getResources().getInteger(
						R.integer.max_entries_for_search_history));

		allFriendsListAdapter = new UserProfileAdapter(this);
		mutualFriendsListAdapter = new UserProfileAdapter(this);

		// --- Pager Setup ---
		final String[] items = { getResources().getString(R.string.friends),
				getResources().getString(R.string.common_friends) };

		mFriendsAdapter = new FriendListFragmentAdapter(
				this.getSupportFragmentManager(), items, allFriendsListAdapter,
				mutualFriendsListAdapter);

		mFriendsPager = (ViewPager) this.findViewById(R.id.pager);

		mFriendsPager.setAdapter(mFriendsAdapter);

		mFriendsIndicator = (TitlePageIndicator) this
				.findViewById(R.id.titles);

		mFriendsIndicator.setViewPager(mFriendsPager);


		mSearchResultsTotal = -1;
	}

	/**
	 * Both lists are cleared before refilling. A mutual friend goes into both lists, and the pager
	 * shows only the first tab when there are none.
	 */
	final void paintFriends(List<ProfileEntry> profileList) {
		if (this.allFriendsListAdapter != null) {
			this.allFriendsListAdapter.clear();
		}
		if (this.mutualFriendsListAdapter != null) {
			this.mutualFriendsListAdapter.clear();
		}

		Ln.i("Creating Pager View List - All: %s", profileList);

		List<ProfileEntry> mutualRandom = new ArrayList<ProfileEntry>();

		for (final ProfileEntry p : profileList) {
			if (p.isMutualFriend()) {
				mutualRandom.add(p);
				this.mutualFriendsListAdapter.add(p);
				Ln.i("Adding mutual friend: %s", p);
			}
			allFriendsListAdapter.add(p);
		}

		if (mutualFriendsListAdapter.getCount() == 0) {
			mFriendsAdapter.setCount(1);
		} else {
			mFriendsAdapter.setCount(2);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();


		// Reads the intent entry only once. Later resumes, such as returning from
		// LinkActionActivity, don't reload the list.
		if (this.mEntryForFriends == null) {
			this.mEntryForFriends = getIntent().getParcelableExtra(
					OPEN_FRIENDS_OF_FRIENDS);
			if (this.mEntryForFriends != null) {
				this.performListLinks(this.mEntryForFriends);
			}
		}

		// Directory events arrive only while resumed; onPause unregisters the same event class.
		EventBus.getDefault().register(this, Event.Directory.class);
	}

	@Override
	protected void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this,
				new Class[] { Event.Directory.class });
	}

	public void onEvent(Event.Directory ev) {
		final int action = ev.action;
		switch (action) {
		// Action 0 lists the payload user's friends, and action 1 requests a connection to them.
		// Other actions are ignored.
		case 0:
			// show the friends of the payload's user
			ProfileEntry entryForFriends = (ProfileEntry) ev.payload;
			Ln.d("Performing List Friends for %s", entryForFriends);

			this.performListLinks(entryForFriends);

			break;
		case 1:
			// request a connection to the payload's user
			final ProfileEntry entryToRequest = (ProfileEntry) ev.payload;

			Ln.d("Clicked plus sign frame for entry %s", entryToRequest);

			// About to perform connection request process, wait for results
			Intent intent = new Intent();
			Bundle extras = new Bundle();
			// The same key is read back from the result intent in onActivityResult.
			extras.putParcelable("data-parcel-link-action", entryToRequest);
			intent.putExtra("mode-sending-request", true);
			intent.putExtras(extras);
			intent.setClass(this, LinkActionActivity.class);
			startActivityForResult(intent, REQUEST_CODE_CONNECT);
			break;
		default:
			break;
		}

	}

	/**
	 * Uses AppLinkTask to read the links (friends) of the given user.
	 * 
	 * @param entry
	 *            - the user whose links are read
	 * @param fromHistory
	 *            - true when the entry was taken from the navigation history
	 */
	private void performListLinks(final ProfileEntry entry,
			final boolean fromHistory) {
		Ln.i("Reading links for user %s", entry);
		List<NameValuePair> params = new ArrayList<NameValuePair>(3);
		params.add(new BasicNameValuePair("options", "0"));
		params.add(new BasicNameValuePair("userName", entry.getUserName()));
		params.add(new BasicNameValuePair("domainName", entry.getDomain()));
		params.add(new BasicNameValuePair("showAttributes", "y"));
		params.add(new BasicNameValuePair("selectedAttributes", ""));
		params.add(new BasicNameValuePair("showConnectionInfo","y"));

		AppLinkTask task = new AppLinkTask(LinksData.class, AppLinkTask$Verb.GET,
				"sab/ListLinks", params) {

			@Override
			public void handleSuccessResponse(Object result, AjaxStatus response) {
				if (result instanceof LinksData) {

					// Only a successful load of a newly chosen user enters the history, so failed
					// lookups never do. Reloads from history don't push the entry again.
					if (fromHistory == false) { 
					  Ln.d("Adding to search history user: %s", entry); // Adding to search history 
					  mFriendsNavigationHistory.add(entry);
					  mCurrentProfileForFriends = entry; 
					}
 

					LinksData links = (LinksData) result;
					Ln.i("ListLinks response  %s", links);
					final Set<ProfileEntry> contacts = links.getLinks();

					setResultsHeader(entry);

					final ArrayList<ProfileEntry> profileList = new ArrayList<ProfileEntry>(
							contacts);

					paintFriends(profileList);

				} else {
					Ln.w("Error reading links for %s: null or bad object %s", entry.getUserName(), result);
					// A result of the wrong type takes the error path, which also returns a
					// history entry to the history.
					handleErrorResponse(null, response);
				}
			}

			@Override
			public void handleErrorResponse(Throwable e, AjaxStatus response) {
				if (fromHistory) {
					// error occured so return the entry to avoid losing it
					mFriendsNavigationHistory.addFirst(entry);
				}
				Ln.w(e, "Error reading links for %s -> %s",
						entry.getUserName(), e);
				Toast.makeText(Utils.getContext(),
						R.string.cant_connect_to_the_server, Toast.LENGTH_LONG)
						.show();
			}
		};

		task.setProgressMessage(R.string.loading, this);
		task.executeAsync();
	}

	protected void performListLinks(final ProfileEntry entry) {
		performListLinks(entry, false);
	}

	private void setResultsHeader(final ProfileEntry entry, final int count) {
		final TextView header = (TextView) findViewById(R.id.results_total);
		// The user's name wins when it isn't blank. Otherwise the count is shown.
		if ((entry != null) && !Utils.isBlank(entry.getCompoundName())) {
			header.setText(getResources().getString(R.string.results_for,
					entry.getCompoundName()));
		} else {
			header.setText(getResources().getString(
					R.string.total_results_found, count));
		}
	}

	private void setResultsHeader(final ProfileEntry entry) {
		setResultsHeader(entry, -1);
	}

	private void setResultsHeader(final int count) {
		setResultsHeader(null, count);
	}

	/**
	 * Logs a click on the plus sign frame.
	 * 
	 * @param requesterView
	 *            - the view containing the plus sign button
	 * 
	 */
	public void doClickRequest(final View requesterView) {
		Ln.i("Clicked on plus sign frame %s", requesterView);
	}

	@Override
	public void onBackPressed() {
		// empty history can mean user is actually back to his own friends (or
		// out of search)
		if (mFriendsNavigationHistory.isEmpty()) {
			// Exit search screen
			if (mSearchResultsTotal < 0) {
				super.onBackPressed();
			} else {
				// take view back to initial system state
				setResultsHeader(mSearchResultsTotal);
			}
		} else {
			// There's still search history, pop and show it. The last entry
			// in the history may be identical to the one displayed; it is
			// skipped so the same friends aren't shown twice in a row.
			int currentHistorySize = mFriendsNavigationHistory.size();
			// The tail usually equals the profile on screen, because each new navigation both adds
			// it and makes it current. Equality compares ids only.
			ProfileEntry entry = mFriendsNavigationHistory.removeLast();
			Ln.d(
					"Comparing poped: %s to currentProfile: %s",
					entry,
					mCurrentProfileForFriends);
			if (entry.equals(mCurrentProfileForFriends)) {
				// pop the previous entry to display
				if (!mFriendsNavigationHistory.isEmpty()) {
					Ln.d("Removing current profile from history in back press to not show same results twice");
					entry = mFriendsNavigationHistory.removeLast();
				} else {
					// The history is now empty, so the recursive call below takes the empty branch
					// and stops there.
					entry = null;
				}
			}
			int newSize = mFriendsNavigationHistory.size();
			Ln.d("Friends navigation history not empty (%d -> %d) About to show friends for history entry: %s",
					currentHistorySize, newSize, entry);
			if (entry != null) {
				// perform search again with the entry
				this.performListLinks(entry, true);
			} else {
				// show self friends or close search
				onBackPressed();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Ln.d("Activity result %s", data);

		if (resultCode == Activity.RESULT_OK && data != null) {
			// Connection information for user changed so view
			// Should be updated to represent 'connection request sent'
			final ProfileEntry entry = (ProfileEntry) data
					.getParcelableExtra("data-parcel-link-action");
			if (entry == null) {
				Ln.d("Add destination returned OK");
			} else {
				Ln.d("Activity result - show request sent text for %s",
						entry.getCompoundName());

				// Update all adapters to reflect connection status for this
				// entry
				if ((this.allFriendsListAdapter != null)
						&& this.allFriendsListAdapter.getCount() > 0) {
					Ln.d("Updating FRIENDS panel item %s",
							entry.getCompoundName());

					// redraws every profile row
					this.allFriendsListAdapter.notifyDataSetChanged();
				}
				if ((this.mutualFriendsListAdapter != null)
						&& this.mutualFriendsListAdapter.getCount() > 0) {
					Ln.d("Updating MUTUAL panel item %s",
							entry.getCompoundName());
					// redraws every profile row
					this.mutualFriendsListAdapter.notifyDataSetChanged();
				}
				if ((this.resultsAdapter != null)
						&& this.resultsAdapter.getCount() > 0) {
					// redraws every profile row
					this.resultsAdapter.notifyDataSetChanged();

					// getPosition relies on ProfileEntry.equals, so any entry with the same id is
					// found.
					final int pos = this.resultsAdapter.getPosition(entry);
					Ln.v(
							"Updating SEARCH panel to 'requested': %s (position: %d)",
							entry, pos);
					if (pos >= 0) {
						// re-insert the entry so adapter.getView() gets run
						// for it
						this.resultsAdapter.remove(entry);
						this.resultsAdapter.insert(entry, pos);

					}
					this.resultsAdapter.notifyDataSetChanged();
				}

				Ln.d("Activity result: connection OK for profile  %s ",
						entry.getCompoundName());
				// show confirmation
				Toast.makeText(Utils.getContext(),
						R.string.connection_request_sent, Toast.LENGTH_LONG)
						.show();
			}
		}
	}
}
