/*
 * Shows the notification list (inbox messages, recommendations and link requests) in a
 * pull-to-refresh list, loads it page by page from the ListUnifiedNotifications service and reacts
 * to the activities opened from it. onActivityCreated sets a one-shot flag, and onResume uses it
 * to call setRefreshing, which calls loadNotifications. Each load builds a new endless adapter
 * that wraps mAdapter and shares one query-parameter list with it. On its first successful
 * response that adapter installs itself on the ListView and drops the old items. Clicks start
 * detail or link-action activities with request codes from NotificationsActivity. onActivityResult
 * then marks the item seen, or removes it and shows the hint view once the list is empty.
 */
package com.soldaria.android.ui.inbox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.soldaria.android.R;
import com.soldaria.android.main.StatusBarNotificationManager;
import com.soldaria.android.ui.base.BaseActivity;
import com.soldaria.android.ui.inbox.InboxData.InboxMessage;
import com.soldaria.android.ui.inbox.NotificationsParser.NotificationData;
import com.soldaria.android.ui.inbox.RecommendationsData.Recommendation;
import com.soldaria.android.ui.inbox.cache.NotificationReadCache;
import com.soldaria.android.ui.links.LinkActionActivity;
import com.soldaria.android.ui.links.LinkActionActivity.LinkUserAction;
import com.soldaria.android.ui.search.ProfileEntry;
import com.soldaria.android.ui.settings.UserSettings;
import com.soldaria.android.user.LinkRequestsData.LinkRequest;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.cp.applink.AppLinkEndlessAdapter;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public final class NotificationListFragment extends SherlockListFragment {

    /**
     * Menu item ids that onOptionsItemSelected compares against; onCreateOptionsMenu adds only the
     * refresh item.
     */
    private static final int ID_MENU_ITEM_CLEAR_ALL = 0;
    private static final int ID_MENU_ITEM_REFRESH = 1;

    /**
     * Holds the notification items; the endless adapter built in loadNotifications wraps it, and
     * click and result handling read and remove items through it.
     */
    NotificationAdapter mAdapter;
    PullToRefreshListView mRefreshListView;

    private View mHintView;
    /**
     * One-shot flag: set in onActivityCreated and cleared by the first onResume, so the automatic
     * load happens once per activity creation rather than on every resume.
     */
    private boolean mRefreshNotifications = false;
    
    /**
     * The adapter is created here with the given activity, before the fragment is attached; a
     * fragment built any other way, such as by the default constructor, gets its adapter in
     * onCreateView instead.
     */
    public static NotificationListFragment newInstance(Activity context) {
        NotificationListFragment fragment = new NotificationListFragment();
        NotificationAdapter adapter = new NotificationAdapter(context);
        fragment.mAdapter = adapter;
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mRefreshNotifications = true; // Delays loading list to onResume()
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Order 2, always shown in the action bar together with its text.
        menu.add(0, ID_MENU_ITEM_REFRESH, 2, R.string.notifications_refresh)
                .setIcon(R.drawable.notifications_refresh_icon)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Ln.d("Selected Option %s", item);
        if (item.getItemId() == ID_MENU_ITEM_CLEAR_ALL) {
            Ln.d("Clear all notifications selected");
            clearAllNotifications();
        } else if (item.getItemId() == ID_MENU_ITEM_REFRESH) {
            Ln.d("Refresh all notifications selected");
            // Start the refresh animation at least
            setRefreshing();
        }
        return super.onOptionsItemSelected(item);
    }

    private void clearAllNotifications() {
        // TODO Implement
    }

    @Override
    public void onResume() {
        // Each resume clears the badge counter and status-bar notifications, even when no reload
        // follows.
        super.onResume();
        // Clears the badge counter
        UserSettings.get().clearBadgeCounter();
        StatusBarNotificationManager.clearNotifications();
        Ln.d("Cleared notification badge");
        // Refresh only if requested in onActivityCreated()
        if (mRefreshNotifications) {
            mRefreshNotifications = false;
            Ln.d("requested refresh notificaitons on resume.");
            setRefreshing();
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Check that we are not clicking on the footer view 
        if (position <= mAdapter.getCount()) {
            Object item = mAdapter.getItem(position - 1);
            Ln.i("Clicked ListFragment item@%d: %s", position, item);
            if (item instanceof InboxMessage) {
                InboxMessage message = (InboxMessage) item;
                // Depending on the type of class start a different activity
                Intent details = new Intent(getActivity(), InboxMessageDetailActivity.class);
                details.putExtra(NotificationsActivity.NOTIFICATION_PARCEL, message);
                // Message type 20 goes out under the commercial request code and types 3 or 4
                // under the updates code; any other type opens nothing.
                if (message.getMessageType() == 20) {
                    startActivityForResult(details, NotificationsActivity.REQUEST_CODE_COMMERCIAL);
                } else if (message.getMessageType() == 3 || message.getMessageType() == 4) {
                    startActivityForResult(details, NotificationsActivity.REQUEST_CODE_UPDATES);
                }
            } else if (item instanceof Recommendation) {
                Recommendation recommendation = (Recommendation) item;
                long key = recommendation.getId();
                // Set the notification read
                NotificationReadCache.get(getActivity()).markReadAsync(String.valueOf(key));
                mAdapter.notifyDataSetChanged();
                // The recommendation travels as a ProfileEntry with sending mode on;
                // onActivityResult turns the returned ProfileEntry back into a Recommendation to
                // find and remove it.
                ProfileEntry detailParcel = new ProfileEntry(recommendation);
                // Calls LinkAction Activity
                Intent addLink = new Intent(getActivity(), LinkActionActivity.class);
                Ln.v("Passing new parcel Recommendation %s", recommendation);
                addLink.putExtra("data-parcel-link-action", detailParcel);
                addLink.putExtra("mode-sending-request", true);
                startActivityForResult(addLink, NotificationsActivity.REQUEST_CODE_YOU_MAY_KNOWS);
            } else if (item instanceof LinkRequest) {
                LinkRequest request = (LinkRequest) item;
                // Calls LinkAction Activity
                Intent linkRequest = new Intent(getActivity(), LinkActionActivity.class);
                long requestKey = request.getId();
                NotificationReadCache.get(getActivity()).markReadAsync(String.valueOf(requestKey));
                mAdapter.notifyDataSetChanged();
                Ln.v("Passing new parcel LinkRequest %s %s", request.getDisplayName(), request.getAttributes()
                        .getMessage());
                // A link request is passed as-is, with sending mode off, so LinkActionActivity
                // answers the request instead of sending one.
                linkRequest.putExtra("data-parcel-link-action", request);
                linkRequest.putExtra("mode-sending-request", false);
                startActivityForResult(linkRequest, NotificationsActivity.REQUEST_CODE_REQUESTS);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.notification_list, null);

        mHintView = root.findViewById(R.id.view_hint_filler);

        // Set a listener to be invoked when the list should be refreshed.
        mRefreshListView = (PullToRefreshListView) root.findViewById(R.id.pull_refresh_list_inbox);
        ListView contentView = mRefreshListView.getRefreshableView();
        // Give the list the id that ListFragment expects
        contentView.setId(android.R.id.list);

        // A pull gesture stamps the label with the current abbreviated date and time and reloads;
        // the menu refresh goes through setRefreshing instead.
        mRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Update the LastUpdatedLabel
                mRefreshListView.setLastUpdatedLabel(DateUtils.formatDateTime(getActivity().getApplicationContext(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
                loadNotifications();
            }
        });

        // Fallback for a fragment that did not come from newInstance.
        if (mAdapter == null) {
            mAdapter = new NotificationAdapter(getActivity());
        }
        // The list starts on the plain adapter; the endless adapter replaces it after the first
        // successful load.
        contentView.setAdapter(mAdapter);
        return root;
    }

    /**
     * Handles a cancelled result, the normal way of leaving a detail screen. For inbox messages it
     * marks both the returned parcel and the matching listed item as seen. The match comes from
     * ArrayAdapter.getPosition, which compares by equals, so it depends on InboxMessage equality
     * rather than identity. Link cases only redraw, because their read state was recorded at click
     * time.
     */
    private void onActivityResultCancelled(int requestCode, Intent data) {
        // Get intent data
        Bundle extras = (data != null) ? data.getExtras() : null;

        // If we close the detailed activity the message will be considered read
        switch (requestCode) {
            case NotificationsActivity.REQUEST_CODE_COMMERCIAL: {
                InboxMessage parcel = extras.getParcelable(NotificationsActivity.NOTIFICATION_PARCEL);
                // Read the parcel, mark message read locally
                parcel.setSeen(true);
                // Update data in Adapter
                InboxMessage updateParcel = (InboxMessage) mAdapter.getItem(mAdapter.getPosition(parcel));
                updateParcel.setSeen(true);
                // Notify the Adapter for the change
                mAdapter.notifyDataSetChanged();
                break;
            }
            case NotificationsActivity.REQUEST_CODE_UPDATES: {
                InboxMessage parcel = extras.getParcelable(NotificationsActivity.NOTIFICATION_PARCEL);
                // Read the parcel, mark message read locally
                parcel.setSeen(true);
                // Update data in Adapter
                InboxMessage updateParcel = (InboxMessage) mAdapter.getItem(mAdapter.getPosition(parcel));
                updateParcel.setSeen(true);
                // Notify the Adapter for the change
                mAdapter.notifyDataSetChanged();
                break;
            }
            case NotificationsActivity.REQUEST_CODE_YOU_MAY_KNOWS: {
                mAdapter.notifyDataSetChanged();
                break;
            }
            case NotificationsActivity.REQUEST_CODE_REQUESTS: {
                mAdapter.notifyDataSetChanged();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result takes a separate path and returns early; every other result code
        // reads the extras from data.
        if (resultCode == Activity.RESULT_CANCELED) {
            Ln.d("Activity Result cancelled...");
            onActivityResultCancelled(requestCode, data);
            return;
        }

        Bundle extras = data.getExtras();
        Ln.d("onActivityResult %s -> req: %d  -> result: %d ", extras, requestCode, resultCode);
        switch (requestCode) {
            case NotificationsActivity.REQUEST_CODE_COMMERCIAL: {
                if (resultCode == Activity.RESULT_OK) {
                    // Retrieve the information from the intent and remove it from the listview
                    InboxMessage parcel = extras.getParcelable(NotificationsActivity.NOTIFICATION_PARCEL);
                    Ln.d("About to remove %s from ListView", parcel);
                    // ArrayAdapter.remove drops the first element equal to the parcel, so removal
                    // depends on InboxMessage equality; the hint view appears once the last item
                    // is gone.
                    mAdapter.remove(parcel);
                    if (mAdapter.getCount() == 0) {
                        toggleHintView(true);
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.notification_commercial_not_handled, Toast.LENGTH_LONG).show();
                }
                break;
            }
            case NotificationsActivity.REQUEST_CODE_UPDATES: {
                if (resultCode == Activity.RESULT_OK) {
                    // Retrieve the information from the intent and remove it from the listview
                    InboxMessage parcel = extras.getParcelable(NotificationsActivity.NOTIFICATION_PARCEL);
                    Ln.d("About to remove %s from list", parcel);
                    mAdapter.remove(parcel);
                    if (mAdapter.getCount() == 0) {
                        toggleHintView(true);
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.notification_not_handled, Toast.LENGTH_LONG).show();
                }
                break;
            }
            case NotificationsActivity.REQUEST_CODE_YOU_MAY_KNOWS: {
                if (resultCode == Activity.RESULT_OK) {
                    // Retrieve the information from the intent and remove it from the listview
                    ProfileEntry detailParcel = extras.getParcelable("data-parcel-link-action");
                    LinkUserAction actionResponse = extras.getParcelable("actionResponse");
                    // Converts from Data Parcel to NotificationItem
                    Recommendation recommendation = new Recommendation(detailParcel);
                    // Remove item from list
                    mAdapter.remove(recommendation);
                    if (mAdapter.getCount() == 0) {
                        toggleHintView(true);
                    }
                    // Display toast message depending on action
                    if (actionResponse != null) {
                        // Only an ACCEPT action produces a confirmation toast; other actions and a
                        // missing action stay silent.
                        switch (actionResponse) {
                            case ACCEPT:
                                Toast.makeText(getActivity(), R.string.link_request_sent, Toast.LENGTH_LONG)
                                        .show();
                                break;
                            default:
                                break;
                        }
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.recommendation_not_handled, Toast.LENGTH_LONG).show();
                }
                // Redraws whatever the result code, since the read state set at click time must
                // show either way.
                mAdapter.notifyDataSetChanged();
                break;
            }
            case NotificationsActivity.REQUEST_CODE_REQUESTS: {
                if (resultCode == Activity.RESULT_OK) {
                    // Retrieve the information from the intent and remove it from the listview
                    LinkRequest parcel = extras.getParcelable("data-parcel-link-action");
                    LinkUserAction actionResponse = extras.getParcelable("actionResponse");
                    Ln.d("onActivityResult REQUEST %s", parcel);
                    // Remove the item from the Adapter
                    mAdapter.remove(parcel);
                    if (mAdapter.getCount() == 0) {
                        toggleHintView(true);
                    }
                    if (actionResponse != null) {
                        switch (actionResponse) {
                            case ACCEPT:
                                Toast.makeText(getActivity(),
                                        getString(R.string.link_request_accepted, parcel.getDisplayName()),
                                        Toast.LENGTH_LONG).show();
                                break;
                            default:
                                break;
                        }
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.notification_not_handled, Toast.LENGTH_LONG).show();
                }
                mAdapter.notifyDataSetChanged();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Without the list view, which exists only after onCreateView, nothing is loaded and only a
     * debug line is logged. Otherwise it shows the refreshing state and calls loadNotifications
     * directly.
     */
    private void setRefreshing() {
        if (mRefreshListView != null) {
            // Show the refresh state in the list UI
            mRefreshListView.setRefreshing(true);
            loadNotifications();
        } else {
            Ln.d("mRefreshView is not inited, abort request...");
        }
    }

    /**
     * Each call builds a fresh endless adapter, so the first-time state starts over. It hides the
     * hint and shows the swipe-panel loading state until a response arrives. queryParams is one
     * list shared with the anonymous adapter and refilled before every request.
     */
    final void loadNotifications() {
        Ln.d("about to load notifications");
        // Hide the hint view
        toggleHintView(false);
        ((BaseActivity) getActivity()).showSwipePanelLoading(R.id.swipe_panel_notifications, true);
        final List<NameValuePair> queryParams = new ArrayList<NameValuePair>();

        AppLinkEndlessAdapter endless = new AppLinkEndlessAdapter(getActivity(), mAdapter, 10,
                "nextel/sab/ListUnifiedNotifications", queryParams) {
            // True until this adapter's first successful response; it drives the server refresh
            // parameter and the one-time adapter swap and clearing.
            private boolean mIsFirstTime = true;

            @Override
            protected void addRangeParams() {
                // Clearing first keeps parameters from piling up across pages, because the same
                // list is reused for every request.
                queryParams.clear();
                setDefaultQueryParams(queryParams);
                // Range index starts at one
                if (this.indexRange == 0) {
                    this.indexRange = 1;
                }
                // Because the flag only clears on success, requests this adapter makes after a
                // failed first one still ask for the server refresh.
                if (mIsFirstTime) {
                    // Force a refresh on the server
                    queryParams.add(new BasicNameValuePair("refresh", "true"));
                }
                super.addRangeParams();
            }

            @Override
            protected void handleErrorResponse(View view, Throwable throwable) {
                if (getActivity() != null) {
                    ((BaseActivity) getActivity()).showSwipePanelLoading(R.id.swipe_panel_notifications, false);
                }
                if (mRefreshListView.isRefreshing()) {
                    mRefreshListView.onRefreshComplete();
                }
                Ln.w(throwable, "Error doing LinkList Request %s", throwable.getMessage());
                Toast.makeText(Utils.getContext(), R.string.error_loading_list, Toast.LENGTH_LONG).show();
            }

            @Override
            protected boolean handleSuccessResponse(Object data) {
                // The cast relies on the NotificationsParser set before loadItems.
                NotificationData notifications = (NotificationData) data;
                Ln.d("Success list notifications %s ", notifications);
                @SuppressWarnings("rawtypes")
                final ArrayAdapter wrapper = (ArrayAdapter) getWrappedAdapter();
                // On the first response attach this adapter and drop the old items
                if (mIsFirstTime) {
                    mIsFirstTime = false;
                    ListView contentView = mRefreshListView.getRefreshableView();
                    contentView.setAdapter(this);
                    // Old items are cleared only on the first page, so they stay visible until
                    // fresh data arrives; later pages are appended after them.
                    wrapper.clear();
                }
                List<NotificationItem> dataList = notifications.getNotifications();
                if (dataList != null) {
                    // Sort data list by timestamp, oldest first
                    Collections.sort(dataList, new Comparator<NotificationItem>() {
                        @Override
                        public int compare(NotificationItem lhs, NotificationItem rhs) {
                            int result = -1;
                            if (lhs == null) {
                                result = (rhs == null) ? 0 : -1;
                            } else if (rhs == null) {
                                result = 1;
                            } else if ((lhs.getTimestamp().getTime() - rhs.getTimestamp().getTime()) > 0) {
                                result = 1;
                            }
                            return result;
                        }
                    });
                    // Reverse sorted list to get descending order.
                    Collections.reverse(dataList);
                    for (NotificationItem notification : dataList) {
                        wrapper.add(notification);
                    }
                }
                // Any lastPage value other than "true" in any case, including null, counts as more
                // pages, so a missing flag keeps paging.
                boolean hasMorePages = !("true".equalsIgnoreCase(notifications.getLastPage()));
                Ln.d("Total number of notifications in list: %d", mAdapter.getCount());
                // Checks the wrapped adapter after this page is added, so the hint appears only
                // when no items were loaded at all.
                if (wrapper.getCount() == 0) {
                    // Shows the no messages view
                    toggleHintView(true);
                }
                if (mRefreshListView.isRefreshing()) {
                    mRefreshListView.onRefreshComplete();
                }
                if (getActivity() != null) {
                    ((BaseActivity) getActivity()).showSwipePanelLoading(R.id.swipe_panel_notifications, false);
                }
                // Returned to the endless adapter to tell it whether further pages remain.
                return hasMorePages;
            }
        };
        endless.setRefresh(true);
        // The parser is set before loadItems, because handleSuccessResponse casts the parsed
        // result to NotificationData.
        endless.setParser(new NotificationsParser());
        endless.loadItems();
    }
    
    /**
     * Fixed filter and detail parameters, added again at the start of every page request ahead of
     * the range parameters; the folder path comes from a string resource.
     */
    final void setDefaultQueryParams(final List<NameValuePair> queryParams) {
        queryParams.add(new BasicNameValuePair("folderPath", getString(R.string.notifications_folder_path)));
        queryParams.add(new BasicNameValuePair("sortCriteria", "ARRIVAL"));
        queryParams.add(new BasicNameValuePair("sortReverse", "true"));
        queryParams.add(new BasicNameValuePair("0_searchCriteria", "header_X-CP-PAB-EVENT-TYPE:3"));
        queryParams.add(new BasicNameValuePair("1_searchCriteria", "header_X-CP-PAB-EVENT-TYPE:or:4"));
        queryParams.add(new BasicNameValuePair("detailLevel", "hba"));
        queryParams.add(new BasicNameValuePair("showAttributes", "y"));
        queryParams.add(new BasicNameValuePair("selectedAttributes", "cpabFullName,cpabPhoto"));
        queryParams.add(new BasicNameValuePair("refreshRecommendationList", "false"));
        queryParams.add(new BasicNameValuePair("inviteStatus", "4"));
        queryParams.add(new BasicNameValuePair("inviteType", "2"));
        queryParams.add(new BasicNameValuePair("showAttributes", "y"));
    }

    /**
     * Swaps the hint and the list so exactly one is visible. Each call also clears the badge
     * counter and status-bar notifications. Before onCreateView has set both views it does
     * nothing.
     */
    final void toggleHintView(boolean noMessages) {
        if (mHintView != null && mRefreshListView != null) {
            UserSettings.get().clearBadgeCounter();
            StatusBarNotificationManager.clearNotifications();
            mHintView.setVisibility(noMessages ? View.VISIBLE : View.GONE);
            mRefreshListView.setVisibility(noMessages ? View.GONE : View.VISIBLE);
        }
    }

}
