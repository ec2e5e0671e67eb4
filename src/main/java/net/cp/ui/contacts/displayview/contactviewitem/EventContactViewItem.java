/*
 * Builds the row for a dated event entry. The title is the custom label for type 0 or otherwise
 * the localised type name, with no extra word appended. The stored date string is parsed with the
 * store format and re-formatted with the show format. If parsing fails, the value becomes empty;
 * no actions are ever added.
 */
package net.cp.ui.contacts.displayview.contactviewitem;

import android.content.Context;
import android.util.SparseArray;

import com.soldaria.android.utils.Ln;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.cp.contacts.abstraction.datatype.IEvent;

public class EventContactViewItem extends BaseContactViewItem 
{
	public EventContactViewItem(Context context, IEvent dataEntry) {
		super(context, dataEntry);
	}

	@Override
	protected void fillFromDataEntry() {
    	IEvent _eventEntry = ((IEvent)_dataEntry);
        SparseArray<String> localisedSupportedTypes = _eventEntry.getLocalisedSupportedTypes();
    	int eventType = _eventEntry.getType();
    	if (eventType == 0) {
    	    _title = _eventEntry.getLabel();
    	} else {
    	    _title = localisedSupportedTypes.get(eventType);
    	}
    	

    	String eventDate = _eventEntry.getDate();
    	Date eDate = getDateFromStoreString(eventDate);
    	// A null here means the parse in getDateFromStoreString failed and was logged. The row
    	// then shows an empty value rather than the raw stored string.
    	if (eDate != null) {
    	    eventDate = getEventShowString(eDate);
    		_value = eventDate;
    	} else {
    		_value = "";
    	}	
	}
	
	/*
	 * Formats the date with IEvent.EVENT_SHOW_FORMAT; returns an empty string for null.
	 */
	private String getEventShowString(Date date) {
        String tDate = "";
        if (date != null) {
		    SimpleDateFormat sdf = IEvent.EVENT_SHOW_FORMAT;
		    tDate = sdf.format(date);
        }
        return tDate;
    }
	
	/*
	 * Parses a date stored in IEvent.EVENT_STORE_FORMAT; returns null if it cannot be parsed.
	 */
	private Date getDateFromStoreString(String date) {
		Date result = null;
		try {
			result = IEvent.EVENT_STORE_FORMAT.parse(date);
		} catch (ParseException e) {
            // Log warning: incorrect data format
            Ln.w(e, "Error parsing date: incorrect format on string %s", date);
		}
		return result;
	}
}
