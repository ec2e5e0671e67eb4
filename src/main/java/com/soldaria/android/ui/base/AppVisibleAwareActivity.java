package com.soldaria.android.ui.base;

import android.app.Activity;

import net.cp.connect.nii.Application;

/**
 * A plain activity that tells the {@link Application} whether the app is visible (shown between onResume and onPause),
 * which decides whether a notification goes straight to the open app.
 */
public class AppVisibleAwareActivity extends Activity {

	@Override
	protected void onResume() {
		super.onResume();
		Application.getInstance().setAppVisible(true);
	}

	@Override
	protected void onPause() {
		Application.getInstance().setAppVisible(false);
		super.onPause();
	}
}
