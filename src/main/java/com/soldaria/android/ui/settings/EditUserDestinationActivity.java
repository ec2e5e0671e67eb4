package com.soldaria.android.ui.settings;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/** Edits the user's added destination whose id comes as "edit-dest-site-id". */
public class EditUserDestinationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView view = new TextView(this);
		view.setText(getIntent().getStringExtra("edit-dest-site-id"));
		setContentView(view);
	}
}
