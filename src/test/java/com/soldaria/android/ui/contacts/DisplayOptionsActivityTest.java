package com.soldaria.android.ui.contacts;

import static com.soldaria.android.ui.contacts.ContactsScreens.displayed;
import static com.soldaria.android.ui.contacts.ContactsScreens.insertContact;
import static com.soldaria.android.ui.contacts.ContactsScreens.name;
import static com.soldaria.android.ui.contacts.ContactsScreens.openHome;
import static com.soldaria.android.ui.contacts.ContactsScreens.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.provider.ContactsContract.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;

import com.soldaria.android.R;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The display options, for a signed-in user. Each class is one run of the app (its engine is process-wide).
 */
@RunWith(RobolectricTestRunner.class)
public class DisplayOptionsActivityTest {

	private ContentResolver resolver;

	@Before
	public void setUp() throws Exception {
		// Signs in and keeps the resolver that the contacts and display settings are written
		// through.
		resolver = ContactsScreens.signedIn();
	}

	/** Unticking an account's contacts in the display options hides them from the home list. */
	@Test
	public void displayOptionsHideAnAccountsContacts() throws Exception {
		Account account = new Account("ada@example.org", "com.google");
		// The account must be known to AccountManager for the display options to list a group for
		// it.
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(account);
		ContentValues visible = new ContentValues();
		visible.put(Settings.ACCOUNT_NAME, account.name);
		visible.put(Settings.ACCOUNT_TYPE, account.type);
		// UNGROUPED_VISIBLE set to 1 makes the account's contacts start out visible, which is why
		// the box is expected to be ticked.
		visible.put(Settings.UNGROUPED_VISIBLE, 1);
		resolver.insert(Settings.CONTENT_URI, visible);
		insertContact(account.name, account.type, name("Charles", "Babbage"));
		// A contact with no account is not affected by the account's setting, so it stays listed.
		insertContact(null, null, name("Ada", "Lovelace"));

		DisplayOptionsActivity options = Robolectric.buildActivity(DisplayOptionsActivity.class).setup().get();
		ExpandableListView list = options.listView;
		// The account's group is taken to be the last one in the list. It is expanded before its
		// first child row is built.
		list.expandGroup(list.getExpandableListAdapter().getGroupCount() - 1);
		View entry = list.getExpandableListAdapter().getChildView(list.getExpandableListAdapter().getGroupCount() - 1, 0,
				true, null, list);
		CheckBox shown = (CheckBox) entry.findViewById(R.id.groupCheckbox);
		assertTrue(shown.isChecked());
		// Unticking is expected to persist the setting, because the home is opened afresh
		// afterwards.
		shown.performClick();

		ContactsListFragment contacts = openHome();
		// Only the contact without an account should remain on the home list.
		waitFor(() -> displayed(contacts).equals(Collections.singletonList("Ada Lovelace")));
	}
}
