package com.soldaria.android.ui.contacts;

import static com.soldaria.android.ui.contacts.ContactsScreens.findText;
import static com.soldaria.android.ui.contacts.ContactsScreens.insertContact;
import static com.soldaria.android.ui.contacts.ContactsScreens.name;
import static com.soldaria.android.ui.contacts.ContactsScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.widget.ListView;

import com.soldaria.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.cp.contacts.impl.CContactId;
import net.cp.contacts.impl.datatype.CConnect;
import net.cp.ui.contacts.displayview.contactviewitem.IContactViewItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * A contact's detail and its actions, for a signed-in user. Each class is one run of the app (its engine is process-wide).
 */
@RunWith(RobolectricTestRunner.class)
public class ContactDetailActivityTest {

	private ContentResolver resolver;

	@Before
	public void setUp() throws Exception {
		resolver = ContactsScreens.signedIn();
	}

	/**
	 * A contact's detail shows its data; the data's actions start the call, SMS, email, map and web intents. A
	 * connection's detail lists its connections, or the empty list's text.
	 */
	@Test
	public void detailShowsTheContactAndItsActionsStartTheirIntents() throws Exception {
		long id = insertContact(null, null, name("Ada", "Lovelace"),
				new String[] { Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, "5550100", Phone.TYPE, "2" },
				new String[] { Email.CONTENT_ITEM_TYPE, Email.ADDRESS, "ada@example.org", Email.TYPE, "1" },
				new String[] { StructuredPostal.CONTENT_ITEM_TYPE, StructuredPostal.STREET, "12 St James's Square",
						StructuredPostal.CITY, "London", StructuredPostal.TYPE, "1" },
				new String[] { Website.CONTENT_ITEM_TYPE, Website.URL, "example.org", Website.TYPE, "4" });

		ActivityController<ContactDetailActivity> shown = Robolectric.buildActivity(ContactDetailActivity.class,
				new Intent().putExtra("intent_extra_contact_id", new CContactId(id))).setup();
		waitFor(() -> shown.get().mPagerAdapter != null && !findText(shown.get().getWindow().getDecorView(), "5550100").isEmpty());
		// turned, the screen is made again and shows the contact's data again
		ContactDetailActivity detail = shown.recreate().get();
		waitFor(() -> detail.mPagerAdapter != null && !findText(detail.getWindow().getDecorView(), "5550100").isEmpty());
		assertEquals(1, findText(detail.getWindow().getDecorView(), "Ada Lovelace").size());

		List<String> started = new ArrayList<String>();
		ListView about = (ListView) detail.findViewById(android.R.id.list);
		for (int i = 0; i < about.getAdapter().getCount(); i++) {
			for (net.cp.ui.contacts.displayview.actions.Action action : ((IContactViewItem) about.getAdapter().getItem(i))
					.getActions()) {
				action.getActionIcon().performClick();
				Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
					intent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
				}
				started.add(intent.getAction() + " " + intent.getData());
			}
		}
		assertEquals(Arrays.asList(Intent.ACTION_CALL + " tel:5550100", Intent.ACTION_VIEW + " sms:5550100",
				Intent.ACTION_SENDTO + " mailto:ada%40example.org",
				Intent.ACTION_VIEW + " geo:0,0?q=12+St+James's+Square+London",
				Intent.ACTION_VIEW + " http://example.org"), started);

		// a connection's detail lists its connections: one who has none shows the empty list's text
		long eve = insertContact(null, null, name("Eve", "Evans"),
				new String[] { CConnect.MIMETYPE, CConnect.PROFILE_SID, "eve@localhost", CConnect.LINK_TEMPLATE, "Friends" });
		ContactDetailActivity connection = Robolectric.buildActivity(ContactDetailActivity.class,
				new Intent().putExtra("intent_extra_contact_id", new CContactId(eve))).setup().get();
		waitFor(() -> connection.mPagerAdapter != null && connection.mPagerAdapter.getCount() == 3);
		connection.mPagerIndicator.setCurrentItem(1);
		waitFor(() -> !findText(connection.getWindow().getDecorView(), connection.getString(R.string.no_friends_connections)).isEmpty());
	}
}
