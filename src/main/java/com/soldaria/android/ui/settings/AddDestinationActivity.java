package com.soldaria.android.ui.settings;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/** Adds (authorises) the available destination whose id comes as "destination-id-to-add". */
public class AddDestinationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView view = new TextView(this);
		view.setText(getIntent().getStringExtra("destination-id-to-add"));
		setContentView(view);
	}
}
