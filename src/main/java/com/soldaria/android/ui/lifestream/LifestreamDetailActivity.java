/*
 * Shows one lifestream feed entry with its comments and lets the user reply, retweet, like or
 * refresh, depending on the entry's destination type. onCreate reads the parcelled entry and
 * matches its destination id against the cached user destinations, finishing early if either is
 * missing. createContentView wraps a pull-to-refresh list whose header is bound by initView, and
 * refreshFeed reloads the entry from the hub and rebuilds the comment adapter. mIsChanged records
 * that a comment was added or a retweet succeeded, so that going back reports RESULT_FIRST_USER to
 * the caller.
 */
package com.soldaria.android.ui.lifestream;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.soldaria.android.R;
import com.soldaria.android.configuration.Implementations;
import com.soldaria.android.ui.base.BaseActivity;
import com.soldaria.android.ui.lifestream.pojo.Comment;
import com.soldaria.android.ui.lifestream.pojo.FeedEntry;
import com.soldaria.android.ui.settings.AvailableDestinations;
import com.soldaria.android.ui.settings.AvailableDestinations.AvailDestination;
import com.soldaria.android.ui.settings.AvailableDestinations.Type;
import com.soldaria.android.ui.settings.UserDestinationHelper;
import com.soldaria.android.ui.settings.UserDestinationsData.UserDestination;
import com.soldaria.android.utils.DateUtils;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Strings;
import com.soldaria.android.utils.UrlUtils;
import com.soldaria.android.utils.Utils;
import com.soldaria.midp.ServiceProperties;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;
import java.util.List;

