package com.soldaria.android.ui.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.soldaria.android.R;
import com.soldaria.android.main.StatusBarNotificationManager$GamificationNotification;
import com.soldaria.android.ui.base.AppVisibleAwareActivity;
import com.soldaria.android.ui.base.BaseActivity;
import com.soldaria.android.ui.components.DialogUtils;
import com.soldaria.android.ui.inbox.NotificationsActivity;
import com.soldaria.android.ui.lifestream.LifestreamActivity;
import com.soldaria.android.ui.profile.ProfileViewActivity;
import com.soldaria.android.ui.search.DirectorySearchFragment;
import com.soldaria.android.ui.settings.UserDestinationsActivity;

import net.cp.ui.contacts.editview.LaunchNewContactEditActivity;

/**
 * The home screen the start and the sign-in lead to: tabs of the DC groups (when PTT groups are on), the groups, the
 * contacts (shown first) and the directory, and buttons to create a contact and to choose which contacts are shown.
 * The extra REBUILD reads the contacts again; intent-show-directory-search opens the directory tab. Its menu also opens
 * the lifestream, the notifications inbox, the user's profile and social networks; a gamification message (push ALT)
 * shows from the extra extra-show-notification, or from the event while the home is visible.
 */
public class ContactsHomeActivity extends BaseActivity {

	private static final int ID_NEW_CONTACT = 1;
	private static final int ID_DISPLAY_OPTIONS = 2;
	private static final int ID_LIFESTREAM = 3;
	private static final int ID_NOTIFICATIONS = 4;
	private static final int ID_PROFILE = 5;
	private static final int ID_SOCIAL_NETWORKS = 6;

	ContactsHomePagerAdapter mPagerAdapter;
	private ViewPager mPager;
	private final AppVisibleAwareActivity.Visibility mVisibility = new AppVisibleAwareActivity.Visibility(this);

	@Override
	protected View createContentView() {
		mPager = new ViewPager(this);
		mPager.setId(R.id.contacts_home_pager);
		ViewPager.LayoutParams params = new ViewPager.LayoutParams();
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.TOP;
		mPager.addView(new PagerTabStrip(this), params);
		mPagerAdapter = new ContactsHomePagerAdapter(getSupportFragmentManager());
		mPager.setAdapter(mPagerAdapter);
		return mPager;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.contacts_home_title);
		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		if (intent.getBooleanExtra("REBUILD", false)) {
			ContactsListFragment.rebuildListOnResume = true;
		}
		if (intent.getBooleanExtra("intent-show-directory-search", false)) {
			showDirectorySearch(intent.getStringExtra("intent-directory-search-term"));
		} else {
			mPager.setCurrentItem(mPagerAdapter.getCount() - 2);
		}
		DialogUtils.showGamificationNotification(this,
				(StatusBarNotificationManager$GamificationNotification) intent.getParcelableExtra("extra-show-notification"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		mVisibility.shown();
	}

	@Override
	protected void onPause() {
		mVisibility.hidden();
		super.onPause();
	}

	/**
	 * Shows the directory tab, with the term in its search field.
	 */
	void showDirectorySearch(String term) {
		mPager.setCurrentItem(mPagerAdapter.getCount() - 1);
		DirectorySearchFragment directory = mPagerAdapter.getDirectorySearchFragment();
		if (directory != null && directory.getView() != null) {
			directory.setSearchTerm(term);
		}
	}

	@Override
	protected void onCreateSecondaryMenu(Menu menu) {
		menu.add(0, ID_NEW_CONTACT, 0, R.string.menu_new_contact);
		menu.add(0, ID_DISPLAY_OPTIONS, 0, R.string.menu_display_options);
		menu.add(0, ID_LIFESTREAM, 0, R.string.menu_lifestream);
		menu.add(0, ID_NOTIFICATIONS, 0, R.string.menu_notifications);
		menu.add(0, ID_PROFILE, 0, R.string.menu_profile);
		menu.add(0, ID_SOCIAL_NETWORKS, 0, R.string.menu_social_networks);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case ID_NEW_CONTACT:
			startActivity(new Intent(this, LaunchNewContactEditActivity.class));
			return true;
		case ID_DISPLAY_OPTIONS:
			startActivity(new Intent(this, DisplayOptionsActivity.class));
			return true;
		case ID_LIFESTREAM:
			startActivity(new Intent(this, LifestreamActivity.class));
			return true;
		case ID_NOTIFICATIONS:
			startActivity(new Intent(this, NotificationsActivity.class));
			return true;
		case ID_PROFILE:
			startActivity(new Intent(this, ProfileViewActivity.class));
			return true;
		case ID_SOCIAL_NETWORKS:
			startActivity(new Intent(this, UserDestinationsActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
