/*
 * Holds the checkbox and label of one child row in the display options list, kept as the row
 * view's tag so a recycled row skips its view lookups.
 */
package com.soldaria.android.ui.contacts;

import android.widget.CheckBox;
import android.widget.TextView;

class DisplayOptionsActivity$ViewHolder {
	CheckBox groupCheckbox;
	TextView groupName;
	final DisplayOptionsActivity activity;

	DisplayOptionsActivity$ViewHolder(
			DisplayOptionsActivity activity) {
		this.activity = activity;
	}
}
