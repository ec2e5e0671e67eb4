package com.soldaria.android.ui.profile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.soldaria.android.user.PrivacyTemplateData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Shows the fields of the user's own profile (view mode of the profile tab; the edit mode is
 * {@link ProfileEditListFragment}). Each field draws itself ({@link ProfileData#getView}) with the
 * privacy templates that show it.
 */
public class ProfileListFragment extends Fragment {
	/**
	 * Either this or the adapter may arrive first. Both setProfile and onCreateView call fillList,
	 * and whichever comes second fills the list.
	 */
	Profile profile;
	private Map<String, PrivacyTemplateData.PrivacyTemplate> privacyTemplates;
	private ArrayAdapter<ProfileData> mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = new ListView(getActivity());
		listView.setId(android.R.id.list);
		// Resource 0 is never inflated, because getView is overridden and each ProfileData draws
		// its own view.
		mAdapter = new ArrayAdapter<ProfileData>(getActivity(), 0) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return getItem(position).getView(getContext(), convertView);
			}
		};
		listView.setAdapter(mAdapter);
		fillList();
		return listView;
	}

	public void setProfile(Profile profile) {
		this.profile = profile;
		fillList();
	}

	public void setPrivacyTemplates(Map<String, PrivacyTemplateData.PrivacyTemplate> privacyTemplates) {
		this.privacyTemplates = privacyTemplates;
		// the fields show the names of their templates
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Lists the fields of the profile that hold a value.
	 */
	private void fillList() {
		// Either may still be missing: the view is not created yet, or setProfile has not been
		// called. The later call fills the list.
		if (mAdapter == null || profile == null) {
			return;
		}
		// The order here is the order of the rows. Single fields are added only when not null; the
		// lists are added whole, even when empty.
		List<ProfileData> fields = new ArrayList<ProfileData>();
		add(fields, profile.getWork(false));
		add(fields, profile.getBirthday(false));
		fields.addAll(profile.getEmailList(false));
		fields.addAll(profile.getMobileList(false));
		fields.addAll(profile.getPttList(false));
		fields.addAll(profile.getPhoneList(false));
		fields.addAll(profile.getAddressList(false));
		add(fields, profile.getNotes(false));
		add(fields, profile.getEducation(false));
		add(fields, profile.getAboutMe(false));
		add(fields, profile.getOther(false));
		add(fields, profile.getHobbies(false));
		add(fields, profile.getBusinessArea(false));
		add(fields, profile.getGender(false));
		add(fields, profile.getMaritalStatus(false));
		add(fields, profile.getNumberOfContacts(false));
		// Replaces the whole content, so calling setProfile again never duplicates rows.
		mAdapter.clear();
		mAdapter.addAll(fields);
	}

	/**
	 * Skips a missing field, so that no row holds null.
	 */
	private static void add(List<ProfileData> fields, ProfileData data) {
		if (data != null) {
			fields.add(data);
		}
	}
}
