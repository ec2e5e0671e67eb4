/*
 * Handles the reply to the server request that deletes a connection. On success it tells the
 * adapter's template listener that the contact was disconnected. On failure it only logs a
 * warning, so the listener hears nothing.
 */
package com.soldaria.android.ui.profile;

import com.androidquery.callback.AjaxStatus;
import com.soldaria.android.utils.Ln;

import java.util.List;

import net.cp.applink.AppLinkTask;
import net.cp.applink.AppLinkTask$Verb;

class ConnectionsAdapter$OnPrivacyTemplateSelectedListener$DisconnectConfirmListener$DeleteLinkTask extends AppLinkTask {
    /**
     * The confirm listener that started this task; its sabid and contact say which connection the
     * result is about.
     */
    final ConnectionsAdapter$OnPrivacyTemplateSelectedListener$DisconnectConfirmListener outer;

    ConnectionsAdapter$OnPrivacyTemplateSelectedListener$DisconnectConfirmListener$DeleteLinkTask(ConnectionsAdapter$OnPrivacyTemplateSelectedListener$DisconnectConfirmListener outer,
            Class resultType, AppLinkTask$Verb verb, String suffix, List params) {
        super(resultType, verb,
                suffix, params);
        this.outer = outer;
    }

    @Override
    public void handleSuccessResponse(Object result, AjaxStatus progressDialog) {
        Ln.i("Deleted connection/link for user %s@%s OK", outer.sabid.first,
                outer.sabid.second);
        // Only a successful delete reaches onDisconnection, so the listener learns of the
        // disconnection after the server has accepted it.
        outer.listener.adapter.mTemplatesListener.onDisconnection(outer.contact,
                outer.sabid.first, outer.sabid.second);
    }

    @Override
    public void handleErrorResponse(Throwable t, AjaxStatus progressDialog) {
        Ln.w(t, "Error deleting connection/link for user %s@%s", outer.sabid.first,
                outer.sabid.second);
    }
}
