/*
 * Names the raw contact columns used in this package, most taken from the platform contacts
 * contract and two given as literals; each instance keeps a reference to its owning groups object.
 */
package net.cp.ptt.groups.impl.motorola;

import android.provider.ContactsContract;

final class RawContactsColumns {
	public final static String _ID = ContactsContract.RawContacts._ID;

	public final static String ACCOUNT_NAME = ContactsContract.RawContacts.ACCOUNT_NAME;

	/**
	 * A literal column name with no platform constant behind it.
	 */
	public final static String MEMBER_COUNT = "qchat_group_member_count";

	public final static String ACCOUNT_TYPE = ContactsContract.RawContacts.ACCOUNT_TYPE;

	public final static String AGGREGATION = ContactsContract.RawContacts.AGGREGATION_MODE;

	public final static String CONTACT_TYPE = "contact_type";

	final PTTGroups groups;

	RawContactsColumns(PTTGroups groups) {
		this.groups = groups;
	}
}
