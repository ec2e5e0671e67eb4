/*
 * Cancel-button handler for the templates dialog; it takes no action, so template attributes and
 * listener callbacks stay unchanged.
 */
package com.soldaria.android.ui.profile;

import android.content.DialogInterface;

class NegativeClickListener implements DialogInterface.OnClickListener {
    final ProfileData profileData;

    NegativeClickListener(ProfileData pdata) {
        this.profileData = pdata;
    }

    @Override
    public void onClick(final DialogInterface dialog, int which) {
    }
}
