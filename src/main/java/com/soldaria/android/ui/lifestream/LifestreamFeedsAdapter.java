/*
 * Binds lifestream feed entries to list rows, and turns taps on a row into profile or contact-link
 * screens. getView inflates or reuses a row and then sends it to one of two binders.
 * Social-network posts (FeedEntry) and service events (SabFeedEntry) each show or hide their own
 * parts of the same layout. Binding a row resets every part it does not use, because recycled rows
 * keep what the previous item set. Friend-link rows check connection state in the background
 * before making their icon clickable. An avatar tap on a social post builds a SocialInfoHolder,
 * which goes to the hosting LifestreamActivity.
 */
package com.soldaria.android.ui.lifestream;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.soldaria.android.R;
import com.soldaria.android.ui.gamification.BadgeProvider;
import com.soldaria.android.ui.gamification.BadgeSmartImage;
import com.soldaria.android.ui.lifestream.pojo.BaseFeedEntry;
import com.soldaria.android.ui.lifestream.pojo.FeedEntry;
import com.soldaria.android.ui.lifestream.pojo.SabFeedEntry;
import com.soldaria.android.ui.lifestream.pojo.SabFeedEntry.FeedType;
import com.soldaria.android.ui.lifestream.pojo.SabFeedEntry.FriendLink;
import com.soldaria.android.ui.links.LinkActionActivity;
import com.soldaria.android.ui.search.ProfileEntry;
import com.soldaria.android.ui.settings.AvailableDestinations;
import com.soldaria.android.ui.settings.AvailableDestinations.AvailDestination;
import com.soldaria.android.ui.settings.AvailableDestinations.Type;
import com.soldaria.android.ui.settings.UserDestinationsData;
import com.soldaria.android.user.SelfProfileData;
import com.soldaria.android.user.UserAccount;
import com.soldaria.android.utils.DateUtils;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Strings;
import com.soldaria.android.utils.UrlUtils;
import com.soldaria.android.utils.Utils;
import com.soldaria.android.utils.WeakAsyncTask;
import com.soldaria.midp.ServiceProperties;
import com.loopj.android.image.SmartImageView;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import net.cp.cache.image.ConnectionImage;
import net.cp.contacts.SocialInfoHolder;
import net.cp.contacts.abstraction.IContact;

/**
 * Feeds adapter for feed activity list and individual updates view list
 * 
 */
public class LifestreamFeedsAdapter extends ArrayAdapter<BaseFeedEntry> {
	/**
	 * Used for strings, resources and dialogs, and cast to Activity or LifestreamActivity when
	 * navigating, so it must be the hosting activity.
	 */
	final Context mContext;
	/**
	 * The user's configured sites; getSocialInfo searches them by destination ID to find the
	 * account a tapped post came from.
	 */
	private final List<UserDestinationsData.UserDestination> mSites;
	/**
	 * Request code for the link screen; the result comes back to the hosting activity.
	 */
	public final static int REQUEST_CODE_CONNECT = 100;
	private final LayoutInflater mInflater;
	/**
	 * Selects a page variant; only the value 3 shows each post's site logo.
	 */
	private final int mPageType;
	/**
	 * Key under which ServiceProperties holds the avatar drawable for promotional messages.
	 */
	public final static String CFG_PROMOTIONAL_MSG_AVATAR = "promotional_message_avatar";
	/**
	 * Loaded on the first MSG row and then reused for every later one.
	 */
	private Drawable mFeedAvatar = null;

