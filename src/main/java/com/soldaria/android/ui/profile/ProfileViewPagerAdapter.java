/*
 * Supplies the profile pages to a ViewPager. Positions 0 to 4 hold own status, profile data,
 * connections, rewards and leader board, and the page count is the number of titles. References to
 * the live fragments are refreshed in getItem and instantiateItem, so the activity can push
 * profile data, templates, template modifications and reload requests to them. On a mode change,
 * setMode swaps the profile data page between a display fragment and an edit fragment.
 * notifyDataSetChanged and getItemPosition then make the pager rebuild that page, and the stored
 * profile and templates seed each replacement.
 */
package com.soldaria.android.ui.profile;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.soldaria.android.ui.gamification.LeaderBoardFragment;
import com.soldaria.android.ui.gamification.RewardsFragment;
import com.soldaria.android.user.PrivacyTemplateData.PrivacyTemplate;
import com.soldaria.android.utils.Ln;

import java.util.HashMap;
import java.util.Map;

import net.cp.contacts.abstraction.IContact;
import net.cp.contacts.abstraction.IContactId;

public class ProfileViewPagerAdapter extends FragmentStatePagerAdapter {

	/**
	 * Edit is passed to the connections fragment as ProfileMode.Modify.
	 */
	public enum AdapterMode { View, Edit }

	public static final int OWN_STATUS_POSITION = 0;
	public static final int PROFILE_DATA_POSITION = 1;
	public static final int CONNECTIONS_POSITION = 2;
	public static final int REWARDS_POSITION = 3;
	public static final int LEADER_BOARD_POSITION = 4;
	private final Context mContext;
	private final FragmentManager mFragmentManager;
	/**
	 * The length of this array is the page count; positions beyond 4 fall to the default branch in
	 * getItem.
	 */
	private String[] titles = null;

	private AdapterMode mode = AdapterMode.View;
	private Fragment mProfileListFragment;
	private ConnectionsListFragment mConnectionsFragment;
	private OwnStatusListFragment mOwnStatusFragment;
	private LeaderBoardFragment mLeaderBoardFragment;
	private RewardsFragment mBadgesFragment;
	private ConnectionsAdapter$OnConnectionTemplateChangedListener mTemplatesListener;


	private Profile profile;
	private Map<String, PrivacyTemplate> templates;
	/**
	 * Pending per-contact template changes, handed to the connections fragment by reference
	 * whenever it is built or its mode changes.
	 */
	private Map<IContactId, ConnectionTemplateModification> mTemplateModifications;

	public ProfileViewPagerAdapter(final Context context, final FragmentManager fm, String[] titles) {
		super(fm);
		mTemplateModifications = new HashMap<>();

		mContext = context;
		mFragmentManager = fm;
		this.titles = titles;
	}

	public ConnectionsAdapter$OnConnectionTemplateChangedListener getTemplatesListener() {
		return mTemplatesListener;
	}

	public void setTemplatesListener(ConnectionsAdapter$OnConnectionTemplateChangedListener mTemplatesListener) {
		this.mTemplatesListener = mTemplatesListener;
	}

	/**
	 * Nothing happens when the mode is unchanged, so repeated calls do not rebuild fragments.
	 */
	public void setMode(AdapterMode mode) {
		if (this.mode != mode) {
			this.mode = mode;

			// The current (visible) fragment must be removed and reloaded since
			// there are 2 different fragments (List display, List edit)
			mFragmentManager.beginTransaction().remove(mProfileListFragment).commit();

			// We need to set to current fragment, the profile and templates
			// (there is only 1 set of these)
			mProfileListFragment = getNewProfileListFragment(mode);

			// The connections fragment is updated in place rather than replaced; it is null until
			// the pager has built that page.
			if (mConnectionsFragment != null) {
				mConnectionsFragment.setMode(mode == AdapterMode.View ? ProfileMode.View : ProfileMode.Modify);
				mConnectionsFragment.setTemplatesListener(mTemplatesListener);
				mConnectionsFragment.setTemplateModifications(mTemplateModifications);
			}

			// This leads the pager to call getItemPosition. The old list fragment's type no longer
			// matches mProfileListFragment, so it is reported as gone and the page is rebuilt.
			notifyDataSetChanged();
		}
	}

