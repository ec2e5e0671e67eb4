/*
 * Represents one contact group as columns from the Groups summary URI plus a list of member raw
 * contacts held in the tracked child collection. Accessors read and write the columns through the
 * inherited typed map, and each getter catches DataTypeException, prints its stack trace and
 * returns a default. Equality between groups comes from getHashValue, a sum over title, notes and
 * member hashes, so two groups compare equal when these sums match.
 */
package net.cp.contacts.impl;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.Collection;

import net.cp.contacts.abstraction.IDataId;
import net.cp.contacts.abstraction.IGroup;
import net.cp.contacts.abstraction.IGroupId;
import net.cp.contacts.abstraction.IRawContact;
import net.cp.contacts.abstraction.datatype.DataTypeException;

public class CGroup extends CDataIndexCollection<IRawContact> implements IGroup {

	private IGroupId id;

	/**
	 * Groups are read through the summary URI, whose columns are the ones named in
	 * SUMMARY_PROJECTION.
	 */
	public static final Uri CONTENT_URI = ContactsContract.Groups.CONTENT_SUMMARY_URI;

	public static final String ID = BaseColumns._ID;

	public static final String GROUP_VISIBLE = ContactsContract.Groups.GROUP_VISIBLE;
	public static final String SYSTEM_ID = ContactsContract.Groups.SYSTEM_ID;
	public static final String DELETED = ContactsContract.Groups.DELETED;
	public static final String TITLE = ContactsContract.Groups.TITLE;
	public static final String SOURCE_ID = ContactsContract.Groups.SOURCE_ID;
	public static final String NOTES = ContactsContract.Groups.NOTES;
	public static final String ACCOUNT_NAME = ContactsContract.Groups.ACCOUNT_NAME;
	public static final String ACCOUNT_TYPE = ContactsContract.Groups.ACCOUNT_TYPE;
	/**
	 * A raw column name rather than a ContactsContract constant.
	 */
	public static final String VERSION = "version";

	public static final String[] SUMMARY_PROJECTION = new String[] {
		ID,
		ACCOUNT_NAME,
		ACCOUNT_TYPE,
		DELETED,
		GROUP_VISIBLE,
		NOTES,
		SOURCE_ID,
		SYSTEM_ID,
		TITLE,
		VERSION
	};

	public CGroup() {
		super();
	}

	/**
	 * setGroupVisible always stores 1 or 0, so a group built this way already reports itself
	 * changed.
	 */
	public CGroup(String accountName, String accountType, boolean groupVisible) {
		super();
		this.setAccountName(accountName);
		this.setAccountType(accountType);
		this.setGroupVisible(groupVisible);
	}

	@Override
	protected Collection<IRawContact> createCollection() {
		// An ArrayList keeps members in insertion order and can hold the same contact twice.
		return new ArrayList<IRawContact>();
	}

	@Override
	public String[] getProjection() {
		return SUMMARY_PROJECTION;
	}

	@Override
	public boolean isDataEqual(IGroup otherGroup) {
		// Equal hash sums count as equal data; the id and the account columns play no part.
		return otherGroup != null && getHashValue() == otherGroup.getHashValue();
	}

	@Override
	public IGroupId getId() {
		return id;
	}

	public void setId(IGroupId id) {
		this.id = id;
	}

	@Override
	public IDataId getDataId() {
		return id;
	}

	@Override
	public void setDataIdFromUri(Uri dataUri) {
		// Only the numeric tail of dataUri is kept, and CGroupId rebuilds the URI on
		// ContactsContract.Groups.CONTENT_URI, so a URI ending in /7 gives id 7 under that base.
		setId(new CGroupId(ContentUris.parseId(dataUri)));
	}

	@Override
	public String getHashString() {
		// Groups give no hash string; comparison relies on getHashValue.
		return null;
	}

