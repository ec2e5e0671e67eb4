package com.soldaria.android.ui.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/** Lists user profiles by name; an empty placeholder entry shows its explanation text instead. */
public class UserProfileAdapter extends ArrayAdapter<ProfileEntry> {

	public UserProfileAdapter(Context context) {
		super(context, android.R.layout.simple_list_item_1);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) super.getView(position, convertView, parent);
		ProfileEntry entry = getItem(position);
		if (entry.isEmpty()) {
			view.setText(entry.getEmptyTextResource());
		} else {
			view.setText(entry.getCompoundName());
		}
		return view;
	}
}
