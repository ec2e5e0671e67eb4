/*
 * Defines the column names used when querying contact data rows, taking the contact id from the
 * platform contacts contract and using plain literals for the rest.
 */
package net.cp.ptt.groups.impl.motorola;

import android.provider.ContactsContract;

final class ContactDataColumns {
	public final static String MIMETYPE = "mimetype";

	public final static String RAW_CONTACT_ID = "raw_contact_id";

	public final static String _ID = ContactsContract.Data.CONTACT_ID;

	/**
	 * The generic data1 to data3 slots are reused to hold a group's members, type and size.
	 */
	public final static String MEMBERS = "data1";

	public final static String TYPE = "data2";

	public final static String SIZE = "data3";

	public final static String NAME = "display_name";
}
