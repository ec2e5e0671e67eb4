package com.soldaria.android.ui.profile;

import com.soldaria.android.ui.profile.ProfileData.OnPrivacyTemplatesChangeListener;
import com.soldaria.android.utils.Ln;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Listens to the privacy templates chosen for a field of an entry (emails, mobiles, ...) of
 * {@link ProfileEditListFragment}. The templates hold attribute names, so the other fields of the
 * entry with the same attribute names change with it: the fields of the entry are drawn again.
 */
class TemplatesChangeListener implements OnPrivacyTemplatesChangeListener {
	final ProfileEditListFragment fragment;
	final int entryId;

	TemplatesChangeListener(ProfileEditListFragment fragment, int entryId) {
		this.fragment = fragment;
		this.entryId = entryId;
	}

	/**
	 * Only a change that touches another field of the same entry triggers a full redraw. Entries
	 * with one field never do.
	 */
	@Override
	public void onPrivacyTemplatesSelected(ProfileData data, List<String> templates) {
		Ln.d("Templates of entry %d changed: %s", entryId, templates);
		if (hasSameEntry(data)) {
			// redraw the fields of the entry with their templates
			fragment.setProfile(fragment.profile);
		}
	}

	@Override
	public boolean hasSameEntry(ProfileData data) {
		for (ProfileData other : getEntryData()) {
			// Compares by identity, so data itself is skipped. A field counts as related when any
			// attribute name is shared.
			if (other != data && !Collections.disjoint(other.getAttributeNames(), data.getAttributeNames())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return the fields of the entry, in the order of their views
	 */
	private List<ProfileData> getEntryData() {
		Profile profile = fragment.profile;
		List<ProfileData> list = new ArrayList<ProfileData>();
		// The ids are the entries with several fields. Any other id gives an empty list, so
		// hasSameEntry returns false.
		switch (entryId) {
		case 2: // ENTRY_EMAIL
			list.addAll(profile.getEmailList(true));
			break;
		case 3: // ENTRY_MOBILE
			list.addAll(profile.getMobileList(true));
			break;
		case 4: // ENTRY_PTT
			list.addAll(profile.getPttList(true));
			break;
		case 5: // ENTRY_PHONE
			list.addAll(profile.getPhoneList(true));
			break;
		case 6: // ENTRY_ADDRESS
			list.addAll(profile.getAddressList(true));
			break;
		default:
			// the other entries hold one field
			break;
		}
		return list;
	}
}
