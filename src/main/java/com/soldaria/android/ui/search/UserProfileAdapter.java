package com.soldaria.android.ui.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.soldaria.android.R;
import com.soldaria.android.ui.search.DirectorySearchResults.ConnectionStatus;

/**
 * Lists user profiles by name, with their connection state (self, connected, pending); an empty placeholder entry shows
 * its explanation text instead.
 */
public class UserProfileAdapter extends ArrayAdapter<ProfileEntry> {

	public UserProfileAdapter(Context context) {
		super(context, android.R.layout.simple_list_item_1);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// simple_list_item_1 has a TextView as its root, which this cast relies on. The text that
		// super sets is overwritten below.
		TextView view = (TextView) super.getView(position, convertView, parent);
		ProfileEntry entry = getItem(position);
		if (entry.isEmpty()) {
			view.setText(entry.getEmptyTextResource());
		} else {
			view.setText(entry.getCompoundName());
			// the connection state below the name, none when not connected
			ConnectionStatus status = entry.getConnectionStatus();
			if (status != ConnectionStatus.NONE) {
				// SELF and CONNECTED have their own strings. Any other status except NONE shows as
				// pending.
				view.append("\n" + getContext().getString(status == ConnectionStatus.SELF ? R.string.search_directory_self_connection
						: status == ConnectionStatus.CONNECTED ? R.string.search_directory_connection
						: R.string.search_directory_pending_connection));
			}
		}
		return view;
	}
}
