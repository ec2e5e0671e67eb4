/*
 * Provides the common base for PTT group implementations, which also serves as their parser and
 * address book helper: getParser and getAddressbookHelper return this same object. It keeps a set
 * of observers and notifies them in registration order. It converts group id arrays to string or
 * long arrays and converts group members to and from JSON objects with the keys held in the nested
 * key class. Address book lookups query the contacts data table for rows of the PTT MIME type and
 * turn each row's contact id and lookup key into a lookup URI string through createContactId.
 * parseGroupMember builds members only through createPTTNumber, createContactName and
 * createGroupMember.
 */
package net.cp.ptt.groups;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.Collection;
import java.util.LinkedHashSet;

import net.cp.ptt.groups.impl.generic.GroupId;
import net.cp.ptt.groups.impl.generic.PTTType;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Abstract representation of PTTGroups
 * 
 * 
 */
public abstract class BasePTTGroups
		implements
			IPTTGroups,
			IPTTGroupsParser,
			IAddressbookHelper {
	/**
	 * Value of a data row's mimetype column that marks it as a PTT number; both address book
	 * queries filter on it.
	 */
	private static String	PTT_MIMETYPE			= "vnd.android.cursor.item/ptt";

	private Context								iContext		= null;
	/**
	 * Stays null when the context is null, so the address book queries need a non-null context.
	 */
	private ContentResolver						iContentResolver= null;
	/**
	 * A LinkedHashSet ignores a duplicate registration and keeps notification in registration
	 * order.
	 */
	private LinkedHashSet<IPTTGroupsObserver>	iObservers		= null;

	public BasePTTGroups(Context context) {
		iContext = context;
		if(iContext != null) {
			iContentResolver = iContext.getContentResolver();
		}
		iObservers = new LinkedHashSet<IPTTGroupsObserver>();
	}

	protected Context getContext() {
		return iContext;
	}

	protected ContentResolver getContentResolver() {
		return iContentResolver;
	}

	@Override
	public void addObserver(IPTTGroupsObserver observer) {
		iObservers.add(observer);
	}

	
	@Override
	public void removeAllObservers(){
		iObservers.clear();
	}
	@Override
	public void removeObserver(IPTTGroupsObserver observer) {
		iObservers.remove(observer);
	}

	public Collection<IPTTGroupsObserver> getObservers() {
		// Returns the live set rather than a copy, so an observer that adds or removes observers
		// inside notifyChange makes the loop in notifyObservers throw
		// ConcurrentModificationException.
		return iObservers;
	}

	public void notifyObservers(IPTTGroupsObserver.Scope scope) {
		for(IPTTGroupsObserver observer : getObservers()) {
			observer.notifyChange(scope);
		}
	}

	/**
	 * Helper method to convert an array of GroupId to string array
	 * 
	 * @param gids
	 *            Array of GroupId
	 * @return Returns null if empty array
	 */
	public static String[] toStringArray(IGroupId[] gids) {
		String[] ids = null;
		// Null or zero-length input gives null, not an empty array.
		if(gids != null && gids.length > 0) {
			ids = new String[gids.length];
			for(int ii = 0; ii < gids.length; ii++) {
				if(gids[ii] != null) {
					ids[ii] = gids[ii].toString();
				}else{
					// Null entries keep their position: {g1, null} becomes {g1.toString(), null}.
					ids[ii] = null;
				}
			}
		}
		return ids;
	}

	/**
	 * Helper method to convert an array of GroupId to Long array
	 * 
	 * @param gids
	 *            Array of GroupId
	 * @return Returns null if empty array
	 */
	public static long[] toLongArray(IGroupId[] gids) {
		long[] ids = null;
		if(gids != null && gids.length > 0) {
			ids = new long[gids.length];
			for(int ii = 0; ii < gids.length; ii++) {
				if(gids[ii] != null) {
					ids[ii] = gids[ii].toLong();
				}else{
					// A null entry becomes UNDEFINED at the same index, so the result length
					// always equals the input length.
					ids[ii] = IGroupId.UNDEFINED;
				}
			}
		}
		return ids;
	}

	@Override
	public synchronized IGroupId parseGroupId(String strRepresentation) throws PTTGroupsException {
		// A non-numeric or null string throws NumberFormatException, which is not wrapped in
		// PTTGroupsException; "42" gives a GroupId of 42.
		return new GroupId(Long.parseLong(strRepresentation));
	}

	@Override
	public String toString(IGroupId groupId) throws PTTGroupsException {
		// instanceof is false for null, so a null id also throws.
		if(! (groupId instanceof GroupId)) {
			throw new PTTGroupsException("Type mistmatch. Expected GroupId", null);
		}
		return ((GroupId) groupId).toString();
	}

	@Override
	public synchronized IGroupMember parseGroupMember(String ptrmJSON) throws PTTGroupsException {
		IGroupMember member = null;
		IPTTNumber pttnum = null;
		IContactName contactName = null;
		String label = null;
		
		JSONObject json = null;
		try {
			// A top-level array, string or JSON null fails the cast, and that failure is wrapped
			// like a syntax error.
			json = (JSONObject) new JSONTokener(ptrmJSON).nextValue();
		} catch(Exception exception) {
			throw new PTTGroupsException("Malformed JSON data? Data: " + ptrmJSON, exception);
		}

		if(json != null) {
			try {
				// type and ptt_number are mandatory, and either one missing aborts parsing. For
				// example, {"ptt_number":"123","type":1} yields number "123" with type 1.
				IPTTType type = new PTTType(json.getLong(PTTGroupMemberJSON.TYPE));
				pttnum = createPTTNumber(json.getString(PTTGroupMemberJSON.PTT_NUMBER), type);
			} catch(Exception exception) {
				throw new PTTGroupsException("Couldn't find mandatory value in JSON", exception);
			}
			
			// the label and the contact name are optional
			try {
				// A missing label gives null.
				label = json.optString(PTTGroupMemberJSON.LABEL, null);

				try {
					// A missing contact_name leaves contactName null, and the member is still
					// built.
					contactName = createContactName(json.getString(PTTGroupMemberJSON.CONTACT_NAME));
				} catch(Exception ignore) {
					// do nothing.
				}
			} catch(Exception ignore) {
				// do nothing
			}
			
			member = createGroupMember(label, contactName, pttnum);
		}

		return member;
	}

	@Override
	public synchronized String toString(IGroupMember member) throws PTTGroupsException {
		String json = null;

		// Returns null when the member, its number or the number's text is null or empty.
		if(member != null) {
			IPTTNumber pttnum = member.getPTTNumber();
			if(pttnum != null) {
				String ptt = pttnum.toString();
				if(ptt != null && ptt.length() > 0) {
					try {
						JSONObject jobj = new JSONObject();
						
						jobj.put(PTTGroupMemberJSON.PTT_NUMBER, ptt);
						// Written as a string; parseGroupMember reads it back with getLong, which
						// accepts a numeric string.
						jobj.put(PTTGroupMemberJSON.TYPE, pttnum.getType().toString());
						
						IContactName contactName = member.getContactName();
						if(contactName != null) {
							String name = contactName.toString();
							// An empty name or label is omitted, and parsing then gives null for
							// it.
							if(name != null && name.length() > 0) {
								jobj.put(PTTGroupMemberJSON.CONTACT_NAME, name);
							}
						}
						
						String label = member.getLabel();
						if(label != null && label.length() > 0) {
							jobj.put(PTTGroupMemberJSON.LABEL, label);
						}
						
						json = jobj.toString();
					} catch(Exception e) {
						throw new PTTGroupsException(e);
					}
				}
			}
		}
		return json;
	}

	@Override
	public long seekContacts(IGroupMember member, Collection<String> contactIds) throws PTTGroupsException {
		IPTTNumber pttnum = member != null ? member.getPTTNumber() : null;
		IContactName contactName = member != null ? member.getContactName() : null;
		String name = contactName != null ? contactName.toString() : null;

		// if both pttnumber and name are available, use that
		if(pttnum != null && name != null) {
			String pttId = pttnum.toString();
			long count = 0;

			Uri				URI		= ContactsContract.Data.CONTENT_URI;
			String[]		PROJ	= {ContactsContract.Data.CONTACT_ID, ContactsContract.Contacts.LOOKUP_KEY};
			// DISPLAY_NAME comes from the contact joined into the data view, so a row must match
			// the MIME type, the number and the exact display name.
			String			WHERE	= ContactsContract.Data.MIMETYPE + "=? AND " + ContactsContract.Data.DATA1 + "=? AND " + ContactsContract.Contacts.DISPLAY_NAME + "=?";
			String[]		ARGS	= new String[] {PTT_MIMETYPE, pttId, name};
			Cursor			cursor	= null;
			
			try {
				cursor = getContentResolver().query(URI, PROJ, WHERE, ARGS, null);
				// count counts matching rows, not distinct contacts; a contact with two identical
				// PTT rows is added twice and counted twice. contactIds must be non-null once a
				// row matches.
				while(cursor != null && cursor.moveToNext()) {
					contactIds.add(createContactId(cursor.getLong(cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID)), cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY))));
					count ++;
				}
			} finally {
				if(cursor != null){
					cursor.close();
				}
			}
			return count;
		} else if(member == null) {
			// no member given: collect all PTT type contacts
			return seekContactsWithPTTNumbers(contactIds);
		}
		return 0;
	}

	/**
	 * Return all the contacts in the addressbook which have PTT numbers and add them to the collection. If collection is
	 * null, will skip that step
	 * 
	 * @param contactIds
	 *            Places for updating all the ptt contacts
	 * @return Returns the number of ptt typed contacts
	 * @throws PTTGroupsException
	 */
	public long seekContactsWithPTTNumbers(Collection<String> contactIds) throws PTTGroupsException {
		Cursor cursor = null;
		// Collecting into a set first means a contact with several PTT rows is counted and added
		// only once.
		LinkedHashSet<String> lPttContacts = new LinkedHashSet<String>();
		try {
			
			// The MIME type is placed literally in the selection string, with no selection
			// arguments.
			cursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[] { ContactsContract.Data.MIMETYPE, ContactsContract.Data.CONTACT_ID , ContactsContract.Data.LOOKUP_KEY, ContactsContract.Data.DATA1 }, new StringBuilder().append(ContactsContract.Data.MIMETYPE).append("='").append(PTT_MIMETYPE).append("'").toString(), null, null);
			// An empty result or a null cursor leaves the set empty, so the count is 0.
			if(cursor != null && cursor.moveToFirst()){
				do{
					lPttContacts.add(createContactId(cursor.getLong(cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID)), cursor.getString(cursor.getColumnIndex(ContactsContract.Data.LOOKUP_KEY))));
				}while(cursor.moveToNext());
			}
		} catch(Exception exception) {
			throw new PTTGroupsException(exception);
		} finally {
			if(cursor != null){
				cursor.close();
			}
		}
		long count = lPttContacts.size();
		// A null collection only skips the copy; the count is still returned.
		if(contactIds != null){
			contactIds.addAll(lPttContacts);
		}
		return count;
	}
	
	protected String createContactId(long id, String lookupKey){
		// Builds a contact lookup URI from the id and key, so the id stays usable when the row id
		// alone would not identify the contact.
		String contactId = ContactsContract.Contacts.getLookupUri(id, lookupKey).toString();
		return contactId;
	}

	@Override
	public IPTTGroupsParser getParser() {
		return this;
	}

	@Override
	public IAddressbookHelper getAddressbookHelper() {
		return this;
	}

	/**
	 * JSON key names shared by parseGroupMember and toString(IGroupMember); changing one breaks
	 * reading of data written with the old key.
	 */
	final class PTTGroupMemberJSON {
		public static final String	PTT_NUMBER		= "ptt_number";
		public static final String	CONTACT_NAME	= "contact_name";
		public static final String	LABEL			= "label";
		public static final String	TYPE			= "type";
	}

}
