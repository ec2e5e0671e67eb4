package com.soldaria.android.ui.contacts;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.soldaria.android.ui.search.FriendListFragment;
import com.soldaria.android.ui.search.ProfileEntry;
import com.soldaria.android.ui.search.ProfileEntry.MutualFriend;
import com.soldaria.android.utils.Ln;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

import net.cp.ui.contacts.displayview.contactviewitem.IContactViewItem;
import net.cp.ui.contacts.displayview.contactviewitem.SocialContactViewItem;

/**
 * Pager adapter for the ContactDetailActivity. It hold all different fragments
 * to create the pages for the contacts. The layout shows a list of navigation
 * indicators, a scrollable view pager, holding all element in a continuos
 * scrolling list. For each page there is a TextView and a Fragment created. The
 * Fragments are created only when the page is shown.
 */

public class ContactDetailPagerAdapter extends FragmentPagerAdapter {

	private FriendListFragment mAllFragment;
    private FriendListFragment mMutualFragment;

	// Title to be displayed on the contact detail pages
	private final List<String> pagerTitles;

	private final Activity activity;

	// items to be displayed on the page created by this fragment
	HashMap<ContactDetailCategory, LinkedHashSet<IContactViewItem>> contactDataItemSet;
	ArrayList<SocialContactViewItem> socialItemsSet;

	String userID = null;
	String domain = null;

	/**
	 * Constructor for the ContactDetailPagerAdapter class.
	 * 
	 * @param fm Fragment manager
	 * @param pagerTitles Title to be displayed on the pages
	 * @param contactDataItemSet List of extended data elements shown for the contact.
	 * @param socialItemsSet List of all social post shown on the social page
	 * @param userID User ID used for the contact (could be in the format of phone number)
	 * @param domain Domain of the user ID or '-' when using phone number
	 */
	public ContactDetailPagerAdapter(FragmentManager fm, Activity activity, List<String> pagerTitles,
			HashMap<ContactDetailCategory, LinkedHashSet<IContactViewItem>> contactDataItemSet,
			ArrayList<SocialContactViewItem> socialItemsSet, String userID, String domain) {
		super(fm);

		this.userID = userID;
		this.domain = domain;
		this.pagerTitles = pagerTitles;
		this.contactDataItemSet = contactDataItemSet;
		this.socialItemsSet = socialItemsSet;
		this.activity = activity;
	}

	public boolean areFriendsLoaded() {
		// The result is true while the all-friends page has not been created yet.
		return mAllFragment != null ? mAllFragment.areFriendsLoaded() : true;
	}

	/**
	 * Returns the CharSquence to be used as page title.
	 * 
	 * @param position Position of the page the requesting component wants the title for
	 * @return CharSequence Title used by this page
	 */
	@Override
	public CharSequence getPageTitle(int position) {
		// Titles set the page count, so the list must match the pages getItem can build.
		return pagerTitles.get(position);
	}

	/**
	 * Gets a fragment for the pager page in the current position.
	 * 
	 * @param position Position of the page
	 * @return Fragment Newly created fragment to be shown on the page of the
	 *         given position
	 */

