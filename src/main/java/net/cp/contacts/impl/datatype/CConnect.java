/*
 * Holds one contact data row of a custom MIME type with two text columns, a profile SID and a link
 * template, read and written through the inherited string accessors. Entries are ordered, tested
 * for equality and hashed by one combined string of both values.
 */
package net.cp.contacts.impl.datatype;

import android.provider.ContactsContract;

import net.cp.contacts.abstraction.datatype.IConnect;
import net.cp.contacts.abstraction.datatype.IDataEntry;
import net.cp.contacts.impl.CDataEntryBase;

public class CConnect extends CDataEntryBase implements IConnect {

	public static final String TAG = "CConnect";
	public static final String MIMETYPE = "vnd.android.cursor.item/vnd.soldaria.connectsocial.android.connect";

	// DATA
	public static final String PROFILE_SID = ContactsContract.Data.DATA1;
	public static final String LINK_TEMPLATE = ContactsContract.Data.DATA2;

	/**
	 * Create
	 */
	public CConnect() {
	}

	public CConnect(String profile_sid, String link_template) {
		setProfileSID(profile_sid);
		setLinkTemplate(link_template);
	}

	@Override
	public String getMimetype() {
		return MIMETYPE;
	}

	@Override
	public int compareTo(IDataEntry data) {
		int result = 0;

		if (data instanceof CConnect) {
			CConnect connect = (CConnect) data;
			// Two CConnect entries are ordered by plain string comparison of their combined
			// strings.
			result = getStringForComparison().compareTo(
					connect.getStringForComparison());
		}

		return result;
	}

	protected String getStringForComparison() {
		// Null values appear as the text null, so a profile SID of abc with no link template gives
		// abc: null.
		return getProfileSID() + ": " + getLinkTemplate();
	}

	@Override
	public boolean isDataEqual(IDataEntry o) {
		return compareTo(o) == 0;
	}

	@Override
	public String getHashString() {
		return getStringForComparison();
	}

	@Override
	public int getHashValue() {
		// The hash value is derived from the same string the comparison uses, so entries that
		// compare equal also hash alike.
		return getHashString().hashCode();
	}

	@Override
	public String getProfileSID() {
		String value = null;

		try {
			value = getStringAt(PROFILE_SID);
		} catch (Exception ex) {
			handleTypeException(ex);
		}

		return value;
	}

	private void setProfileSID(String profile_sid) {
		setStringAt(PROFILE_SID, profile_sid);
	}

	@Override
	public String getLinkTemplate() {
		String value = null;

		try {
			value = getStringAt(LINK_TEMPLATE);
		} catch (Exception ex) {
			handleTypeException(ex);
		}

		return value;
	}

	private void setLinkTemplate(String link_template) {
		setStringAt(LINK_TEMPLATE, link_template);
	}
}
