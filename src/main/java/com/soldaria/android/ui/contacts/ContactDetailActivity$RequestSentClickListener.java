/*
 * Click listener that logs the contact id and shows a short toast saying the link request was
 * already sent.
 */
package com.soldaria.android.ui.contacts;

import android.view.View;
import android.widget.Toast;

import com.soldaria.android.R;
import com.soldaria.android.utils.Ln;

class ContactDetailActivity$RequestSentClickListener implements View.OnClickListener {

	final ContactDetailActivity activity;

	ContactDetailActivity$RequestSentClickListener(ContactDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// mContactId must be non-null here, since toString is called on it.
		Ln.d("Clicked to send link request to already requested %s", activity.mContactId.toString());
		Toast.makeText(activity, R.string.link_request_already_sent, Toast.LENGTH_SHORT).show();
	}
}
