package net.cp.ui.contacts.displayview.contactviewitem;

import android.content.Context;

import net.cp.contacts.abstraction.datatype.INote;

public class NoteContactViewItem extends BaseContactViewItem
{
	public NoteContactViewItem(Context context, INote dataEntry) {
		super(context, dataEntry);
	}

	@Override
	protected void fillFromDataEntry() {
    	INote _noteEntry = ((INote)_dataEntry);
    	_title = _context.getString(2131230980);
    	_value = _noteEntry.getNote();
	}
}
