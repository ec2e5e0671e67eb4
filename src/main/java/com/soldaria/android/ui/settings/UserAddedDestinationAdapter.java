package com.soldaria.android.ui.settings;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldaria.android.ui.settings.UserDestinationsData.UserDestination;
import com.soldaria.android.utils.Event;

import de.greenrobot.event.EventBus;

/** Lists the destinations the user has added, each with a delete button that posts {@link Event.DeleteDestinationClicked}. */
public class UserAddedDestinationAdapter extends ArrayAdapter<UserDestination> {

	public UserAddedDestinationAdapter(Context context) {
		super(context, 0);
	}

	/**
	 * Builds a new row on every call and ignores convertView.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final UserDestination dest = getItem(position);
		LinearLayout row = new LinearLayout(getContext());
		TextView name = new TextView(getContext());
		name.setText(dest.getAttributes().getServiceName() + " " + dest.getAttributes().getDisplayUsername());
		// Width 0 with weight 1 gives the name all the space left, which keeps the delete button
		// at the end.
		row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		ImageButton delete = new ImageButton(getContext());
		delete.setImageResource(android.R.drawable.ic_menu_delete);
		// A focusable child would take focus from the list row, so the row's own clicks would stop
		// working.
		delete.setFocusable(false);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new Event.DeleteDestinationClicked(dest));
			}
		});
		row.addView(delete);
		return row;
	}
}
