/*
 * Builds the row for a phone entry. The title is the custom label or localised type plus the phone
 * word, and the value is the number. Call and text actions are added only for the type codes
 * listed below.
 */
package net.cp.ui.contacts.displayview.contactviewitem;

import android.content.Context;
import android.util.SparseArray;

import com.soldaria.android.R;

import net.cp.contacts.abstraction.datatype.IPhone;
import net.cp.ui.contacts.displayview.actions.CallAction;
import net.cp.ui.contacts.displayview.actions.TextAction;

public class PhoneContactViewItem extends BaseContactViewItem 
{
	public PhoneContactViewItem(Context context, IPhone dataEntry) {
		super(context, dataEntry);
	}

	@Override
	protected void fillFromDataEntry() {
    	IPhone _phoneEntry = ((IPhone)_dataEntry);
    	
        SparseArray<String> localisedSupportedTypes = _phoneEntry.getLocalisedSupportedTypes();
        int type = _phoneEntry.getType();
        if (type == 0) {
            _title = _phoneEntry.getLabel();
        } else {
            _title = localisedSupportedTypes.get(type);
        }
        
        _title = _title + " " + _context.getString(R.string.label_phone);
    	_value = _phoneEntry.getNumber();
        // Types in this set, including 0 for a custom label, get a call action and then a text
        // action. A number of any other type is shown with no actions.
        if (type == 19 ||
            	type == 8 ||
            	type == 9 ||
            	type == 10 ||
            	type == 1 ||
            	type == 11 ||
            	type == 12 ||
            	type == 20 ||
            	type == 2 ||
            	type == 7 ||
            	type == 6 ||
            	type == 14 ||
            	type == 15 ||
            	type == 16 ||
            	type == 3 ||
            	type == 17 ||
            	type == 0) {
		    _actions.add(new CallAction(_context, _value));
            _actions.add(new TextAction(_context, _value));
        }
	}
}
