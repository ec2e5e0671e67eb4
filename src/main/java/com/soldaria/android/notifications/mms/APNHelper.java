package com.soldaria.android.notifications.mms;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony.Carriers;

import com.soldaria.android.utils.Strings;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the current carrier's access points (the telephony provider's APN table) that carry MMS: their MMSC and MMS proxy.
 */
public class APNHelper {

	/**
	 * An access point that carries MMS.
	 */
	public static class APN {
		public String MMSCenterUrl;
		public String MMSProxy;
		public String MMSPort;
	}

	private final Context context;

	public APNHelper(Context context) {
		this.context = context;
	}

	/**
	 * @return the current carrier's MMS access points; empty if none can be read
	 */
	public List<APN> getMMSApns() {
		List<APN> apns = new ArrayList<APN>();
		Cursor c = context.getContentResolver().query(Uri.withAppendedPath(Carriers.CONTENT_URI, "current"),
				new String[] { Carriers.TYPE, Carriers.MMSC, Carriers.MMSPROXY, Carriers.MMSPORT }, null, null, null);
		if (c == null) {
			return apns;
		}
		try {
			while (c.moveToNext()) {
				String type = c.getString(0);
				// no type, or "*", means every type
				if (Strings.isEmpty(type) || type.equals("*") || type.contains("mms")) {
					APN apn = new APN();
					apn.MMSCenterUrl = c.getString(1);
					apn.MMSProxy = c.getString(2);
					apn.MMSPort = c.getString(3);
					apns.add(apn);
				}
			}
		} finally {
			c.close();
		}
		return apns;
	}
}
