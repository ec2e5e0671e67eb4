package net.cp.contacts.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.SyncAdapterType;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.android.providers.contacts.ContactsProvider2;
import com.soldaria.android.R;
import com.soldaria.android.configuration.Implementations;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.cp.contacts.MinimalContactDetails;
import net.cp.contacts.OwnerProfile;
import net.cp.contacts.abstraction.IAddressbook;
import net.cp.contacts.abstraction.IContact;
import net.cp.contacts.abstraction.IContactId;
import net.cp.contacts.abstraction.IRawContact;
import net.cp.contacts.abstraction.ITransactionFactory;
import net.cp.contacts.abstraction.datatype.IEmail;
import net.cp.contacts.abstraction.datatype.IPhone;
import net.cp.contacts.abstraction.datatype.IPhoto;
import net.cp.contacts.abstraction.datatype.IStructuredName;
import net.cp.contacts.basic.BasicEmail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * The contacts abstraction the program picks (Implementations, after the capabilities) on the contacts provider.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressbookTest {

	/**
	 * Stored as the contact's photo and compared byte for byte when read back.
	 */
	private static final byte[] PHOTO = { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 13, 'I', 'H', 'D', 'R' };

	private ContentResolver resolver;
	private IAddressbook addressbook;
	private ITransactionFactory factory;

	@Before
	public void setUp() {
		Robolectric.setupContentProvider(ContactsProvider2.class, ContactsContract.AUTHORITY);
		// the device's sync adapters: the app's own one for the contacts of its account
		ShadowContentResolver.setSyncAdapterTypes(new SyncAdapterType[] { new SyncAdapterType(ContactsContract.AUTHORITY,
				RuntimeEnvironment.getApplication().getString(R.string.authenticator_account_type), true, true) });
		resolver = RuntimeEnvironment.getApplication().getContentResolver();
		addressbook = Implementations.getAddressBookV2();
		factory = Implementations.getTransactionFactory();
	}

	@Test
	public void contactLifecycle() throws Exception {
		IRawContact raw = factory.createRawContact();
		IStructuredName name = factory.createName();
		name.setGivenName("Ada");
		name.setFamilyName("Lovelace");
		raw.getDataEntries().add(name);
		raw.getDataEntries().add(phone("+44 20 7946 0001", Phone.TYPE_MOBILE));
		raw.getDataEntries().add(phone("+44 20 7946 0002", Phone.TYPE_WORK));
		IEmail email = factory.createEmail();
		email.setAddress("ada@example.org");
		email.setType(Email.TYPE_HOME);
		raw.getDataEntries().add(email);
		IPhoto photo = factory.createPhoto();
		photo.setPhoto(PHOTO);
		raw.getDataEntries().add(photo);

		IContactId id = addressbook.createNew(raw);

		assertEquals("Ada Lovelace", string(id.getUri(), ContactsContract.Contacts.DISPLAY_NAME));
		// values() sorts by the column, so every expected list is in ascending order.
		assertEquals(Arrays.asList("+44 20 7946 0001", "+44 20 7946 0002"), values(id, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER));
		assertEquals(Collections.singletonList("ada@example.org"), values(id, Email.CONTENT_ITEM_TYPE, Email.ADDRESS));
		assertArrayEquals(PHOTO, blob(Uri.withAppendedPath(id.getUri(), ContactsContract.Contacts.Photo.CONTENT_DIRECTORY)));

		// read back and update: one number changes, the other goes
		IContact contact = addressbook.read(id);
		assertEquals("Ada Lovelace", contact.getDisplayName());
		// The loop walks a separate list filled by getDataEntriesOfType, so removing from the raw
		// contact's entries does not disturb it. The contact is taken to have a single raw
		// contact.
		for (IPhone p : contact.getDataEntriesOfType(IPhone.class, new ArrayList<IPhone>())) {
			if (p.getType() == Phone.TYPE_MOBILE) {
				p.setNumber("+44 20 7946 0003");
			} else {
				contact.getRawContacts().iterator().next().getDataEntries().remove(p);
			}
		}
		addressbook.update(contact);
		assertEquals(Collections.singletonList("+44 20 7946 0003"), values(id, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER));
		assertEquals(Collections.singletonList("ada@example.org"), values(id, Email.CONTENT_ITEM_TYPE, Email.ADDRESS));

		// join with a second contact, then split them again
		IRawContact other = factory.createRawContact();
		IStructuredName otherName = factory.createName();
		otherName.setGivenName("Augusta");
		other.getDataEntries().add(otherName);
		IContactId otherId = addressbook.createNew(other);
		IContactId joined = addressbook.joinContacts(id, otherId);
		// The join leaves exactly one aggregate contact, holding both raw contacts.
		assertEquals(1, count(ContactsContract.Contacts.CONTENT_URI, null));
		assertEquals(2, count(RawContacts.CONTENT_URI, RawContacts.CONTACT_ID + "=" + joined.getId()));
		List<IContactId> split = new ArrayList<IContactId>(addressbook.splitContact(joined));
		assertEquals(2, count(ContactsContract.Contacts.CONTENT_URI, null));
		assertNotEquals(split.get(0), split.get(1));
		// Splitting gives new aggregate ids, so the first raw contact's contact id is looked up
		// again before it is used.
		id = addressbook.getAggregatedContactIdForRawContact(raw.getId());

		// a group with the contact in it
		Uri group = addressbook.createGroup("Friends", Collections.singletonList(new MinimalContactDetails(id, "Ada Lovelace")));
		// Exactly one membership row links the new group to this contact.
		assertEquals(1, count(Data.CONTENT_URI, Data.MIMETYPE + "='" + GroupMembership.CONTENT_ITEM_TYPE + "' AND "
				+ GroupMembership.GROUP_ROW_ID + "=" + ContentUris.parseId(group) + " AND " + Data.CONTACT_ID + "=" + id.getId()));
		List<MinimalContactDetails> members = addressbook.readGroupContacts(factory.createGroupID(ContentUris.parseId(group)));
		assertEquals(Collections.singletonList(id.getId()), Collections.singletonList(members.get(0).getContactIDAsLong()));

		addressbook.delete(id);
		assertEquals(0, count(RawContacts.CONTENT_URI, RawContacts._ID + "=" + raw.getId().getId()));
		// Only the split-off second contact remains.
		assertEquals(1, count(ContactsContract.Contacts.CONTENT_URI, null));
	}

	@Test
	public void ownerProfileIsRead() {
		ContentValues values = new ContentValues();
		long raw = ContentUris.parseId(resolver.insert(ContactsContract.Profile.CONTENT_RAW_CONTACTS_URI, values));
		insertData(raw, StructuredName.CONTENT_ITEM_TYPE, StructuredName.GIVEN_NAME, "Grace", StructuredName.FAMILY_NAME, "Hopper");
		insertData(raw, Email.CONTENT_ITEM_TYPE, Email.ADDRESS, "grace@example.org", Email.IS_PRIMARY, "1");
		insertData(raw, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, "+1 555 0100", Phone.TYPE, "2");

		OwnerProfile profile = addressbook.getUserProfileOnAndrid4Device(RuntimeEnvironment.getApplication());

		assertEquals(Collections.singletonList("Grace Hopper"), profile.possibleNames());
		assertEquals(Collections.singletonList("grace@example.org"), profile.possibleEmails());
		assertEquals(Collections.singletonList("+1 555 0100"), profile.possiblePTTNumbers());
		assertEquals("the owner is no contact of the address book", 0, count(ContactsContract.Contacts.CONTENT_URI, null));
	}

	/** CursorComparer pairs each email row with its contact: several emails of one contact, contacts without any. */
	@Test
	public void basicEmailsCarryTheirContactsName() throws Exception {
		IContactId noEmail = create("Alan", new String[0]);
		IContactId two = create("Barbara", new String[] { "b1@example.org", "b2@example.org" });
		IContactId one = create("Claude", new String[] { "c@example.org" });

		List<BasicEmail> emails = new ArrayList<BasicEmail>();
		// Counts email rows: two from one contact and one from another. A contact without email
		// adds none.
		assertEquals(3, addressbook.readListOfAllBasicEmail(emails));
		List<String> found = new ArrayList<String>();
		for (BasicEmail e : emails) {
			found.add(e.getAddress() + "/" + e.getDisplayName() + "/" + e.getContactId().getId());
		}
		Collections.sort(found);
		assertEquals(Arrays.asList("b1@example.org/Barbara/" + two.getId(), "b2@example.org/Barbara/" + two.getId(),
				"c@example.org/Claude/" + one.getId()), found);
		// Only checks that the contact without email exists, so its absence from the found list
		// carries weight.
		assertTrue(noEmail.getId() > 0);
	}

	private IContactId create(String givenName, String[] addresses) throws Exception {
		IRawContact raw = factory.createRawContact();
		IStructuredName name = factory.createName();
		name.setGivenName(givenName);
		raw.getDataEntries().add(name);
		for (String address : addresses) {
			IEmail email = factory.createEmail();
			email.setAddress(address);
			email.setType(Email.TYPE_WORK);
			raw.getDataEntries().add(email);
		}
		return addressbook.createNew(raw);
	}

	private IPhone phone(String number, int type) throws Exception {
		IPhone phone = factory.createPhone();
		phone.setNumber(number);
		phone.setType(type);
		return phone;
	}

	/**
	 * columnsAndValues alternates column and value, all put as strings. An odd length throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private void insertData(long raw, String mimetype, String... columnsAndValues) {
		ContentValues values = new ContentValues();
		values.put(Data.RAW_CONTACT_ID, raw);
		values.put(Data.MIMETYPE, mimetype);
		for (int i = 0; i < columnsAndValues.length; i += 2) {
			values.put(columnsAndValues[i], columnsAndValues[i + 1]);
		}
		resolver.insert(Data.CONTENT_URI, values);
	}

	private List<String> values(IContactId id, String mimetype, String column) {
		List<String> values = new ArrayList<String>();
		Cursor c = resolver.query(Data.CONTENT_URI, new String[] { column }, Data.CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?",
				new String[] { String.valueOf(id.getId()), mimetype }, column);
		while (c.moveToNext()) {
			values.add(c.getString(0));
		}
		c.close();
		return values;
	}

	private String string(Uri uri, String column) {
		Cursor c = resolver.query(uri, new String[] { column }, null, null, null);
		try {
			// Null when the query returns no row.
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	private byte[] blob(Uri uri) {
		Cursor c = resolver.query(uri, new String[] { Photo.PHOTO }, null, null, null);
		try {
			return c.moveToFirst() ? c.getBlob(0) : null;
		} finally {
			c.close();
		}
	}

	private int count(Uri uri, String selection) {
		// A null selection counts every row at the URI.
		Cursor c = resolver.query(uri, null, selection, null, null);
		try {
			return c.getCount();
		} finally {
			c.close();
		}
	}
}
