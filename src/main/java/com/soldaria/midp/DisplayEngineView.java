/*
 * Integer codes for the app's screens, numbered 0 through 20 with no gaps. DisplayEngine keeps one
 * as its current view, starting at THUMBNAIL_VIEW, and hands it to its notifier on a switch.
 * currentViewType uses the codes as switch labels to sort them into list or item views, so they
 * must stay distinct compile-time constants.
 */
package com.soldaria.midp;

public class DisplayEngineView
{

    public static final int SPLASH_VIEW = 0;
    public static final int THUMBNAIL_VIEW = 1;
    /**
     * currentViewType returns 0 for this code, as it does for SHARING_VIEW, PROFILE_LIST_VIEW,
     * PRIVACY_LIST_VIEW, ABOUT_VIEW, USER_GUIDE and NOTIFICATION_SETTINGS_ITEM_VIEW.
     */
    public static final int ITEM_VIEW = 2;
    public static final int SHARING_VIEW = 3;
    public static final int MEDIA_VIEW = 4;
    public static final int FEED_LIST_VIEW = 5;
    public static final int FEED_ITEM_VIEW = 6;
    public static final int CONTACT_LIST_VIEW = 7;
    public static final int CONTACT_ITEM_VIEW = 8;
    public static final int NOTIFICATION_LIST_VIEW = 9;
    public static final int NOTIFICATION_ITEM_VIEW = 10;
    public static final int SETTINGS_LIST_VIEW = 11;
    public static final int SETTINGS_ITEM_VIEW = 12;
    public static final int PROFILE_LIST_VIEW = 13;
    public static final int PRIVACY_LIST_VIEW = 14;
    public static final int GROUP_LIST_VIEW = 15;
    public static final int GROUP_ITEM_VIEW = 16;
    public static final int ADD_GROUP_VIEW = 17;
    public static final int ABOUT_VIEW = 18;
    public static final int USER_GUIDE = 19;
    public static final int NOTIFICATION_SETTINGS_ITEM_VIEW = 20;

    public DisplayEngineView()
    {
    }
}
