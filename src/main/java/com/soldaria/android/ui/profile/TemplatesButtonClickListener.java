/*
 * Templates-button click handler that builds and shows a fresh templates dialog for the stored
 * profile data and label view on every click.
 */
package com.soldaria.android.ui.profile;

import android.view.View;

class TemplatesButtonClickListener implements View.OnClickListener {
    final View templatesResource;
    final ProfileData profileData;

    TemplatesButtonClickListener(ProfileData pdata, View templatesResource) {
        this.profileData = pdata;
        this.templatesResource = templatesResource;
    }

    @Override
    public void onClick(View v) {
        // Takes the context from the clicked view rather than storing one.
        profileData.buildAndShowPrivacyTemplatesDialog(v.getContext(), templatesResource);
    }
}
