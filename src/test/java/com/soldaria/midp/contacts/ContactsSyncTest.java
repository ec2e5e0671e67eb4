package com.soldaria.midp.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.SyncAdapterType;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.soldaria.android.utils.Utils;
import com.soldaria.midp.CRE;
import com.soldaria.midp.ShoZuService;
import com.soldaria.midp.contacts.sync.impl.SyncQueue;
import com.soldaria.android.ui.ActivateParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.cp.connect.nii.Start;
import net.cp.stubs.AppLinkServer;
import net.cp.stubs.PabCommands;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * Two-way contact sync between the phone's contacts and the AppLink server's address book, for a user who has
 * just signed in (Cog stand-in), through ContactsManager, SyncStateManager, SyncQueue and the PAB parsers.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsSyncTest {
	private AppLinkServer appLink;
	private PabCommands.Store book;

	@Before
	public void setUp() throws Exception {
		appLink = Start.servers();
		// the system lists the sync adapters of the manifests: the app's, for Connect accounts
		ShadowContentResolver.setSyncAdapterTypes(new SyncAdapterType[] { new SyncAdapterType(ContactsContract.AUTHORITY,
				Utils.connectAccountType(), true, true) });
		// The engine's log goes to the test output.
		org.robolectric.shadows.ShadowLog.stream = System.out;
		final ShoZuService service = Robolectric.buildService(ShoZuService.class).create().get();
		// Activation starts only once the built service is the running instance.
		assertTrue(Start.runUntil(() -> ShoZuService.getServiceOrNull() == service));
		ActivateParams params = new ActivateParams(service);
		// The domain is part of the username; the server user is therefore "alice" at "localhost".
		params.setUsername("alice@localhost");
		params.setPassword("secret");
		params.setPtn1("+15550001");
		service.beginActivation(params);
		book = appLink.pab.store(appLink.user("alice", "localhost"));
		// signed in, and the first sync has read the address books
		assertTrue(Start.runUntil(() -> CRE.getInstance().getTableAddressBook().getAggregateAddressBookId() != null));
	}

	@Test
	public void contactsGoBothWays() throws Exception {
		// Contacts made on the phone land in the TYPE_OTHER book; those of the connected friends
		// book come down under the Connect account.
		String personal = book.book(PabCommands.TYPE_OTHER).id;
		String friends = book.book(PabCommands.TYPE_CONNECTED_FRIENDS).id;
		String connect = Utils.connectAccountType();

		// created on the phone: they reach the server's address book
		insertRawContact("Ann", "Archer");
		long bob = insertRawContact("Bob", "Baker");
		// Names are sorted, so the order of the uploads doesn't matter.
		assertTrue(Start.runUntil(() -> names(book.contacts(personal)).equals(Arrays.asList("Ann Archer", "Bob Baker"))));

		// added, then added and changed on the server: they come down under the Connect account on the next sync
		PabCommands.Item cat = book.add(friends, false, name("Cat", "Cole"), null);
		refresh();
		// (and the app has told the server Cat's phone id: a server change before that would pass for the phone's)
		assertTrue(Start.runUntil(() -> phoneNames(connect).equals(Arrays.asList("Cat Cole")) && cat.get("cpabClientPIMID") != null));
		PabCommands.Item dan = book.add(friends, false, name("Dan", "Dunn"), null);
		book.modify(cat, name("Cathy", "Cole"), null);
		refresh();
		// Dan's phone id must also be known to the server before Dan is deleted there.
		assertTrue(Start.runUntil(() -> phoneNames(connect).equals(Arrays.asList("Cathy Cole", "Dan Dunn"))
				&& dan.get("cpabClientPIMID") != null));

		// deleted on one side: gone from the other
		RuntimeEnvironment.getApplication().getContentResolver()
				.delete(ContentUris.withAppendedId(RawContacts.CONTENT_URI, bob), null, null);
		assertTrue(Start.runUntil(() -> names(book.contacts(personal)).equals(Arrays.asList("Ann Archer"))));
		book.delete(dan, null);
		// A deletion on the server only comes down with a refresh.
		refresh();
		assertTrue(Start.runUntil(() -> phoneNames(connect).equals(Arrays.asList("Cathy Cole"))));
		// Bob's raw contact is only flagged deleted, and phoneNames skips flagged rows, so the
		// phone's own account holds Ann alone.
		assertEquals(Arrays.asList("Ann Archer"), phoneNames(null));
	}

	/**
	 * Attributes in the shape of the server's items: each name maps to a list of values.
	 */
	private static Map<String, List<String>> name(String given, String family) {
		Map<String, List<String>> attributes = new HashMap<String, List<String>>();
		attributes.put("cpabFirstName", Collections.singletonList(given));
		attributes.put("cpabLastName", Collections.singletonList(family));
		return attributes;
	}

	/**
	 * The names of the phone's raw contacts (not deleted) of an account type (null: the phone's own).
	 */
	private static List<String> phoneNames(String accountType) {
		List<String> names = new ArrayList<String>();
		// One query per name row, to read the account type and deleted flag of its raw contact.
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Data.CONTENT_URI,
				new String[] { StructuredName.GIVEN_NAME, StructuredName.FAMILY_NAME, Data.RAW_CONTACT_ID },
				Data.MIMETYPE + "=?", new String[] { StructuredName.CONTENT_ITEM_TYPE }, null);
		try {
			while (c.moveToNext()) {
				Cursor raw = RuntimeEnvironment.getApplication().getContentResolver().query(
						ContentUris.withAppendedId(RawContacts.CONTENT_URI, c.getLong(2)),
						new String[] { RawContacts.ACCOUNT_TYPE, RawContacts.DELETED }, null, null, null);
				try {
					// A raw contact that can't be found is skipped. A null accountType selects
					// only rows whose type is null, not every row.
					if (raw.moveToFirst() && raw.getInt(1) == 0
							&& (accountType == null ? raw.isNull(0) : accountType.equals(raw.getString(0)))) {
						names.add(c.getString(0) + " " + c.getString(1));
					}
				} finally {
					raw.close();
				}
			}
		} finally {
			c.close();
		}
		// Sorted, so the comparisons don't depend on the order of the query.
		Collections.sort(names);
		return names;
	}

	private static List<String> names(List<PabCommands.Item> items) {
		List<String> names = new ArrayList<String>();
		for (PabCommands.Item item : items) {
			names.add(item.get("cpabFirstName") + " " + item.get("cpabLastName"));
		}
		Collections.sort(names);
		return names;
	}

	/**
	 * Adds a contact of the phone's own account, as the contacts app does.
	 */
	private static long insertRawContact(String given, String family) {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues values = new ContentValues();
		// Null account name and type: the phone's own account, which phoneNames(null) selects.
		values.putNull(RawContacts.ACCOUNT_NAME);
		values.putNull(RawContacts.ACCOUNT_TYPE);
		// The raw contact comes first, so its id can be given to the name row.
		long raw = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, values));
		values = new ContentValues();
		values.put(Data.RAW_CONTACT_ID, raw);
		values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
		values.put(StructuredName.GIVEN_NAME, given);
		values.put(StructuredName.FAMILY_NAME, family);
		resolver.insert(Data.CONTENT_URI, values);
		return raw;
	}

	/** The user's refresh, once the sync session in progress (if any) is over. */
	/**
	 * Refreshes as the user does once the last sync is over: the session ended and the app's changelog holding each raw
	 * contact of the phone, as it does once a contact is uploaded or downloaded (a refresh before that takes the contacts
	 * in flight for changes of the phone).
	 */
	private static void refresh() throws Exception {
		// Both conditions are tested in one condition, so the refresh starts only when they hold
		// at the same time.
		assertTrue(Start.runUntil(() -> ContactsManager.getInstance().getSyncManager().getSessionState() == 4 && recorded()));
		ContactsManager.getInstance().manualRefresh();
	}

	/**
	 * True only when every raw contact not flagged deleted has a changelog item; with no raw
	 * contacts it is true.
	 */
	private static boolean recorded() {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(RawContacts.CONTENT_URI,
				new String[] { RawContacts._ID }, RawContacts.DELETED + "=0", null, null);
		try {
			while (c.moveToNext()) {
				if (SyncQueue.getSyncQueue().getPIMChangelogItem(
						ContentUris.withAppendedId(RawContacts.CONTENT_URI, c.getLong(0)).toString()) == null) {
					return false;
				}
			}
			return true;
		} finally {
			c.close();
		}
	}
}
