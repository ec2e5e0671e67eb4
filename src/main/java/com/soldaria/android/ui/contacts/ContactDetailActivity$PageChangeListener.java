/*
 * Handles page selection in the contact detail pager, loading friends and filling the mutual list
 * through the activity's adapter.
 */
package com.soldaria.android.ui.contacts;

import android.support.v4.view.ViewPager;

import com.soldaria.android.utils.Ln;

class ContactDetailActivity$PageChangeListener implements ViewPager.OnPageChangeListener {

	final ContactDetailActivity activity;

	ContactDetailActivity$PageChangeListener(ContactDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageSelected(int position) {
		// Needs more than two pages; the reload flag is passed on, then cleared so later
		// selections skip reloading.
		if (activity.mPagerAdapter.getCount() > 2 && (!activity.mPagerAdapter.areFriendsLoaded() || activity.mReloadFriends)) {
			boolean reload = activity.mReloadFriends;
			activity.mPagerAdapter.loadFriends(activity.mReloadFriends);
			activity.mReloadFriends = false;
		}

		// Without social items, any selection when there is more than one page refills the mutual
		// friends list.
		if (activity.socialItemsList.size() == 0 && activity.mPagerAdapter.getCount() > 1) {
			Ln.d("Swipe page selected %s", position);
			activity.mPagerAdapter.populateMutualFriends();
		}
	}
}
