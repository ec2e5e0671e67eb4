package net.cp.android.ui.base;

import android.widget.Filter;

import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Utils;

import java.util.ArrayList;

import net.cp.contacts.MinimalContactDetails;

/**
 * An extension of Filter to enable background filtering of contact lists
 *
 */
class ContactsFilter extends Filter {
	final ContactsListBoxAdaptor adaptor;
	
	ContactsFilter(ContactsListBoxAdaptor adaptor) {
		this.adaptor = adaptor;
	}

	/**
	 * Runs on the Filter worker thread. It reads allContacts only under its lock, so add and
	 * remove calls on the adaptor wait until a pass has finished copying.
	 */
	@Override
	protected FilterResults performFiltering(CharSequence filterText) {
		FilterResults filterResults = new FilterResults();
		try {
			// Filtering applies when a display filter is set or the typed text is non-empty. With
			// neither, every contact is copied unchanged.
			final boolean shouldFilter = adaptor.superFilter != null || (filterText != null && filterText.toString().length() > 0);
			
			ArrayList<MinimalContactDetails> entries = new ArrayList<MinimalContactDetails>(); //temporary array to capture and count filter results
			if (shouldFilter) {
				synchronized (adaptor.allContacts) {
					for (MinimalContactDetails currentEntry : adaptor.allContacts) {
						if(adaptor.superFilter == null || adaptor.superFilter.isMatched(currentEntry)) {        //User defined special filter
							if(filterText != null && filterText.toString().length() > 0) {                      //User enters search term - display name text input search.
								String currentValue = currentEntry.getDisplayName();
								try {
									// A contact without a display name never matches typed text.
									// An IllegalArgumentException from the matcher drops only that
									// entry.
									if(filterText != null && (currentValue == null || !Utils.FroyoFilter.isMatched(currentValue, filterText.toString()))) { continue; } 
									entries.add(currentEntry);
								} catch (IllegalArgumentException e) {
									Ln.d(e);
								}
							} else { //Adding to display - user defined search = true, user search = false
								entries.add(currentEntry);
							}
						}
					}
				}
				filterResults.count = entries.size();
				filterResults.values = entries;
			} else {
				synchronized (adaptor.allContacts) {
					entries.addAll(adaptor.allContacts);
					filterResults.count = entries.size();
					filterResults.values = entries;
				}
			}
		} catch (Throwable t){
			//catches non-Exception errorables from the lists data model 
			Ln.e(t);
		}
		return filterResults;
	}

	/**
	 * Runs on the UI thread. An empty result invalidates the list instead of reporting a change.
	 */
	@Override
	protected void publishResults(CharSequence constraint, FilterResults results) {  		
		adaptor.displayedContacts = (ArrayList<MinimalContactDetails>) results.values; //displayed contacts are visited on getView calls
		if (results.count > 0) {
			adaptor.notifyDataSetChangedFromFilter();
		} else {
			adaptor.notifyDataSetInvalidated(); //no contacts match the filter
		}
	}
}
