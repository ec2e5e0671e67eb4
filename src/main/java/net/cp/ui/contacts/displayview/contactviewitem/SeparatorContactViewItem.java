/*
 * Row item for a separator entry. It keeps the base filling, so the title is the entry id's string
 * form and the value is its version.
 */
package net.cp.ui.contacts.displayview.contactviewitem;

import android.content.Context;

import net.cp.contacts.abstraction.datatype.ISeparator;

public class SeparatorContactViewItem extends BaseContactViewItem {

	public SeparatorContactViewItem(Context context, ISeparator dataEntry) {
		super(context, dataEntry);
	}
}
