/*
 * Runnable that calls the activity's paintContactDetails when run, so painting can be scheduled.
 */
package com.soldaria.android.ui.contacts;

class ContactDetailActivity$PaintDetailsRunnable implements Runnable {

	final ContactDetailActivity activity;

	ContactDetailActivity$PaintDetailsRunnable(ContactDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.paintContactDetails();
	}
}
