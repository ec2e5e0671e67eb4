/*
 * Hosts the notifications pager and defines the parcel key and request codes that
 * NotificationListFragment uses to start activities and route their results. onCreate prefetches
 * the notification read cache, clears the badge counter and installs the pager adapter. It then
 * binds the title indicator to the ViewPager. createContentView inflates the layout that holds
 * both views; swipe_panel_notifications is also the id the fragment passes to
 * showSwipePanelLoading.
 */
package com.soldaria.android.ui.inbox;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.soldaria.android.R;
import com.soldaria.android.ui.base.BaseActivity;
import com.soldaria.android.ui.inbox.cache.NotificationReadCache;
import com.soldaria.android.ui.settings.UserSettings;
import com.viewpagerindicator.TitlePageIndicator;

public class NotificationsActivity extends BaseActivity {
    public static final String NOTIFICATION_PARCEL = "notification-parcel";
    /**
     * Distinct codes let the fragment's onActivityResult tell which kind of item a result belongs
     * to.
     */
    public static final int REQUEST_CODE_COMMERCIAL = 501;
    public static final int REQUEST_CODE_UPDATES = 502;
    public static final int REQUEST_CODE_YOU_MAY_KNOWS = 503;
    public static final int REQUEST_CODE_REQUESTS = 504;

    private NotificationPagerAdapter mPagerAdapter;

    @Override
    protected View createContentView() {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.notifications, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Prefetch notification read cache
        NotificationReadCache.get(this).prefetch();
        // Reset badge counter
        UserSettings.get().clearBadgeCounter();
        // Create the adapter that returns the notification list fragment
        mPagerAdapter = new NotificationPagerAdapter(this, getSupportFragmentManager());

        ViewPager viewPager = (ViewPager) findViewById(R.id.swipe_panel_notifications);
        TitlePageIndicator indicator = (TitlePageIndicator) findViewById(R.id.swipe_panel_notifications_indicator);

        viewPager.setAdapter(mPagerAdapter);
        indicator.setViewPager(viewPager);
    }

}
