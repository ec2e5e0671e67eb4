package net.cp.ui.contacts.editview;

import static com.soldaria.android.ui.contacts.ContactsScreens.insertContact;
import static com.soldaria.android.ui.contacts.ContactsScreens.name;
import static com.soldaria.android.ui.contacts.ContactsScreens.tap;
import static com.soldaria.android.ui.contacts.ContactsScreens.textViews;
import static com.soldaria.android.ui.contacts.ContactsScreens.values;
import static com.soldaria.android.ui.contacts.ContactsScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.soldaria.android.R;
import com.soldaria.android.ui.contacts.ContactsScreens;

import java.util.Arrays;
import java.util.Collections;

import net.cp.contacts.impl.CContactId;
import net.cp.ui.accounts.selector.AccountSelector;
import net.cp.ui.contacts.editview.specialcases.NewContactEditActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Creating a contact (its account chosen first) and editing one, saved to the contacts provider stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactEditActivityTest {

	@Before
	public void setUp() throws Exception {
		// Every test starts from a signed-in app.
		ContactsScreens.signedIn();
	}

	@Test
	public void newContactIsSavedInTheChosenAccountAnEmptyOneIsNotAndAnEditedOneIsSaved() throws Exception {
		ActivityController<NewContactEditActivity> editor = newContactEditor();
		type(editor.get(), R.string.hint_firstname, "Grace");
		type(editor.get(), R.string.hint_lastname, "Hopper");
		type(editor.get(), R.string.edit_hint_phone, "5550100");
		save(editor);
		assertEquals(Collections.singletonList("Grace Hopper"), values(ContactsContract.Contacts.CONTENT_URI,
				ContactsContract.Contacts.DISPLAY_NAME, null));
		assertEquals(Collections.singletonList("5550100"), values(Data.CONTENT_URI, Phone.NUMBER,
				Data.MIMETYPE + "='" + Phone.CONTENT_ITEM_TYPE + "'"));

		// nothing typed: the contact the editor started is deleted instead of saved
		save(newContactEditor());
		assertEquals(Collections.singletonList("Grace Hopper"), values(ContactsContract.Contacts.CONTENT_URI,
				ContactsContract.Contacts.DISPLAY_NAME, null));

		// an existing contact edited (one run of the app: its engine is process-wide)
		long id = insertContact(null, null, name("Ada", "Lovelace"),
				new String[] { Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, "5550100", Phone.TYPE, "2" });

		ActivityController<ContactEditActivity> edited = Robolectric.buildActivity(ContactEditActivity.class,
				new Intent().putExtra(ContactEditActivity.INTENT_EXTRA_CONTACT_ID, new CContactId(id))).setup();
		type(edited.get(), R.string.edit_hint_phone, "5550199");
		type(edited.get(), R.string.hint_lastname, "King");
		save(edited);

		assertEquals(Collections.singletonList("Ada King"), values(ContactsContract.Contacts.CONTENT_URI,
				ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts._ID + "=" + id));
		assertEquals(Arrays.asList("5550199"), values(Data.CONTENT_URI, Phone.NUMBER,
				Data.MIMETYPE + "='" + Phone.CONTENT_ITEM_TYPE + "' AND " + Data.CONTACT_ID + "=" + id));
	}

	/** From the home's "new contact": the account selector, the phone account picked, then the editor. */
	private static ActivityController<NewContactEditActivity> newContactEditor() throws Exception {
		LaunchNewContactEditActivity launcher = Robolectric.buildActivity(LaunchNewContactEditActivity.class).setup().get();
		ShadowActivity shadowLauncher = shadowOf(launcher);
		// The launcher asks for the account selector for a result, possibly after some work of its
		// own, so the test waits for it.
		waitFor(() -> shadowLauncher.peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult forSelector = shadowLauncher.getNextStartedActivityForResult();
		assertEquals(AccountSelector.class.getName(), forSelector.intent.getComponent().getClassName());

		AccountSelector selector = Robolectric.buildActivity(AccountSelector.class, forSelector.intent).setup().get();
		ListView accounts = (ListView) selector.findViewById(R.id.account_selector_listview);
		accounts.performItemClick(accounts.getAdapter().getView(0, null, accounts), 0, 0);
		// Picking an account finishes the selector, and its result is handed back to the launcher
		// as Android would.
		assertTrue(selector.isFinishing());
		shadowLauncher.receiveResult(forSelector.intent, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());

		// Once given the account, the launcher starts the editor with a plain start.
		Intent forEditor = shadowLauncher.getNextStartedActivity();
		assertEquals(NewContactEditActivity.class.getName(), forEditor.getComponent().getClassName());
		return Robolectric.buildActivity(NewContactEditActivity.class, forEditor).setup();
	}

	private static void type(Activity editor, int hint, String text) {
		for (TextView field : textViews(editor.getWindow().getDecorView())) {
			// Fields are matched by hint, taking the first one found. A null hint becomes "null"
			// and does not match a real hint.
			if (editor.getString(hint).contentEquals(String.valueOf(field.getHint()))) {
				field.setText(text);
				return;
			}
		}
		// Fails loudly when no field carries the hint, rather than leaving the field empty.
		throw new AssertionError("no field " + editor.getString(hint));
	}

	private static void save(ActivityController<? extends ContactEditActivity> editor) throws Exception {
		View window = editor.get().getWindow().getDecorView();
		tap(window, editor.get().getString(R.string.contact_edit_save));
		// The editor finishes itself once it has saved. It is then torn down so the next editor
		// starts fresh.
		waitFor(() -> editor.get().isFinishing());
		editor.pause().stop().destroy();
	}
}
