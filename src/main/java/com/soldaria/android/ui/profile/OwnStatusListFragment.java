/*
 * Shows the user's own status posts in a pull-to-refresh list and reloads them from the
 * "hub/OwnStatusContent" request. onCreateView builds the list with an empty OwnStatusListAdapter.
 * loadOwnContent must run after that, because it uses mRefreshListView. It starts a load only when
 * a cached user destination has its feed enabled. getOwnStatus wraps the adapter in an
 * AppLinkEndlessAdapter. On success it clears the wrapped adapter, sorts the results newest first,
 * drops items whose destination type is WINDOWSLIVE, and installs a new adapter over the remaining
 * items. Errors show a toast, and every path that reaches onRequestError or the end of
 * handleSuccessResponse ends the refresh indicator.
 */
package com.soldaria.android.ui.profile;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldaria.android.R;
import com.soldaria.android.ui.lifestream.LifestreamRequestHelper;
import com.soldaria.android.ui.settings.AvailableDestinations;
import com.soldaria.android.ui.settings.AvailableDestinations.Type;
import com.soldaria.android.ui.settings.UserDestinationHelper;
import com.soldaria.android.ui.settings.UserDestinationsData.UserDestination;
import com.soldaria.android.user.OwnStatusContentData;
import com.soldaria.android.user.OwnStatusContentData.OwnContent;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import net.cp.applink.AppLinkEndlessAdapter;
import net.cp.connect.nii.Application;

public class OwnStatusListFragment extends ListFragment {

	Context mContext;
	PullToRefreshListView mRefreshListView;
	private ListAdapter mAdapter;