	public LifestreamFeedsAdapter(Context context, List<UserDestinationsData.UserDestination> sites, int page) {
		// Resource ID 0 is passed because getView inflates its own layout instead of using the
		// ArrayAdapter default.
		super(context, 0);

		mInflater = LayoutInflater.from(context);
		mContext = context;
		mPageType = page;
		mSites = sites;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final BaseFeedEntry item = getItem(position);

		LifestreamFeedsAdapter.ViewHolder holder;
		View rowView = convertView;

		// A new row gets a holder stored as its tag, and a recycled row reads that holder back, so
		// findViewById runs once per row view.
		if (null == convertView) {
			rowView = mInflater.inflate(R.layout.feed_list_activity_item_layout, null);
			holder = createHolderView(rowView);

		} else {
			holder = (LifestreamFeedsAdapter.ViewHolder) rowView.getTag();
		}
		// Each binder resets what the other type may have left behind, so one layout can serve
		// both entry types.
		if (item != null) {
			if (item instanceof FeedEntry) {
				updateSocialFeedViewHolder(holder, position, rowView, parent, (FeedEntry) item);
			} else if (item instanceof SabFeedEntry) {
				updateSabFeedViewHolder(holder, (SabFeedEntry) item);
			}
		}
		return rowView;
	}

	private void updateSocialFeedViewHolder(LifestreamFeedsAdapter.ViewHolder holder, int position, View rowView, ViewGroup parent,
			FeedEntry feedEntry) {
		// Badges belong only to SAB rows and are hidden here.
		holder.badgesScroller.setVisibility(View.GONE);
		holder.imageClickIndicator.setVisibility(View.VISIBLE);
		final String imgUrl = feedEntry.getThumbnailUrl();

		// Without a thumbnail URL the default mask is set directly. getSocialInfo later detects
		// this default to decide whether to pass the thumbnail URL on.
		if (Strings.notEmpty(imgUrl)) {
			Ln.d("Setting avatar img from url %s", imgUrl);
			holder.avatarThumb.setImageUrl(imgUrl, R.drawable.avatar_default_mask);

		} else {
			// Set default avatar image
			holder.avatarThumb.setImageResource(R.drawable.avatar_default_mask);
			Ln.d("Setting bank avatar for %s", feedEntry.getTitle());
		}

		final Date date = feedEntry.getDateUploadedAsDate();

		if (date != null) {
			holder.txtFeedTime.setText(DateUtils.getDateDisplayString(date.getTime()));
		}
		holder.txtFeedTitle.setText(feedEntry.getUsername());

		String content = feedEntry.getDescription();

		// The description may hold HTML. Html.fromHtml(...).toString() keeps only the plain text,
		// and UrlUtils then shortens any URLs. Content that Strings.isEmpty reports as empty
		// becomes "".
		content = !Strings.isEmpty(content) ? UrlUtils.shortenUrlsInString(Html.fromHtml(content)
				.toString()) : "";
		holder.txtFeedContent.setText(content);
		final String destId = feedEntry.getFeedDestId();
		if (destId == null) {
			Ln.e("No destination ID assiciated with feed: %s", destId);
		}
		// The destination found here picks both the site logo and the network Type, which controls
		// the per-network extras below.
		final AvailDestination feedDest = AvailableDestinations
				.getAvailDestinationFromId(destId);
		// Show the feed site logo only on page type 3
		if (mPageType == 3) {
			if (feedDest != null) {
				holder.imageFeedType.setImageDrawable(feedDest.getLogoDrawableOn());
			} else { // Destination is not recognized
				holder.imageFeedType.setVisibility(View.GONE);
			}
		} else {
			holder.imageFeedType.setVisibility(View.GONE);
		}

		// The network type decides the extras: Facebook and Orkut show a post thumbnail, Facebook
		// and LinkedIn show counters, and Twitter shows a retweet mark. For example, a LinkedIn
		// post gets counters but never a post thumbnail.
		final Type type = Type.getType(feedDest);
		if ((type == Type.FACEBOOK) || (type == Type.ORKUT)) {
			// Set post additional thumbnail for Facebook and Orkut if exists
			final String postThumbUrl = feedEntry.getContactUrl();
			if (Strings.notEmpty(postThumbUrl)) {
				holder.postThumbnail.setVisibility(View.VISIBLE);
				holder.postThumbnail.setImageUrl(postThumbUrl);
			} else {
				holder.postThumbnail.setVisibility(View.GONE);
			}
		} else {
			holder.postThumbnail.setVisibility(View.GONE);
		}

		if ((type == Type.FACEBOOK) || (type == Type.LINKEDIN)) {
			// Set likes and comments number
			final Integer likes = Integer.valueOf(feedEntry.getNumLikes());
			final Integer comments = Integer.valueOf(feedEntry.getNumComments());
			if ((likes == 0) && (comments == 0)) {
				holder.likesAndComments.setVisibility(View.GONE);
			} else {
				// Show frame only if there a some likes or comments
				holder.likesAndComments.setVisibility(View.VISIBLE);
			}
			holder.numLikes.setText("" + likes);
			holder.numComments.setText("" + comments);
		} else {
			holder.likesAndComments.setVisibility(View.GONE);
		}
		// Set retweeted image
		if (type == Type.TWITTER) {
			// getIsLiked is read as the retweet flag for Twitter posts.
			final Boolean retweeted = Boolean.valueOf(feedEntry.getIsLiked());
			if (retweeted) {
				holder.imageRetweeted.setVisibility(View.VISIBLE);
			} else {
				holder.imageRetweeted.setVisibility(View.GONE);
			}
		} else {
			holder.imageRetweeted.setVisibility(View.GONE);
		}

	}

