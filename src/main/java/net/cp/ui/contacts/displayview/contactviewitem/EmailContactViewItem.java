/*
 * Builds the row for an email entry. The title comes from the custom label or localised type plus
 * the email word, the value is the address, and one email action targets that address.
 */
package net.cp.ui.contacts.displayview.contactviewitem;

import android.content.Context;
import android.util.SparseArray;

import com.soldaria.android.R;

import net.cp.contacts.abstraction.datatype.IEmail;
import net.cp.ui.contacts.displayview.actions.EmailAction;

public class EmailContactViewItem extends BaseContactViewItem
{

	public EmailContactViewItem(Context context, IEmail dataEntry) {
		super(context, dataEntry);
	}

	@Override
	protected void fillFromDataEntry() {
    	IEmail _emailEntry = ((IEmail)_dataEntry);
    	
        SparseArray<String> localisedSupportedTypes = _emailEntry.getLocalisedSupportedTypes();
        int type = _emailEntry.getType();
        // Type 0 uses the entry's own label; other types map through the localised names.
        if (type == 0) {
            _title = _emailEntry.getLabel();
        } else {
            _title = localisedSupportedTypes.get(type);
        }
        _title = _title + " " + _context.getString(R.string.label_email);

    	_value = _emailEntry.getAddress();
    	// The action is added after _value is assigned so that it receives the address.
    	_actions.add(new EmailAction(_context, _value));
	}
}
