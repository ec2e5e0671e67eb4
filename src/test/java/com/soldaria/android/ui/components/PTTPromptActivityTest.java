package com.soldaria.android.ui.components;

import static com.soldaria.android.ui.contacts.ContactsScreens.findText;
import static com.soldaria.android.ui.contacts.ContactsScreens.insertContact;
import static com.soldaria.android.ui.contacts.ContactsScreens.name;
import static com.soldaria.android.ui.contacts.ContactsScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.soldaria.android.ui.contacts.ContactDetailActivity;
import com.soldaria.android.ui.contacts.ContactsScreens;

import net.cp.contacts.impl.CContactId;
import net.cp.ui.contacts.displayview.actions.Action;
import net.cp.ui.contacts.displayview.actions.PTTCallAction;
import net.cp.ui.contacts.displayview.contactviewitem.IContactViewItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The Direct Connect call of a contact's detail opens the PTT prompt, which readies the call on the PTT
 * implementation of the capabilities (a toast here) and clears it when it goes.
 */
@RunWith(RobolectricTestRunner.class)
public class PTTPromptActivityTest {

	@Test
	public void pttCallFromTheDetailPromptsAndReachesTheImplementation() throws Exception {
		ContactsScreens.signedIn();
		long id = insertContact(null, null, name("Ada", "Lovelace"),
				new String[] { "vnd.android.cursor.item/dispatch_v2", "data1", "5550199", "data2", "1" });
		ContactDetailActivity detail = Robolectric.buildActivity(ContactDetailActivity.class,
				new Intent().putExtra("intent_extra_contact_id", new CContactId(id))).setup().get();
		// The detail loads its data after setup, so the action list is read only once the number
		// shows; read earlier, it would be empty and nothing would be clicked.
		waitFor(() -> !findText(detail.getWindow().getDecorView(), "5550199").isEmpty());

		ListView about = (ListView) detail.findViewById(android.R.id.list);
		// Every PTT call action is clicked, and getNextStartedActivity below takes the first
		// activity started.
		for (int i = 0; i < about.getAdapter().getCount(); i++) {
			for (Action action : ((IContactViewItem) about.getAdapter().getItem(i)).getActions()) {
				if (action instanceof PTTCallAction) {
					action.getActionIcon().performClick();
				}
			}
		}
		// Robolectric records the started intent without launching it, so the prompt is built from
		// this intent.
		Intent prompt = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PTTPromptActivity.class.getName(), prompt.getComponent().getClassName());

		ActivityController<PTTPromptActivity> shown = Robolectric.buildActivity(PTTPromptActivity.class, prompt).setup();
		assertEquals("Call: Reg btn for single:5550199", ShadowToast.getTextOfLatestToast());
		// Leaving the prompt must undo what showing it set up; the latest toast changes only if
		// the pause or stop path runs.
		shown.pause().stop();
		assertEquals("Button cleared", ShadowToast.getTextOfLatestToast());
	}
}
