/*
 * Runs when the user accepts the disconnect dialog. It builds userName and domainName parameters
 * from the contact's SABID and sends them in a POST to sab/DeleteLink through a DeleteLinkTask.
 * That task's result handler then notifies the adapter's listener. A deleting message is shown on
 * the adapter's activity while the request is in flight.
 */
package com.soldaria.android.ui.profile;

import android.content.DialogInterface;
import android.util.Pair;

import com.soldaria.android.R;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.SuccessResponse;

import java.util.ArrayList;

import net.cp.applink.AppLinkTask;
import net.cp.applink.AppLinkTask$Verb;
import net.cp.contacts.abstraction.IContact;

import org.apache.http.message.BasicNameValuePair;

/**
 * Deletes the connection when the user confirms the disconnection.
 */
class ConnectionsAdapter$OnPrivacyTemplateSelectedListener$DisconnectConfirmListener implements DialogInterface.OnClickListener {
    final ConnectionsAdapter$OnPrivacyTemplateSelectedListener listener;

    final Pair<String, String> sabid;
    final IContact contact;

    ConnectionsAdapter$OnPrivacyTemplateSelectedListener$DisconnectConfirmListener(ConnectionsAdapter$OnPrivacyTemplateSelectedListener listener,
            Pair<String, String> sabid, IContact contact) {
        this.listener = listener;
        this.sabid = sabid;
        this.contact = contact;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Ln.d("Perform disconnect from %s@%s", sabid.first, sabid.second);
        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(3);
        // The server identifies the connection by these two values: the SABID's user part and
        // domain part.
        params.add(new BasicNameValuePair("userName", sabid.first));
        params.add(new BasicNameValuePair("domainName", sabid.second));

        // SuccessResponse.class is the result type the task is asked to build from the reply; the
        // task keeps this listener to reach the sabid and contact later.
        AppLinkTask task = new ConnectionsAdapter$OnPrivacyTemplateSelectedListener$DisconnectConfirmListener$DeleteLinkTask(this, SuccessResponse.class,
                AppLinkTask$Verb.POST, "sab/DeleteLink", params);

        // The progress text is attached to the adapter's activity before the request starts, so it
        // covers the whole asynchronous call.
        task.setProgressMessage(R.string.dialog_connection_deleting, listener.adapter.mActivity);
        task.executeAsync();
    }
}
