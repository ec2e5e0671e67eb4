/*
 * Builds the row for a note entry: a fixed localised note title, the note text as the value, and
 * no actions.
 */
package net.cp.ui.contacts.displayview.contactviewitem;

import android.content.Context;

import com.soldaria.android.R;

import net.cp.contacts.abstraction.datatype.INote;

public class NoteContactViewItem extends BaseContactViewItem
{
	public NoteContactViewItem(Context context, INote dataEntry) {
		super(context, dataEntry);
	}

	@Override
	protected void fillFromDataEntry() {
    	INote _noteEntry = ((INote)_dataEntry);
    	_title = _context.getString(R.string.label_note);
    	_value = _noteEntry.getNote();
	}
}
