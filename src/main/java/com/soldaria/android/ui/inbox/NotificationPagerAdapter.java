/*
 * Pager adapter with a single notifications tab. getItem lazily creates one
 * NotificationListFragment from the host activity and then hands back that same cached instance.
 * Titles come from string ids, upper-cased in the client locale.
 */
package com.soldaria.android.ui.inbox;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ListFragment;

import com.soldaria.android.R;
import com.soldaria.android.utils.Utils;

public class NotificationPagerAdapter extends FragmentPagerAdapter {
    /**
     * The page count is the length of this array.
     */
    private final int mTitles[] = new int[] {R.string.notifications_tab_title};

    Activity mContext;
    NotificationListFragment mNotificationsFragment;

    public NotificationPagerAdapter(Activity context, FragmentManager fragmentManager) {
        super(fragmentManager);
        mContext = context;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mContext.getString(mTitles[position]).toUpperCase(Utils.getClientLocale());
    }

    @Override
    public ListFragment getItem(int index) {
        // Created on the first request and reused afterwards, so the pager keeps a single fragment
        // instance.
        if (mNotificationsFragment == null) {
            mNotificationsFragment = NotificationListFragment.newInstance(mContext);
        }
        return mNotificationsFragment;
    }

    @Override
    public int getCount() {
        return mTitles.length;
    }

}