	public static OwnStatusListFragment newInstance(Context context)
	{
		OwnStatusListFragment fragment = new OwnStatusListFragment();
		// onAttach later replaces this with the attaching activity.
		fragment.mContext = context;

		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		this.mContext = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The list view is built in code from mContext, so mContext must already be set. onAttach
		// sets it before this runs.
		mRefreshListView = new PullToRefreshListView(mContext);

		mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				mRefreshListView.setLastUpdatedLabel(DateUtils.formatDateTime(
						mContext.getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));

				// A pull gesture passes true, which makes getOwnStatus call setRefresh(true) on
				// the request.
				getOwnStatus(true);
			}
		});
		
		// The list starts empty. This instance is the one the endless adapter wraps and clears on
		// each successful response.
		mAdapter = new OwnStatusListAdapter(getActivity(), R.layout.own_status_item, new ArrayList<OwnContent>(0));
		((ListView) mRefreshListView.getRefreshableView()).setAdapter(mAdapter);
		
		return mRefreshListView;
	}
	
	public void loadOwnContent()
	{
		// With no feed-enabled destination, no request is made. Pulling is disabled and the empty
		// view asks the user to add destinations.
		if(userAddedDestinations())
		{
			((ListView) mRefreshListView.getRefreshableView()).setEmptyView(getTextViewMessage(R.string.no_data_available));
			mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
			getOwnStatus(false);
		}
		else
		{
			((ListView) mRefreshListView.getRefreshableView()).setEmptyView(getTextViewMessage(R.string.no_destinations));
			mRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		}
	}
	
	protected void setRefreshing()
	{
		if (mRefreshListView != null) 
		{
			// Calling setRefreshing only when idle avoids restarting the indicator during a load
			// that is already running.
			if(!mRefreshListView.isRefreshing())
			{
				mRefreshListView.setRefreshing();
			}
			else
			{
				Ln.d("List is refreshing...");
			}
		}
		else
		{
			Ln.d("Refreshing view is not inited...");
		}
	}

	protected void setRefreshComplete()
	{
		if (mRefreshListView != null) 
		{
			// onRefreshComplete is called only while a refresh is shown, so a second completion
			// call after an error just logs.
			if(mRefreshListView.isRefreshing())
			{
				mRefreshListView.onRefreshComplete();
			}
			else
			{
				Ln.d("List is not refreshing...");
			}
		}
		else
		{
			Ln.d("Refreshing view is not inited...");
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
	}
	

	// Method to provide easy access to an empty state message with a TextView in the center of the view
	private TextView getTextViewMessage(int messageToShow)
	{
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The message view is inflated without a parent, so it is not attached here.
		TextView tv = (TextView) inflater.inflate(R.layout.empty_list_item, null);

		tv.setText(messageToShow);

		return tv;
	}
	
	public void getOwnStatus(boolean isForceRefresh)
	{
		setRefreshing();
		Ln.d("about the get own status data","");
		// The request takes no parameters, and addRangeParams adds nothing to them.
		ArrayList params = new ArrayList();
		
		AppLinkEndlessAdapter ownStatusEndlessAdapter = new AppLinkEndlessAdapter(getActivity(), mAdapter, -1, 
				OwnStatusContentData.class, "hub/OwnStatusContent", params) {

			@Override
			protected boolean handleSuccessResponse(Object data) {

				// The response can arrive after the fragment is detached. In that case the list is
				// left untouched, but the refresh indicator is still completed.
				if(OwnStatusListFragment.this.getActivity() != null)
				{
					OwnStatusListAdapter myAdapter = (OwnStatusListAdapter) getWrappedAdapter(); 

					// The wrapped adapter is cleared before new items are added, so repeated loads
					// do not stack duplicates.
					myAdapter.clear();

					OwnStatusContentData response = (OwnStatusContentData) data;

					// An error the helper recognises triggers the re-authentication dialog instead
					// of the error toast.
					if(LifestreamRequestHelper.handleOwnStatusError(response))
					{
						LifestreamRequestHelper.showReauthDialogIfNeeded(OwnStatusListFragment.this.getActivity());
					}
					else
					{
						ArrayList<OwnContent> tempOwnContent = response.getOwnContent();
						if(tempOwnContent != null)
						{
							Collections.sort(tempOwnContent, mOwnStatusComparator);
						}

						// An empty or missing list counts as an error and shows the toast. A list
						// emptied only by filtering is not treated as an error.
						if(tempOwnContent != null && tempOwnContent.size() > 0)
						{
							ArrayList<OwnContent> filteredOwnContent = getFiltereContentList(tempOwnContent);
							if (filteredOwnContent != null){
								// add all new elements on adapter for endless scroller - pagination management
								for (OwnContent lifestreamData : filteredOwnContent) {
									myAdapter.add(lifestreamData);
								}
								// update the real adapter for the current query
								ListAdapter actualAdapter = new OwnStatusListAdapter(OwnStatusListFragment.this.getActivity(), R.layout.own_status_item, filteredOwnContent);
								Ln.d("Added %d own status results: %s", response.getOwnContent().size(), response);
								setListAdapter(actualAdapter);
							} else {
								Ln.w("OwnStatus content is null - do not add to list a null value");
								onRequestError();
							}
						}
						else
						{
							Ln.w("Own Status with no data returned %s", response);
							onRequestError();
						}
					}
				}
				else{
					Ln.w("Activity NULL on OwnStatusListFragment - shouldn't happen!");
				}

				setRefreshComplete();
				return false;
			}

			@Override
			protected void handleErrorResponse(View view, Throwable exception) {
				Ln.w(exception, "Error getting own status %s", exception);
				onRequestError();
			}

			@Override
			protected void addRangeParams() {
				// Nothing to add
			}
		};
		ownStatusEndlessAdapter.setUseLifestreamUrl(true);
		if(isForceRefresh)
		{
			ownStatusEndlessAdapter.setRefresh(true);
		}
		// The cache expiry comes from an integer resource.
		ownStatusEndlessAdapter.setExpire(getResources().getInteger(R.integer.cmo_expire_lifestream));
		// loadItems starts the request, and its result arrives in handleSuccessResponse or
		// handleErrorResponse above.
		ownStatusEndlessAdapter.loadItems();
	}
	
	final void onRequestError()
	{
		Toast.makeText(Utils.getContext(), R.string.error_refresh, Toast.LENGTH_LONG).show();
		setRefreshComplete();
	}
	
	/**
	 * Builds a new list and leaves the input unchanged. An item is kept only if it has a first
	 * destination whose destination set does not resolve to the WINDOWSLIVE type.
	 */
	final ArrayList<OwnContent> getFiltereContentList(ArrayList<OwnContent> ownContetList)
	{
		ArrayList<OwnContent> result = new ArrayList<OwnContent>();
		
		for (OwnContent ownContetItem : ownContetList) 
		{
			if(ownContetItem.getFirstDestination() != null && Type.getType(AvailableDestinations.getAvailDestinationFromId(ownContetItem.getFirstDestination().getAttributes().getDestinationSet())) != Type.WINDOWSLIVE)
			{
				result.add(ownContetItem);
			}
		}

		return result;
	}
	
	private boolean userAddedDestinations()
	{
		// Returns true at the first feed-enabled destination, and an empty cache gives false.
		for (UserDestination userDestination : new UserDestinationHelper(Application.getInstance().getApplicationContext()).getCachedUserDestinations())
		{
			if(userDestination.getAvailDestination().isFeedEnabled())
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Sorts newest first by comparing upload dates as strings and negating the result. For
	 * example, "1700" against "1600" gives a positive compareTo, and negating it puts "1700"
	 * first. A null date sorts after any non-null one. If the person chain throws, the pair
	 * compares as equal (0).
	 */
	final Comparator<OwnContent> mOwnStatusComparator = new Comparator<OwnContent>() {
        @Override
        public int compare(OwnContent object1, OwnContent object2) {
            String dateStr1, dateStr2;
            int result = 0;
            try
            {
	            dateStr1 = object1.getFirstPeople().getFirstPerson().getAttributes().getDateUploaded();
	            dateStr2 = object2.getFirstPeople().getFirstPerson().getAttributes().getDateUploaded();
	
	            // -1 and 1 sorting is to get the list in descending order (newer first)
	            if (dateStr1 == null) {
	                result = (dateStr2 == null) ? 0 : 1;
	            } else if (dateStr2 == null) {
	                result = -1;
	            } else {
	                result = -dateStr1.compareTo(dateStr2);
	            }
            }
            catch (Exception e) {
            	Ln.w(e, "Error get feeds date!");
			}
            return result;
        }
    };
}
