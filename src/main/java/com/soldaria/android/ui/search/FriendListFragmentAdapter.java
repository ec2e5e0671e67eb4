/*
 * Pager adapter for the friend lists: position 0 shows a FriendListFragment over the all-friends
 * adapter, and every other position shows one over the mutual adapter. Both adapters are shared
 * with the fragments rather than copied. The page count starts at one less than the number of
 * titles and can be changed later with setCount.
 */
package com.soldaria.android.ui.search;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.widget.ArrayAdapter;

public class FriendListFragmentAdapter extends FragmentPagerAdapter {

    private String titles[] = null;
    private int mCount = 0;
    
    ArrayAdapter<ProfileEntry> allAdapter, mutualAdapter;
    
    public FriendListFragmentAdapter(FragmentManager fm, String titles[], 
            ArrayAdapter<ProfileEntry> allFriends, ArrayAdapter<ProfileEntry> mutualFriends) {
        super(fm);
        this.titles = titles;
        // For example, three titles give two pages at first.
        mCount = titles.length - 1;
        allAdapter = allFriends;
        mutualAdapter = mutualFriends;
    }
    
    @Override
    public CharSequence getPageTitle(int position) {
        // The modulo keeps the index inside the array when the count exceeds the number of titles,
        // e.g. position 4 with 3 titles uses title 1.
        return titles[position % titles.length];
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return FriendListFragment.newInstance(allAdapter);
        } else {
            return FriendListFragment.newInstance(mutualAdapter);
        }
    }

    @Override
    public int getCount() {
        return mCount;
    }

    public void setCount(int count) { 
        // Counts outside 1 to 10 are ignored and trigger no refresh.
        if (count > 0 && count <= 10) {
            mCount = count;
            notifyDataSetChanged();
         }
    }
}
