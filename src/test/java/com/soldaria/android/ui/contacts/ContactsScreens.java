package com.soldaria.android.ui.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SyncAdapterType;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldaria.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import net.cp.contacts.MinimalContactDetails;

import net.cp.connect.nii.Start;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * What the tests of the contacts screens share: a signed-in user on the contacts provider stand-in, contacts put in
 * it as another app would, and the way a user finds and taps what a screen shows.
 */
public final class ContactsScreens {

	private ContactsScreens() {
	}

	/** Registers the app's sync adapter and signs a user in from the start, on the contacts provider stand-in. */
	public static ContentResolver signedIn() throws Exception {
		assertTrue(Start.signIn("user@localhost", "secret") instanceof ContactsHomeActivity);
		// The sync adapter type ties the contacts authority to the app's account type; both flags
		// are set to true.
		ShadowContentResolver.setSyncAdapterTypes(new SyncAdapterType[] { new SyncAdapterType(ContactsContract.AUTHORITY,
				RuntimeEnvironment.getApplication().getString(R.string.authenticator_account_type), true, true) });
		return RuntimeEnvironment.getApplication().getContentResolver();
	}

	/**
	 * Adds a raw contact of the account (null: the phone) with the data rows, each a mimetype then columns and values;
	 * returns its contact's id.
	 */
	public static long insertContact(String accountName, String accountType, String[]... rows) {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues values = new ContentValues();
		// A null account name and type make the raw contact local to the phone.
		values.put(RawContacts.ACCOUNT_NAME, accountName);
		values.put(RawContacts.ACCOUNT_TYPE, accountType);
		long raw = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, values));
		for (String[] row : rows) {
			values = new ContentValues();
			values.put(Data.RAW_CONTACT_ID, raw);
			values.put(Data.MIMETYPE, row[0]);
			// After the mimetype come column and value pairs, so the row's length must be odd.
			// Example: {mimetype, "data1", "5550199", "data2", "1"} stores data1=5550199 and
			// data2=1.
			for (int i = 1; i < row.length; i += 2) {
				values.put(row[i], row[i + 1]);
			}
			resolver.insert(Data.CONTENT_URI, values);
		}
		// The contact id differs from the raw contact id, so it is read back from the raw
		// contact's row.
		return longValue(ContentUris.withAppendedId(RawContacts.CONTENT_URI, raw), RawContacts.CONTACT_ID);
	}

	public static String[] name(String given, String family) {
		return new String[] { StructuredName.CONTENT_ITEM_TYPE, StructuredName.GIVEN_NAME, given, StructuredName.FAMILY_NAME,
				family };
	}

	public static long longValue(Uri uri, String column) {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, new String[] { column }, null, null, null);
		try {
			// Returns -1 when the query has no row.
			return c.moveToFirst() ? c.getLong(0) : -1;
		} finally {
			c.close();
		}
	}

	/** The values of a column of the rows of the query, in order. */
	public static List<String> values(Uri uri, String column, String selection) {
		// The rows are ordered by the same column.
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, new String[] { column }, selection,
				null, column);
		List<String> values = new ArrayList<String>();
		while (c.moveToNext()) {
			values.add(c.getString(0));
		}
		c.close();
		return values;
	}

	/** Runs the main looper and lets the background work go on until the condition holds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline is 30 seconds. Each turn runs the main looper and sleeps 20 ms so
		// background threads can progress. A condition that is already true skips the loop.
		for (long end = System.currentTimeMillis() + 30000; !condition.call() && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// A final idle lets work posted after the condition became true run. A timeout then fails
		// the assertion instead of returning quietly.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(condition.call());
	}

	/** The text views under root. */
	public static List<TextView> textViews(View root) {
		return views(root, TextView.class);
	}

	/** The views of a type under root. */
	public static <T extends View> List<T> views(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		// The root counts too, and matches come depth-first, parents before children.
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(views(((ViewGroup) root).getChildAt(i), type));
			}
		}
		return found;
	}

	/** The views under root showing the text. */
	public static List<TextView> findText(View root, String text) {
		List<TextView> found = new ArrayList<TextView>();
		for (TextView view : textViews(root)) {
			// The text must match exactly, case included. contentEquals also accepts styled
			// CharSequence text.
			if (text.contentEquals(view.getText())) {
				found.add(view);
			}
		}
		return found;
	}

	/** Taps the text under root: the view showing it, or the clickable view around it. */
	public static void tap(View root, String text) {
		// Takes the first match, so the text must be shown; no match throws. It then climbs
		// parents until one is clickable, and the text view counts if it is clickable itself.
		View view = findText(root, text).get(0);
		while (!view.isClickable()) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	public static ContactsListFragment openHome() throws Exception {
		ContactsHomeActivity home = Robolectric.buildActivity(ContactsHomeActivity.class,
				new Intent().putExtra("REBUILD", true)).setup().get();
		// The pager creates the contacts fragment's view later, so the test waits until it exists.
		waitFor(() -> home.mPagerAdapter.getContactsFragment().getView() != null);
		return home.mPagerAdapter.getContactsFragment();
	}

	/** The screen that the activity started, as Android starts it. */
	public static <T extends Activity> T next(Activity from, Class<T> screen) {
		// Removes the intent from the queue and checks its target before building the screen.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Opens the home, as the start does for a signed-in user, taps its menu item and returns the screen it opens. */
	public static Activity openFromHome(int menuItem) throws Exception {
		ContactsHomeActivity home = Robolectric.buildActivity(ContactsHomeActivity.class).setup().get();
		tap(home.getWindow().getDecorView(), home.getString(menuItem));
		return Start.next();
	}

	public static List<String> displayed(ContactsListFragment contacts) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < contacts.mListAdapter.getCount(); i++) {
			names.add(((MinimalContactDetails) contacts.mListAdapter.getItem(i)).getDisplayName());
		}
		return names;
	}

	public static MenuItem item(ContextMenu menu, String title) {
		for (int i = 0; i < menu.size(); i++) {
			if (title.contentEquals(menu.getItem(i).getTitle())) {
				return menu.getItem(i);
			}
		}
		// Fails with the missing title instead of returning null.
		throw new AssertionError("no menu item " + title);
	}
}
