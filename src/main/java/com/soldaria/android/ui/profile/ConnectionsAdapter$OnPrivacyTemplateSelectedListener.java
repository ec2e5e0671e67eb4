/*
 * Reacts to a new choice in a connection row's privacy-template spinner. The spinner's tag holds
 * the row position, set by the adapter when it fills the spinner, and that position finds the
 * contact. Choosing the adapter's disconnect option opens a confirmation dialog, whose buttons are
 * handled by the cancel and confirm listeners. Any other template becomes a pending modification
 * reported to the adapter's template listener. If it matches the contact's current template, the
 * pending modification is withdrawn instead.
 */
package com.soldaria.android.ui.profile;

import android.util.Pair;
import android.view.View;

import com.actionbarsherlock.internal.widget.IcsAdapterView;
import com.soldaria.android.R;
import com.soldaria.android.ui.components.SABDialogBuilder;
import com.soldaria.android.user.PrivacyTemplateData;
import com.soldaria.android.utils.Ln;

import java.util.ArrayList;
import java.util.List;

import net.cp.contacts.abstraction.IContact;
import net.cp.contacts.abstraction.IRawContact;
import net.cp.contacts.abstraction.datatype.IConnect;

public class ConnectionsAdapter$OnPrivacyTemplateSelectedListener implements IcsAdapterView.OnItemSelectedListener {

    final ConnectionsAdapter adapter;
    
    public ConnectionsAdapter$OnPrivacyTemplateSelectedListener(ConnectionsAdapter adapter) {
        this.adapter = adapter;
    }
    
    @Override
    public void onItemSelected(IcsAdapterView<?> templatesSpinnerView, View view, final int position,
            long id) {

        // The tag is the Integer row position the adapter stored on this spinner; the cast unboxes
        // it.
        int contactPos = (Integer) templatesSpinnerView.getTag();
        final IContact contact = adapter.getItem(contactPos);

        final ConnectionTemplateModification oModification = new ConnectionTemplateModification();
        final Pair<String, String> sabid = contact.getSABID();
        oModification.user = sabid.first;
        oModification.domain = sabid.second;

        // The spinner's items are the user's templates followed by the disconnect option, so the
        // selected position maps straight to a template.
        PrivacyTemplateData.PrivacyTemplate template = (PrivacyTemplateData.PrivacyTemplate) templatesSpinnerView.getAdapter()
                .getItem(position);
        if (template != null && template.equals(adapter.mDisconnectOption)) {

            Ln.d("Chose to disconnect from connected user: %s", oModification.newTemplate);

            final SABDialogBuilder builder = new SABDialogBuilder(adapter.mActivity);

            // Both buttons get the same SABID and contact, so cancel and confirm report about the
            // same connection.
            builder.setNegativeButton(R.string.cmd_cancel,
                    new ConnectionsAdapter$OnPrivacyTemplateSelectedListener$DisconnectCancelListener(this, sabid, contact));

            builder.setPositiveButton(R.string.cmd_accept,
                    new ConnectionsAdapter$OnPrivacyTemplateSelectedListener$DisconnectConfirmListener(this, sabid, contact));

            builder.setMessage(adapter.mActivity.getString(R.string.cmd_disconnect_message,
                    contact.getDisplayName()));
            builder.show();

        } else {
            oModification.newTemplate = template;

            // Set the raw contact that changed the template
            java.util.Collection<IRawContact> rawContacts = contact.getRawContacts();

            // A raw contact is chosen when its first connect entry has a profile SID equal to
            // user@domain, for example "u@d" for user "u" and domain "d". If several match, the
            // last one in iteration order is kept.
            for (IRawContact rawContact : rawContacts) {
                ArrayList<IConnect> connectDataList = new ArrayList<IConnect>(
                        rawContact.getDataEntriesOfType(IConnect.class, null));

                if (connectDataList != null && connectDataList.size() > 0) {
                    IConnect connectData = connectDataList.get(0);

                    if (connectData != null && connectData.getProfileSID().equals(
                            oModification.user + "@" + oModification.domain)) {
                        oModification.rawContact = rawContact;
                        Ln.d("Modifications Raw Contact %s", rawContact);
                    }
                }
            }

            // With no listener set, the choice is not recorded anywhere.
            if (adapter.mTemplatesListener != null) {
                // Picking the template the contact already has removes any pending change for that
                // contact instead of recording a new one.
                if (oModification.newTemplate.equals(contact.getConnectionPrivacyTemplate()))
                    adapter.mTemplatesListener.onConnectionTemplateModificationRemoved(contact
                            .getId());

                else
                    adapter.mTemplatesListener.onConnectionTemplateChanged(contact.getId(),
                            oModification);
            }
        }

    }

    /**
     * Losing the selection leaves pending modifications untouched.
     */
    @Override
    public void onNothingSelected(IcsAdapterView<?> view) {
    }
}
