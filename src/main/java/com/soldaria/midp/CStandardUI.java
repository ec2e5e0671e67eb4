/*
 * Static UI entry points for timed messages, help and web browsers, and moving the app between
 * foreground and background; SnapForegroundApp always answers true and SnapHidden false.
 */
package com.soldaria.midp;

// UI hooks; all of them are no-op stubs on this platform.
class CStandardUI {

    public static final int kMaxEmailSize = 50;

    public static void ShowTimedMessage(String aText)
    {
    }

    public static void OpenSnap()
    {
    }

    public static void CloseSnap()
    {
    }

    public static void LaunchHelpBrowser(String aUrl)
    {
    }

    public static void LaunchBrowser(String aUrl)
    {
    }

    public static boolean SnapForegroundApp()
    {
        return true;
    }

    public static boolean SnapHidden()
    {
        return false;
    }

    public static void SendSnapToBackground()
    {
    }

    public static void BringSnapToForeground()
    {
    }
}
