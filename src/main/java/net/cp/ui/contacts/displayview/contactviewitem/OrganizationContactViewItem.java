/*
 * Builds the row for an organization entry. The title is the custom label for type 0 or the
 * localised type name, falling back to the upper-cased work type word, and then the organization
 * word is appended. The value is the non-empty organization fields joined by newlines, and no
 * actions are added.
 */
package net.cp.ui.contacts.displayview.contactviewitem;

import android.content.Context;
import android.util.SparseArray;

import com.soldaria.android.R;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Utils;

import net.cp.contacts.abstraction.datatype.IOrganization;

public class OrganizationContactViewItem extends BaseContactViewItem 
{
	public OrganizationContactViewItem(Context context, IOrganization dataEntry) {
		super(context, dataEntry);
	}

	@Override
	protected void fillFromDataEntry() {
    	IOrganization _organizationEntry = ((IOrganization)_dataEntry);
    	
        SparseArray<String> localisedSupportedTypes = _organizationEntry.getLocalisedSupportedTypes();
        int type = _organizationEntry.getType();
        if (type == 0) {
            _title = _organizationEntry.getLabel();
        } else {
            _title = localisedSupportedTypes.get(type);
        }
        
        Ln.d("fillFromDataEntry:organizationEntry -> title: %s", _title);

        // A null title here comes from a null label or from a type missing in the localised map.
        // The fallback is upper-cased with the client locale.
        if (_title == null) {
            _title = _context.getString(R.string.type_work).toUpperCase(Utils.getClientLocale());
        }
    	
        _title = _title + " " + _context.getString(R.string.label_organization);
        
        String fullString = "";
        String [] fields = {
        	_organizationEntry.getCompanyName(),
        	_organizationEntry.getDepartment(),
        	_organizationEntry.getTitle(),
        	_organizationEntry.getJobDescription(),
        	_organizationEntry.getOfficeLocation(),
        	_organizationEntry.getPhoneticName(),
        };
        
        // This is the same join as the address row. For example, company "Acme" and title
        // "Engineer", with the rest empty, give "Acme\nEngineer"; if every field is empty, the
        // value is empty.
        for (String t : fields) {
            if ((t != null) && (t.length() > 0)) {
            	if (fullString.length() > 0) {
            		fullString += "\n";
            	}
            	fullString += t;
            }
        }
        _value = fullString;
	}
}
