/*
 * Represents one raw contact: its columns from the RawContacts table plus a set of data entries
 * held in the tracked child collection. A missing account name or type is filled from the
 * transaction factory's phone defaults on first read and written back, and these two columns may
 * be stored as explicit nulls. Read-only status comes from an explicit flag once one is set,
 * otherwise from the address book. Equality and hashing sum the data entries' hash values, and a
 * helper picks out entries of a given type, such as the structured name used for the display name.
 */
package net.cp.contacts.impl;

import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.ContactsContract;

import com.soldaria.android.configuration.Implementations;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

import net.cp.contacts.abstraction.IAddressbook;
import net.cp.contacts.abstraction.IDataId;
import net.cp.contacts.abstraction.IRawContact;
import net.cp.contacts.abstraction.IRawContactId;
import net.cp.contacts.abstraction.datatype.DataTypeException;
import net.cp.contacts.abstraction.datatype.IDataEntry;
import net.cp.contacts.abstraction.datatype.IStructuredName;

public class CRawContact extends CDataIndexCollection<IDataEntry> implements IRawContact {
	
	public static final String ID = BaseColumns._ID;
	/**
	 * The aggregated contact's id, stored under a raw column name.
	 */
	public static final String AGG_CONTACT_ID = "contact_id";
	public static final String SYNC1 = ContactsContract.RawContacts.SYNC1;
	public static final String ACCOUNT_NAME = ContactsContract.RawContacts.ACCOUNT_NAME;
	public static final String ACCOUNT_TYPE = ContactsContract.RawContacts.ACCOUNT_TYPE;
	public static final String VERSION = ContactsContract.RawContacts.VERSION;
	public static final String DIRTY = ContactsContract.RawContacts.DIRTY;
	public static final String DELETED = ContactsContract.RawContacts.DELETED;
	
	public static final String[] PROJECTION = new String[] {
		ID, ACCOUNT_NAME, ACCOUNT_TYPE, SYNC1, VERSION, AGG_CONTACT_ID, DIRTY, DELETED
	};
	
	private CRawContactId id = null;
	
	/**
	 * Records whether setIsReadOnly has been called; until it has, isReadOnly asks the address
	 * book on each call.
	 */
	private boolean setIsReadOnly = false;
	private boolean isReadOnly;
	
	
	public CRawContact() {
		super();
		
	}
	
	public CRawContact(long id, String accountName, String accountType) {
		// An id of -1 or less leaves the contact without an identifier, so isNew reports true.
		if (id > -1) {
			setId(new CRawContactId(id));
		}
		setAccountName(accountName);
		setAccountType(accountType);
	}
	
	public CRawContact(String accountName, String accountType) {
		this(-1, accountName, accountType);
	}
	
	@Override
	protected Collection<IDataEntry> createCollection() {
		// A HashSet keeps no insertion order and drops entries equal to ones already held.
		return new HashSet<IDataEntry>();
	}
	
	// IRawContact

	@Override
	public boolean isDataEqual(IRawContact otherRawContact) {
		// Compares only the summed entry hashes; ids and account columns are ignored.
		return otherRawContact != null && getHashValue() == otherRawContact.getHashValue();
	}



	@Override
	public IRawContactId getId() {
		return id;
	}
	
	public void setId(CRawContactId id) {
		this.id = id;
	}

	@Override
	public IDataId getDataId() {
		return getId();
	}

	@Override
	public void setDataIdFromUri(Uri dataUri) {
		setId(new CRawContactId(dataUri));
	}

	@Override
	public String[] getProjection() {
		return PROJECTION;
	}

	@Override
	public String getAccountName() {
		String accountName = null;
		try {
			accountName = getStringAt(ACCOUNT_NAME);
			if (accountName == null) {
				// When no name is stored, the default phone account name is stored and returned,
				// which marks the contact changed; any exception is logged and the value obtained
				// so far is returned.
				accountName = Implementations.getTransactionFactory().getDefaultPhoneAccountName();
				setAccountName(accountName);
			}
		} catch (Exception e) {
			handleTypeException(e);
		}
		return accountName;
	}
	
	@Override
	public void setAccountName(String accountName) {
		// Null becomes an explicit null entry, so the column stays in the key set.
		if (accountName == null) {
			setToNull(ACCOUNT_NAME);
		} else {
			setStringAt(ACCOUNT_NAME, accountName);
		}
	}

	@Override
	public String getAccountType() {
		String accountType = null;
		try {
			accountType = getStringAt(ACCOUNT_TYPE);
			if (accountType == null) {
				accountType = Implementations.getTransactionFactory().getDefaultPhoneAccountType();
				setAccountType(accountType);
			}
		} catch (Exception e) {
			handleTypeException(e);
		}
		return accountType;
	}
	

