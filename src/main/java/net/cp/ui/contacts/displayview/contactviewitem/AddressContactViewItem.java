/*
 * Builds the display row for a postal address. The constructor hands the entry to the base class,
 * and the base class then calls fillFromDataEntry to set the title, a multi-line value and a map
 * action.
 */
package net.cp.ui.contacts.displayview.contactviewitem;

import android.content.Context;
import android.util.SparseArray;

import com.soldaria.android.R;

import net.cp.contacts.abstraction.datatype.IStructuredPostal;
import net.cp.ui.contacts.displayview.actions.MapAction;

public class AddressContactViewItem extends BaseContactViewItem 
{

	public AddressContactViewItem(Context context, IStructuredPostal dataEntry) {
		super(context, dataEntry);
	}

	@Override
	protected void fillFromDataEntry() {
    	IStructuredPostal _addressEntry = ((IStructuredPostal)_dataEntry);
    	
        SparseArray<String> localisedSupportedTypes = _addressEntry.getLocalisedSupportedTypes();
        int type = _addressEntry.getType();
        // Type 0 means the entry carries its own label. Any other type is looked up in the
        // localised type names, and the address word is then appended.
        if (type == 0) {
            _title = _addressEntry.getLabel();
        } else {
            _title = localisedSupportedTypes.get(type);
        }
        _title = _title + " " + _context.getString(R.string.label_address);

        String fullString = "";
        String [] fields = {
        	_addressEntry.getStreet(),
        	_addressEntry.getPOBox(),
        	_addressEntry.getNeighbourhood(),
        	_addressEntry.getCity(),
        	_addressEntry.getRegion(),
        	_addressEntry.getPostcode(),
        	_addressEntry.getCountry()
        };
        
        // Fields join in the fixed order above with newlines, skipping null or empty ones. For
        // example, a street "1 Main St" and a city "Springfield", with everything else empty, give
        // "1 Main St\nSpringfield".
        for (String t : fields) {
            if ((t != null) && (t.length() > 0)) {
            	if (fullString.length() > 0) {
            		fullString += "\n";
            	}
            	fullString += t;
            }
        }
    	_value = fullString;
    	
    	// The map action is built from the joined text, so it must be added after _value is set.
    	_actions.add(new MapAction(_context, _value));
	}
}
