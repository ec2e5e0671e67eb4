/*
 * Manages the note section of the contact edit screen and offers at most one note through the add
 * button. The button is hidden while at least one note exists and shown again once none remain.
 * The same visibility check runs after construction, after every add and after every remove, so
 * the button keeps following the entry count.
 */
package net.cp.ui.contacts.editview.categoryviews;

import android.view.View;

import java.util.Collection;

import net.cp.contacts.abstraction.TransactionFactoryException;
import net.cp.contacts.abstraction.datatype.IDataEntry;
import net.cp.contacts.abstraction.datatype.INote;
import net.cp.ui.contacts.editview.ContactEditActivity;
import net.cp.ui.contacts.editview.categoryviews.editviews.EditView;
import net.cp.ui.contacts.editview.categoryviews.editviews.NoteEditView;

public class NoteCategoryView extends CategoryView<INote> {
	
	public NoteCategoryView(ContactEditActivity activity,String title, boolean editable, Collection<IDataEntry> typeEntryUsed, Collection<INote> typeEntryUnUsed) {
		super(activity,title,editable,typeEntryUsed,typeEntryUnUsed);
		int entries = getTypeEntries().size();
		// The count comes from the entries the base constructor loaded: for example, 1 note gives
		// GONE and 0 notes gives VISIBLE.
		ib_addEntry.setVisibility(entries > 0 ? View.GONE : View.VISIBLE);
	}
	
	@Override
	protected void onAddNewEntryClicked() {
		try {
			INote note = _transactionFactory.createNote();
			addEntry(note);
		} catch (TransactionFactoryException e) {
			// On factory failure nothing is added and the button state stays as it was.
			e.printStackTrace();
		}
	}
	
	@Override
	public void removeEntry(INote typeEntry) {
		super.removeEntry(typeEntry);
		// The base removal has to run first, so the count no longer includes the removed note.
		int entries = getTypeEntries().size();
		ib_addEntry.setVisibility(entries > 0 ? View.GONE : View.VISIBLE);
	}
	
	@Override
	public EditView<INote> addEntry(INote typeEntry) {
		// super.addEntry runs before the count, so the new note is already included when the
		// button is hidden.
		EditView<INote> rv = super.addEntry(typeEntry);
		int entries = getTypeEntries().size();
		ib_addEntry.setVisibility(entries > 0 ? View.GONE : View.VISIBLE);
		return rv;
	}

	@Override
	public EditView<INote> createEditView(ContactEditActivity activity,	INote typeEntry, boolean editable) {
		return new NoteEditView(activity, typeEntry, editable, this);
	}
}
