package com.soldaria.android.notifications.mms.cleanup;

import android.content.Context;
import android.os.AsyncTask;
import android.provider.Telephony.Mms;

import com.soldaria.android.utils.Ln;

/**
 * Removes from the messaging app's store an MMS that carried a push but was let through to it, because MMSDownloader
 * found the push only after the wait for it had ended. The MMS is the one with the transaction id of its notification.
 */
public class MMSCleaner extends AsyncTask<Void, Void, Void> {

	private final Context context;
	private final String transactionId;

	public MMSCleaner(Context context, String transactionId) {
		this.context = context;
		this.transactionId = transactionId;
	}

	@Override
	protected Void doInBackground(Void... params) {
		int removed = context.getContentResolver().delete(Mms.CONTENT_URI, Mms.TRANSACTION_ID + "=?", new String[] { transactionId });
		Ln.i("MMS cleaner removed %d MMS with transaction id %s", removed, transactionId);
		return null;
	}
}
