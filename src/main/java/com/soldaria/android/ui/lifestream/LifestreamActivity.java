package com.soldaria.android.ui.lifestream;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.soldaria.android.R;
import com.soldaria.android.ui.base.BaseActivity;
import com.soldaria.android.ui.settings.AvailableDestinations.AvailDestination;
import com.soldaria.android.ui.settings.UserDestinationHelper;
import com.soldaria.android.ui.settings.UserDestinationsData.UserDestination;
import com.soldaria.android.utils.Event;
import com.soldaria.android.utils.Ln;
import com.viewpagerindicator.TitlePageIndicator;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.cp.contacts.SocialInfoHolder;
import net.cp.ui.contacts.editview.specialcases.LifestreamCreateContactEditActivity;

/**
 * The lifestream: a page of the user's own (SAB) feed, a page of all the feeds and a page for each of the user's
 * destinations that has a feed, through {@link LifestreamPagerAdapter}.
 */
public class LifestreamActivity extends BaseActivity {

	LifestreamPagerAdapter mPagerAdapter;

	@Override
	protected View createContentView() {
		return LayoutInflater.from(this).inflate(R.layout.lifestream, null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// no saved pages are restored: a page keeps its sites and adapter only in fields, and they are made again
		super.onCreate(null);
		setTitle(R.string.lifestream_title);
		// the pages follow the user's destinations: they are read first
		EventBus.getDefault().register(this, Event.UserDestinationsReloaded.class);
		showLoading(true);
		new UserDestinationHelper(this).reloadUserDestinations(false, true);
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * The destinations were read (or could not be): shows the pages.
	 */
	public void onEventMainThread(Event.UserDestinationsReloaded event) {
		Ln.d("Destinations reloaded (success: %b), showing the lifestream", event.success);
		showLoading(false);
		if (mPagerAdapter != null) {
			return;
		}
		mPagerAdapter = new LifestreamPagerAdapter(this, getSupportFragmentManager(), getFeedSites());
		ViewPager viewPager = (ViewPager) findViewById(R.id.swipe_panel_lifestream);
		TitlePageIndicator indicator = (TitlePageIndicator) findViewById(R.id.swipe_panel_lifestream_indicator);
		viewPager.setAdapter(mPagerAdapter);
		indicator.setViewPager(viewPager);
	}

	/**
	 * @return the user's destinations whose site has a feed
	 */
	private List<UserDestination> getFeedSites() {
		List<UserDestination> sites = new ArrayList<UserDestination>();
		for (UserDestination destination : new UserDestinationHelper(this).getCachedUserDestinations()) {
			AvailDestination availDestination = destination.getAvailDestination();
			if (availDestination != null && availDestination.isFeedEnabled()) {
				sites.add(destination);
			}
		}
		Ln.d("Lifestream feed sites: %s", sites);
		return sites;
	}

	/**
	 * The avatar of a feed entry was tapped: offers to make a contact of its author.
	 */
	public void onContactClicked(SocialInfoHolder socialInfo) {
		if (socialInfo == null) {
			return;
		}
		Intent intent = new Intent(this, LifestreamCreateContactEditActivity.class);
		intent.putExtra(LifestreamCreateContactEditActivity.INTENT_EXTRA_SOCIAL_INFO, socialInfo);
		startActivity(intent);
	}
}
