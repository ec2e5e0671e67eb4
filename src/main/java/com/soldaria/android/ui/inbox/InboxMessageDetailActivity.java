package com.soldaria.android.ui.inbox;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.soldaria.android.ui.inbox.InboxData.InboxMessage;

/** Shows one inbox message (an update or a commercial message) passed as {@link NotificationsActivity#NOTIFICATION_PARCEL}. */
public class InboxMessageDetailActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		InboxMessage message = getIntent().getParcelableExtra(NotificationsActivity.NOTIFICATION_PARCEL);
		TextView view = new TextView(this);
		// Without the parcel the screen shows an empty text view.
		if (message != null) {
			view.setText(message.getSubject());
		}
		setContentView(view);
	}
}