	/**
	 * Binds service events. The layout parts used only by social posts are hidden first, then the
	 * FeedType parsed from the entry's type picks the title, content and avatar source. An unknown
	 * type leaves only the time and username set.
	 */
	private void updateSabFeedViewHolder(LifestreamFeedsAdapter.ViewHolder holder, SabFeedEntry item) {
		// Set updated date
		Date date = DateUtils.parseAppLinkDate(item.getDate());
		// A date that cannot be parsed shows an empty time field instead of keeping the recycled
		// row's text.
		holder.txtFeedTime.setText(date != null ? DateUtils.getDateDisplayString(date.getTime()) : "");

		// Reset images
		holder.txtFeedTitle.setText(item.getUsername());
		holder.postThumbnail.setVisibility(View.GONE);
		holder.imageClickIndicator.setVisibility(View.GONE);
		holder.likesAndComments.setVisibility(View.GONE);
		holder.badgesScroller.setVisibility(View.GONE);

		final FeedType feedType = SabFeedEntry.FeedType.getType(item.getType());
		if (feedType != null) {
			holder.imageFeedType.setImageResource(feedType.getResId());

			switch (feedType) {
			case LINK:
				holder.txtFeedTitle.setText(mContext.getString(R.string.tab_title_updates));
				// The generic link message is formatted with the user's full name, and the avatar
				// is loaded through a ConnectionImage keyed by username and domain.
				holder.txtFeedContent.setText(String.format(mContext.getString(R.string.service_type_link_generic), item.getUserFullName()));
				ConnectionImage conImage = new ConnectionImage(item.getUsername(), item.getDomain());
				holder.avatarThumb.setImage(conImage, R.drawable.avatar_default_mask);
				break;

			case FRIEND_LINK:
				// Use the default tab title
				holder.txtFeedTitle.setText(mContext.getString(R.string.tab_title_updates));
				List<FriendLink> linkedFriends = item.getRecentLinks();
				// The message and the background connection check run only when there is at least
				// one recent link. The icon is made INVISIBLE until checkFriendsLinks finishes and
				// shows it again.
				if (linkedFriends != null && linkedFriends.size() > 0) {
					String message = String.format(mContext.getString(R.string.friend_generic_msg), item
							.getUserFullName(), linkedFriends.size());
					holder.txtFeedContent.setText(message);
					holder.imageFeedType.setVisibility(View.INVISIBLE);
					checkFriendsLinks(linkedFriends, holder.imageFeedType);
				}

				holder.avatarThumb.reset();
				final ConnectionImage connectionImage = new ConnectionImage(item.getUsername(), item
						.getDomain());
				holder.avatarThumb.setImage(connectionImage);
				break;

			// Handle promotional message
			case MSG:
				holder.txtFeedTitle.setText(item.getSubject());
				// The body is rendered as HTML in a spannable buffer so its formatting is kept.
				holder.txtFeedContent.setText(Html.fromHtml(item.getBody()), BufferType.SPANNABLE);
				// Load message avatar from resources
				if (mFeedAvatar == null) {
					mFeedAvatar = ServiceProperties.getInstance().getResDrawable(CFG_PROMOTIONAL_MSG_AVATAR);
				}
				holder.avatarThumb.setImageDrawable(mFeedAvatar);
				break;

			case LEVEL:
			case BADGE: {
				// The SAB identity is built as username + "@" + domain and compared with the
				// self-profile ID to tell the user's own achievements from a contact's.
				String userId = item.getUsername() + "@" + item.getDomain();
				String myID = UserAccount.get().getSelfProfile().getId();
				Ln.d("UID: %s Self account ID: %s", userId, myID);
				if ((myID != null) && (myID.equals(userId))) {
					// It's me
					holder.txtFeedTitle.setText(R.string.feeds_title_achivements_min);
					SelfProfileData.ProfileAttributes profileAttributes = UserAccount.get()
							.getSelfProfile().attributes;
					String photo = null;
					// The own avatar URL is the first profile photo with the user name and domain
					// appended as query parameters, then converted by
					// Utils.getProfilePhotoAppLinkURL. With no photo, the default mask is used.
					if (!Utils.isEmptyList(profileAttributes.getCpabPhoto())) {
						photo = (String) profileAttributes.getCpabPhoto().get(0);
						String userName = Utils.getUser();
						String domainName = Utils.getDomain();
						String urlExtensionParams = String.format("&userName=%s&domainName=%s",
								userName, domainName);
						String profileUrl = photo + urlExtensionParams;

						photo = Utils.getProfilePhotoAppLinkURL(profileUrl);
					}
					if (photo != null) {
						holder.avatarThumb.setImageUrl(photo, R.drawable.avatar_default_mask);
					} else {
						holder.avatarThumb.setImageResource(R.drawable.avatar_default_mask);
					}
				} else {
					// A matching connected contact supplies the display name; otherwise the
					// entry's full name is used.
					IContact contact = UserAccount.get().getConnectedContactFromSABId(
							item.getUsername(), item.getDomain());
					if (contact != null) {
						holder.txtFeedTitle.setText(contact.getDisplayName());
					} else {
						Ln.w("Could not find connect contact for id: %s@%s", item.getUsername(),
								item.getDomain());
						holder.txtFeedTitle.setText(item.getUserFullName());
					}
					// Load connection image
					ConnectionImage contactImage = new ConnectionImage(item.getUsername(), item
							.getDomain());
					holder.avatarThumb.setImage(contactImage);
				}
				if (feedType == SabFeedEntry.FeedType.BADGE) {
					Ln.d("Item badges: %s", item.getBody());
					// Format the badges list provided by the server
					final String[] badgesIdentifiers = item.getBody().split(",");
					// Badge names may need a resource sync, so they are resolved in the
					// background. The content TextView is passed in and receives the final text in
					// onPostExecute.
					new WeakAsyncTask<String, Void, String, TextView>(holder.txtFeedContent) {

						@Override
						protected String doInBackground(TextView textView, String... params) {
							List<String> currBadges = Arrays.asList(params);
							// Badge resources are synced only when some listed badge is not stored
							// locally.
							if (BadgeProvider.hasBadgeToUpdate(textView.getContext(), currBadges)) {
								Ln.d("There are new badges which are not locally stored, try to update badges resource...");
								BadgeProvider.syncBadgeResources(textView.getContext());
							}
							StringBuffer buff = new StringBuffer();
							for (String id : currBadges) {
								buff.append(BadgeProvider.getBadgeItem(mContext, id).name).append(", ");
							}
							if (buff.length() > 0) {
								// For names "X" and "Y" the buffer is "X, Y, ". Deleting the
								// character at length-2 removes the last comma and gives "X, Y ".
								// An empty buffer is left as it is.
								buff.deleteCharAt(buff.length() - 2);
							}
							return buff.toString();
						}

						@Override
						protected void onPostExecute(TextView result, String resultNames) {
							result.setText(mContext.getResources().getString(
									R.string.feed_msg_achivements, resultNames));
						}
					}.execute(badgesIdentifiers);
					// Shows the achievements message with an empty list at once; the background
					// task replaces it when the names are ready.
					holder.txtFeedContent.setText(mContext.getResources().getString(
							R.string.feed_msg_achivements, ""));
					holder.badgesScroller.setVisibility(View.VISIBLE);
					// Clears icons from the previous use of this row before adding one
					// SmartImageView per badge ID.
					holder.badgesContainer.removeAllViews();
					for (String badgeId : badgesIdentifiers) {
						SmartImageView imageView = createImageView(mContext);
						BadgeSmartImage badgeImg = new BadgeSmartImage(badgeId);
						imageView.setImage(badgeImg);
						holder.badgesContainer.addView(imageView);
					}
				}
				// For LEVEL the body is put into the level message as the level value.
				if (feedType == SabFeedEntry.FeedType.LEVEL) {
					holder.txtFeedContent.setText(mContext.getResources().getString(
							R.string.feed_msg_level, item.getBody()));
				}
			}
				break;
			}

		}

	}

