/*
 * Handler for the "no" button of the privacy template edit warning; onClick does nothing, so
 * setTemplate never runs and the selections are not applied.
 */
package com.soldaria.android.ui.profile;

import android.content.DialogInterface;

class EditWarningNegativeClickListener implements DialogInterface.OnClickListener {
    final ProfileData profileData;

    EditWarningNegativeClickListener(ProfileData pdata) {
        this.profileData = pdata;
    }

    @Override
    public void onClick(final DialogInterface dialog, int which) {
    }
}
