package com.soldaria.android.notifications;

import de.greenrobot.event.EventBus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.soldaria.android.utils.Event;
import com.soldaria.android.utils.Ln;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Receives the push messages sent by MMS, used instead of GCM when GCM is off or the device is an emulator
 * (GCMController enables it then). The content of each MMS notified is downloaded from the MMSC (MMSDownloader): if it
 * holds the push prefix before the wait ends, the MMS is kept from the messaging app and the push handed to
 * SMSMMSIntentService; a push found later has its MMS removed by MMSCleaner. It also tells a waiting MMSDownloader that
 * the mobile MMS network is up.
 */
public class MMSReceiver extends BroadcastReceiver implements MMSNotifier {

	private static final long DOWNLOAD_WAIT_SECONDS = 8;

	// fields of the MMS notification (m-notification-ind)
	private static final int CONTENT_LOCATION = 0x83;
	private static final int TRANSACTION_ID = 0x98;

	private Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context.getApplicationContext();
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE_MMS && info.isConnected()) {
				EventBus.getDefault().post(new Event.MobileMMSNetworkEnabled());
			}
			return;
		}
		byte[] pdu = intent.getByteArrayExtra("data");
		String url = pdu == null ? null : textField(pdu, CONTENT_LOCATION);
		if (url == null) {
			return;
		}
		NetworkInfo active = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		boolean isWifi = active != null && active.getType() == ConnectivityManager.TYPE_WIFI;
		final CountDownLatch mmsLatch = new CountDownLatch(1);
		Ln.d("MMS notification received for %s", url);
		new MMSDownloader(this.context, this, isWifi, mmsLatch, url, textField(pdu, TRANSACTION_ID)).execute();

		final PendingResult result = goAsync();
		new Thread() {
			@Override
			public void run() {
				try {
					if (mmsLatch.await(DOWNLOAD_WAIT_SECONDS, TimeUnit.SECONDS)) {
						result.abortBroadcast();
					}
				} catch (InterruptedException e) {
					Ln.w(e, "MMS wait interrupted");
				}
				// a push found from now on is too late: MMSDownloader cleans its MMS up
				mmsLatch.countDown();
				result.finish();
			}
		}.start();
	}

	@Override
	public void notifyDownloaded(String msg) {
		SMSMMSIntentService.start(context, msg);
	}

	/**
	 * The value of a text field of an MMS PDU's headers (WAP-209 encoding), or null if it has none.
	 */
	static String textField(byte[] pdu, int field) {
		int i = 0;
		while (i + 1 < pdu.length) {
			int name = pdu[i++] & 0xff;
			int first = pdu[i] & 0xff;
			int end;
			if (first >= 0x80) {
				end = i + 1;
			} else if (first < 31) {
				end = i + 1 + first;
			} else if (first == 31) {
				int length = 0;
				end = i + 1;
				do {
					length = (length << 7) | (pdu[end] & 0x7f);
				} while ((pdu[end++] & 0x80) != 0);
				end += length;
			} else {
				end = i;
				while (end < pdu.length && pdu[end] != 0) {
					end++;
				}
				if (name == field) {
					return new String(pdu, i, end - i);
				}
				end++;
			}
			i = end;
		}
		return null;
	}
}
