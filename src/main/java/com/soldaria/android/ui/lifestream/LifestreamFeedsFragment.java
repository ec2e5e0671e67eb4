/*
 * Shows a merged lifestream of social-network feed entries and SAB feed entries in a
 * pull-to-refresh list. A refresh, on resume or on pull, calls getFeeds, which uses the page type
 * to pick one of three paths: one request per destination plus a SAB request, only a SAB request,
 * or a paged request for a single destination. The first two paths share mRequestCountDownLatch
 * and mFeedEntries. Each response counts the latch down and appends its entries, and the response
 * that brings it to zero sorts everything by time and fills the adapter, newest first. Tapping a
 * row opens a detail screen for a social entry, or loads a message or contact info for a SAB
 * entry.
 */
package com.soldaria.android.ui.lifestream;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.soldaria.android.R;
import com.soldaria.android.ui.base.BaseActivity;
import com.soldaria.android.ui.inbox.InboxMessageDetailActivity;
import com.soldaria.android.ui.inbox.ReadMessageData;
import com.soldaria.android.ui.lifestream.pojo.BaseFeedEntry;
import com.soldaria.android.ui.lifestream.pojo.Destination;
import com.soldaria.android.ui.lifestream.pojo.FeedEntry;
import com.soldaria.android.ui.lifestream.pojo.FeedItem;
import com.soldaria.android.ui.lifestream.pojo.GetFeedsResult;
import com.soldaria.android.ui.lifestream.pojo.GetSabFeedsResult;
import com.soldaria.android.ui.lifestream.pojo.SabFeedEntry;
import com.soldaria.android.ui.lifestream.pojo.SabFeedEntry.FeedType;
import com.soldaria.android.ui.settings.AvailableDestinations.Type;
import com.soldaria.android.ui.settings.UserDestinationsData.UserDestination;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Utils;
import com.soldaria.midp.ServiceProperties;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import net.cp.applink.AppLinkEndlessAdapter;
import net.cp.applink.AppLinkTask;
import net.cp.applink.AppLinkTask$Verb;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LifestreamFeedsFragment extends ListFragment {

	/**
	 * Page types passed to newInstance. getFeeds picks its request path from them: ALL merges
	 * every site in mAllSites with SAB, and SOCIAL pages through mFeedSite alone.
	 */
	public static final int FEED_TYPE_SAB = 1;
	public static final int FEED_TYPE_SOCIAL = 2;
	public static final int FEED_TYPE_ALL = 3;
	
	/**
	 * Request parameter names for the paging cursor of a single-destination feed.
	 * getEndRangeParamValue supplies the matching value: the entry id for Twitter, the upload date
	 * for Facebook.
	 */
	private static final String END_RANGE_TWITTER = "endId";
	private static final String END_RANGE_FACEBOOK = "endDate";
	
	/**
	 * Read once when the class loads. It is sent as the page size of social requests and given to
	 * the SAB adapter. It also decides when single-destination paging stops.
	 */
	static final int PAGE_SIZE = ServiceProperties.getInstance().getResources().getInteger(R.integer.lifestream_fetch_max_num_feed_items);

	protected Context mContext;
	protected PullToRefreshListView mRefreshListView;
	protected ListAdapter mAdapter;

	private int mPageType;
	/**
	 * Number of responses still pending in the ALL or SAB round. While it is non-zero, getFeeds
	 * refuses to start a new round. The response that brings it to zero publishes the entries and
	 * completes the round. With two sites it starts at 3: two social requests plus SAB.
	 */
	int mRequestCountDownLatch ;
	private List<UserDestination> mAllSites;
	private UserDestination mFeedSite;
	
	/**
	 * Collects entries from every response of one round. It is cleared when each round starts.
	 */
	private final List<BaseFeedEntry> mFeedEntries = new ArrayList<BaseFeedEntry>();
	
	/**
	 * Orders entries by feed time, oldest first, and puts a null time before any non-null one. Two
	 * null times compare equal. Callers then add entries in reverse, so rows appear newest first.
	 */
	final Comparator<BaseFeedEntry> mFeedEntryComparator = new Comparator<BaseFeedEntry>() {

		@Override
		public int compare(BaseFeedEntry feedEntry1, BaseFeedEntry feedEntry2) {
			
			Date feedTime1 = feedEntry1.getFeedTime();
			Date feedTime2 = feedEntry2.getFeedTime();
			int compareTo = feedTime1 == null ? (feedTime2 == null ? 0 : -1) : 
				feedTime2 == null ? 1 : feedTime1.compareTo(feedTime2);
			return compareTo;
		}
	};


	/**
	 * Fields are set directly, and the adapter is built here from the given context before the
	 * fragment is attached. mContext itself is set only in onAttach.
	 */
	public static LifestreamFeedsFragment newInstance(Context context, int pageType, 
			UserDestination feedSite, List<UserDestination> sites) {
		
	    LifestreamFeedsFragment ret = new LifestreamFeedsFragment();
	    ret.mAllSites = sites;
	    ret.mPageType = pageType;
	    ret.mFeedSite = feedSite;
	    ret.mAdapter = new LifestreamFeedsAdapter(context, sites, pageType);
	    return ret;
	}
	
	@Override
    public void onAttach(Activity activity) {
    	// Stored before super so that onCreateView, the click handlers and onStop can cast it to
    	// Activity or BaseActivity.
    	mContext = activity;
    	super.onAttach(activity);
    }	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Closes any progress dialog left open by a pending message or contact load when the fragment
	 * stops.
	 */
	@Override
	public void onStop() {
		((BaseActivity) mContext).showProgressDialog(false);
		super.onStop();
	}
		
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    // The view is built in code rather than inflated. Pulling down stamps the current date and
	    // time as the last-updated label and starts a full reload with reset.
	    mRefreshListView = new PullToRefreshListView(mContext);
	    mRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                // Update the LastUpdatedLabel
                mRefreshListView.setLastUpdatedLabel(DateUtils.formatDateTime(mContext.getApplicationContext(), System
                        .currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));

                getFeeds(true);
            }
        });
		ListView lv = mRefreshListView.getRefreshableView();
		lv.setAdapter(mAdapter);
		// The ListView shows this text when the adapter has no rows.
		lv.setEmptyView(getEmptyView());

		return mRefreshListView;

	}

 	/**
 	 * Starts the refresh indicator only if the view exists and is not already refreshing, so
 	 * repeated calls do nothing extra.
 	 */
 	protected void setRefreshing() {
	    if (mRefreshListView != null) {
	        if (!mRefreshListView.isRefreshing()) {
	            mRefreshListView.setRefreshing();
            } else {
                Ln.d("List is refreshing...");
            }
	    } else {
	        Ln.d("Refreshing view is not inited...");
	    }
    }

    /**
     * The real ListView sits inside the pull-to-refresh wrapper, so this only works after
     * onCreateView has created mRefreshListView.
     */
    @Override
	public ListView getListView() {
        return mRefreshListView.getRefreshableView();
    }
    
    @Override
    public ListAdapter getListAdapter() {
        return mAdapter;
    }
                                                                       
    /**
     * Counterpart to setRefreshing. It stops the indicator only while one is shown.
     */
    protected void setRefreshComplete() {
        if (mRefreshListView != null) {
            if (mRefreshListView.isRefreshing()) {
                mRefreshListView.onRefreshComplete();
            } else {
                Ln.d("List is not refreshing...");
            }
        } else {
            Ln.d("Refreshing view is not inited...");
        }
	}
    
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Ln.d("click at item position: %d", position);
		if (position <= mAdapter.getCount()) {
			// Dispatch is by runtime class: a FeedEntry goes to the detail screen, and a
			// SabFeedEntry is handled by its SAB type. Any other class is ignored.
			BaseFeedEntry item = (BaseFeedEntry) l.getItemAtPosition(position);
			if (item instanceof FeedEntry) {
				onFeedEntryClicked((FeedEntry) item);
			}
			if (item instanceof SabFeedEntry) {
				onSabFeedEntryClicked((SabFeedEntry) item);
			}
		}
	}

	
	private void onSabFeedEntryClicked(SabFeedEntry sabFeedEntry) {
		Ln.d("click sab feed entry, %s", sabFeedEntry);
		// A type string that maps to no FeedType gives null, and nothing happens. MSG fetches the
		// full message by its UID. LINK looks up contact info in the background from the entry's
		// username and domain.
		FeedType type = FeedType.getType(sabFeedEntry.getType());
		if (type != null) {
			switch (type) {
			case MSG:
				((BaseActivity) mContext).showProgressDialog(mContext.getString(R.string.load_msg));
				List<NameValuePair> params = new ArrayList<NameValuePair>(2);
				params.add(new BasicNameValuePair("messageId",
						sabFeedEntry.getMsgUID()));
				params.add(new BasicNameValuePair("detailLevel", "hba"));
				Ln.d("ReadMessage messageId:" + sabFeedEntry.getMsgId());
				
				// The request runs asynchronously. The success handler returns early if the
				// fragment was detached in the meantime, because getActivity would then return
				// null.
				AppLinkTask task = new AppLinkTask(ReadMessageData.class, AppLinkTask$Verb.GET, "mail/ReadMessage", params) {
	
					@Override
					public void handleSuccessResponse(Object response, AjaxStatus callback) {
	                    if (getActivity() == null) {
	                        return;
	                    }
	                    ReadMessageData results = (ReadMessageData) response;
	                    Ln.d("Commercial Message  results %s", results.getMessage());
	                    Ln.d("Data: %s", results.getMessage().getSubject());
	                    Intent intent = new Intent(getActivity(), InboxMessageDetailActivity.class);
	                    intent.putExtra("notification-parcel", results.getMessage());
	                    getActivity().startActivityForResult(intent, 501);
	                    ((BaseActivity) mContext).showProgressDialog(false);
					}
	
					@Override
					public void handleErrorResponse(Throwable error, AjaxStatus callback) {
						Ln.w("Error receiving message:");
						Toast.makeText(mContext, R.string.error, Toast.LENGTH_LONG).show();
						((BaseActivity) mContext).showProgressDialog(false);
	                }
				};
				// The message response is cached to file for the one-month period set in
				// resources, so opening the same message again can use the cache.
				task.getCallback().fileCache(true);
				task.getCallback().expire(getResources().getInteger(R.integer.cache_expires_1_month));
				task.executeAsync();
				break;
			case LINK:
				((BaseActivity) mContext).showProgressDialog(mContext.getString(R.string.get_contact_info));
				new LoadContactIdAsyncTask(this).execute(sabFeedEntry.getUsername(), sabFeedEntry.getDomain());
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Sends the entry to the detail activity with a flag to show its type. CLEAR_TOP clears any
	 * activities above an existing instance of it in the task.
	 */
	private void onFeedEntryClicked(FeedEntry feedEntry) {
		Ln.d("Feed entry clicked: %s ", feedEntry);

		Intent intent = new Intent(mContext,
				LifestreamDetailActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("extra_lifestreams_item", feedEntry);
		intent.putExtra("extra_show_type", true);
		((Activity) mContext).startActivityForResult(intent, 1);
	}

	/**
	 * Starts one refresh round. It returns without sending anything if the fragment is not
	 * attached or if the latch shows an earlier round still pending.
	 */
	protected void getFeeds(boolean reset) {
		if (!isAdded()) {
			return;
		}
		
		if (mRequestCountDownLatch != 0) {
			Ln.d("Lifestream already requesting - aborting duplicate attempt for get feeds -> latch: %d", mRequestCountDownLatch);
			return;
		}
	
		setRefreshing();
		
		// Entries from the previous round are dropped before new responses arrive.
		mFeedEntries.clear();
		
		if (mPageType == FEED_TYPE_ALL) {
			String feedDestinations[] = new String[mAllSites.size()] ;
			for (int i=0; i<mAllSites.size(); i++) {
				feedDestinations[i] = mAllSites.get(i).getId();
			}
			
			int feedDestSize = feedDestinations.length;
			// One slot per site plus one for SAB, set before any request goes out. A response that
			// completes at once therefore cannot count down to zero before the later requests are
			// counted. With no sites the value is 1, and only SAB runs.
			mRequestCountDownLatch = feedDestSize + 1;
			
			for (String feedDest : feedDestinations) {
				requestSocialFeeds(reset, feedDest);
			}
			
			requestSabFeeds(reset);
			
		} else if (mPageType == FEED_TYPE_SAB) {
			mRequestCountDownLatch = 1;
			requestSabFeeds(reset);
		} else if (mPageType == FEED_TYPE_SOCIAL) {
			// This path manages its own adapter and paging and never touches the latch.
			requestSingleDestSocialFeeds(reset, mFeedSite.getId());
		}
		
	}
    
    /**
     * Fetches one page for one destination set as part of an ALL round. addRangeParams adds
     * nothing, so no cursor is sent. The success handler returns false, so no further page is
     * requested.
     */
    private void requestSocialFeeds(boolean reset, final String destSetId) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("destSet", destSetId));
        params.add(new BasicNameValuePair("pageSize", String.valueOf(PAGE_SIZE)));
        AppLinkEndlessAdapter endlessAdapter = new AppLinkEndlessAdapter(getActivity(), mAdapter, -1, 
                GetFeedsResult.class, "hub/ListFeeds", params) {

            @Override
            protected void addRangeParams() {
                // Do nothing
            }

            @Override
            protected void handleErrorResponse(View view, Throwable error) {

                // Counting down before handleDataRetrieved lets it publish the merged list when
                // this failed request was the last one pending. The empty list contributes no
                // rows.
                mRequestCountDownLatch--;
                
                Ln.w(error, "Error get feeds %s", error);
                handleDataRetrieved(new ArrayList<BaseFeedEntry>());
                // The Toast appears only when the helper has not already handled the error for
                // this destination.
                if (!LifestreamRequestHelper.handleLifestreamError(destSetId, error)) {
                    Toast.makeText(Utils.getContext(), R.string.error, Toast.LENGTH_LONG).show();
                }
                if (mRequestCountDownLatch == 0) {
                	handleGetFeedsCompleted();
                }
                
            }

            @Override
            protected boolean handleSuccessResponse(Object response) {

                mRequestCountDownLatch--;
                
                // Entries from this destination are only collected here. Sorting waits for the
                // last response of the round.
                List<BaseFeedEntry> feeds = parseResponse(response);

                handleDataRetrieved(feeds);

                if (mRequestCountDownLatch == 0) {
                	handleGetFeedsCompleted();
                }
                
                return false;
            }
            
        };
        
        
        endlessAdapter.setUseLifestreamUrl(true);
        if (reset) {
            endlessAdapter.setRefresh(true);
        }
        
        endlessAdapter.setExpire(getResources().getInteger(R.integer.cache_expire_lifestream));
        endlessAdapter.loadItems();
	}
	
	
	/**
	 * Pages through a single destination. The anonymous adapter keeps the cursor from the previous
	 * page and whether the first page has arrived. params is shared with the adapter and rebuilt
	 * before every request.
	 */
	private void requestSingleDestSocialFeeds(boolean reset, final String destSetId) {
		final ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		final Type destination = Type.getType(destSetId);
		
		AppLinkEndlessAdapter endlessAdapter = new AppLinkEndlessAdapter(getActivity(), mAdapter, -1, 
				GetFeedsResult.class, "hub/ListFeeds", params) {
			
			private String mEndRange = null;
			private boolean mIsFirstRequest = true;
			
			@Override
			protected void addRangeParams() {
				// adding paging params:
				params.clear();
	            params.add(new BasicNameValuePair("pageSize", String.valueOf(PAGE_SIZE)));
	            params.add(new BasicNameValuePair("destSet", destSetId));
				
				// Only Facebook and Twitter get a cursor, and only after the first page has
				// arrived with a non-null value.
				if (destination == Type.FACEBOOK || destination == Type.TWITTER) {
					if (!mIsFirstRequest && mEndRange != null) {
						String paramName = getEndRangeParamName(destination);
						if (paramName != null) {
							params.add(new BasicNameValuePair(paramName, mEndRange));
						}
					}
				}
			}
			
			@Override
			protected void handleErrorResponse(View view, Throwable error) {
				Ln.w(error, "Error get feeds %s", error);
				setRefreshComplete();
				if (!LifestreamRequestHelper.handleLifestreamError(destSetId, error)) {
					Toast.makeText(Utils.getContext(), R.string.error, Toast.LENGTH_LONG).show();
				}
				LifestreamRequestHelper.showReauthDialogIfNeeded(getActivity());
			}
	
			@SuppressWarnings("unchecked")
			@Override
			protected boolean handleSuccessResponse(Object response) {
				List<BaseFeedEntry> feedList = parseResponse(response);
				int size = feedList.size();
				
				// An empty page stops paging and ends the refresh indicator.
				if (size == 0) {
					setRefreshComplete();
					return false;
				}
				
				// After sorting, get(0) is the oldest entry, so it supplies the cursor. For times
				// 10:00, 10:05 and 10:10, the cursor comes from the 10:00 entry, and rows are
				// added 10:10, 10:05, 10:00.
				Collections.sort(feedList, mFeedEntryComparator);
				ListView listView = mRefreshListView.getRefreshableView();
				ArrayAdapter<BaseFeedEntry> adapter = (ArrayAdapter<BaseFeedEntry>) getWrappedAdapter();;
				
				boolean requestNextPage = true;
				
				if (destination == Type.FACEBOOK || destination == Type.TWITTER) {
					// On the first page the list is switched to this endless adapter, which wraps
					// the array adapter, and old rows are cleared. Later pages only append.
					if (mIsFirstRequest) {
						listView.setAdapter(this);
						adapter.clear();
						mIsFirstRequest = false;
					}
					mEndRange = getEndRangeParamValue(destination, (FeedEntry) feedList.get(0));
					// A short page ends paging. If PAGE_SIZE were 20, a page of 18 stops and a
					// page of 19 asks for more.
					if (size < PAGE_SIZE - 1) {
						requestNextPage = false;
					}
				} else {
					// for all other types of feeds paging is disabled
					adapter.clear();
					listView.setAdapter(adapter);
					requestNextPage = false;
				}
				
				// adding received items, newest first:
				for (int i = feedList.size() - 1; i >= 0; i--) {
					adapter.add(feedList.get(i));
				}
				
				setRefreshComplete();
				
				// Tells the endless adapter whether to request another page.
				return requestNextPage;
			}
			
		};
		
		
		endlessAdapter.setUseLifestreamUrl(true);
		if (reset) {
			endlessAdapter.setRefresh(true);
		}
		
		endlessAdapter.setExpire(getResources().getInteger(R.integer.cache_expire_lifestream));
		endlessAdapter.loadItems();
	}
	
	/**
	 * Takes the cursor value from the oldest entry of a page: its id for Twitter, its upload date
	 * for Facebook. Other destinations get null.
	 */
	final String getEndRangeParamValue(Type destination, FeedEntry lastItem) {
		String ret = null;
		switch (destination) {
		case TWITTER:
			ret = lastItem.getId();
			break;
		case FACEBOOK:
			ret = lastItem.getDateUploaded();
			break;
		default:
			Ln.d("Pagination is not supported for destination: %s", destination.getId());
			break;
		}
		return ret;
	}
	
	/**
	 * Pairs with getEndRangeParamValue. A null name makes addRangeParams leave the cursor out.
	 */
	final String getEndRangeParamName(Type destination) {
		String ret = null;
		switch (destination) {
		case TWITTER:
			ret = END_RANGE_TWITTER;
			break;
		case FACEBOOK:
			ret = END_RANGE_FACEBOOK;
			break;
		default:
			Ln.d("Pagination is not supported for destination: %s", destination.getId());
			break;
		}
		return ret;
	}

	/**
	 * Flattens a GetFeedsResult. For each destination with feeds, only the entries of its first
	 * FeedItem are read, and each entry is tagged with that destination set's id. Null destination
	 * or entry lists add nothing.
	 */
	@SuppressWarnings("unchecked")
    final List<BaseFeedEntry> parseResponse(Object response) {

        GetFeedsResult feeds = (GetFeedsResult) response;
        List<BaseFeedEntry> feedEntries = new ArrayList<BaseFeedEntry>();
        List<Destination> allDestinations = feeds.getDestinations();

        if (allDestinations != null) {
            for (Destination destination : allDestinations) {
                if (destination.getFeeds() != null) {
                    List<FeedItem> items = destination.getFeeds();
                    FeedItem item = items.get(0);
                    Ln.d("Read feed item: %s", item.toString());
                    List<FeedEntry> entries = item.getItems();
                    if (entries != null) {
                        for (FeedEntry entry : entries) {
                            entry.setFeedDestId(destination.getDestinationSet());
                            feedEntries.add(entry);
                        }
                    }
                }
            }
        }

        return feedEntries;
    }
	
	
	/**
	 * Requests SAB entries for the signed-in user and domain over the last 30 days, with
	 * gamification on. Both handlers count down even when the fragment has been detached, so the
	 * latch still returns to zero and the next getFeeds is not blocked.
	 */
	private void requestSabFeeds(boolean reset) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userName", Utils.getUser()));
		params.add(new BasicNameValuePair("domainName", Utils.getDomain()));
		params.add(new BasicNameValuePair("gamification", "true"));
		params.add(new BasicNameValuePair("limitDays", "30"));

		AppLinkEndlessAdapter endlessAdapter = new AppLinkEndlessAdapter(getActivity(), mAdapter, PAGE_SIZE, 
				GetSabFeedsResult.class, "sab/SABFeed", params) {

			@Override
			protected void handleErrorResponse(View view, Throwable error) {

				if (!isAdded()) {
					Ln.d("Applink response received after activity is destroyed - ignored error response");
					mRequestCountDownLatch--;
					return;
				}

				mRequestCountDownLatch--;

				Ln.w(error, "Error get sab feeds %s", error);
				// Passing an empty list lets the merged entries be published if this failed
				// request was the last one pending.
				handleDataRetrieved(new ArrayList<BaseFeedEntry>());
				Toast.makeText(Utils.getContext(), R.string.error, Toast.LENGTH_LONG).show();
				if (mRequestCountDownLatch == 0) {
                	handleGetFeedsCompleted();
                }
			}

			@Override
			protected boolean handleSuccessResponse(Object response) {
				
	            if (!isAdded()) {
	                mRequestCountDownLatch--;
	                return false;
	            }
				
				mRequestCountDownLatch--;
				
				// SAB entries are widened to BaseFeedEntry so they can be merged and sorted with
				// social entries.
				GetSabFeedsResult sabfeeds = (GetSabFeedsResult) response;
				List<SabFeedEntry> feed = sabfeeds.getFeeds();
				List<BaseFeedEntry> feedList = new ArrayList<BaseFeedEntry>();
				feedList.addAll(feed);

				handleDataRetrieved(feedList);

				if (mRequestCountDownLatch == 0) {
                	handleGetFeedsCompleted();
                } else {
	                Ln.d("Applink response received after activity is destroyed - ignored success response");
                }
				
				return false;
			}
			
		};
		endlessAdapter.setUseLifestreamUrl(true);
		if (reset) {
			endlessAdapter.setRefresh(true);
		}
        endlessAdapter.setExpire(getResources().getInteger(R.integer.cache_expire_lifestream_sab));
		endlessAdapter.loadItems();
	}

	/**
	 * Appends one response's entries. Only when the latch is already zero does it sort everything
	 * and replace the adapter rows, newest first. With one site, the social response adds 2
	 * entries at latch 1 and nothing is shown. SAB then adds 3 at latch 0, and all 5 are sorted
	 * and shown. mAdapter must be an ArrayAdapter of BaseFeedEntry.
	 */
	final void handleDataRetrieved(List<BaseFeedEntry> feedList) {
		
		Ln.d("Hanle data retrieved...");
		mFeedEntries.addAll(feedList);
		
		if (mRequestCountDownLatch == 0) {
			Ln.d("About to update adapter...");
			Collections.sort(mFeedEntries, mFeedEntryComparator);
			@SuppressWarnings("unchecked")
			ArrayAdapter<BaseFeedEntry> mArrayAdapter = (ArrayAdapter<BaseFeedEntry>) mAdapter;
			mArrayAdapter.clear();
			for (int i = mFeedEntries.size() - 1; i >= 0; i--) {
				mArrayAdapter.add(mFeedEntries.get(i));
			}
		}
		
	}

	/**
	 * Runs once per round, at zero. It ends the refresh indicator and lets the helper show a
	 * re-authentication dialog if it needs one.
	 */
	final void handleGetFeedsCompleted() {
    	setRefreshComplete();
    	LifestreamRequestHelper.showReauthDialogIfNeeded(getActivity());
	}
	
	/**
	 * Built in code with the no-new-updates text, centred horizontally and full width.
	 */
	protected TextView getEmptyView() {
		TextView emptyView = new TextView(mContext);
		emptyView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		emptyView.setGravity(Gravity.CENTER_HORIZONTAL);
		emptyView.setText(R.string.no_new_updates);

		return emptyView;
	}

	/**
	 * Reloads with reset on every resume. If a round from before is still pending, getFeeds
	 * ignores the call.
	 */
	@Override
	public void onResume() {
	    super.onResume();
	    getFeeds(true);
	}

}
