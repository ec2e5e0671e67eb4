/*
 * Handles the "yes" button of the edit warning by applying the checked templates from the earlier
 * templates dialog.
 */
package com.soldaria.android.ui.profile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

class EditWarningPositiveClickListener implements DialogInterface.OnClickListener {
    final AlertDialog dialog;
    final View templatesResource;
    final ProfileData profileData;

    EditWarningPositiveClickListener(ProfileData pdata, AlertDialog dialog, View templatesResource) {
        this.profileData = pdata;
        this.dialog = dialog;
        this.templatesResource = templatesResource;
    }

    @Override
    public void onClick(final DialogInterface dialog, int which) {
        // Uses the stored templates dialog rather than the warning dialog passed in, because
        // setTemplate reads the checked list positions from it.
        profileData.setTemplate(this.dialog, templatesResource);
    }
}
