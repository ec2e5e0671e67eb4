/*
 * Base fragment for profile main data screens, which must accept a Profile.
 */
package com.soldaria.android.ui.profile;

import android.support.v4.app.Fragment;

public abstract class BaseProfileMainDataFragment extends Fragment {

	public abstract void setProfile(Profile profile);

}