	@Override
	public int getHashValue() {
		// An integer sum, so member order does not affect it: title hash plus notes hash plus each
		// non-null member's value, with empty or null title and notes adding nothing.
		int hash = 0;

		String s;
		if ((s = getTitle()) != null && s.length() > 0) {
			hash += s.hashCode();
		}
		if ((s = getNotes()) != null && s.length() > 0) {
			hash += s.hashCode();
		}

		Collection<IRawContact> contacts = getMembers();
		if (contacts != null && contacts.size() > 0) {
			for (IRawContact contact : contacts) {
				if (contact != null) {
					hash += contact.getHashValue();
				}
			}
		}

		return hash;
	}

	@Override
	public boolean isGroupVisible() {
		// Defaults to visible; only a stored 0 hides the group, and a missing or unreadable value
		// leaves it true.
		boolean result = true;
		try {
			Integer i;
			if ((i = getIntegerAt(GROUP_VISIBLE)) != null && i == 0) {
				result = false;
			}
		} catch (DataTypeException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public void setGroupVisible(boolean groupVisible) {
		setIntegerAt(GROUP_VISIBLE, groupVisible ? 1 : 0);
	}

	@Override
	public String getSystemId() {
		String systemId = null;
		try {
			systemId = getStringAt(SYSTEM_ID);
		} catch (DataTypeException e) {
			e.printStackTrace();
		}
		return systemId;
	}

	@Override
	public void setSystemId(String systemId) {
		setStringAt(SYSTEM_ID, systemId);
	}

	@Override
	public boolean getDeleted() {
		boolean result = false;
		try {
			Integer i;
			// Any positive value counts as deleted; missing, zero or negative values mean not
			// deleted.
			if ((i = getIntegerAt(DELETED)) != null && i >0) {
				result = true;
			}
		} catch (DataTypeException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public void setDeleted(boolean deleted) {
		setIntegerAt(DELETED, deleted ? 1 : 0);
	}

	protected void setAccountName(String accountName) {
		setStringAt(ACCOUNT_NAME, accountName);
	}

	@Override
	public String getAccountName() {
		String accountName = null;
		try {
			accountName = getStringAt(ACCOUNT_NAME);
		} catch (DataTypeException e) {
			e.printStackTrace();
		}
		return accountName;
	}

	protected void setAccountType(String accountType) {
		setStringAt(ACCOUNT_TYPE, accountType);
	}

	@Override
	public String getAccountType() {
		String accountType = null;
		try {
			accountType = getStringAt(ACCOUNT_TYPE);
		} catch (DataTypeException e) {
			e.printStackTrace();
		}
		return accountType;
	}

	@Override
	public int getVersion() {
		// -1 stands for a missing or unreadable version.
		int version = -1;
		try {
			Integer versionValue = getIntegerAt(VERSION);
			if (versionValue != null) {
				version = versionValue;
			}
		} catch (DataTypeException e) {
			e.printStackTrace();
		}
		return version;
	}

	@Override
	public String getTitle() {
		String title = null;
		try {
			title = getStringAt(TITLE);
		} catch (DataTypeException e) {
			e.printStackTrace();
		}
		return title;
	}

	@Override
	public void setTitle(String title) {
		setStringAt(TITLE, title);
	}

	@Override
	public String getSourceId() {
		String sourceId = null;
		try {
			sourceId = getStringAt(SOURCE_ID);
		} catch (DataTypeException e) {
			e.printStackTrace();
		}
		return sourceId;
	}

	@Override
	public String getNotes() {
		String notes = null;
		try {
			notes = getStringAt(NOTES);
		} catch (DataTypeException e) {
			e.printStackTrace();
		}
		return notes;
	}

	@Override
	public void setNotes(String notes) {
		setStringAt(NOTES, notes);
	}

	@Override
	public Collection<IRawContact> getMembers() {
		// Returns the wrapper from getDataIndexes itself rather than a copy, so edits go through
		// its change tracking.
		return getDataIndexes();
	}

}
