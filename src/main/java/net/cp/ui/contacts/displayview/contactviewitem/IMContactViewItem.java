/*
 * Builds the row for an instant-messaging entry. The title is the custom protocol name or the
 * localised protocol name, and the value is the handle. A chat action is added only for a
 * predefined protocol, and only when some installed activity can handle its chat intent.
 */
package net.cp.ui.contacts.displayview.contactviewitem;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.HashMap;
import java.util.List;

import net.cp.contacts.abstraction.datatype.IIM;
import net.cp.ui.contacts.displayview.actions.IMAction;

public class IMContactViewItem extends BaseContactViewItem
{

	public IMContactViewItem(Context context, IIM dataEntry) {
		super(context, dataEntry);
	}

	@Override
	protected void fillFromDataEntry() {
    	IIM _imEntry = ((IIM)_dataEntry);
        HashMap<String, String> localisedSupportedProtocols = _imEntry.getLocalisedSupportedProtocols();
    	String protocolType = _imEntry.getProtocol();
    	// The protocol is a numeric string; -1 marks a custom protocol, whose name comes from the
    	// entry. Any other value is used as a key into the localised protocol map. A non-numeric
    	// string makes parseInt throw.
    	if (Integer.parseInt(protocolType) == -1) {
    		_title = _imEntry.getCustomProtocol();
    	} else {
        	_title = localisedSupportedProtocols.get(protocolType);
    	}
    	_value = _imEntry.getData();
    	
    	// skip this if the protocol is not defined
    	if (Integer.parseInt(_imEntry.getProtocol()) != -1) {
    		IMAction imA = new IMAction(_context, Integer.parseInt(_imEntry.getProtocol()), _imEntry.getData());
    		Intent im = imA.getChatIntent();
	        // Adding the action only when an activity resolves keeps the row from offering a chat
	        // button that nothing can open.
	        if (isIntentAvailable(im)) {
	        	_actions.add(imA);
	        }
    	}
	}

	/**
	 * Asks the package manager for activities that match the intent using default-category
	 * matching, and returns true when at least one is found.
	 */
	public boolean isIntentAvailable(Intent intent) {
	    final PackageManager packageManager = _context.getPackageManager();
	    List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
	    return list.size() > 0;
	}
}
