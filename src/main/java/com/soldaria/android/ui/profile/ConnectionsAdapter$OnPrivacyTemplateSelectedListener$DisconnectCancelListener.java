/*
 * Reports to the adapter's template listener that the disconnect confirmation dialog was closed
 * with its negative button. It passes the contact and the user and domain halves of the contact's
 * SABID.
 */
package com.soldaria.android.ui.profile;

import android.content.DialogInterface;
import android.util.Pair;

import com.soldaria.android.utils.Ln;

import net.cp.contacts.abstraction.IContact;

/**
 * Notifies that the user declined to disconnect from a connection.
 */
class ConnectionsAdapter$OnPrivacyTemplateSelectedListener$DisconnectCancelListener implements DialogInterface.OnClickListener {
    final ConnectionsAdapter$OnPrivacyTemplateSelectedListener listener;

    /**
     * User name (first) and domain (second) from the contact's SABID, captured when the dialog was
     * built.
     */
    final Pair<String, String> sabid;
    final IContact contact;

    ConnectionsAdapter$OnPrivacyTemplateSelectedListener$DisconnectCancelListener(ConnectionsAdapter$OnPrivacyTemplateSelectedListener listener,
            Pair<String, String> sabid, IContact contact) {
        this.listener = listener;
        this.sabid = sabid;
        this.contact = contact;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Ln.d("Do no disconnect from %s@%s", sabid.first, sabid.second);
        // The adapter's listener is read at click time rather than when the dialog was built, so
        // whichever listener is current gets the notice.
        listener.adapter.mTemplatesListener.onDisconnectionCancelled(contact, sabid.first,
                sabid.second);
    }
}
