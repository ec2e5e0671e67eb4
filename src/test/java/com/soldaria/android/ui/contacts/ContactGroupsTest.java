package com.soldaria.android.ui.contacts;

import static com.soldaria.android.ui.contacts.ContactsScreens.displayed;
import static com.soldaria.android.ui.contacts.ContactsScreens.findText;
import static com.soldaria.android.ui.contacts.ContactsScreens.insertContact;
import static com.soldaria.android.ui.contacts.ContactsScreens.item;
import static com.soldaria.android.ui.contacts.ContactsScreens.name;
import static com.soldaria.android.ui.contacts.ContactsScreens.next;
import static com.soldaria.android.ui.contacts.ContactsScreens.openHome;
import static com.soldaria.android.ui.contacts.ContactsScreens.tap;
import static com.soldaria.android.ui.contacts.ContactsScreens.values;
import static com.soldaria.android.ui.contacts.ContactsScreens.views;
import static com.soldaria.android.ui.contacts.ContactsScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.provider.ContactsContract.Groups;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.soldaria.android.R;
import com.soldaria.android.ui.group.GroupEditActivity;
import com.soldaria.android.ui.group.GroupViewActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.cp.connect.nii.Start;
import net.cp.contacts.MinimalContactDetails;
import net.cp.stubs.AppLinkServer;
import net.cp.stubs.PabCommands;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Contact groups, for a signed-in user. Each class is one run of the app (its engine is process-wide).
 */
@RunWith(RobolectricTestRunner.class)
public class ContactGroupsTest {

	/**
	 * Two groups are created from the groups tab with members found by name; the context menu puts a contact
	 * in one; the other is viewed, renamed and loses a member; the first is deleted; the server's address book follows.
	 */
	@Test
	public void groupsAreCreatedViewedEditedAndDeletedOnThePhoneAndTheServer() throws Exception {
		ContactsScreens.signedIn();
		AppLinkServer appLink = Start.appLink();
		PabCommands.Store book = appLink.pab.store(appLink.user("user", "localhost"));
		insertContact(null, null, name("Ada", "Lovelace"));
		insertContact(null, null, name("Bob", "Baker"));
		insertContact(null, null, name("Cat", "Cole"));
		// All three contacts must reach the server before groups are made. Otherwise the server's
		// groups could refer to members it does not hold yet.
		waitFor(() -> serverContacts(appLink, book) == 3);

		ContactsListFragment contacts = openHome();
		ContactsHomeActivity home = (ContactsHomeActivity) contacts.getActivity();
		ContactsGroupsFragment groupsTab = home.mPagerAdapter.getGroupsFragment();
		createGroup(home, groupsTab, "Friends", "Ada Lovelace", "Bob Baker");
		createGroup(home, groupsTab, "Family", "Cat Cole");

		// The list must show all three contacts before a row is picked by name; a missing name
		// would give index -1.
		waitFor(() -> displayed(contacts).size() == 3);
		ListView list = contacts.mListView;
		View row = contacts.mListAdapter.getView(displayed(contacts).indexOf("Ada Lovelace"), null, list);
		// This builds by hand the menu the platform would build on a long press. The fragment
		// fills it, and the item is then chosen by its title.
		ContextMenu menu = new ContextMenuBuilder(home);
		contacts.onCreateContextMenu(menu, list, new AdapterView.AdapterContextMenuInfo(row, 0, 0));
		contacts.onContextItemSelected(item(menu, home.getString(R.string.label_addtogroup)));
		// The dialog can show before its group list is inflated, so the test waits for the list as
		// well.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.select_groups_list) != null);
		Dialog selector = ShadowDialog.getLatestDialog();
		ListView groups = (ListView) selector.findViewById(R.id.select_groups_list);
		for (int i = 0; i < groups.getAdapter().getCount(); i++) {
			// With a null convertView, each row is built fresh, and only the row that shows
			// "Family" has its tick box clicked.
			View group = groups.getAdapter().getView(i, null, groups);
			if (!findText(group, "Family").isEmpty()) {
				group.findViewById(R.id.cb_select_group_check).performClick();
			}
		}
		tap(selector.getWindow().getDecorView(), home.getString(android.R.string.ok));
		row(groupsTab, "Family (2)");
		// The TreeMap orders groups by name and the members are sorted, so the text is stable:
		// {Family=[Ada, Cat], Friends=[Ada, Bob]}.
		waitFor(() -> serverGroups(appLink, book).toString().equals("{Family=[Ada, Cat], Friends=[Ada, Bob]}"));

		groupsTab.mListView.performItemClick(null, row(groupsTab, "Friends (2)"), 0);
		// Robolectric only records the started intent, so the view screen is built from it.
		ActivityController<GroupViewActivity> viewing = Robolectric.buildActivity(GroupViewActivity.class,
				shadowOf(home).getNextStartedActivity()).setup();
		GroupViewActivity view = viewing.get();
		assertEquals("Friends", view.getTitle());
		assertEquals(Arrays.asList("Ada Lovelace", "Bob Baker"), members(views(view.getWindow().getDecorView(), ListView.class).get(0)));
		tap(view.getWindow().getDecorView(), view.getString(R.string.group_edit));
		GroupEditActivity edit = next(view, GroupEditActivity.class);
		EditText groupName = (EditText) edit.findViewById(R.id.group_name);
		assertEquals("Friends", groupName.getText().toString());
		groupName.setText("Pals");
		ListView members = (ListView) edit.findViewById(R.id.group_members);
		// Clicking a member in the edit list drops that member. After saving, only Ada remains.
		members.performItemClick(null, members(members).indexOf("Bob Baker"), 0);
		tap(edit.getWindow().getDecorView(), edit.getString(R.string.group_save));
		assertTrue(edit.isFinishing());
		// Pausing and resuming makes the view show the saved title and members.
		viewing.pause().resume();
		assertEquals("Pals", view.getTitle());
		assertEquals(Arrays.asList("Ada Lovelace"), members(views(view.getWindow().getDecorView(), ListView.class).get(0)));
		row(groupsTab, "Pals (1)");

		int family = row(groupsTab, "Family (2)");
		menu = new ContextMenuBuilder(home);
		groupsTab.onCreateContextMenu(menu, groupsTab.mListView, new AdapterView.AdapterContextMenuInfo(
				groupsTab.mListView.getAdapter().getView(family, null, groupsTab.mListView), family, 0));
		groupsTab.onContextItemSelected(item(menu, home.getString(R.string.group_delete)));
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Deleted groups can stay in the provider with DELETED set, so only rows with DELETED=0
		// are counted.
		waitFor(() -> values(Groups.CONTENT_URI, Groups.TITLE, Groups.DELETED + "=0").equals(Arrays.asList("Pals")));
		waitFor(() -> serverGroups(appLink, book).toString().equals("{Pals=[Ada]}"));
	}

