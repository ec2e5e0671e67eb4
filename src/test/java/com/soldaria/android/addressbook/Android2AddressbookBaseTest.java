package com.soldaria.android.addressbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;

import com.android.providers.contacts.ContactsProvider2;
import com.soldaria.android.addressbook.map.ObjectIdPimIdMap_Cached;
import com.soldaria.android.configuration.Implementations;
import com.soldaria.midp.contacts.AndroidContact;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The older address book (Implementations.getAddressBook(), as the contacts list and the contacts engine use it):
 * contacts are raw contacts whose fields map to data rows and back, PTT numbers by their attributes.
 */
@RunWith(RobolectricTestRunner.class)
public class Android2AddressbookBaseTest {

	@Test
	public void fieldsGoToDataRowsAndBack() throws Exception {
		Robolectric.setupContentProvider(ContactsProvider2.class, ContactsContract.AUTHORITY);
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		NativeAddressbookInterface addressbook = Implementations.getAddressBook();

		AndroidContact contact = new AndroidContact(null);
		contact.addString(AndroidContact.NAME_GIVEN, 0, "Ada");
		contact.addString(AndroidContact.NAME_FAMILY, 0, "Lovelace");
		contact.addString(AndroidContact.TEL_MOBILE_HOME, 0, "+44 1");
		contact.addString(AndroidContact.TEL_WORK, 0, "+44 2");
		contact.addString(AndroidContact.EMAIL_WORK, 0, "ada@example.org");
		contact.addString(AndroidContact.PTT_TEL, AndroidContact.ATTR_PTT | 512, "ptt-work");
		String uid = addressbook.createNew(contact).getUID();

		assertEquals("Ada Lovelace", query(resolver, uid, "vnd.android.cursor.item/name", Data.DATA1).get(0));
		assertEquals("[+44 1/2, +44 2/3]", query(resolver, uid, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, Phone.TYPE).toString());
		assertEquals("[ptt-work/1]", query(resolver, uid, "vnd.android.cursor.item/dispatch_v2", "data1", "data2").toString());

		AndroidContact read = addressbook.read(uid, null);
		assertEquals("Lovelace", read.getString(AndroidContact.NAME_FAMILY, 0));
		assertEquals("+44 1", read.getString(AndroidContact.TEL_MOBILE_HOME, 0));
		assertEquals("ada@example.org", read.getString(AndroidContact.EMAIL_WORK, 0));
		assertEquals("ptt-work", read.getString(AndroidContact.PTT_TEL, 0));
		assertEquals(AndroidContact.ATTR_PTT | 512, read.getAttributes(AndroidContact.PTT_TEL, 0));

		// an update replaces the fields: the work number goes, the PTT number is now a home one
		read.clearField(AndroidContact.TEL_WORK);
		read.clearField(AndroidContact.PTT_TEL);
		read.addString(AndroidContact.PTT_TEL, AndroidContact.ATTR_PTT | 8, "ptt-home");
		String revision = read.getRevision();
		addressbook.update(read);
		assertEquals("[+44 1/2]", query(resolver, uid, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, Phone.TYPE).toString());
		assertEquals("[ptt-home/2]", query(resolver, uid, "vnd.android.cursor.item/dispatch_v2", "data1", "data2").toString());
		assertEquals(1, query(resolver, uid, "vnd.android.cursor.item/name", Data.DATA1).size());
		assertNotEquals(revision, addressbook.getContactRevision(uid));

		addressbook.saveContactPhoto(uid, Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888));
		assertEquals(3, addressbook.loadContactPhoto(Long.parseLong(uid)).getWidth());

		addressbook.delete(uid);
		assertNull(addressbook.contactExistsWithId(uid));
		assertEquals(0, query(resolver, uid, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER).size());
	}

	/** The contacts engine's map of object ids and PIM ids (the shared one): pure PIM ids (object id -1) are all kept. */
	@Test
	public void pimIdsWithoutAnObjectIdAreAllKept() {
		ObjectIdPimIdMap_Cached map = ObjectIdPimIdMap_Cached.getInstance();
		map.put(-1L, "pim-a");
		map.put(-1L, "pim-b");
		map.put(7L, "pim-c");
		assertTrue(map.contains("pim-a") && map.contains("pim-b"));
		assertEquals("pim-c", map.getPIMId(7L));
	}

	private static List<String> query(ContentResolver resolver, String rawId, String mimetype, String... columns) {
		List<String> rows = new ArrayList<String>();
		Cursor c = resolver.query(Data.CONTENT_URI, columns, Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?",
				new String[] { rawId, mimetype }, columns[0]);
		while (c.moveToNext()) {
			StringBuilder row = new StringBuilder(c.getString(0));
			for (int i = 1; i < columns.length; i++) {
				row.append('/').append(c.getString(i));
			}
			rows.add(row.toString());
		}
		c.close();
		return rows;
	}
}