	@Override
	public Fragment getItem(int position) {
		// if we have social items shift everything +1
		boolean hasSocialItems = socialItemsSet != null && socialItemsSet.size() > 0;

		// Page order is about, social (only when there are social items), all friends, then
		// mutual. With social items, all friends is at 2 and mutual at 3; without them, at 1 and
		// 2.
		int offset = hasSocialItems ? 1 : 0;

		Ln.d("ContactDetailPagerAdapter getItem( %d ) -> hasSocialUpdates: %b  (offset: %d)", position, hasSocialItems, offset);

		ListFragment returnFragment;

		if (position == 0) {
			Ln.d("Creating ContactDetailFragment ABOUT");
			returnFragment = ContactDetailFragment.newInstance(contactDataItemSet);
		}
		else if (hasSocialItems && position == 1) {
			// tab 2 is social updates page
			Ln.d("Creating ContactDetailFragment SOCIAL");
			returnFragment = ContactDetailFragment.newInstance(socialItemsSet);
		}
		else {
			Ln.d("Create Common Friends and Mutual Friends Adapter for %s@%s", userID, domain);
			// Every position past the all-friends page yields a mutual-friends fragment.
			if (position == 1 + offset) {
				Ln.d("Creating ALL Friends");
			    // This replaces any earlier all-friends fragment each time this page is built.
			    mAllFragment = FriendListFragment.newInstance(activity, userID, domain, true);
                returnFragment = mAllFragment;
			} else  {
				Ln.d("Creating MUTUAL Friends");
                // If the all-friends page exists, the mutual page shares its adapter; otherwise it
                // loads its own list.
                if (mAllFragment != null) {
                    mMutualFragment = FriendListFragment.newMutualInstance(activity, mAllFragment.getFriendsAdapter());
                } else {
                    mMutualFragment = FriendListFragment.newInstance(activity, userID, domain, false);
                }
                returnFragment = mMutualFragment;
			}
		}

		return returnFragment;
	}

	/**
	 * Returns the number of pages.
	 * 
	 * @return int Number of pages in the list
	 */
	@Override
	public int getCount() {
		return pagerTitles.size();
	}

	public void notifyDataItemChanged(ProfileEntry profileEntry) {
		// Mutual friends are refreshed only when the all-friends adapter exists.
		if (mAllFragment != null && mAllFragment.getFriendsAdapter() != null) {
			mAllFragment.getFriendsAdapter().notifyDataSetChanged();
            if (mMutualFragment != null && mMutualFragment.getFriendsAdapter() != null) {
                mMutualFragment.getFriendsAdapter().notifyDataSetChanged();
            }
		}
	}

	public void loadFriends(boolean reload) {
        // This requires the all-friends page to exist already; otherwise this call throws.
        mAllFragment.getFriends(reload);
	}

	/**
	 * Removes the given fragment from the fragment container and asks the
	 * fragment to be destoyed.
	 * 
	 * @param container Not used
	 * @param position Not used
	 * @param object Fragment that needs to be removed
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The fragment is removed in its own committed transaction, so it is destroyed rather than
		// just detached, and getItem builds a new one when the page returns.
		final Fragment fragment = (Fragment) object;
		final FragmentManager fm = fragment.getFragmentManager();
		final FragmentTransaction ft = fm.beginTransaction();
		ft.remove(fragment);
		ft.commit();

		super.destroyItem(container, position, object);
	}

    public void populateMutualFriends() {
        if (mAllFragment != null) {
            ArrayAdapter<ProfileEntry> allAdapter = mAllFragment.getFriendsAdapter();
            if (mMutualFragment != null) {
                ArrayAdapter<ProfileEntry> mutualAdapter = mMutualFragment.getFriendsAdapter();

                final int count = allAdapter.getCount();
                Ln.d("All fragments - Count %s", count);

                // The mutual list is rebuilt from scratch from the all-friends list on every call.
                mutualAdapter.clear();

                for (int idx = 0; idx < count; idx++) {
                    ProfileEntry profileEntry = allAdapter.getItem(idx);
                    Ln.d("ProfileEntry %s -> %s ", profileEntry.getClass(), profileEntry);

                    // A NonVisibleFriend entry is copied over and ends the scan, so entries after
                    // it are never checked.
                    if (profileEntry instanceof ProfileEntry.NonVisibleFriend) {
                        mutualAdapter.add(profileEntry);
                        break;
                    }

                    if (profileEntry.isMutualFriend()) {
                        mutualAdapter.add(profileEntry);
                    }
                }

                // A placeholder entry keeps the mutual list from being blank when nothing matched.
                if (mutualAdapter.getCount() == 0) {
                    mutualAdapter.add(MutualFriend.getEmpty());
                }
            } else {
                Ln.d("MutualAdapter is null - go on");
            }
        } else {
            Ln.d("AllAdapter is null - go on");
        }
    }
}
