/*
 * Handler for the "do not ask anymore" button of the edit warning: it turns the warning off in the
 * user settings, then applies the selections the same way the yes button does.
 */
package com.soldaria.android.ui.profile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.soldaria.android.ui.settings.UserSettings;

class EditWarningNeutralClickListener implements DialogInterface.OnClickListener {
    final AlertDialog dialog;
    final View templatesResource;
    final ProfileData profileData;

    EditWarningNeutralClickListener(ProfileData pdata, AlertDialog dialog, View templatesResource) {
        this.profileData = pdata;
        this.dialog = dialog;
        this.templatesResource = templatesResource;
    }

    @Override
    public void onClick(final DialogInterface dialog, int which) {
        // With the warning off, PositiveClickListener skips the warning on later confirmations and
        // calls setTemplate directly.
        UserSettings.get().enablePrivacyTemplateEditWarning(false);
        profileData.setTemplate(this.dialog, templatesResource);
    }
}
