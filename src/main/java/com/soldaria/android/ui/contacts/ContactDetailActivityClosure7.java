package com.soldaria.android.ui.contacts;

import android.view.View;
import android.widget.Toast;

class ContactDetailActivityClosure7 implements View.OnClickListener {
	
	final ContactDetailActivity activity;

	ContactDetailActivityClosure7(ContactDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Toast.makeText(activity, 2131231363, Toast.LENGTH_SHORT).show();
	}

}
