/*
 * Converts between PTT group members from the groups library and BasicDCNumber entries backed by
 * the address book, in both directions. Going from a BasicDCNumber, process resolves the stored
 * PTT type through the content resolver and the address book, maps it to a group-supported type
 * and builds a group member with a localized label. Going from a group member, process first
 * clears the name and label when no contact matches, then searches contacts for a PTT number whose
 * text equals the member's number, falling back to a bare entry. getAllBasicDcNumbers collects
 * every non-null PTT number of the contacts a null-name search returns. Labels come from resource
 * strings keyed on type values 0, 1 and 2.
 */
package com.soldaria.android.ui.contacts;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.RawContacts;

import com.soldaria.android.R;
import com.soldaria.android.configuration.Implementations;

import java.util.ArrayList;
import java.util.Collection;

import net.cp.contacts.abstraction.AddressbookException;
import net.cp.contacts.abstraction.IAddressbook;
import net.cp.contacts.abstraction.IContact;
import net.cp.contacts.abstraction.IContactId;
import net.cp.contacts.abstraction.IRawContactId;
import net.cp.contacts.abstraction.ITransactionFactory;
import net.cp.contacts.abstraction.TransactionFactoryException;
import net.cp.contacts.abstraction.datatype.IPTTType;
import net.cp.contacts.basic.BasicDCNumber;
import net.cp.ptt.groups.IContactName;
import net.cp.ptt.groups.IGroupMember;
import net.cp.ptt.groups.IPTTGroups;
import net.cp.ptt.groups.IPTTNumber;
import net.cp.ptt.groups.PTTGroupsException;

public class DCGroupHelper {

	Context _context;
	IPTTGroups _groups;
	/**
	 * Both address book services are taken once from Implementations in the constructor and shared
	 * by every method except getAllBasicDcNumbers.
	 */
	IAddressbook _addressbook;
	ITransactionFactory _transaction;
	
	/**
	 * These values match the cases getLabel switches on.
	 */
	public static final int PTT_OTHER = 0;
	public static final int PTT_HOME = 1;
	public static final int PTT_WORK = 2;

	public DCGroupHelper(Context context, IPTTGroups groups) {
		_context = context;
		_groups = groups;
		_addressbook = Implementations.getAddressBookV2();
		_transaction = Implementations.getTransactionFactory();
	}

	/**
	 * If the stored type is null or no supported type matches, the PTT number is created with a
	 * null type and the label is null.
	 */
	public IGroupMember process(BasicDCNumber basicMember) {
		IContactName name = _groups.createContactName(basicMember.getDisplayName());
		IPTTType ptt_type = getPTTType(basicMember);
		net.cp.ptt.groups.IPTTType type = null;
		net.cp.ptt.groups.IPTTType[] types = _groups.getSupportedPTTTypes();
		for (net.cp.ptt.groups.IPTTType ptt_t : types) {
			// The group type's Long is compared with the stored Integer widened to long; for
			// example, a stored 2 selects the supported type whose toLong is 2L. When several
			// types match, the last one wins.
			if (ptt_type != null && ptt_t.toLong().equals(ptt_type.toInteger().longValue()))
				type = ptt_t;
		}
		IPTTNumber number = _groups.createPTTNumber(basicMember.getDcNumber(), type);
		return _groups.createGroupMember(getLabel(ptt_type), name, number);
	}

