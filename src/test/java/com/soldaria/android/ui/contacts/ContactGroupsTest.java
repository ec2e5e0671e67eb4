package com.soldaria.android.ui.contacts;

import static com.soldaria.android.ui.contacts.ContactsScreens.displayed;
import static com.soldaria.android.ui.contacts.ContactsScreens.findText;
import static com.soldaria.android.ui.contacts.ContactsScreens.insertContact;
import static com.soldaria.android.ui.contacts.ContactsScreens.item;
import static com.soldaria.android.ui.contacts.ContactsScreens.name;
import static com.soldaria.android.ui.contacts.ContactsScreens.openHome;
import static com.soldaria.android.ui.contacts.ContactsScreens.tap;
import static com.soldaria.android.ui.contacts.ContactsScreens.values;
import static com.soldaria.android.ui.contacts.ContactsScreens.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.soldaria.android.R;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 25: contact groups, for a signed-in user. Each class is one run of the app (its engine is process-wide).
 */
@RunWith(RobolectricTestRunner.class)
public class ContactGroupsTest {

	private ContentResolver resolver;

	@Before
	public void setUp() throws Exception {
		resolver = ContactsScreens.signedIn();
	}

	/** Job 25: the context menu puts a contact in a group; the groups tab deletes the group. */
	@Test
	public void contactIsAddedToAGroupAndTheGroupDeleted() throws Exception {
		ContentValues group = new ContentValues();
		group.put(Groups.TITLE, "Friends");
		long groupId = ContentUris.parseId(resolver.insert(Groups.CONTENT_URI, group));
		long ada = insertContact(null, null, name("Ada", "Lovelace"));

		ContactsListFragment contacts = openHome();
		waitFor(() -> displayed(contacts).size() == 1);
		ListView list = contacts.mListView;
		View row = contacts.mListAdapter.getView(0, null, list);
		ContextMenu menu = new ContextMenuBuilder(contacts.getActivity());
		contacts.onCreateContextMenu(menu, list, new AdapterView.AdapterContextMenuInfo(row, 0, 0));
		contacts.onContextItemSelected(item(menu, contacts.getString(R.string.label_addtogroup)));
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.select_groups_list) != null);
		Dialog selector = ShadowDialog.getLatestDialog();
		ListView groups = (ListView) selector.findViewById(R.id.select_groups_list);
		groups.getAdapter().getView(0, null, groups).findViewById(R.id.cb_select_group_check).performClick();
		tap(selector.getWindow().getDecorView(), contacts.getString(android.R.string.ok));

		Uri data = Data.CONTENT_URI;
		assertEquals(Collections.singletonList(String.valueOf(groupId)), values(data, GroupMembership.GROUP_ROW_ID,
				Data.MIMETYPE + "='" + GroupMembership.CONTENT_ITEM_TYPE + "' AND " + Data.CONTACT_ID + "=" + ada));

		ContactsGroupsFragment groupsTab = ((ContactsHomeActivity) contacts.getActivity()).mPagerAdapter.getGroupsFragment();
		View groupRow = null;
		for (int i = 0; groupRow == null || findText(groupRow, "Friends (1)").isEmpty(); i++) {
			groupRow = groupsTab.mListView.getAdapter().getView(i, null, groupsTab.mListView);
		}
		menu = new ContextMenuBuilder(contacts.getActivity());
		groupsTab.onCreateContextMenu(menu, groupsTab.mListView, new AdapterView.AdapterContextMenuInfo(groupRow, 0, 0));
		groupsTab.onContextItemSelected(item(menu, contacts.getString(R.string.group_delete)));
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> !values(Groups.CONTENT_URI, Groups.TITLE, Groups.DELETED + "=0").contains("Friends"));
	}
}
