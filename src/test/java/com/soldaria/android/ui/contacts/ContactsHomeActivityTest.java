package com.soldaria.android.ui.contacts;

import static com.soldaria.android.ui.contacts.ContactsScreens.displayed;
import static com.soldaria.android.ui.contacts.ContactsScreens.insertContact;
import static com.soldaria.android.ui.contacts.ContactsScreens.name;
import static com.soldaria.android.ui.contacts.ContactsScreens.openHome;
import static com.soldaria.android.ui.contacts.ContactsScreens.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.view.View;
import android.widget.EditText;

import com.soldaria.android.R;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The contacts home that the start leads a signed-in user to, on the contacts provider stand-in. Each class is one run of the app (its engine is process-wide).
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsHomeActivityTest {

	private ContentResolver resolver;

	@Before
	public void setUp() throws Exception {
		resolver = ContactsScreens.signedIn();
	}

	/** The home lists the contacts and narrows them to those matching the typed term. */
	@Test
	public void homeListsContactsAndFiltersThemByTheTypedTerm() throws Exception {
		insertContact(null, null, name("Ada", "Lovelace"));
		insertContact(null, null, name("Alan", "Turing"));

		ContactsListFragment contacts = openHome();
		// The list fills after the screen opens, so the test waits for both names in order.
		waitFor(() -> displayed(contacts).equals(Arrays.asList("Ada Lovelace", "Alan Turing")));

		((EditText) contacts.getView().findViewById(R.id.contacts_search)).setText("tur");
		waitFor(() -> displayed(contacts).equals(Collections.singletonList("Alan Turing")));

		((EditText) contacts.getView().findViewById(R.id.contacts_search)).setText("zz");
		// When nothing matches, the list is empty and the search hint is shown.
		waitFor(() -> displayed(contacts).isEmpty());
		assertEquals(View.VISIBLE, contacts.getView().findViewById(R.id.contacts_hint_search).getVisibility());
	}
}