	/**
	 * Returns null when the member, its number id or its URI is missing, when the query yields no
	 * row, when no PTT entry has the same id, or when reading the contact throws.
	 */
	private IPTTType getPTTType(BasicDCNumber basicMember) {
		Cursor c = null;
		if (basicMember != null && basicMember.getDcNumberId() != null
				&& basicMember.getDcNumberId().getUri() != null) {
			Uri uri = basicMember.getDcNumberId().getUri();
			IRawContactId rawId = null;
			try {
				c = _context.getContentResolver().query(uri, new String[] { RawContacts.Entity.RAW_CONTACT_ID },
						null, null, null);
				// Only the first row's raw contact id is used.
				if (c != null && c.moveToFirst()) {
					long id = c.getLong(c.getColumnIndex(RawContacts.Entity.RAW_CONTACT_ID));
					rawId = _transaction.createRawContactID(id);
				} else {
					return null;
				}
			} finally {
				// Runs on the early return too, so the cursor is closed on every path.
				if (c != null) c.close();
				c = null;
			}
			try {
				Collection<net.cp.contacts.abstraction.datatype.IPTTNumber> collection = new ArrayList<net.cp.contacts.abstraction.datatype.IPTTNumber>();
				_addressbook.read(rawId).getDataEntriesOfType(net.cp.contacts.abstraction.datatype.IPTTNumber.class, collection);
				
				for (net.cp.contacts.abstraction.datatype.IPTTNumber pn : collection) {
					// Picks the entry that has the same data id as the member's number, not merely
					// the same number text.
					if (pn.getId().isDataEqual(basicMember.getDcNumberId())) {
						return pn.getType();
					} 
				}
				
			} catch (AddressbookException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * This mutates the member: a name that matches no contact is cleared along with its label, so
	 * defineMember then searches with a null name.
	 */
	public BasicDCNumber process(IGroupMember member) throws TransactionFactoryException, PTTGroupsException, AddressbookException {
		if (hasName(member)) {
			if (!confirmMember(member)) {
				member.setContactName(null);
				member.setLabel(null);
			}
		}
		return defineMember(member);
	}
	
	//check if the contact is in the addressbook
	private boolean confirmMember(IGroupMember member) throws PTTGroupsException {
		
		ArrayList<String> selects = new ArrayList<String>();
		// seekContacts fills the list with matching contact URI strings, and any result counts as
		// a match.
		_groups.getAddressbookHelper().seekContacts(member, selects);
				
		return (selects.size() > 0);
	}
	
	/**
	 * Contacts are scanned in the order seekContacts returned them, and the first PTT number equal
	 * to the member's number supplies the id, label and contact.
	 */
	private BasicDCNumber defineMember(IGroupMember member) throws TransactionFactoryException, PTTGroupsException, AddressbookException {

		ArrayList<String> selects = new ArrayList<String>();
		
		if (hasName(member)) {
			_groups.getAddressbookHelper().seekContacts(member, selects);
		} else {
			_groups.getAddressbookHelper().seekContacts(null, selects);
		}
		
		if (selects.size() > 0) {
			for (String stringUri : selects) {
                Uri uri = Uri.parse(stringUri);
				IContactId contactId = _transaction.createContactID(uri);
				IContact contact = _addressbook.read(contactId);
				Collection<net.cp.contacts.abstraction.datatype.IPTTNumber> datas = new ArrayList<net.cp.contacts.abstraction.datatype.IPTTNumber>();
				contact.getDataEntriesOfType(net.cp.contacts.abstraction.datatype.IPTTNumber.class, datas);
				for (net.cp.contacts.abstraction.datatype.IPTTNumber number : datas) {
					// The text must match exactly, so "+34600" and "34600" do not match.
					if (number.getNumber() != null && number.getNumber().equals(member.getPTTNumber().toString())) {
						String label = getLabel(number);
						return new BasicDCNumber(number.getId(), member.getPTTNumber().toString(), label, contact.getId(), contact.getDisplayName());
					}
				}
				
			}
		} 
	
		// The fallback carries the member's own label, which process may already have set to null.
		return new BasicDCNumber(null, member.getPTTNumber().toString(), member.getLabel(), null, null);
	}

	/**
	 * A name whose text is empty counts as no name.
	 */
	private boolean hasName(IGroupMember member) {
		if (member.getContactName() != null) {
			return (member.getContactName().toString() != null && member.getContactName().toString().length() > 0);
		}
		return false;
	}
	
	protected ArrayList<BasicDCNumber> getAllBasicDcNumbers()
			throws TransactionFactoryException, PTTGroupsException, AddressbookException {
		
		ArrayList<BasicDCNumber> basicNumbers = new ArrayList<BasicDCNumber>();
		// These locals shadow the fields for the rest of this method.
		IAddressbook _addressbook = Implementations.getAddressBookV2();
		ITransactionFactory _transaction = Implementations.getTransactionFactory();
		
		ArrayList<String> selects = new ArrayList<String>();
		_groups.getAddressbookHelper().seekContacts(null, selects);
		
		// All contacts are read before any numbers are collected.
		ArrayList<IContact> allContacts = new ArrayList<IContact>();
		for (String stringUri : selects) {
            Uri uri = Uri.parse(stringUri);
			IContactId contactId = _transaction.createContactID(uri);
			IContact contact   = _addressbook.read(contactId);
			allContacts.add(contact);
		}
		
		for (IContact contact : allContacts) {
			
			Collection<net.cp.contacts.abstraction.datatype.IPTTNumber> pttNumbers = new ArrayList<net.cp.contacts.abstraction.datatype.IPTTNumber>();
			
			contact.getDataEntriesOfType(net.cp.contacts.abstraction.datatype.IPTTNumber.class, pttNumbers);
			
			for (net.cp.contacts.abstraction.datatype.IPTTNumber pttNumber : pttNumbers) {

				String label = "";
				// Entries without a number are skipped.
				if (pttNumber.getNumber() != null) {
					label = getLabel(pttNumber);
					basicNumbers.add(new BasicDCNumber(pttNumber.getId(), pttNumber.getNumber(), label, contact.getId(), contact.getDisplayName()));
				}
				
			}
			
		}
		
		return basicNumbers;
	}
	
	private String getLabel(net.cp.contacts.abstraction.datatype.IPTTNumber number) {
		net.cp.contacts.abstraction.datatype.IPTTType type = number.getType();
		return getLabel(type);
	}
	
	/**
	 * A null type gives a null label. For example, type 2 gives the work string and type 7 falls
	 * to the home string.
	 */
	private String getLabel(net.cp.contacts.abstraction.datatype.IPTTType type) {
		String label;
    	if (type == null) {
    		label = null;
    	} else {
    		switch (type.toInteger()) {
            case 0 :
            	label = _context.getResources().getString(R.string.dc_group_member_other);
            	break;
            case 1 :
            	label = _context.getResources().getString(R.string.dc_group_member_home);
            	break;
            case 2 :
            	label = _context.getResources().getString(R.string.dc_group_member_work);
            	break;
            default :
            	label = _context.getResources().getString(R.string.dc_group_member_home);
            }
    	}
		return label;
	}

}
