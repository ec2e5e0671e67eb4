package com.soldaria.android.ui.share;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.soldaria.android.R;

/** Lists the user's recent shares (status updates and media posted to the user's destinations). */
public class RecentSharesActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView view = new TextView(this);
		view.setText(R.string.recent_shares_title);
		setContentView(view);
	}
}
