/*
 * Forwards events from the connections list to the profile activity. Template changes are recorded
 * in, or dropped from, the activity's map keyed by contact id. A confirmed disconnection removes
 * the contact from the account's linked users, then has the pager adapter drop it from the
 * connections page.
 */
package com.soldaria.android.ui.profile;

import com.soldaria.android.ui.search.ProfileEntry;
import com.soldaria.android.user.UserAccount;

import net.cp.contacts.abstraction.IContact;
import net.cp.contacts.abstraction.IContactId;

class OnPrivacyTemplateSelectedListener implements ConnectionsAdapter$OnConnectionTemplateChangedListener {
	final ProfileViewActivity activity;
	
	OnPrivacyTemplateSelectedListener(ProfileViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onConnectionTemplateChanged(IContactId contactId, ConnectionTemplateModification modification) {
		activity.mContactTemplateModifications.put(contactId, modification);
	}

	@Override
	public void onConnectionTemplateModificationRemoved(IContactId contactId) {
		activity.mContactTemplateModifications.remove(contactId);
	}

	@Override
	public void onDisconnection(IContact contact, String contactUsername, String contactUri) {
		// Whether this removes an entry depends on how ProfileEntry defines equality for a
		// username and URI pair.
		UserAccount.get().getLinkedUsers().remove(new ProfileEntry(contactUsername, contactUri));
		
		activity.mPagerAdapter.handleDisconnection(contact, contactUsername, contactUri);
	}

	@Override
	public void onDisconnectionCancelled(IContact contact, String contactUsername, String contactUri) {
		// Nothing is removed here; the pager is only refreshed so the connection's row is redrawn.
		activity.mPagerAdapter.notifyDataSetChanged();
	}
}
