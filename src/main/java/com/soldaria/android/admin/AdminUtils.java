/*
 * Reads admin settings from the shared preferences of another package and keeps them in one static
 * field. initAdminPref, called directly or through getAdminPreferences, must succeed before the
 * getters return stored values. Until then, each getter returns its fallback: true for test mode,
 * null for the strings.
 */
package com.soldaria.android.admin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class AdminUtils {
    public final static String TAG = "SAB";
    public final static String PREFERENCES_NAME = "SAB_CLIENT_ADMIN_PREF";
    public final static String TEST_KEY = "test_mode";
    public final static String LOG_KEY = "log_level";
    public final static String MCC_KEY = "mcc";
    public final static String MNC_KEY = "mnc";
    public final static String LOCALE_KEY = "locale";
    public final static String MSISDN_KEY = "msisdn";
    public final static String PTT_KEY = "ptt";
    public final static String SIGNATURE_KEY = "signature";

    public static SharedPreferences preferences = null;

    public static boolean initAdminPref(Context aContext, int aMode) {
        boolean ret = false;
        
        try {
            // The same mode is used both to open the other package's context and to open its
            // preferences; on any exception the field keeps its previous value and false is
            // returned.
            preferences = (aContext.createPackageContext("com.soldaria.android.admin", aMode))
                                                                .getSharedPreferences(PREFERENCES_NAME, aMode);
            ret = true;
        } catch (Exception e) {
            // A message containing "not found" is logged at debug level as the admin app being
            // absent; anything else is logged as an error with the exception.
            if (e.getMessage().contains("not found"))
                Log.d(TAG, "Admin app settings not present");
            else
                Log.e(TAG, "error getting Admin preferences", e);
        }
        
        return ret;
    }
    
    public static SharedPreferences getAdminPreferences(Activity aActivity, int aMode) {
        // The init result is ignored here, so a failed load returns null and is retried on the
        // next call.
        if (preferences == null)
            initAdminPref(aActivity, aMode);

        return preferences;
    }

    public static boolean getTestMode() {
        // Test mode defaults to true both when the key is missing and when no preferences were
        // loaded.
        return preferences != null ? preferences.getBoolean(TEST_KEY, true) : true;
    }
    
    public static String getLogLevel() {
        return preferences != null ? preferences.getString(LOG_KEY, null) : null;
    }
    
    public static String getMCC() {
        return preferences != null ? preferences.getString(MCC_KEY, null) : null;
    }

    public static String getMNC() {
        return preferences != null ? preferences.getString(MNC_KEY, null) : null;
    }

    public static String getLocale() {
        return preferences != null ? preferences.getString(LOCALE_KEY, null) : null;
    }
    
    public static String getMSISDN() {
        return preferences != null ? preferences.getString(MSISDN_KEY, null) : null;
    }

    public static String getPTT() {
        return preferences != null ? preferences.getString(PTT_KEY, null) : null;
    }

    public static String getSignature() {
        return preferences != null ? preferences.getString(SIGNATURE_KEY, null) : null;
    }
}
