package com.soldaria.android.ui.search;

import static com.soldaria.android.ui.contacts.ContactsScreens.findText;
import static com.soldaria.android.ui.contacts.ContactsScreens.tap;
import static com.soldaria.android.ui.contacts.ContactsScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.soldaria.android.R;
import com.soldaria.android.ui.links.LinkActionActivity;
import com.soldaria.android.user.UserAccount;

import net.cp.connect.nii.Start;
import net.cp.stubs.AppLinkServer;
import net.cp.stubs.ProfileCommands;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The home's Directory tab searches the AppLink stand-in's users (sab/SearchProfiles) and lists
 * them with their connection state; a long press opens a user's connections (UserConnectionsActivity), a tap asks to
 * connect (LinkActionActivity, sab/CreateLink).
 */
@RunWith(RobolectricTestRunner.class)
public class DirectorySearchFragmentTest {

	/**
	 * Names go in as one-element arrays; rows then show them as "First Last", which the search
	 * below matches.
	 */
	private static AppLinkServer.UserData user(AppLinkServer appLink, String name, String first, String last) throws Exception {
		AppLinkServer.UserData user = appLink.user(name, "localhost");
		user.profile.put("cpabFirstName", new JSONArray().put(first)).put("cpabLastName", new JSONArray().put(last));
		return user;
	}

	@Test
	public void findsUsersOpensTheirConnectionsAndAsksToConnect() throws Exception {
		AppLinkServer appLink = Start.servers();
		AppLinkServer.UserData ann = user(appLink, "ann", "Ann", "Lee"), bob = user(appLink, "bob", "Bob", "Lee");
		ProfileCommands.link(bob, user(appLink, "cat", "Cat", "Cole"), "Friends");
		// the user asked Bob to connect before
		ProfileCommands.invite(appLink.user("user", "localhost"), bob, "Friends");
		// Signs in as the "user" who invited Bob above, so the search can show him pending.
		Activity home = Start.signIn("user@localhost", "secret");
		View screen = home.getWindow().getDecorView();
		// Waits until the account knows of the request to Bob, so the row checked below can show
		// it pending.
		waitFor(() -> UserAccount.get().isRequestedConnection("bob", "localhost"));
		// The tab is found by its label in upper case.
		tap(screen, home.getString(R.string.menu_directory).toUpperCase());
		EditText term = (EditText) home.findViewById(R.id.directory_search_term);

		// an empty term: the message, and nothing sent (no Loading… shown)
		int dialogs = ShadowDialog.getShownDialogs().size();
		term.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(home.getString(R.string.directory_empty_text_bar), ShadowToast.getTextOfLatestToast());
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		// a term: Ann, and Bob with the request pending
		term.setText("lee");
		term.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Bob's row holds his name and the pending line, joined by a newline, so a match on "Bob
		// Lee" alone would not find it.
		String bobPending = "Bob Lee\n" + home.getString(R.string.search_directory_pending_connection);
		waitFor(() -> !findText(screen, "Ann Lee").isEmpty() && !findText(screen, bobPending).isEmpty());

		// a long press on Bob: his connections
		View row = findText(screen, bobPending).get(0);
		// The row's parent is the results list; its position for the row is what the listeners
		// take.
		ListView list = (ListView) row.getParent();
		// The long-click listener is called directly, with an id of 0.
		list.getOnItemLongClickListener().onItemLongClick(list, row, list.getPositionForView(row), 0);
		Intent connections = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Bob's entry claims no file descriptors, which a phone refuses to pass to a screen
		assertFalse(connections.hasFileDescriptors());
		// Built from the captured intent, so it opens on the entry the directory passed for Bob.
		View bobs = Robolectric.buildActivity(UserConnectionsActivity.class, connections).setup().get().getWindow().getDecorView();
		waitFor(() -> !findText(bobs, "Cat Cole").isEmpty());

		// a tap on Ann: Connect; Ann holds the request
		row = findText(screen, "Ann Lee").get(0);
		// Ann has no request pending, so a tap goes to the link action screen.
		list.performItemClick(row, list.getPositionForView(row), 0);
		Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LinkActionActivity.class.getName(), request.getComponent().getClassName());
		LinkActionActivity connect = Robolectric.buildActivity(LinkActionActivity.class, request).setup().get();
		tap(connect.getWindow().getDecorView(), connect.getString(R.string.contact_detail_connect));
		waitFor(connect::isFinishing);
		JSONObject received = ann.linkRequests.get(0);
		// The request Ann holds names the signed-in "user", with type "2" as sent.
		assertEquals("user 2", received.getString("userName") + " " + received.getString("type"));
	}
}
