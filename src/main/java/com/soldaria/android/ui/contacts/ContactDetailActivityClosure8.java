package com.soldaria.android.ui.contacts;

class ContactDetailActivityClosure8 implements Runnable {

	final ContactDetailActivity activity;

	ContactDetailActivityClosure8(ContactDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.paintContactDetails();
	}
}
