/*
 * OK-button handler for the templates dialog: it applies the checked templates at once, or first
 * shows the edit warning, whose buttons then decide.
 */
package com.soldaria.android.ui.profile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.soldaria.android.ui.settings.UserSettings;

class PositiveClickListener implements DialogInterface.OnClickListener {
    final Context context;
    final View templatesResource;
    final ProfileData profileData;

    PositiveClickListener(ProfileData pdata, Context context, View templatesResource) {
        this.profileData = pdata;
        this.context = context;
        this.templatesResource = templatesResource;
    }

    @Override
    public void onClick(final DialogInterface dialog, int which) {
        // A null templatesListener counts as no matching entry.
        boolean hasSameEntry = (profileData.templatesListener != null) ? profileData.templatesListener.hasSameEntry(profileData) : false;
        boolean showWarning = UserSettings.get().isPrivacyTemplateEditWarningEnabled();

        // Both conditions must hold; for example, a matching entry with the warning turned off
        // goes straight to setTemplate.
        if (hasSameEntry && showWarning)
            profileData.showPrivacyTemplateEditWarning(context, (AlertDialog) dialog, templatesResource);
        else
            profileData.setTemplate((AlertDialog) dialog, templatesResource);
    }
}