	@Override
	public void setAccountType(String accountType) {
		if (accountType == null) {
			setToNull(ACCOUNT_TYPE);
		} else {
			setStringAt(ACCOUNT_TYPE, accountType);
		}
	}
	
	@Override
	protected boolean canBeNull(String key) {
		// Only the two account columns may hold an explicit null; every other key follows the base
		// rule.
		if (key.equals(ACCOUNT_NAME) || key.equals(ACCOUNT_TYPE)) {
			return true;
		} else {
			return super.canBeNull(key);
		}
	}

	
	@Override
	public String getSync1() {
		String sync1 = null;
		try {
			sync1 = getStringAt(SYNC1);
		} catch (Exception e) {
			handleTypeException(e);
		}
		return sync1;
	}

	@Override
	public void setSync1(String sync1) {
		setStringAt(SYNC1, sync1);
	}

	@Override
	public long getVersion() {
		long version = -1;
		try {
			// A missing version makes getLongAt return null, and unboxing it throws
			// NullPointerException, which is caught and logged, leaving -1.
			version = getLongAt(VERSION);
		} catch (Exception e) {
			handleTypeException(e);
		}
		return version;
	}

	@Override
	public Collection<IDataEntry> getDataEntries() {
		return getDataIndexes();
	}

	@Override
	public boolean isOwnedByUs() {
		String sync1 = getSync1();
		// True only when SYNC1 exactly matches a fixed identifier string.
		return sync1 != null && sync1.contentEquals("com.soldaria.android.ui/contact_identifier");
	}

	@Override
	public CContactId getAggregatedContactId() {
		CContactId aggId = null;
		try {
			Long id = getLongAt(AGG_CONTACT_ID);
			// An absent or unreadable column gives null rather than an id.
			aggId = id != null ? new CContactId(id) : null;
		} catch (DataTypeException e) {
			// An unreadable aggregation id is treated as missing
		}
		return aggId;
	}
	
	public void setAggregatedContactId(CContactId contactId) {
		// contactId must not be null, since its id is read straight away.
		setLongAt(AGG_CONTACT_ID, contactId.getId());
	}

	@Override
	public boolean isReadOnly() {
		// An explicit flag wins; otherwise the address book decides from this contact's account
		// info each time.
		if (setIsReadOnly) {
			return this.isReadOnly;
		} else {
			IAddressbook addressbook = Implementations.getAddressBookV2();
			return addressbook.isReadOnly(addressbook.getAccountInfo(this));
		}
	}

	public void setIsReadOnly(boolean isReadOnly) {
		this.setIsReadOnly = true;
		this.isReadOnly = isReadOnly;
	}

	@Override
	public String getHashString() {
		StringBuilder hash = new StringBuilder();

		// Concatenates entry strings in HashSet iteration order, whereas getHashValue, a plain
		// sum, does not depend on order.
		for (IDataEntry dataEntry : getDataEntries()) {
			hash.append(dataEntry.getHashString());
		}

		return hash.toString();
	}

	@Override
	public int getHashValue() {
		int hash = 0;

		for (IDataEntry dataEntry : getDataEntries()) {
			hash += dataEntry.getHashValue();
		}

		return hash;
	}

	// Helper
	@Override
	public <T extends IDataEntry> Collection<T> getDataEntriesOfType(Class<T> type, Collection<T> result) {
		// Matching entries are appended to result when one is given, so callers can gather several
		// types into one collection; otherwise a new ArrayList is returned.
		if (result == null) {
			result = new ArrayList<T>();
		}
		for (IDataEntry dataEntry : getDataEntries()) {
			if (type.isInstance(dataEntry)) {
				result.add(type.cast(dataEntry));
			}
		}
		return result;
	}

	@Override
	public boolean isDirty() {
		boolean dirty = false;
		try {
			Integer dirtyInt = getIntegerAt(DIRTY);
			// Any positive value counts as dirty; missing or unreadable values give false.
			dirty = dirtyInt != null && dirtyInt > 0;
		} catch (Exception e) {
			handleTypeException(e);
		}
		return dirty;
	}
	@Override
	public void setDirty(boolean dirty) {
		setIntegerAt(DIRTY, dirty ? 1 : 0);
	}

	@Override
	public boolean isDeleted() {
		boolean deleted = false;
		try {
			Integer deletedInt = getIntegerAt(DELETED);
			deleted = deletedInt != null && deletedInt > 0;
		} catch (Exception e) {
			handleTypeException(e);
		}
		return deleted;
	}
	@Override
	public void setDeleted(boolean deleted) {
		setIntegerAt(DELETED, deleted ? 1 : 0);
	}

	@Override
	public String getDisplayName() {
		// Returns the display name of the first structured name met in set order, or null when
		// there is none.
		for (IStructuredName name : getDataEntriesOfType(IStructuredName.class, null)) {
			return name.getDisplayName();
		}
		return null;
	}
	
	
}
