package com.soldaria.android.ui.profile;

import net.cp.contacts.abstraction.IContact;
import net.cp.contacts.abstraction.IContactId;

/**
 * A listener interface that is invoked when a template changes for a given connection or the
 * connection is disconnected.
 */
public interface ConnectionsAdapter$OnConnectionTemplateChangedListener {

    public void onConnectionTemplateChanged(IContactId id,
            ConnectionTemplateModification modification);

    /**
     * Called instead of onConnectionTemplateChanged when the picked template equals the contact's
     * current one, so no pending change is kept.
     */
    public void onConnectionTemplateModificationRemoved(IContactId contactId);

    public void onDisconnection(IContact contact, String user, String domain);

    public void onDisconnectionCancelled(IContact contact, String user, String domain);
}
