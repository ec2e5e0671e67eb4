/*
 * Check-toggle handler for the templates dialog that does nothing; setTemplate later reads the
 * checked positions straight from the dialog's list view.
 */
package com.soldaria.android.ui.profile;

import android.content.DialogInterface;

class MultiChoiceClickListener implements DialogInterface.OnMultiChoiceClickListener {
    final ProfileData profileData;

    MultiChoiceClickListener(ProfileData pdata) {
        this.profileData = pdata;
    }

    @Override
    public void onClick(final DialogInterface dialog, int which, boolean isChecked) {
    }
}
