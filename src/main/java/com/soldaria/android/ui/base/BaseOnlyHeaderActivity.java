/*
 * Base fragment activity that applies the admin configuration, enables the determinate and
 * indeterminate progress window features, and sets an action bar showing the logo but no title,
 * with both progress indicators hidden at start.
 */
package com.soldaria.android.ui.base;

import android.os.Bundle;
import android.view.Window;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.soldaria.android.R;
import com.soldaria.midp.util.Util;

public class BaseOnlyHeaderActivity extends SherlockFragmentActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Util.setAdminConfig(this, getResources());

		// Window features must be requested before a subclass sets its content view.
		this.requestWindowFeature((long) Window.FEATURE_PROGRESS);
		this.requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);
		// The mask limits the change to logo and title: the logo is turned on and the title is
		// turned off.
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_USE_LOGO, ActionBar.DISPLAY_USE_LOGO |
				ActionBar.DISPLAY_SHOW_TITLE);
		getSupportActionBar().setIcon(R.drawable.ic_actionbar_logo);
		setSupportProgressBarVisibility(false);
		setSupportProgressBarIndeterminateVisibility(false);
	}
}
