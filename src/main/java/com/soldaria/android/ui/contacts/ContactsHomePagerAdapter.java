package com.soldaria.android.ui.contacts;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.soldaria.android.R;
import com.soldaria.android.configuration.Capabilities;
import com.soldaria.android.ui.search.DirectorySearchFragment;
import com.soldaria.android.utils.Utils;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.ArrayList;

/**
 * Pager adapter for the contacts home tabs.
 * The adapter will lazy-load and return cached instances of {@link ContactsListFragment},
 * {@link ContactsGroupsFragment} or ContactsDCGroupsFragment and {@link DirectorySearchFragment}
 * 
 */
public class ContactsHomePagerAdapter extends FragmentStatePagerAdapter
                                      implements IconPagerAdapter {
	
	/** the cached {@link ContactsDCGroupsFragment} instance */
	private ContactsDCGroupsFragment mContactsDCGroup;
	
	/** the cached {@link ContactsListFragment} instance */
	private ContactsListFragment mContactsFragment;
	
	/** the cached {@link ContactsGroupsFragment} instance */
	private ContactsGroupsFragment mContactsGroup;

	/** the cached {@link DirectorySearchFragment} instance */
	private DirectorySearchFragment mDirectorySearchFragment;
	
	/** list of titles to display in the pager tab headers */
	private final java.util.List<String> mPageTitles = new ArrayList<String>();
	
	/** icon resource ids shown in the pager tab headers, 0 for no icon */
	private int[] mIconsInTabTitle ;
	
	/**
	 * Titles and icons are built in the order getItem uses: groups off gives 2 tabs, groups with
	 * PTTGroups gives 4, groups alone gives 3. getCount and getIconResId index these lists, so
	 * their lengths must stay equal.
	 */
	public ContactsHomePagerAdapter(FragmentManager fm) {
		super(fm);
		if(!Capabilities.isEnabled("enable_groups")){
			mIconsInTabTitle =new int[] { 
					0,
					R.drawable.icn_group_dynamic_blue};
		}else{
			if(isPttEnabled()){
				mIconsInTabTitle =new int[] { 
						0,
						0,
						0,
						R.drawable.icn_group_dynamic_blue};	
				// Titles are uppercased with the client locale instead of the device default.
				mPageTitles.add(Utils.getContext().getResources().getString(R.string.contacts_groupdc_title).toUpperCase(Utils.getClientLocale()));
				mPageTitles.add(Utils.getContext().getResources().getString(R.string.menu_contact_groups).toUpperCase(Utils.getClientLocale()));
			}else{
				mIconsInTabTitle =new int[] { 
						0,
						0,
						R.drawable.icn_group_dynamic_blue};
				mPageTitles.add(Utils.getContext().getResources().getString(R.string.menu_contact_groups).toUpperCase(Utils.getClientLocale()));
			}
		}
		
		mPageTitles.add(Utils.getContext().getResources().getString(R.string.menu_contacts).toUpperCase(Utils.getClientLocale()));
		mPageTitles.add(Utils.getContext().getResources().getString(R.string.menu_directory).toUpperCase(Utils.getClientLocale()));
	}

	@Override
	public Fragment getItem(int position) {
		// The capabilities are read again here, so the tab layout only matches the titles while
		// they are unchanged since construction.
		if(!Capabilities.isEnabled("enable_groups")){
			switch(position) {
			case 0: return createContactsList();
			case 1: return createDirecotryFragment();
			}			
		}else{
			if(isPttEnabled()){
				switch(position) {
				case 0: return createDCGroups();
				case 1: return createGroups();
				case 2: return createContactsList();
				case 3: return createDirecotryFragment();
				}
			}else{
				switch(position) {
				case 0: return createGroups();
				case 1: return createContactsList();
				case 2: return createDirecotryFragment();
				}
			}
		}
		// Reached for any position outside the current layout, for example position 3 when only 3
		// tabs exist.
		throw new RuntimeException("Invalid page index: " + position);
	}

	private Fragment createDirecotryFragment() {
		mDirectorySearchFragment = new DirectorySearchFragment();
		return mDirectorySearchFragment ;
	}

	/**
	 * Access the {@link DirectorySearchFragment} cached instance
	 * @return mDirectorySearchFragment
	 */
	public DirectorySearchFragment getDirectorySearchFragment() {
		// Returns null, rather than throwing, when the directory page is not instantiated.
		return mDirectorySearchFragment ;
	}

	/**
	 * Access the {@link ContactsListFragment} cached instance
	 * @return {@link ContactsListFragment}
	 * @throws ContactsHomePagerException is thrown if {@link #mContactsFragment} is null
	 */
	public ContactsListFragment getContactsFragment() throws ContactsHomePagerException {
		// Throws until the page has been instantiated, and again after it has been destroyed.
		if(mContactsFragment == null)
			throw new ContactsHomePagerException("mContactsFragment is null");
		
		return mContactsFragment;
	}

	/**
	 * Access the {@link ContactsGroupsFragment} cached instance
	 * @return {@link ContactsGroupsFragment}
	 * @throws ContactsHomePagerException is thrown if {@link #mContactsGroup} is null
	 */
	public ContactsGroupsFragment getGroupsFragment()throws ContactsHomePagerException {
		if(mContactsGroup == null)
			throw new ContactsHomePagerException("mContactsGroup is null");
		
		return mContactsGroup;
	}

	/**
	 * Access the {@link ContactsDCGroupsFragment} cached instance
	 * @return {@link ContactsDCGroupsFragment}
	 * @throws ContactsHomePagerException is thrown if {@link #mContactsDCGroup} is null
	 */
	public ContactsDCGroupsFragment getDCGroupsFragment()throws ContactsHomePagerException {
		if(mContactsDCGroup == null)
			throw new ContactsHomePagerException("mContactsDCGroup is null");
		
		return mContactsDCGroup;
	}
	
	private Fragment createGroups() {
		mContactsGroup = new ContactsGroupsFragment();
		return mContactsGroup;
	}
	
	private Fragment createContactsList() {
		mContactsFragment = new ContactsListFragment();
		return mContactsFragment;
	}

	private Fragment createDCGroups() {
		mContactsDCGroup = new ContactsDCGroupsFragment();
		return mContactsDCGroup;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The superclass can return a fragment restored from saved state without calling getItem,
		// so the cached references are refreshed from whatever it returns.
		Object item = super.instantiateItem(container, position);
		if (item instanceof ContactsDCGroupsFragment) {
			mContactsDCGroup = (ContactsDCGroupsFragment) item;
		} else if (item instanceof ContactsGroupsFragment) {
			mContactsGroup = (ContactsGroupsFragment) item;
		} else if (item instanceof ContactsListFragment) {
			mContactsFragment = (ContactsListFragment) item;
		} else if (item instanceof DirectorySearchFragment) {
			mDirectorySearchFragment = (DirectorySearchFragment) item;
		}
		return item;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The cached reference is cleared so the getters no longer hand out a destroyed fragment.
		if (object == mContactsDCGroup) {
			mContactsDCGroup = null;
		} else if (object == mContactsGroup) {
			mContactsGroup = null;
		} else if (object == mContactsFragment) {
			mContactsFragment = null;
		} else if (object == mDirectorySearchFragment) {
			mDirectorySearchFragment = null;
		}
		super.destroyItem(container, position, object);
	}
	
	@Override
	public int getCount() {
		// The tab count always follows the number of titles.
		return mPageTitles.size();
	}
	
	@Override
	public java.lang.CharSequence getPageTitle(int position) {
		return mPageTitles.get(position);
	}
	
	private boolean isPttEnabled(){
		return Capabilities.isEnabled("PTTGroups");
	}
	
	@Override
	public int getIconResId(int position) {
		// Uses the same position scheme as the titles; 0 means no icon.
		return mIconsInTabTitle[position];
	}

	/**
	 * Wrapper exceptions for {@link ContactsHomePagerAdapter}
	 * 
	 */
	public class ContactsHomePagerException extends Exception {
		
		/**
		 * This is an inner, non-static class, so creating it needs an enclosing adapter instance.
		 */
		public ContactsHomePagerException() {
			super();
		}

		public ContactsHomePagerException(String detailMessage) {
			super(detailMessage);
		}

		public ContactsHomePagerException(String detailMessage, Throwable throwable) {
			super(detailMessage, throwable);
		}

		public ContactsHomePagerException(Throwable throwable) {
			super(throwable);
		}
	}
	
}
