/*
 * Builds the row for a website entry. The title is the custom label or localised type plus the
 * website word, the value is the URL, and one web action targets that URL.
 */
package net.cp.ui.contacts.displayview.contactviewitem;

import android.content.Context;
import android.util.SparseArray;

import com.soldaria.android.R;

import net.cp.contacts.abstraction.datatype.IWebsite;
import net.cp.ui.contacts.displayview.actions.WebAction;

public class WebsiteContactViewItem extends BaseContactViewItem 
{

	public WebsiteContactViewItem(Context context, IWebsite dataEntry) {
		super(context, dataEntry);
	}

	@Override
	protected void fillFromDataEntry() {
    	IWebsite _websiteEntry = ((IWebsite)_dataEntry);
        SparseArray<String> localisedSupportedTypes = _websiteEntry.getLocalisedSupportedTypes();
        int type = _websiteEntry.getType();
        // Type 0 uses the entry's own label; other types map through the localised names.
        if (type == 0) {
            _title = _websiteEntry.getLabel();
        } else {
            _title = localisedSupportedTypes.get(type);
        }
        _title = _title + " " + _context.getString(R.string.label_website);
    	_value = _websiteEntry.getUrl();
    	
    	// The action is added after _value is set so that it receives the URL.
    	_actions.add(new WebAction(_context, _value));
	}
}
