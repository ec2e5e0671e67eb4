package net.cp.contacts;

import android.provider.ContactsContract;

import com.soldaria.android.ui.settings.UserDestinationsData.UserDestination;

public class Social {
	/**
	 * Rows with this MIME type keep each field below in its own DATA column. Changing a mapping
	 * changes how stored rows are read.
	 */
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.soldaria.connectsocial.android.social"; //$NON-NLS-1$
	
	// Data item used as the site name.
	public static final String SITE_NAME = ContactsContract.Data.DATA2;
	// Data item use as the status value.
	public static final String STATUS = ContactsContract.Data.DATA3;
	// Data item used as the timestamp of the status.
	public static final String STATUS_TIMESTAMP = ContactsContract.Data.DATA4;
	// Data item use as the site internet address.
	public static final String URI_ADDRESS = ContactsContract.Data.DATA5;
	// Data item use as the icon path
	public static final String ICON_PATH = ContactsContract.Data.DATA6;
	// Data item use as the reply allowed flag.
	public static final String REPLY_SUPPORTED = ContactsContract.Data.DATA7;
	// Data item use as the comment allowed flag.
	public static final String COMMENT_SUPPORTED = ContactsContract.Data.DATA8;
	// Data item use as the like allowed flag.
	public static final String LIKE_SUPPORTED = ContactsContract.Data.DATA9;
	// Data item use as the social network source id
	public static final String SOURCE_ID = ContactsContract.Data.DATA10;
	// Data item use as the respective content's max characters length
	public static final String MAX_CHARACTERS = ContactsContract.Data.DATA11;
	// Data item used as the provider configuration id
	public static final String PROVIDER_CONFIG_ID = ContactsContract.Data.DATA12;
	// The name of the user's account
	public static final String USER_NAME = ContactsContract.Data.DATA13;
	// The thumbnail url from the account
	public static final String THUMBNAIL_URL = ContactsContract.Data.DATA14;
	
	public static final String USER_ID = ContactsContract.Data.DATA1; 

	
	/**
	 * Gets the site id as String for social data rows.
	 *
	 * @param siteIDLong
	 * @return the site id as String
	 */
	public static String getSiteIdString(long siteIDLong) {
		StringBuilder siteID = new StringBuilder();
		// For example, if the two lookups give 3 and 1, the result is "5025:3:1".
		siteID.append("5025:");
		siteID.append(UserDestination.getAvailDestIdFromLongID(siteIDLong));
		siteID.append(":");
		siteID.append(UserDestination.getServiceConfigPriorityFromAction(siteIDLong));
		return siteID.toString();
	}
}
