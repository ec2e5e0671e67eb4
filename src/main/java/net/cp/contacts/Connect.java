/*
 * Constants for a custom contact data row: its item type and the data columns holding a profile
 * SID and a link template.
 */
package net.cp.contacts;

import android.provider.ContactsContract;

public class Connect {
	
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.soldaria.connectsocial.android.connect"; //$NON-NLS-1$
	
	public static final String PROFILE_SID = ContactsContract.Data.DATA1;
	public static final String LINK_TEMPLATE = ContactsContract.Data.DATA2;
}
