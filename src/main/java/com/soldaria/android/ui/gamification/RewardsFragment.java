package com.soldaria.android.ui.gamification;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.soldaria.android.R;
import com.soldaria.android.ui.base.BaseActivity;
import com.soldaria.android.ui.components.DialogUtils;
import com.soldaria.android.ui.gamification.BadgeProvider.BadgeItem;
import com.soldaria.android.ui.profile.Profile;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.WeakAsyncTask;
import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The RewardsFragment, also known as gallery, shows the badges of a profile.
 */
public class RewardsFragment extends Fragment {
	// non-UI variables.
	private Context mContext;
	BadgesGridAdapter mAdapter;

	// UI variables.
	private GridView mGridView;

	/**
	 * Create a new instance of fragment
	 */
	public static RewardsFragment newInstance(Context context) {
		// The context given here is only a placeholder; onAttach replaces it with the attaching
		// activity before any view is built.
		RewardsFragment fragment = new RewardsFragment();
		fragment.mContext = context;

		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		// The adapter and the badge dialogs cast this context to Activity, so it must be the
		// hosting activity rather than an application context.
		mContext = activity;

		super.onAttach(activity);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		// The layout is inflated without a parent, so the root view of badges_panel must itself be
		// a GridView.
		mGridView = (GridView) inflater.inflate(R.layout.badges_panel, null);

		return mGridView;
	}

	/**
	 * Refresh the BadgeGrid from the given profile.
	 * 
	 * @param profile
	 *            Profile whose badges are shown; null is logged and ignored.
	 */
	public void refresh(final Profile profile) {
		if (profile == null) {
			Ln.w("Profile is invalid.");
		} else {
			// A new adapter is built on every call, and mGridView must already exist, so refresh
			// is only usable after onCreateView.
			mAdapter = new BadgesGridAdapter(mContext);

			// A missing badge list is treated as empty, so every badge is shown locked.
			final List<String> badges = profile.badges != null ? profile.badges
					: new ArrayList<String>();

			mAdapter.setEarnedBadges(badges);
			mGridView.setAdapter(mAdapter);

			Ln.d("Earned badges: %s", badges.toString());

			new WeakAsyncTask<Void, Void, List<BadgeItem>, Context>(mContext) {
				@Override
				protected void onPreExecute(Context mContext) {
					((BaseActivity) getActivity()).showSwipePanelLoading(
							R.id.gallery_panel, true);
				}

				@Override
				protected List<BadgeItem> doInBackground(Context mContext,
						Void... params) {
					// The badge resources are synced only when the profile holds an id that is not
					// stored locally. This runs off the UI thread.
					if (BadgeProvider.hasBadgeToUpdate(mContext, badges)) {
						Ln.d("There are new badges which are not locally stored, try to update badges resource...");
						BadgeProvider.syncBadgeResources(mContext);
					}
					final List<BadgeItem> localBadges = BadgeProvider
							.getAllBadges(mContext);
					final List<BadgeItem> unlock = new ArrayList<BadgeItem>();
					final List<BadgeItem> locked = new ArrayList<BadgeItem>();

					// Earned badges come first, sorted by their order field (orders 3, 1 become 1,
					// 3). Locked badges follow in the order getAllBadges returned them.
					for (BadgeItem item : localBadges) {
						if (badges.contains(item.id)) {
							unlock.add(item);
						} else {
							locked.add(item);
						}
					}
					Collections.sort(unlock, new Comparator<BadgeItem>() {
						@Override
						public int compare(BadgeItem lhs, BadgeItem rhs) {
							return lhs.order - rhs.order;
						}
					});
					final List<BadgeItem> result = new ArrayList<BadgeItem>();
					result.addAll(unlock);
					result.addAll(locked);
					return result;
				}

				@Override
				protected void onPostExecute(Context mContext,
						List<BadgeItem> result) {
					// The fragment may be detached by the time the task ends, so the loading panel
					// is hidden only when an activity is still attached.
					final Activity activity = getActivity();
					if (activity != null) {
						((BaseActivity) activity).showSwipePanelLoading(
								R.id.gallery_panel, false);
					}

					mAdapter.clear();
					for (BadgeItem item : result) {
						mAdapter.add(item);
					}
				}

			}.execute();
		}
	}

	/**
	 * The badges grid adapter handles the GridView.
	 * <p>
	 * Once the rewards are needed to show, simply call refresh() and pass a
	 * profile object to it.
	 */
	public static class BadgesGridAdapter extends ArrayAdapter<BadgeItem> {
		Context mContext;

		Set<String> mEarnedBadges = null;

		public BadgesGridAdapter(Context context) {
			// getView is overridden, so the superclass never inflates a view from this id.
			super(context, R.id.gallery_badge_name);
			mContext = context;
		}

		/**
		 * Set earned badges to the adapter, which will be used to show get a
		 * badge or a locked badge.
		 * 
		 * @param badgeArray
		 *            List of badges which are earned. If set null, all badges
		 *            are locked.
		 */
		public void setEarnedBadges(List<String> badgeArray) {
			// The old set is always replaced. Once this has run, mEarnedBadges is never null, and
			// a null list leaves it empty, so every badge is locked.
			mEarnedBadges = new HashSet<String>();

			if (badgeArray != null) {
				for (String badge : badgeArray) {
					mEarnedBadges.add(badge);
				}
			}
		}

		/**
		 * Tells the given {@link BadgeItem} is locked or not.
		 * 
		 * @param badge
		 *            Badge item to be checked.
		 */
		final boolean isBadgeLocked(BadgeItem badge) {
			// A null badge counts as locked. Before setEarnedBadges has been called, every
			// non-null badge counts as earned.
			return badge == null ? true : (mEarnedBadges == null ? false
					: (!mEarnedBadges.contains(badge.id)));
		}

		@Override
		public final long getItemId(final int position) {
			// Ids are positions, so they are not stable across a refresh.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.badges_grid_item, null);
			}

			SmartImageView badgeIcon = (SmartImageView) convertView
					.findViewById(R.id.gallery_badge_icon);
			TextView badgeName = (TextView) convertView
					.findViewById(R.id.gallery_badge_name);
			final BadgeItem item = getItem(position);
			badgeName.setText(item.name);

			// With no earned set, every badge shows its real image. BadgeSmartImage is loaded with
			// badge_locked as the fallback and ic_popup_sync while it loads.
			if (mEarnedBadges == null || mEarnedBadges.contains(item.id)) {
				badgeIcon.setImage(new BadgeSmartImage(item.id),
						R.drawable.badge_locked,
						android.R.drawable.ic_popup_sync);
			} else {
				// Locked badges only show the locked image.
				badgeIcon.setImageResource(R.drawable.badge_locked);
			}

			// The listener is set again on every bind because views are recycled, so it always
			// uses this position's item.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A badge with a description opens the full dialog with its locked state.
					// Otherwise only its id is passed.
					if (!TextUtils.isEmpty(item.desc)) {
						DialogUtils
								.showBadgeDialog((Activity) mContext, item, isBadgeLocked(item));
					} else {
						DialogUtils.showBadgeDialog((Activity) mContext,
								item.id);
					}
				}
			});

			return convertView;
		}
	}
}
