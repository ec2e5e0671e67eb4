package com.soldaria.android.ui.contacts;

import android.view.View;
import android.widget.TextView;

import com.soldaria.android.R;
import com.soldaria.android.ui.base.BaseActivity;

/**
 * The home screen the start and the sign-in lead to. For now it shows its title only; the contacts home issue fills it.
 */
public class ContactsHomeActivity extends BaseActivity {

	@Override
	protected View createContentView() {
		TextView title = new TextView(this);
		title.setText(R.string.contacts_home_title);
		return title;
	}
}
