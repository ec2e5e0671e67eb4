/*
 * Looks up the binder registered under the name "PTTSVC" through ServiceManager.checkService and
 * returns it. The result is null when no service is registered, and also when the lookup throws,
 * since the exception is only logged.
 */
package com.quabeto.provider;

import android.os.IBinder;
import android.os.ServiceManager;
import android.util.Log;

public class PttManagerProvider {
	private static final String TAG = "PTTManagerProvider";

	public static IBinder getPttService() {
		Log.d(TAG, "getPTTService enter");
		IBinder lPttService = null;
		try {
			lPttService = ServiceManager.checkService("PTTSVC");
		} catch (Exception ex) {
			Log.e(TAG, "ERR:" + ex);
		}
		Log.d(TAG, "getPTTService exit: lPttService:" + lPttService);
		return lPttService;
	}
}
