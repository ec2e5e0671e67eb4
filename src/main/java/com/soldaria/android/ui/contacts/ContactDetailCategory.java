package com.soldaria.android.ui.contacts;

import com.soldaria.midp.ServiceProperties;

/**
 * Enum with all categories that may be seen in the Contact's Detail screen.
 * Each category has an associated label.
 */
public enum ContactDetailCategory {
	
	PHONE,
	PTT_NUMBER,
	EMAIL,
	ADDRESS,
	EVENT,
	WEBSITE,
	ORGANIZATION,
	NOTE,
	IM,
	GROUP_MEMBERSHIP,
	SOCIAL;
	
	@Override
	public String toString() {
		// The label key is "cnt_detail_label_" plus the constant name, so renaming a constant
		// changes its key.
		return ServiceProperties.getInstance().getDynamicString("cnt_detail_label_"+name());
	}
	
}
