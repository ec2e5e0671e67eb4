/*
 * Supplies the lifestream pager with one feed fragment per page: page 0 shows all feeds, page 1
 * shows favorites, and each later page shows one site from the list passed in. getItem builds the
 * fragment for a position and records it in a position-keyed cache, which getFragmentAt reads
 * before falling back to getItem. getCount and getPageTitle use the same layout, with site indexes
 * shifted by two. Both collapse to a single all-feeds page when the site list is empty.
 */
package com.soldaria.android.ui.lifestream;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.soldaria.android.R;
import com.soldaria.android.ui.settings.UserDestinationsData.UserDestination;
import com.soldaria.android.utils.Utils;

import java.util.List;

public class LifestreamPagerAdapter extends FragmentPagerAdapter {

	/**
	 * Fragment most recently built by getItem for each page position.
	 */
	private final SparseArray<LifestreamFeedsFragment> mFeedsFrags;
	private final List<UserDestination> mSites;
	private final Context mContext;

	public LifestreamPagerAdapter(Context context, FragmentManager fragmentManager,	List<UserDestination> sites) {
		super(fragmentManager);
		mFeedsFrags = new SparseArray<LifestreamFeedsFragment>();
		mSites = sites;
		mContext = context;
	}

	/**
	 * Return the Fragment associated with a specified position.
	 */
	@Override
	public Fragment getItem(int position) {

		LifestreamFeedsFragment fragment = null;
		switch (position) {
		// TODO refactor these magic numbers
		// filter types: 1 = all, 3 = favorites, 2 = single site
		case 0: {
			fragment = LifestreamFeedsFragment.newInstance(mContext,
					1, null, null);
			break;
		}
		case 1: {
			fragment = LifestreamFeedsFragment.newInstance(mContext,
					3, null, mSites);
			break;
		}
		default: {
			// Site pages start at position 2, so position 4 shows mSites.get(2).
			UserDestination site = mSites.get(position - 2);
			fragment = LifestreamFeedsFragment.newInstance(mContext,
					2, site, mSites);
			break;
		}
		}

		mFeedsFrags.put(position, fragment);
		return fragment;
	}

	public Fragment getFragmentAt(int position) {
		Fragment existingFrag = mFeedsFrags.get(position);
		if (existingFrag != null)
			return existingFrag;
		else
			return getItem(position);

	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the fragment in its own transaction before the superclass handles the page, so
		// it leaves its manager instead of staying there detached.
		Fragment frag = (Fragment) object;
		FragmentTransaction fragTrans = frag.getFragmentManager()
				.beginTransaction();
		fragTrans.remove(frag);
		fragTrans.commit();

		super.destroyItem(container, position, object);
	}

	@Override
	public int getCount() {
		// With 3 sites this gives 5 pages (all, favorites, then the three sites); with no sites it
		// gives only the all-feeds page.
		int size = mSites.size() == 0 ? 1 : mSites.size() + 2;
		return size;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		String title;
		// With no sites getCount is 1, so the only page gets the all-feeds title.
		if (mSites.size() == 0) {
			title = mContext.getString(R.string.lifestream_feeds_fragement_title_all)
					.toUpperCase(Utils.getClientLocale());
			return title;
		}
		switch (position) {
		case 0:
			title = mContext.getString(R.string.lifestream_feeds_fragement_title_all)
					.toUpperCase(Utils.getClientLocale());
			break;
		case 1:
			title = mContext.getString(R.string.lifestream_feeds_fragement_title_favorite)
					.toUpperCase(Utils.getClientLocale());
			break;
			// TODO refactor this magic number
		default:
			title = mSites.get(position - 2).getAttributes().getServiceName()
					.toUpperCase(Utils.getClientLocale());
			break;
		}
		return title;
	}

}