	@Override
	public Fragment getItem(final int position) {
		Fragment fragment = null;
		// The default case shares the branch for position 0, so any unknown position gets an
		// own-status page; for example, a sixth title would show a second own-status page.
		switch (position) {
			case OWN_STATUS_POSITION:
			default:
				mOwnStatusFragment = OwnStatusListFragment.newInstance(mContext);
				fragment = mOwnStatusFragment;
				break;
			case PROFILE_DATA_POSITION: {
				// Built from the current mode, so after setMode the pager gets the matching
				// display or edit fragment, seeded with the stored profile and templates.
				mProfileListFragment = getNewProfileListFragment(mode);
				fragment = mProfileListFragment;
			}
			break;
			case CONNECTIONS_POSITION:
				mConnectionsFragment = new ConnectionsListFragment();
				mConnectionsFragment.setMode(mode == AdapterMode.View ? ProfileMode.View : ProfileMode.Modify);
				mConnectionsFragment.setTemplatesListener(mTemplatesListener);
				mConnectionsFragment.setTemplateModifications(mTemplateModifications);
				fragment = mConnectionsFragment;
				break;
			case REWARDS_POSITION:
				mBadgesFragment = RewardsFragment.newInstance(mContext);
				fragment = mBadgesFragment;
				break;
			case LEADER_BOARD_POSITION:
				mLeaderBoardFragment = LeaderBoardFragment.newInstance(mContext);
				fragment = mLeaderBoardFragment;
				break;
		}

		return fragment;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The base adapter may return a fragment it already holds without calling getItem, so the
		// cached references are refreshed here. Position 1 is matched by index because its
		// fragment type depends on the mode.
		Object item = super.instantiateItem(container, position);
		if (position == PROFILE_DATA_POSITION) {
			mProfileListFragment = (Fragment) item;
		} else if (item instanceof OwnStatusListFragment) {
			mOwnStatusFragment = (OwnStatusListFragment) item;
		} else if (item instanceof ConnectionsListFragment) {
			mConnectionsFragment = (ConnectionsListFragment) item;
		} else if (item instanceof RewardsFragment) {
			mBadgesFragment = (RewardsFragment) item;
		} else if (item instanceof LeaderBoardFragment) {
			mLeaderBoardFragment = (LeaderBoardFragment) item;
		}
		return item;
	}

	@Override
	public int getCount() {
		return titles.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// The modulo keeps any requested position within the titles array.
		return titles[position % titles.length];
	}

	/**
	 * Each loader below does nothing until the pager has created its fragment.
	 */
	public void loadOwnContent() {
		if (mOwnStatusFragment != null) {
			mOwnStatusFragment.loadOwnContent();
		}
	}

	public void loadLeaderBoard() {
		if (mLeaderBoardFragment != null) {
			mLeaderBoardFragment.refresh();
		}
	}

	public void loadBadges(Profile prof) {
		if (mBadgesFragment != null) {
			mBadgesFragment.refresh(prof);
		}
	}

	/**
	 * Only non-null profile and templates are passed, so a fragment built before the data arrives
	 * gets it later through setProfile or setPrivacyTemplates.
	 */
	private Fragment getNewProfileListFragment(AdapterMode mode) {
		Fragment fragment;
		if(mode == AdapterMode.View) {
			ProfileListFragment profileListFragment = new ProfileListFragment();
			fragment = profileListFragment;
			
			if(profile != null)
				profileListFragment.setProfile(profile);
			
			if(templates != null)
				profileListFragment.setPrivacyTemplates(templates);
		} else {
			ProfileEditListFragment editListFragment = new ProfileEditListFragment();
			fragment = editListFragment;
			
			if(profile != null)
				editListFragment.setProfile(profile);
			
			if(templates != null)
				editListFragment.setPrivacyTemplates(templates);
		}
		
		return fragment;
	}
	
	/**
	 * Sets the profile to display profile data.
	 */
	public void setProfile(Profile profile) {
		// Stored so fragments built later receive it too; the live list fragment is updated
		// through whichever of its two types it currently has.
		this.profile = profile;
		
		if(mProfileListFragment instanceof ProfileEditListFragment)
			((ProfileEditListFragment)mProfileListFragment).setProfile(profile);
		else if(mProfileListFragment instanceof ProfileListFragment)
			((ProfileListFragment)mProfileListFragment).setProfile(profile);
	}

	public void setPrivacyTemplates(Map<String, PrivacyTemplate> templates) {
		// Follows the same pattern as setProfile: store the value for later fragments, then update
		// the live one.
		this.templates = templates;
		
		if(mProfileListFragment instanceof ProfileEditListFragment)
			((ProfileEditListFragment)mProfileListFragment).setPrivacyTemplates(templates);
		else if(mProfileListFragment instanceof ProfileListFragment)
			((ProfileListFragment)mProfileListFragment).setPrivacyTemplates(templates);
	}
	
	@Override
	public int getItemPosition(Object object) {
		// Only a list fragment whose type no longer matches the current mode is reported as gone.
		// Every other page stays in place, including the connections page, which is refreshed
		// through notifyDataSetChanged below.
		if(object instanceof ProfileListFragment && mProfileListFragment instanceof ProfileEditListFragment
			|| object instanceof ProfileEditListFragment && mProfileListFragment instanceof ProfileListFragment)
			return POSITION_NONE;
		
		return POSITION_UNCHANGED;
	}

	public Map<IContactId, ConnectionTemplateModification> getTemplateModifications() {
		return mTemplateModifications;
	}

	public void setTemplateModifications(Map<IContactId, ConnectionTemplateModification> templateModifications) {
		// Only the reference is replaced here; an existing connections fragment keeps the old map
		// until setMode or getItem passes the new one.
		this.mTemplateModifications = templateModifications;
	}

	public void handleDisconnection(IContact contact, String userId, String domain) {
		Ln.d("Handling user diconnect (%s@%s) -> %s", userId, domain, contact);
		// Precondition: the connections page has been built, since this reference is used without
		// a null check.
		mConnectionsFragment.removeConnection(contact);
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		if (mConnectionsFragment != null) {
			mConnectionsFragment.notifyDataSetChanged();
		}
	}

}
