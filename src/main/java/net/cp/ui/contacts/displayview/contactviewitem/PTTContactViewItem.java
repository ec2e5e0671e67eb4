/*
 * Builds the row for a push-to-talk number. The title is the type label plus the PTT word, both
 * upper-cased with the client locale. The value is the number, with a call action and then an
 * alert action on it.
 */
package net.cp.ui.contacts.displayview.contactviewitem;

import android.content.Context;

import com.soldaria.android.R;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Utils;

import net.cp.contacts.abstraction.datatype.IPTTNumber;
import net.cp.contacts.abstraction.datatype.IPTTType;
import net.cp.ui.contacts.displayview.actions.PTTAlertAction;
import net.cp.ui.contacts.displayview.actions.PTTCallAction;

public class PTTContactViewItem extends BaseContactViewItem 
{

	public PTTContactViewItem(Context context, IPTTNumber dataEntry) {
		super(context, dataEntry);
	}

	@Override
	protected void fillFromDataEntry() {
    	IPTTNumber _pttEntry = ((IPTTNumber)_dataEntry);
    	
        IPTTType type = _pttEntry.getType();
        
        // Any exception while building the title, such as a null type or label, falls back to the
        // plain PTT word, without the type and without upper-casing.
        try {
            _title = type.getLabel().toUpperCase(Utils.getClientLocale()) + " " +
                     _context.getString(R.string.label_ptt_number).toUpperCase(Utils.getClientLocale());
        } catch (Exception e) {
        	Ln.d("Failed to map PTT type %s to the proper string label: %s", type, e);
           _title = _context.getString(R.string.label_ptt_number);
        }

    	_value = _pttEntry.getNumber();
    	// This order sets the icon order in the row: call first, then alert.
    	_actions.add(new PTTCallAction(_context, _value));
    	_actions.add(new PTTAlertAction(_context, _value));
	}
}
