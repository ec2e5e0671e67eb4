/*
 * Shows a user's connections as ProfileEntry rows from an ArrayAdapter, either all of them or only
 * the mutual ones. The adapter is filled in one of three ways: copied from another adapter's
 * mutual entries, shared with the caller, or loaded from the sab/ListLinks service by getFriends,
 * whose async callback hands the returned set to addFriendsToList and sets mFriendsLoaded. A click
 * on a row either shows a toast naming the existing relation or opens LinkActionActivity with the
 * entry. A long press posts an Event.Directory on the default EventBus. getFriends reads userID,
 * domain and activity, which only the four-argument newInstance sets.
 */
package com.soldaria.android.ui.search;

import de.greenrobot.event.EventBus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.soldaria.android.R;
import com.soldaria.android.ui.links.LinkActionActivity;
import com.soldaria.android.user.LinksData;
import com.soldaria.android.user.UserAccount;
import com.soldaria.android.utils.Event;
import com.soldaria.android.utils.Ln;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.cp.applink.AppLinkException;
import net.cp.applink.AppLinkTask;
import net.cp.applink.AppLinkTask$Verb;
import net.cp.connect.nii.Application;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public final class FriendListFragment extends ListFragment {

    /**
     * Decides whether addFriendsToList keeps every entry or only mutual ones, and which empty
     * placeholder row it inserts.
     */
    private boolean isAllFriends = true;
    
    /**
     * Set true after a successful load or after the access-denied case; other failures leave it
     * unchanged.
     */
    boolean mFriendsLoaded = false;
    
    /**
     * Set only by the two factories that take an Activity; newInstance(adapter) leaves it null.
     * getFriends uses it for the progress message and the error toast.
     */
    Activity activity;
    
    String userID;
    String domain;
        
    ArrayAdapter<ProfileEntry> friendsAdapter;
    
    /**
     * Factory for a fragment that loads its own list; the adapter starts empty until getFriends
     * completes.
     */
    public static FriendListFragment newInstance(Activity act, String userID, String domain, boolean allfriends) {
        FriendListFragment fragment = new FriendListFragment();
        fragment.activity = act;
        fragment.userID = userID;
        fragment.domain = domain;
        fragment.isAllFriends = allfriends;
        fragment.friendsAdapter = new UserProfileAdapter(fragment.activity);
        Ln.d("Created FriendListFragment %s", fragment.isAllFriends ? "ALL" : "MUTUAL");
        return fragment;
    }
    
    /**
     * Builds the mutual list from an already loaded all-friends adapter without a network call.
     * For example, [A mutual, B not mutual, C mutual] gives [A, C]. userID and domain stay unset
     * here.
     */
    public static FriendListFragment newMutualInstance(Activity act, ArrayAdapter<ProfileEntry> alllFriendsAdapter) {
        FriendListFragment fragment = new FriendListFragment();
        fragment.activity = act;
        fragment.isAllFriends = false;
        fragment.friendsAdapter = new UserProfileAdapter(fragment.activity);
        int faCount = alllFriendsAdapter.getCount();
        for (int f = 0; f < faCount; f++) {
            // copy only mutual friends and the non-visible placeholder
            ProfileEntry fe = alllFriendsAdapter.getItem(f);
            // The placeholder is checked first, so it is kept whatever isMutualFriend returns for
            // it, and the privacy message shows in both lists.
            if (fe instanceof ProfileEntry.NonVisibleFriend) {
                fragment.friendsAdapter.add(fe);
            } else if (fe.isMutualFriend()) {
                fragment.friendsAdapter.add(fe);
            }
        }
        return fragment;
    }
    
    /**
     * Wraps an adapter owned by the caller. Nothing else is set, so isAllFriends stays true and
     * activity stays null.
     */
    public static FriendListFragment newInstance(ArrayAdapter<ProfileEntry> friendsListAdapter) {
        FriendListFragment fragment = new FriendListFragment();
        fragment.friendsAdapter = friendsListAdapter;
        return fragment;
    }
    
    public boolean areFriendsLoaded() {
        return mFriendsLoaded;
    }
    
    /**
     * The checks run in order: empty placeholder rows do nothing, then self, current connection
     * and pending request each show a toast. Only an entry with none of these relations opens the
     * action screen.
     */
    @Override
    public void onListItemClick(ListView lv, View v, int position, long id) {
        Ln.d("Clicked ListFragment item %d", position);
        Object o = lv.getItemAtPosition(position);
        if (o instanceof ProfileEntry) {
            ProfileEntry link = (ProfileEntry) o;
            if (link.isEmpty()) {
                Ln.d("Do nothing on click of empty message");
            } else {
                Ln.d("Clicked ListFragment item %s", link);
                UserAccount user = UserAccount.get();
                if (user.isSelf(link.getUserName(), link.getDomain())) {
                    Toast.makeText(getActivity().getApplicationContext(),R.string.search_directory_self_connection, Toast.LENGTH_SHORT).show();
                } else if (user.isCurrentConnection(link.getUserName(), link.getDomain())) {
                    Toast.makeText(getActivity().getApplicationContext(),R.string.search_directory_connection, Toast.LENGTH_SHORT).show();
                } else if (user.isRequestedConnection(link.getUserName(), link.getDomain())) {
                    Toast.makeText(getActivity().getApplicationContext(),R.string.search_directory_pending_connection, Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), LinkActionActivity.class);
                    Bundle b = new Bundle();
                    // The entry goes into the intent as a Parcelable under this key.
                    b.putParcelable("data-parcel-link-action", link);
                    intent.putExtras(b);
                    startActivityForResult(intent, 1);
                }
            }
        }
    }

    public ArrayAdapter<ProfileEntry> getFriendsAdapter() {
        return friendsAdapter; 
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list is built in code. ListFragment finds its list through the android.R.id.list id,
        // so that id must be set.
        ListView listView = new ListView(getActivity());
        listView.setId(android.R.id.list);
        listView.setAdapter(friendsAdapter);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // a long press shows the connections of the user (Event.Directory action 0)
                ProfileEntry entry = (ProfileEntry) parent.getItemAtPosition(position);
                // Placeholder rows post no event. Returning true consumes the long press, so no
                // click follows it.
                if (!entry.isEmpty()) {
                    EventBus.getDefault().post(new Event.Directory(0, entry));
                }
                return true;
            }
        });
        return listView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    
    /**
     * Synchronized so two fills cannot interleave on the shared adapter. It clears the adapter and
     * refills it from the set in the set's iteration order. If nothing is kept, one placeholder is
     * added instead: for example, five links with none mutual in a mutual list give a single
     * MutualFriend empty row.
     */
    final synchronized void addFriendsToList(Set<ProfileEntry> links) {
        friendsAdapter.clear();
        Ln.d("About to add friends to panel (all: %b) -> total: %d ", isAllFriends, links.size());
        for (ProfileEntry prof : links) {
            if (isAllFriends) {
                friendsAdapter.add(prof);
            } else {
                if (prof.isMutualFriend()) {
                    friendsAdapter.add(prof);
                }
            }
        }
        if (friendsAdapter.getCount() == 0) {
            // insert empty message 
            friendsAdapter.clear();
            if (isAllFriends) {
                friendsAdapter.add(ProfileEntry.ContactFriend.getEmpty());
            } else {
                friendsAdapter.add(ProfileEntry.MutualFriend.getEmpty());
            }
        }

    }
    
    /**
     * Reads the links of the user from sab/ListLinks, with attributes and
     * connection info. Unless invalidateCache is set, the response may be
     * served from the file cache.
     */
    public void getFriends(final boolean invalidateCache) {
        Ln.i("Reading links for user %s@%s", userID, domain);

        // Sends the queried user and domain together with the flags that ask for attributes and
        // connection info.
        List<NameValuePair> pairs = new ArrayList<NameValuePair>(3);
        pairs.add(new BasicNameValuePair("options", "0"));
        pairs.add(new BasicNameValuePair("userName", userID));
        pairs.add(new BasicNameValuePair("domainName", domain));
        pairs.add(new BasicNameValuePair("showAttributes", "y"));
        pairs.add(new BasicNameValuePair("selectedAttributes", ""));
        pairs.add(new BasicNameValuePair("showConnectionInfo", "y"));
         
        AppLinkTask task = new AppLinkTask(LinksData.class, AppLinkTask$Verb.GET, "sab/ListLinks", pairs) {
            @Override
            public void handleSuccessResponse(Object pObject, AjaxStatus callback) {
                // Any other result, null included, invalidates the callback status and goes to the
                // error path with a null throwable. That takes the generic toast branch, because
                // null is not an AppLinkException.
                if (pObject instanceof LinksData) {
                    LinksData links = (LinksData) pObject;
                    Set<ProfileEntry> mapLinks = links.getLinks();
                    Ln.i("ListLinks response - Total links  %s", mapLinks.size());  
                    // Entries are logged one by one only when debug logging is on.
                    if (Ln.isDebugEnabled()) {
                        for (ProfileEntry prof : mapLinks) {
                            Ln.d("A connection of %s@%s -> %s", userID, domain, prof);                 
                        }
                    }
                    addFriendsToList(mapLinks);
                    mFriendsLoaded = true;
                } else {
                    callback.invalidate();
                    Ln.w("Error reading links for %s: null or bad object %s", userID, pObject);
                    handleErrorResponse(null, callback);
                }
            }

            @Override
            public void handleErrorResponse(Throwable pThrow, AjaxStatus callback) {
                if (pThrow instanceof AppLinkException) {
                    AppLinkException tne = (AppLinkException) pThrow;
                    // A failed response containing PABAccessDeniedException means the user's
                    // connections are hidden. The list then shows one NonVisibleFriend row and
                    // counts as loaded, with no error toast.
                    if (tne != null && tne.getFailedResponse() != null &&
                            tne.getFailedResponse().contains("PABAccessDeniedException")) {
                        Ln.i("Attempted to read friend list for user with strict privacy - no friends visible");
                        friendsAdapter.clear();
                        friendsAdapter.add(ProfileEntry.NonVisibleFriend.getEmpty()); 
                        mFriendsLoaded = true;
                        return;
                    }
                }
                // Every other failure keeps the current adapter contents and the value of
                // mFriendsLoaded.
                Ln.w(pThrow, "Error reading links for %s -> %s", userID, pThrow);
                Toast.makeText(activity,R.string.error_communication_problem, Toast.LENGTH_LONG).show();
            }
        };

        task.setProgressMessage(R.string.description_getting_friends, activity);
        // With invalidateCache true, the file cache is not turned on for this call.
        if (! invalidateCache) {
            // cache the friends list in a file with the configured expiry
            int hours = Application.getInstance().getApplicationContext().getResources().getInteger(R.integer.cache_api_hour_expiration);
            // The resource integer is passed to expire unchanged.
            long expiry = hours;
            task.getCallback().fileCache(true);
            task.getCallback().expire(expiry);
        }

        // The call returns before the handlers run, so the adapter is not yet filled here;
        // areFriendsLoaded reports when it is.
        task.executeAsync();
    }
}
