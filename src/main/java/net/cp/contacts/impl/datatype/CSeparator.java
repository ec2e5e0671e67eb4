/*
 * A marker entry placed in a list of contact details. It is either a category header or a message
 * for an empty list, and it reuses the note mimetype.
 */
package net.cp.contacts.impl.datatype;

import com.soldaria.android.ui.contacts.ContactDetailCategory;

import net.cp.contacts.abstraction.datatype.IDataEntry;
import net.cp.contacts.abstraction.datatype.ISeparator;
import net.cp.contacts.impl.CDataEntryBase;

public class CSeparator extends CDataEntryBase implements ISeparator {

	public static String MIMETYPE = "vnd.android.cursor.item/note";
	
	private ContactDetailCategory category = null;
	private String emptyMessage = null;
	
	public CSeparator(ContactDetailCategory category) {
		this.category = category;
	}
	
	public CSeparator(String emptyMessage) {
		this.emptyMessage = emptyMessage;
	}
	
	@Override
	public ContactDetailCategory getCategory() {
		return this.category;
	}
	
	@Override
	public String getEmptyMessage() {
		return this.emptyMessage;
	}
	
	@Override
	public boolean isEmptyMessage() {
		// True only for the message constructor with a non-null string; a category-built separator
		// is never a message.
		return (category == null && emptyMessage != null);
	}

	@Override
	public int compareTo(IDataEntry another) {
		
		if (another != null && another instanceof ISeparator) {
			ContactDetailCategory otherCategory = ((ISeparator)another).getCategory();
			// If either side lacks a category the result is 0, so message separators tie with
			// every other separator.
			if (category == null || otherCategory == null) {
				return 0;
			}
			return category.compareTo(otherCategory);		
		}
		
		return 0;
	}
	
	@Override
	public String getMimetype() {
		return MIMETYPE;
	}
	

}
