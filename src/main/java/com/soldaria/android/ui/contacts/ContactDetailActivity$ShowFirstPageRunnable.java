/*
 * Runnable that moves the activity's pager indicator back to the first page, index zero, when run.
 */
package com.soldaria.android.ui.contacts;

class ContactDetailActivity$ShowFirstPageRunnable implements Runnable {

	final ContactDetailActivity activity;

	ContactDetailActivity$ShowFirstPageRunnable(ContactDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.mPagerIndicator.setCurrentItem(0);
	}

}
