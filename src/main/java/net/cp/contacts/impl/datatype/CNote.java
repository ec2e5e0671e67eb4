/*
 * Represents the free-text note row of an Android contact, a single string stored in the platform
 * Note column through the inherited string accessors. Notes are compared by a one-element list
 * holding the note text.
 */
package net.cp.contacts.impl.datatype;

import android.provider.ContactsContract.CommonDataKinds.Note;

import java.util.ArrayList;
import java.util.Collection;

import net.cp.contacts.abstraction.datatype.IDataEntry;
import net.cp.contacts.abstraction.datatype.INote;
import net.cp.contacts.impl.CDataEntryBase;

/**
 * Note data
 * 
 * 
 */
public class CNote extends CDataEntryBase implements INote {
	public static String TAG = "CNote";
	public static String MIMETYPE =  Note.CONTENT_ITEM_TYPE;
	public static String NOTE = Note.NOTE;
	
	
	/**
	 * Create
	 */
	public CNote() {
	}

	@Override
	public String getMimetype() {
		return MIMETYPE;
	}

	@Override
	public void setNote(String note) {
		setStringAt(NOTE, note);
	}

	@Override
	public String getNote() {		
		// Stays null if the read throws and the inherited handler returns.
		String value = null;

		try {
			value = (String) getStringAt(NOTE);
		} catch (Exception ex) {
			handleTypeException(ex);
		}

		return value;
	}

	@Override
	public int compareTo(IDataEntry data) {
		int result = 0;

		if (data instanceof INote) {
			INote note = (INote) data;
			result = compare(getStringsForComparisson(new ArrayList<String>(),
					this), getStringsForComparisson(new ArrayList<String>(),
					note));
		}

		return result;
	}
	
	protected Collection<String> getStringsForComparisson(
			Collection<String> data, INote note) {
		// The note text is the only comparison key, so two notes with the same text yield
		// identical lists.
		data.add(note.getNote());		
		return data;
	}
}