import net.cp.applink.AppLinkTask;
import net.cp.applink.AppLinkTask$Verb;
import net.cp.connect.nii.Application;
import net.cp.contacts.abstraction.AddressbookException;
import net.cp.contacts.abstraction.IContactId;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LifestreamDetailActivity extends BaseActivity {

	/**
	 * Menu item ids shared by onCreateOptionsMenu, onCreateSecondaryMenu and
	 * onOptionsItemSelected; ID_ACTION_DUMMY has no action of its own and falls through to the
	 * superclass handler.
	 */
	private static final int ID_ACTION_REPLY = 1;
	private static final int ID_ACTION_LIKE = 2;
	private static final int ID_ACTION_DUMMY = 3;
	private static final int ID_ACTION_REFRESH = 4;
	private static final int ID_ACTION_RETWEET = 0;

	/**
	 * Kept so sendLikePost can find and disable the like item; it is null until
	 * onCreateSecondaryMenu has run.
	 */
	private Menu mSecondaryMenu;
	ListView mCommentsListView;
	PullToRefreshListView mRefreshView;
	/**
	 * Set true after a comment is posted or a retweet succeeds; onBackPressed then returns
	 * RESULT_FIRST_USER instead of the default result.
	 */
	boolean mIsChanged = false;
	/**
	 * Read from EXTRA_SHOW_TYPE and false when absent; initView shows the destination logo only
	 * when it is true.
	 */
	private boolean mShowFeedType;

	/**
	 * Bound in initView and rewritten by refreshFeed with the server's numLikes value.
	 */
	TextView mNumLikesTextView;

	/**
	 * Read once when the class loads and sent to the hub as the pageSize parameter of each
	 * refresh.
	 */
	private static final int PAGE_SIZE = ServiceProperties.getInstance()
			.getResources().getInteger(R.integer.lifestream_fetch_max_num_feed_items);

	/**
	 * Activity Intent Extra param keys;
	 */
	public static final String EXTRA_LIFESTREAMS_ITEM = "extra_lifestreams_item";
	public static final String EXTRA_SHOW_TYPE = "extra_show_type";

	/**
	 * Request Codes
	 */
	public static final int REQUEST_CODE_ADD_COMMENT = 100;

	/**
	 * Underlying lifestreams feed entry item.
	 */
	private FeedEntry mFeedEntry;

	/**
	 * The cached user destination whose id equals the entry's destination id; isOwnTweet reads its
	 * account username.
	 */
	private UserDestination mFeedSite;
	/**
	 * Resolved from mFeedSite; if it stays null, onCreate finishes the activity before any view or
	 * menu is built.
	 */
	AvailDestination mFeedDestination;
	private Type mFeedType;

	/**
	 * Created during construction on the main thread, so posted runnables run there after the
	 * current UI work returns.
	 */
	private final Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		final Bundle extras = getIntent().getExtras();
		mFeedEntry = extras.getParcelable(EXTRA_LIFESTREAMS_ITEM);
		mShowFeedType = getIntent().getBooleanExtra(EXTRA_SHOW_TYPE, false);

		// Without a destination id the entry cannot be matched to a cached destination, so the
		// screen closes at once.
		final String feedSiteId = mFeedEntry.getFeedDestId();
		if (feedSiteId == null) {
			Ln.w("Could not get feed destination id from feed: %s",
					mFeedEntry.toString());

			// finish only schedules the close; super.onCreate is still called before returning,
			// because Android throws if onCreate skips the superclass call.
			finish();
			super.onCreate(savedInstanceState);
			return;
		}

		UserDestinationHelper destHelper = new UserDestinationHelper(
				Application.getInstance().getApplicationContext());
		List<UserDestination> mFeedSites = destHelper
				.getCachedUserDestinations();
		// Linear search where the first site with an equal id wins; no match leaves
		// mFeedDestination null.
		for (UserDestination site : mFeedSites) {
			if (feedSiteId.equals(site.getId())) {
				mFeedSite = site;
				mFeedDestination = mFeedSite.getAvailDestination();
				break;
			}
		}

		// if the feed site ID is not found among the cached destinations
		if (mFeedDestination == null) {
			Ln.w("Unknow feed destination: %s", feedSiteId);

			finish();
			super.onCreate(savedInstanceState);
			return;
		}

		// get the feed type
		mFeedType = Type.getType(mFeedDestination);

		// The destination fields are assigned before this call; createContentView and the menu
		// callbacks read them without null checks.
		super.onCreate(savedInstanceState);

		// use to handle refresh Lifestream list or not
		mIsChanged = false;
	}

	@Override
	protected View createContentView() {
		// The entry view is inflated without a parent because it becomes the list's header rather
		// than part of a layout.
		final View view = LayoutInflater.from(this).inflate(
				R.layout.lifestream_item_view, null);

		mRefreshView = new PullToRefreshListView(this);
		mRefreshView.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		mRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The label shows the current time with an abbreviated date and time, e.g. the
				// moment the user pulled.
				mRefreshView.setLastUpdatedLabel(android.text.format.DateUtils.formatDateTime(
						LifestreamDetailActivity.this,
						System.currentTimeMillis(),
						android.text.format.DateUtils.FORMAT_SHOW_TIME
								| android.text.format.DateUtils.FORMAT_SHOW_DATE
								| android.text.format.DateUtils.FORMAT_ABBREV_ALL));

				// A pull gesture passes (true, true): the spinner is already showing and the
				// secondary buttons keep their states.
				refreshFeed(true, true);
			}
		});

		mCommentsListView = mRefreshView.getRefreshableView();

		// initialize the data to the view
		mCommentsListView.addHeaderView(view);
		// The header is added before initView sets the adapter, since older ListView versions
		// reject addHeaderView after setAdapter.
		initView(view);

		// if it's facebook we should refresh the list
		if (mFeedType == Type.FACEBOOK) {
			// Posting defers the dialog and load until the content view has been returned and
			// installed; refreshFeed(false, true) uses the dialog instead of the pull spinner, and
			// both response handlers dismiss it.
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					showProgressDialog(R.string.msg_dialog_wait);

					// refresh the comment list
					refreshFeed(false, true);
				}
			});
		}

		// twitter and orkut doesn't support refresh detail
		if (mFeedType == Type.TWITTER || mFeedType == Type.ORKUT) {
			// Pulling is switched off for these types, so refreshFeed runs for them only on a
			// comment result.
			mRefreshView.setMode(PullToRefreshBase.Mode.DISABLED);
		}

		return mRefreshView;
	}

	protected void setRefreshing() {
		if (mRefreshView != null) {
			// Only starts the spinner when it is not already running, so repeated calls do not
			// restart it.
			if (!mRefreshView.isRefreshing()) {
				mRefreshView.setRefreshing();
			} else {
				Ln.d("List is refreshing...");
			}
		} else {
			Ln.d("Refreshing view is not inited...");
		}
	}

	protected void setRefreshComplete() {
		if (mRefreshView != null) {
			// Only completes a refresh that is in progress; error and success paths both call this
			// when their refresh flag was set.
			if (mRefreshView.isRefreshing()) {
				mRefreshView.onRefreshComplete();
			} else {
				Ln.d("List is not refreshing...");
			}
		} else {
			Ln.d("Refreshing view is not inited...");
		}
	}

	@Override
	public void onBackPressed() {
		// Back with a change finishes with RESULT_FIRST_USER so the caller can reload its list;
		// otherwise the default back handling applies.
		if (mIsChanged) {
			setResult(RESULT_FIRST_USER);
			finish();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Refresh current lifestream feed.
	 */
	final void refreshFeed(final boolean refresh, final boolean leaveBarAsIs) {
		// refresh shows the pull spinner and makes the request bypass the cache; leaveBarAsIs
		// skips updating the secondary buttons. The pull gesture passes (true, true), the menu
		// refresh and a posted comment pass (true, false), and the first Facebook load passes
		// (false, true).
		if (refresh) {
			setRefreshing();
		}

		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("destSet", this.mFeedEntry
				.getFeedDestId()));
		params.add(new BasicNameValuePair("feedId",
				LifestreamDetailActivity.this.mFeedEntry.getId()));
		params.add(new BasicNameValuePair("pageSize", String
				.valueOf(PAGE_SIZE)));

		Ln.d("About to get comment data: destSet %s // itemId: %s ...",
				mFeedEntry.getFeedDestId(), mFeedEntry.getId());
		final AppLinkTask task = new AppLinkTask(AppLinkTask$Verb.GET,
				"hub/ListFeedContents", params) {

			@Override
			public void handleErrorResponse(Throwable throwable,
					AjaxStatus response) {
				// Network errors show a toast and clear whichever progress indicator this call
				// started.
				Ln.w(throwable, "Error get comments: %s", throwable);

				Toast.makeText(Utils.getContext(),
						R.string.error_network_problem, Toast.LENGTH_LONG)
						.show();

				if (refresh) {
					setRefreshComplete();
				}
				showProgressDialog(false);
			}

			@Override
			public void handleSuccessResponse(JSONObject responseJSON,
					AjaxStatus response) {
				Ln.d("success: %s", responseJSON);

				final boolean isLikeSupported = isLikeSupported();
				final boolean isCommentSupported = isCommentSupported();

				try {
					// Expected shape: contents[0].item[0] holds the result, and its
					// item[0].attributes holds the entry's flags; any missing level throws into
					// the catch below.
					final JSONObject results = responseJSON
							.getJSONArray("contents").getJSONObject(0)
							.getJSONArray("item").getJSONObject(0);

					final JSONObject feed = results.getJSONArray("item")
							.getJSONObject(0).getJSONObject("attributes");

					// if it's not during refresh, update the UI bars' states
					// accordingly
					final boolean isLiked = Boolean.valueOf(feed
							.optString("isLiked"));

					if (!leaveBarAsIs) {
						final Type type = Type
								.getType(mFeedDestination.getIdTupple());
						// For Twitter the retweet button stays enabled only when the tweet is
						// neither retweeted nor the user's own.
						if (type == Type.TWITTER) {
							final boolean isOwnTweet = isOwnTweet();

							setSecondaryButtonEnabled(
									!isLiked && !isOwnTweet, false);
						} else {
							setSecondaryButtonEnabled(!isLiked, false);
						}
					}

					Ln.d("feed.isLiked: %s", isLiked);

					if (isLikeSupported) {
						// optInt gives 0 when the count is missing.
						final int numLikes = feed.optInt("numLikes");

						mNumLikesTextView.setText(numLikes + "");
					}

					// Destinations with comments but without likes use the star image as a plain
					// liked marker.
					if (!isLikeSupported && isCommentSupported) {
						final ImageView favStarView = (ImageView) findViewById(R.id.iv_like);
						favStarView
								.setVisibility(isLiked ? View.VISIBLE
										: View.GONE);
					}

					if (isCommentSupported) {

						// A missing comments key gives null here, which leaves the adapter set by
						// initView in place.
						final JSONArray comments = getJSONArray(results,
								"comments");
						List<Comment> commentData = new ArrayList<Comment>();
						if (comments != null) {
							for (int i = 0; i < comments.length(); i++) {
								// Each element wraps its data as comment[0].attributes.
								final JSONObject comment = comments
										.getJSONObject(i)
										.getJSONArray("comment")
										.getJSONObject(0)
										.getJSONObject("attributes");

								Comment currComment = new Comment();
								currComment.setId(comment.optString("id"));
								currComment.setAuthor(comment
										.optString("author"));
								currComment.setAuthorAvatar(comment
										.optString("authorAvatar"));
								currComment.setPublishDate(comment
										.optString("publishDate"));
								currComment.setData(comment.optString("data"));
								commentData.add(currComment);

								Ln.d(
										"comment: author[%s] avatar[%s] publishDate[%s] data[%s]",
										currComment.getAuthor(),
										currComment.getAuthorAvatar(),
										currComment.getPublishDate(),
										currComment.getData());

								// update the data on ui view
								LifestreamDetailActivity$CommentAdapter commentAdapter = new LifestreamDetailActivity$CommentAdapter(
										LifestreamDetailActivity.this,
										LifestreamDetailActivity.this,
										R.layout.lifestream_comment_item_view,
										R.id.comment_content, commentData);
								// The adapter is rebuilt with the growing list on each pass, so
								// after the last element the list shows every parsed comment.
								mCommentsListView
										.setAdapter(commentAdapter);

							}
						}
					}

				} catch (final Exception e) {
					// Parse failures are logged and the response invalidated; the spinner and
					// dialog are still cleared below.
					Ln.w(e, "Error handling feed data: %s", e);

					response.invalidate();
				}

				if (refresh) {
					setRefreshComplete();
				}
				showProgressDialog(false);
			}

		};

		if (refresh) {
			// The library's refresh flag ignores any cached copy, so pulls always reach the
			// network; other loads may be served from the file cache for up to one week.
			task.getCallback().refresh(true);
		}
		task.getCallback().fileCache(true);
		task.getCallback().expire(
				getResources().getInteger(R.integer.one_week_sec));
		task.useLifestreamAppLink();
		task.executeAsync();

	}

	/**
	 * Returns the array stored under the given key, or null if there is none.
	 */
	final JSONArray getJSONArray(final JSONObject obj, final String key) {
		try {
			return obj.getJSONArray(key);
		} catch (final JSONException e) {
			return null;
		}
	}

	/**
	 * These checks read flags of the resolved destination, which onCreate guarantees before the
	 * view is built.
	 */
	final boolean isLikeSupported() {
		return mFeedDestination.isLikesEnabled();
	}

	final boolean isCommentSupported() {
		return mFeedDestination.isCommentsEnabled();
	}

	private boolean isPostCommentSupported() {
		return mFeedDestination.isCommentsEnabled();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Only LinkedIn and Facebook get a refresh action in the main menu; every other type adds
		// nothing here.
		switch (mFeedType) {
		case LINKEDIN:
		case FACEBOOK:
			menu.add(Menu.NONE, ID_ACTION_REFRESH, Menu.NONE,
					getString(R.string.MENU_REFRESH)).setIcon(R.drawable.menu_refresh)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			break;
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onCreateSecondaryMenu(Menu menu) {
		super.onCreateSecondaryMenu(menu);

		mSecondaryMenu = menu;

		// The type is derived from the destination's id tuple, and each branch below builds that
		// type's secondary buttons.
		final String feedDestIdTupple = mFeedDestination.getIdTupple();

		Ln.d("feed destination ID: %s", feedDestIdTupple);

		if (Type.getType(feedDestIdTupple) == Type.TWITTER) {
			// Twitter gets reply and retweet; the entry's liked flag is what marks a tweet as
			// already retweeted.
			menu.add(Menu.NONE, ID_ACTION_REPLY, Menu.NONE,
					getString(R.string.LIFESTREAM_REPLY))
					.setIcon(R.drawable.menu_reply);

			// add retweet button
			MenuItem item = menu
					.add(Menu.NONE, ID_ACTION_RETWEET, Menu.NONE,
							getString(R.string.LIFESTREAM_RETWEET))
					.setIcon(R.drawable.menu_retweet);
			
			// if the tweet has been retweeted, disable it
			if (Boolean.valueOf(mFeedEntry.getIsLiked())) {
				Ln.d("Feed retweeted, disable retweet button...");
				
				item.setEnabled(false);
			}

			// if the tweet is own tweet, disable retweet
			if (isOwnTweet()) {
				Ln.d("Feed is own tweet, disable retweet button...");
				
				item.setEnabled(false);
			}
			
		} else if (Type.getType(feedDestIdTupple) == Type.FACEBOOK) {

			menu.add(Menu.NONE, ID_ACTION_REPLY, Menu.NONE,
					getString(R.string.LIFESTREAM_REPLY))
					.setIcon(R.drawable.menu_comment);

			final String siteName = mFeedDestination.getName();
			final String feedUserName = mFeedEntry.getUserId();

			// The lookup runs in the background and can later change the secondary buttons'
			// enabled state after the menu is built.
			this.checkIfFeedCommentable(feedUserName, siteName);

			MenuItem likeItem = menu.add(Menu.NONE, ID_ACTION_LIKE,
					Menu.NONE, getString(R.string.LIFESTREAM_LIKE))
					.setIcon(R.drawable.menu_star);

			// if the post has been liked, disable it
			if (Boolean.valueOf(mFeedEntry.getIsLiked())) {
				likeItem.setEnabled(false);
			}
			
		} else if (Type.getType(feedDestIdTupple) == Type.LINKEDIN) {
			// LinkedIn shows a like button that is always disabled.
			menu.add(Menu.NONE, ID_ACTION_REPLY, Menu.NONE,
					getString(R.string.LIFESTREAM_REPLY))
					.setIcon(R.drawable.menu_comment);

			menu.add(Menu.NONE, ID_ACTION_LIKE, Menu.NONE,
					getString(R.string.LIFESTREAM_LIKE))
					.setIcon(R.drawable.menu_star)
					.setEnabled(false);
		} else if (Type.getType(feedDestIdTupple) == Type.ORKUT) {
			// Orkut gets two invisible placeholder items that carry no action.
			menu.add(Menu.NONE, ID_ACTION_DUMMY, Menu.NONE, "")
					.setIcon(R.drawable.menu_stub).setVisible(false);

			menu.add(Menu.NONE, ID_ACTION_DUMMY, Menu.NONE, "")
					.setIcon(R.drawable.menu_stub).setVisible(false);
		}
	}

	/**
	 * Enables the secondary buttons only if the feed's author is a known
	 * social contact.
	 */
	private void checkIfFeedCommentable(final String user, final String appName) {
		final AsyncTask<String, Void, IContactId> task = new AsyncTask<String, Void, IContactId>() {

			@Override
			protected IContactId doInBackground(final String... params) {
				try {
					// params[0] is the user id and params[1] the destination name, in the order
					// passed to execute; a lookup error yields null.
					return Implementations.getAddressBookV2()
							.readSocialContactId(params[0], params[1]);
				} catch (final AddressbookException e) {
					Ln.w(e, "error read social contact");
				}
				return null;
			}

			@Override
			protected void onPostExecute(final IContactId result) {
				// onPostExecute runs on the main thread, so the buttons can be changed directly; a
				// missing contact disables them.
				final boolean isEnabled = result != null;
				setSecondaryButtonEnabled(isEnabled, true);
			}

		};

		task.execute(user, appName);
	}

	final boolean isOwnTweet() {
		final String myTwitterName = mFeedSite.getAttributes()
				.getMetadataAccountUsername();

		Ln.d("is Own tweet? mFeedEntry.userName= %s My twitter name is %s",
				mFeedEntry.getUsername(), myTwitterName);

		// A null account username never matches; otherwise the comparison is exact and
		// case-sensitive.
		return myTwitterName != null
				&& myTwitterName.equals(mFeedEntry.getUsername());

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handled actions return true; anything else takes the superclass result.
		boolean result = true;

		switch (item.getItemId()) {
		case ID_ACTION_REPLY: // reply
			sendReply();

			break;

		case ID_ACTION_RETWEET: // retweet
			sendRetweet();

			break;
		case ID_ACTION_LIKE: // like
			sendLikePost();

			break;
		case ID_ACTION_REFRESH: // refresh
			refreshFeed(true, false);

			break;

		case ID_ACTION_DUMMY: // dummy
		default:
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	private void sendReply() {
		// open the comment screen for this feed

		final Intent intent = new Intent();
		// The entry goes to the comment screen under extra_comment_feed; its result comes back in
		// onActivityResult.
		intent.putExtra("extra_comment_feed",
				LifestreamDetailActivity.this.mFeedEntry);
		intent.setClass(LifestreamDetailActivity.this,
				LifestreamCommentActivity.class);

		startActivityForResult(intent, REQUEST_CODE_ADD_COMMENT);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK reply to the comment request counts: it marks the screen changed and
		// reloads with button states updated.
		if (requestCode == REQUEST_CODE_ADD_COMMENT
				&& resultCode == RESULT_OK) {
			mIsChanged = true;

			refreshFeed(true, false);
		}
	}

	private void sendRetweet() {
		// Every response path below dismisses this dialog, either directly or through
		// showRetweetFailure.
		showProgressDialog(getString(R.string.dialog_send_to_server));

		// send via the hub to retweet the post
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("destSet", this.mFeedEntry
				.getFeedDestId()));
		params.add(new BasicNameValuePair("itemId",
				LifestreamDetailActivity.this.mFeedEntry.getId()));

		final AppLinkTask task = new AppLinkTask(AppLinkTask$Verb.POST,
				"hub/RetweetFeed", params) {

			@Override
			public void handleErrorResponse(Throwable error, AjaxStatus response) {
				Ln.w(error,
						"Error send request: hub/RetweetFeed, status code: %s, error message: %s",
						response.getCode(), response.getMessage());

				Toast.makeText(Utils.getContext(),
						R.string.error_network_problem, Toast.LENGTH_LONG)
						.show();
				showProgressDialog(false);
			}

			@Override
			public void handleSuccessResponse(JSONObject responseJSON,
					AjaxStatus response) {
				try {
					// Success is read from an HTTPCode attribute under
					// like[0].destination[0].attributes; any value other than the string "200"
					// shows the failure toast.
					final JSONObject httpCode = responseJSON
							.getJSONArray("like").getJSONObject(0)
							.getJSONArray("destination").getJSONObject(0)
							.getJSONObject("attributes");

					if ("200".equals(httpCode.optString("HTTPCode"))) {
						Toast.makeText(LifestreamDetailActivity.this,
								getString(R.string.msg_retweet_send_success),
								Toast.LENGTH_SHORT).show();

						// show retweet icon

						final ImageView retweetView = (ImageView) findViewById(R.id.iv_like);
						// On success the retweet marker appears, the button is disabled and the
						// change is recorded for the caller.
						retweetView.setVisibility(View.VISIBLE);
						setSecondaryButtonEnabled(false, false);

						mIsChanged = true;
					} else {
						Toast.makeText(
								LifestreamDetailActivity.this,
								getString(R.string.msg_retweet_send_failure),
								Toast.LENGTH_SHORT).show();
					}

					showProgressDialog(false);
				} catch (NullPointerException e) {
					// Any parse failure skips the dismissal above, so showRetweetFailure clears
					// the dialog and reports the failure.
					Ln.w("Error parsing retrieved feed data!");
					showRetweetFailure();
				} catch (JSONException e) {
					Ln.w(e, "Error parsing reteived feed data!");
					showRetweetFailure();
				} catch (Exception e) {
					Ln.w(e, "Error handle feed data!");
					showRetweetFailure();
				}
			}

		};

		task.useLifestreamAppLink();
		task.executeAsync();

	}

	private void showRetweetFailure() {
		showProgressDialog(false);
		Toast.makeText(LifestreamDetailActivity.this,
				getString(R.string.msg_retweet_send_failure),
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Binds the feed entry data to the header view and sets up the comment
	 * list.
	 */
	@SuppressWarnings("deprecation")
	private void initView(final View view) {
		final FeedEntry feedEntry = this.mFeedEntry;

		final View likeLabelView = view.findViewById(R.id.tvLikeLabel);
		final View numLikesContainerView = view.findViewById(R.id.llNumLikes);

		// if feed does not have the like support, disable like symbol
		if (isLikeSupported()) {
			likeLabelView.setVisibility(View.VISIBLE);
			numLikesContainerView.setVisibility(View.VISIBLE);
		} else {
			likeLabelView.setVisibility(View.GONE);
			numLikesContainerView.setVisibility(View.GONE);
		}

		mNumLikesTextView = ((TextView) view.findViewById(R.id.tvNumLikes));
		final String numLikes = feedEntry.getNumLikes();
		// A missing count shows "0", which refreshFeed may later replace.
		mNumLikesTextView.setText(numLikes == null ? "0" : numLikes);

		if (mFeedType == Type.TWITTER) {
			final ImageView likeView = (ImageView) view
					.findViewById(R.id.iv_like);
			// On Twitter this image marks a retweeted entry and is shown only when the liked flag
			// is "true", ignoring case.
			likeView.setVisibility("true".equalsIgnoreCase(mFeedEntry
					.getIsLiked()) ? View.VISIBLE : View.GONE);

		}

		final SmartImageView feedItemView = (SmartImageView) view
				.findViewById(R.id.iv_thumb);

		final String imageUrl = feedEntry.getThumbnailUrl();
		if (Strings.notEmpty(imageUrl)) {
			// An empty thumbnail URL shows the placeholder directly; otherwise the placeholder is
			// given as the loader's fallback image.
			feedItemView.setImageUrl(imageUrl,
					Integer.valueOf(R.drawable.lifestream_icon_placeholder));
		} else {
			feedItemView.setImageResource(R.drawable.lifestream_icon_placeholder);
		}

		// load the contact avatar
		final SmartImageView contactImageView = (SmartImageView) view
				.findViewById(R.id.iv_contact);
		// Avatars are shown only for Facebook and Orkut entries that carry a URL; all other cases
		// hide the view.
		if (mFeedType == Type.FACEBOOK || mFeedType == Type.ORKUT) {
			final String contactImageUrl = feedEntry.getContactUrl();
			if (Strings.notEmpty(contactImageUrl)) {
				contactImageView.setVisibility(View.VISIBLE);
				contactImageView.setImageUrl(contactImageUrl);
			} else {
				contactImageView.setVisibility(View.GONE);
			}
		} else {
			contactImageView.setVisibility(View.GONE);
		}

		final String contactName = this.mFeedEntry.getUsername();
		if (!Strings.isEmpty(contactName)) {
			final TextView contactText = (TextView) view
					.findViewById(R.id.tvUserName);
			contactText.setText(contactName);
		}

		final String createdDate = feedEntry.getDateUploaded();
		if (!Strings.isEmpty(createdDate)) {
			try {
				final TextView createdDateText = (TextView) view
						.findViewById(R.id.tvDatePublished);
				// The date is expected as a numeric timestamp; a non-numeric string is logged and
				// the field is left unchanged.
				final long createdDateLong = Long.valueOf(createdDate)
						.longValue();
				createdDateText.setText(DateUtils
						.getDateDisplayString(createdDateLong));
			} catch (final NumberFormatException e) {
				Ln.w("Invalid date time string: %s", createdDate);
			}
		}

		if (mShowFeedType) {
			final String feedDestIdTupple = mFeedEntry.getFeedDestId();
			if (feedDestIdTupple != null) {
				final ImageView feedTypeView = (ImageView) view
						.findViewById(R.id.iv_feed_type);
				// The logo is looked up from the entry's own destination id, independent of the
				// cached site found in onCreate.
				final AvailDestination availDest = AvailableDestinations
						.getAvailDestinationFromId(feedDestIdTupple);
				feedTypeView.setImageDrawable(availDest.getLogoDrawableOn());
			}
		}

		// Caption.
		String message = feedEntry.getDescription();

		if (!Strings.isEmpty(message)) {
			// convert to Spanned
			final Spanned spMessage = Html.fromHtml(message);
			final Spannable spMessageSpannable = UrlUtils
					.getDefaultLinkSpannable(this, spMessage.toString());

			TextView description = (TextView) view.findViewById(R.id.tvDescription);
		
			description.setText(spMessageSpannable);
			description.setMovementMethod(LinkMovementMethod.getInstance());
		}

		List<Comment> cmData = null;
		// Comments from the entry are shown only when the destination supports them; a null list
		// becomes empty so the adapter always gets a list.
		if (isPostCommentSupported()) {
			cmData = feedEntry.getComments();
		}
		
		if (cmData == null) {
			cmData = new ArrayList<Comment>(0);
		}
		
		LifestreamDetailActivity$CommentAdapter commentAdapter = new LifestreamDetailActivity$CommentAdapter(
				LifestreamDetailActivity.this,
				LifestreamDetailActivity.this,
				R.layout.lifestream_comment_item_view, R.id.comment_content,
				cmData);
		mCommentsListView.setAdapter(commentAdapter);
	}

	private void sendLikePost() {

		showProgressDialog(getString(R.string.dialog_send_to_server));

		// disable the like button
		final MenuItem larkItem = mSecondaryMenu.findItem(ID_ACTION_LIKE);
		// The like item is disabled before the request to prevent a second like; findItem returns
		// null for menus without one, such as Twitter's.
		if (larkItem != null) {
			larkItem.setEnabled(false);
		}

		// send via the hub to like the post
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("destSet", this.mFeedEntry
				.getFeedDestId()));
		params.add(new BasicNameValuePair("itemId",
				LifestreamDetailActivity.this.mFeedEntry.getId()));

		// The request and its response handling are delegated to LikePostTask, with the same
		// destination and item parameters as a retweet.
		final AppLinkTask task = new LifestreamDetailActivity$LikePostTask(
				LifestreamDetailActivity.this, AppLinkTask$Verb.POST,
				"hub/AddFeedLike", params);
		task.useLifestreamAppLink();
		task.executeAsync();
	}

}
