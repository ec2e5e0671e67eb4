/*
 * Click listener that only shows a short toast saying the link request was already sent, using the
 * activity as context.
 */
package com.soldaria.android.ui.contacts;

import android.view.View;
import android.widget.Toast;

import com.soldaria.android.R;

class ContactDetailActivity$RequestSentToastListener implements View.OnClickListener {
	
	final ContactDetailActivity activity;

	ContactDetailActivity$RequestSentToastListener(ContactDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Toast.makeText(activity, R.string.link_request_already_sent, Toast.LENGTH_SHORT).show();
	}

}