	/**
	 * Builds a badge icon as a 36dp square, converted to pixels by Utils.pxGivenDp. It is centred
	 * vertically in the LinearLayout container and scaled to fit.
	 */
	private final static SmartImageView createImageView(Context ctx) {
		SmartImageView imageView = new SmartImageView(ctx);
		// Set the view layout size
		int size = Utils.pxGivenDp(36);
		LayoutParams params = new LayoutParams(size, size);
		params.gravity = Gravity.CENTER_VERTICAL;
		imageView.setLayoutParams(params);
		imageView.setScaleType(ScaleType.FIT_CENTER);
		return imageView;
	}

	/**
	 * Runs CheckConnectAsyncTask on the friend links and receives a list back. A non-empty result
	 * turns the type icon into an add-connection button that opens onFriendsClicked. The icon is
	 * made visible again in every case.
	 */
	private void checkFriendsLinks(final List<SabFeedEntry.FriendLink> linkedFriends,
			final ImageView typeImage) {
		new CheckConnectAsyncTask(this) {
			@Override
			protected List<FriendLink> doInBackground(List<FriendLink>... params) {
				return super.doInBackground(params);
			}

			@Override
			protected void onPostExecute(final List<FriendLink> friendLinks) {
				if (friendLinks != null && friendLinks.size() > 0) {
					typeImage.setImageResource(R.drawable.small_addconnection);
					typeImage.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							onFriendsClicked(friendLinks);
						}
					});
				}
				typeImage.setVisibility(View.VISIBLE);
			}
		}.execute(linkedFriends);
	}

	/**
	 * One link opens the link screen directly. Several links show a dialog listing the full names,
	 * and the chosen index picks the matching link.
	 */
	final void onFriendsClicked(final List<FriendLink> linkedFriends) {
		if (linkedFriends.size() == 1) {
			navigateToLinkActivity(linkedFriends.get(0));
		} else {
			String[] items = new String[linkedFriends.size()];
			for (int i = 0; i < items.length; i++) {
				items[i] = linkedFriends.get(i).getLinkedUserFullName();
			}
			final Builder builder = new Builder(mContext);

			builder.setItems(items, new DialogInterface.OnClickListener() {
				// Click callback
				public void onClick(DialogInterface dialog, int item) {
					navigateToLinkActivity(linkedFriends.get(item));
				}
			});
			AlertDialog profileSelection = builder.create();
			profileSelection.show();
		}

	}

	/**
	 * Opens LinkActionActivity in sending-request mode with a ProfileEntry for the friend.
	 */
	final void navigateToLinkActivity(final FriendLink friendLink) {
		// Get friend first name and last name
		String firstName = "";
		String lastName = "";
		String fullName = friendLink.getLinkedUserFullName();
		if (fullName != null) {
			// The full name is split on spaces. "Ann Marie Lee" gives first name "Ann" and last
			// name "Lee". A one-word name leaves the last name "", and a null name leaves both "".
			String[] names = fullName.split(" ");
			firstName = names[0];
			if (names.length > 1) {
				lastName = names[names.length - 1];
			}
		}
		ProfileEntry entry = new ProfileEntry(friendLink.getLinkedUsername(), friendLink
				.getLinkedUserDomain());
		entry.getAttributes().getCpabFirstName().add(firstName);
		entry.getAttributes().getCpabLastName().add(lastName);

		Intent myIntent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putParcelable("data-parcel-link-action", entry);
		myIntent.putExtra("mode-sending-request", true);
		myIntent.putExtras(bundle);
		// Started for a result with REQUEST_CODE_CONNECT, which needs mContext to be an Activity.
		myIntent.setClass(mContext, LinkActionActivity.class);
		((Activity) mContext).startActivityForResult(myIntent, REQUEST_CODE_CONNECT);

	}

	/**
	 * Holds the row view references of a feed item.
	 */
	private static final class ViewHolder {

		public SmartImageView avatarThumb;
		LinearLayout badgesContainer;
		/**
		 * The scroller wraps badgesContainer and is shown only for BADGE rows.
		 */
		HorizontalScrollView badgesScroller;
		public TextView txtFeedTitle;
		public TextView txtFeedContent;
		public TextView txtFeedTime;
		public ImageView imageFeedType;
		public SmartImageView postThumbnail;
		public ImageView imageClickIndicator;
		public ImageView imageRetweeted;
		public View likesAndComments;
		public TextView numLikes;
		public TextView numComments;

	}

	/**
	 * Creates and holds the current row view references
	 */
	final private ViewHolder createHolderView(View view) {
		LifestreamFeedsAdapter.ViewHolder holder = new LifestreamFeedsAdapter.ViewHolder();
		holder.badgesContainer = (LinearLayout) view.findViewById(R.id.badgesContainer);
		holder.badgesScroller = (HorizontalScrollView) view.findViewById(R.id.badgesScrollView);
		holder.avatarThumb = (SmartImageView) view.findViewById(R.id.feed_item_iv_avatar);
		holder.txtFeedTitle = (TextView) view.findViewById(R.id.feed_item_tv_title);
		holder.txtFeedContent = (TextView) view.findViewById(R.id.feed_item_tv_content);
		holder.txtFeedTime = (TextView) view.findViewById(R.id.feed_item_tv_time);
		holder.imageFeedType = (ImageView) view.findViewById(R.id.feed_item_image_type);
		holder.imageRetweeted = (ImageView) view.findViewById(R.id.feed_item_image_retweet_mark);
		holder.postThumbnail = (SmartImageView) view.findViewById(R.id.feed_item_image_content);
		holder.imageClickIndicator = (ImageView) view.findViewById(R.id.image_feed_item_click);
		holder.likesAndComments = view.findViewById(R.id.likes_and_comments);
		holder.numLikes = (TextView) view.findViewById(R.id.likes);
		holder.numComments = (TextView) view.findViewById(R.id.comments);
		// The avatar's parent is treated as the row and the row's parent as the ListView, so this
		// lookup depends on that nesting in the layout. Only FeedEntry rows go on to
		// LifestreamActivity.onContactClicked.
		holder.avatarThumb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Identify the item to update
				View parent = (View) view.getParent();
				ListView parentList = ((ListView) parent.getParent());
				int position = parentList.getPositionForView(parent);
				Object o = (Object) parentList.getItemAtPosition(position);
				if (o instanceof FeedEntry) {
					FeedEntry feedEntry = (FeedEntry) o;
					// Call back to parent
					((LifestreamActivity) mContext).onContactClicked(getSocialInfo(holder, feedEntry));
				}
			}

		});
		view.setTag(holder);
		return holder;
	}

	/**
	 * Gathers what the contact screen needs for a tapped social post. It returns null when the
	 * post's destination is not among the user's sites.
	 */
	final SocialInfoHolder getSocialInfo(final LifestreamFeedsAdapter.ViewHolder holder,
			FeedEntry feedEntry) {

		// Check if the holder avatar is the same as the default, if is the same
		// it means it can be download
		// from the original avatar URL
		String defaultUrl = null;
		// A missing drawable is treated as the default. The default is recognised by comparing
		// Bitmap instances, and in that case the thumbnail URL is passed so the full avatar can be
		// downloaded.
		Drawable currAvatar = holder.avatarThumb.getDrawable();
		Drawable defAvatar = mContext.getResources().getDrawable(R.drawable.avatar_default_mask);
		if (currAvatar == null) {
			currAvatar = defAvatar;
		}
		if (((BitmapDrawable) currAvatar).getBitmap() == ((BitmapDrawable) defAvatar).getBitmap()) {
			if (feedEntry.getThumbnailUrl() != null) {
				defaultUrl = feedEntry.getThumbnailUrl();
			}
		}
		Bitmap bitmap = ((BitmapDrawable) currAvatar).getBitmap();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// The avatar currently on screen is encoded as PNG bytes, and these bytes go into the
		// SocialInfoHolder.
		bitmap.compress(CompressFormat.PNG, 0 /* ignored for PNG */, bos);
		byte[] bytesImage = bos.toByteArray();

		final String feedSite = feedEntry.getFeedDestId();
		UserDestinationsData.UserDestination userDestination = null;
		// Site IDs are compared without regard to case, and the first match wins.
		for (UserDestinationsData.UserDestination dest : mSites) {
			if (dest.getId().equalsIgnoreCase(feedSite)) {
				userDestination = dest;
				break;
			}
		}
		SocialInfoHolder socialInfo = null;
		if (userDestination == null) {
			Ln.w("Could not find feed site with destination set: %s", feedSite);
		} else {
			final AvailDestination availableDestination = userDestination.getAvailDestination();
			// Get generic status header
			String genericStatusHeader = availableDestination.getName();
			String sourceTitle = ServiceProperties.getInstance().getResources().getString(R.string.source_title_text);
			String sourceText = availableDestination.getName() + ": "
					+ userDestination.getAttributes().getDisplayUsername();
			String feedId = feedEntry.getUserId();
			String content = feedEntry.getDescription();
			final Date uploadedDate = feedEntry.getDateUploadedAsDate();
			// A missing upload date is passed as 0.
			long updatedDateMillis = (uploadedDate != null) ? uploadedDate.getTime() : 0;
			// The action ID, large logo, reply, like and comment flags, and status length limit
			// all come from the matched AvailDestination.
			long actionId = availableDestination.getActionId();
			int bigDrawableResId = availableDestination.getLogoResource(true);
			boolean repliesAvailable = availableDestination.isReplyComments();
			boolean likesAvailable = availableDestination.isLikesEnabled();
			boolean commentsAvailable = availableDestination.isCommentsEnabled();
			int maxLenth = availableDestination.getStatusMaxLength();
			socialInfo = new SocialInfoHolder(content, genericStatusHeader, feedId, sourceTitle,
					sourceText, feedEntry.getUsername(), bigDrawableResId, bytesImage,
					updatedDateMillis, repliesAvailable, // Replies available
					likesAvailable, // Likes available
					commentsAvailable, // Comments available
					null, // additional data
					maxLenth, // status characters available
					actionId, // action ID
					defaultUrl); // In case of default avatar use url
		}
		return socialInfo;
	}
}