	/** Creates a group from the groups tab, ticking each member once a search for its first letters shows it alone. */
	private static void createGroup(Activity home, ContactsGroupsFragment tab, String name, String... members) throws Exception {
		tap(tab.getView(), home.getString(R.string.group_new));
		GroupEditActivity create = next(home, GroupEditActivity.class);
		((EditText) create.findViewById(R.id.group_name)).setText(name);
		tap(create.getWindow().getDecorView(), create.getString(R.string.group_add_members));
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		EditText search = views(picker.getWindow().getDecorView(), EditText.class).get(0);
		ListView contacts = views(picker.getWindow().getDecorView(), ListView.class).get(0);
		for (String member : members) {
			// The search is the first two letters in lower case, for example "Ada Lovelace" gives
			// "ad". Each member's two letters must match that contact alone, and each name needs
			// at least two characters.
			search.setText(member.substring(0, 2).toLowerCase());
			// Once the list shows only this member, row 0 is that member's row.
			waitFor(() -> members(contacts).equals(Arrays.asList(member)));
			contacts.getAdapter().getView(0, null, contacts).findViewById(R.id.add_select_contact_tickbox).performClick();
		}
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The picked members must appear in the order given, so callers pass them in the order the
		// list shows them.
		waitFor(() -> members((ListView) create.findViewById(R.id.group_members)).equals(Arrays.asList(members)));
		tap(create.getWindow().getDecorView(), create.getString(R.string.group_save));
		assertTrue(create.isFinishing());
	}

	/** The names a list of contacts shows. */
	private static List<String> members(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((MinimalContactDetails) list.getAdapter().getItem(i)).getDisplayName());
		}
		return names;
	}

	/** The position in the groups tab's list of the row that shows the text, once one does. */
	private static int row(ContactsGroupsFragment tab, String text) throws Exception {
		ListView list = tab.mListView;
		// A one-slot array lets the lambda hand back the position it found; a local variable it
		// writes to must be effectively final.
		int[] row = new int[1];
		waitFor(() -> {
			// If no row matches, the loop ends at the count and returns false, so waitFor keeps
			// trying and fails after its deadline.
			for (row[0] = 0; row[0] < list.getAdapter().getCount(); row[0]++) {
				View view = list.getAdapter().getView(row[0], null, list);
				if (view != null && !findText(view, text).isEmpty()) {
					return true;
				}
			}
			return false;
		});
		return row[0];
	}

	private static int serverContacts(AppLinkServer appLink, PabCommands.Store book) {
		// Reads the store while holding appLink's monitor, so the read does not interleave with
		// code that holds the same monitor.
		synchronized (appLink) {
			return book.contacts(book.book(PabCommands.TYPE_OTHER).id).size();
		}
	}

	/** The server's groups (not deleted), each with its members' first names. */
	private static Map<String, List<String>> serverGroups(AppLinkServer appLink, PabCommands.Store book) {
		Map<String, List<String>> groups = new TreeMap<String, List<String>>();
		synchronized (appLink) {
			for (PabCommands.Item item : book.items.values()) {
				if (item.group && !item.deleted) {
					List<String> members = new ArrayList<String>();
					// A group with no member entries gets an empty list.
					for (String id : item.attributes.getOrDefault("cpabMemberEntry", Collections.<String> emptyList())) {
						members.add(book.items.get(id).get("cpabFirstName"));
					}
					// The members are sorted so the result does not depend on the store's order.
					Collections.sort(members);
					groups.put(item.get("cpabEntryName"), members);
				}
			}
		}
		return groups;
	}
}
