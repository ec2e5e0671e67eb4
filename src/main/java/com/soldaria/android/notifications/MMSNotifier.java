/*
 * Callback that receives the trimmed body of a downloaded push MMS.
 */
package com.soldaria.android.notifications;

interface MMSNotifier {
	void notifyDownloaded(String msg);
}
