package com.soldaria.android.ui.contacts;

class ContactDetailActivityClosure4 implements Runnable {

	final ContactDetailActivity activity;

	ContactDetailActivityClosure4(ContactDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.mPagerIndicator.setCurrentItem(0);
	}

}
