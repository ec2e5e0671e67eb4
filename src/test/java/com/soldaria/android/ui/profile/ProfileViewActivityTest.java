package com.soldaria.android.ui.profile;

import static com.soldaria.android.ui.contacts.ContactsScreens.findText;
import static com.soldaria.android.ui.contacts.ContactsScreens.openFromHome;
import static com.soldaria.android.ui.contacts.ContactsScreens.signedIn;
import static com.soldaria.android.ui.contacts.ContactsScreens.tap;
import static com.soldaria.android.ui.contacts.ContactsScreens.values;
import static com.soldaria.android.ui.contacts.ContactsScreens.views;
import static com.soldaria.android.ui.contacts.ContactsScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.internal.widget.IcsSpinner;
import com.actionbarsherlock.view.Menu;
import com.soldaria.android.R;
import com.soldaria.android.ui.inbox.NotificationListFragment;
import com.soldaria.android.ui.inbox.NotificationsActivity;
import com.soldaria.android.ui.links.LinkActionActivity;
import com.soldaria.android.utils.Utils;
import com.soldaria.midp.contacts.ContactsManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import net.cp.connect.nii.Start;
import net.cp.stubs.AppLinkServer;
import net.cp.stubs.ProfileCommands;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The user's own profile, opened from the home, read from the AppLink stand-in (sab/ReadProfile), shown, edited and saved
 * (sab/ModifyProfile, sab/ImportProfilePhoto); a connection request accepted (LinkActionActivity, sab/CreateLink), the
 * connection synced from the server's Connected Friends address book, given another privacy template
 * (sab/ModifyLinkRelationship), then disconnected (sab/DeleteLink).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileViewActivityTest {

	private AppLinkServer.UserData mUser;
	private JSONObject mProfile;

	@Before
	public void signIn() throws Exception {
		signedIn();
		mUser = Start.appLink().user("user", "localhost");
		mProfile = mUser.profile.put("cpabFirstName", new JSONArray().put("Ann"))
				.put("cpabLastName", new JSONArray().put("Lee")).put("cpabEmail", new JSONArray().put("ann@example.org"))
				.put("cpabNotes", new JSONArray().put("Likes tea")).put("pts", "120").put("lvl", "2");
		// Bob asks to connect, showing the user his Friends template
		AppLinkServer.UserData bob = Start.appLink().user("bob", "localhost");
		bob.profile.put("cpabFirstName", new JSONArray().put("Bob")).put("cpabLastName", new JSONArray().put("Baker"));
		ProfileCommands.invite(bob, mUser, "Friends");
		assertTrue(Start.runUntil(() -> ContactsManager.getInstance().getSyncManager().getSessionState() == 4));
	}

	/** Bob's request, in the inbox, accepted with the Friends template: linked, his card synced, a toast. */
	private void acceptBobsRequest() throws Exception {
		NotificationsActivity inbox = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
		waitFor(() -> !findText(inbox.getWindow().getDecorView(), "Bob Baker").isEmpty());
		NotificationListFragment notifications = (NotificationListFragment) inbox.getSupportFragmentManager().getFragments().get(0);
		ListView list = notifications.getListView();
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		LinkActionActivity answer = Robolectric.buildActivity(LinkActionActivity.class, request).setup().get();
		Spinner templates = (Spinner) ((ViewGroup) findText(answer.getWindow().getDecorView(), "Bob Baker").get(0).getParent())
				.getChildAt(1);
		templates.setSelection(((ArrayAdapter<String>) templates.getAdapter()).getPosition("Friends"));
		tap(answer.getWindow().getDecorView(), answer.getString(R.string.cmd_accept));
		waitFor(answer::isFinishing);
		assertEquals("Friends", ProfileCommands.of(mUser).templates.get("bob@localhost"));
		assertTrue(Start.runUntil(() -> values(RawContacts.CONTENT_URI, RawContacts._ID,
				RawContacts.ACCOUNT_NAME + "='" + Utils.getConnectionsAccountName() + "'").size() == 1));
		notifications.onActivityResult(NotificationsActivity.REQUEST_CODE_REQUESTS, shadowOf(answer).getResultCode(),
				shadowOf(answer).getResultIntent());
		assertEquals(inbox.getString(R.string.link_request_accepted, "Bob Baker"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void acceptsARequestShowsTheProfileAndSavesItsEdits() throws Exception {
		acceptBobsRequest();
		ProfileViewActivity activity = (ProfileViewActivity) openFromHome(R.string.menu_profile);
		View screen = activity.getWindow().getDecorView();
		waitFor(() -> !findText(screen, "Ann Lee").isEmpty() && !findText(screen, "Likes tea").isEmpty()
				&& !findText(screen, "120").isEmpty() && !findText(screen, "Bob Baker").isEmpty());

		// Edit (options menu), change the first name, a new photo (the crop's result), Bob's template: Save
		Menu menu = new MenuBuilder(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onOptionsItemSelected(menu.findItem(1));
		waitFor(() -> activity.findViewById(R.id.profileBasicsFirstNameEdit) != null);
		((EditText) activity.findViewById(R.id.profileBasicsFirstNameEdit)).setText("Anna");
		File photo = File.createTempFile("avatar", ".jpg");
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(photo));
		activity.mainDataFragment.onActivityResult(101, Activity.RESULT_OK,
				new Intent().putExtra("image-uri", Uri.fromFile(photo)));
		selectTemplate(activity, "Family");
		tap(screen, activity.getString(R.string.button_save));

		waitFor(() -> "Anna".equals(mProfile.getJSONArray("cpabFirstName").optString(0)));
		assertEquals("Likes tea", mProfile.getJSONArray("cpabNotes").getString(0));
		waitFor(() -> "Family".equals(ProfileCommands.of(mUser).templates.get("bob@localhost")));
		waitFor(() -> Arrays.equals(Files.readAllBytes(photo.toPath()), ProfileCommands.of(mUser).photo));
		// read again, the profile shows the server's photo
		activity.loadProfileFromServer();
		waitFor(() -> activity.profile.getAvatarUrl() != null
				&& activity.profile.getAvatarUrl().contains("dhid=profilePhotoDownloader"));

		// Edit: the e-mail deleted goes from the form; Bob's template: Disconnect, confirmed
		activity.onOptionsItemSelected(menu.findItem(1));
		waitFor(() -> emailField(screen) != null);
		View row = emailField(screen);
		while (row.findViewById(R.id.button_delete) == null) {
			row = (View) row.getParent();
		}
		row.findViewById(R.id.button_delete).performClick();
		assertNull(emailField(screen));
		selectTemplate(activity, "Disconnect");
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> ProfileCommands.of(mUser).templates.isEmpty() && findText(screen, "Bob Baker").isEmpty());
	}

	/** Picks the template in the connections tab's spinner of the first connection, as the user does. */
	private static void selectTemplate(ProfileViewActivity activity, String name) throws Exception {
		waitFor(() -> connections(activity).getChildCount() > 0
				&& connections(activity).getChildAt(0).findViewById(R.id.uiConnectionItem_privacyTemplate) instanceof IcsSpinner);
		IcsSpinner spinner = (IcsSpinner) connections(activity).getChildAt(0).findViewById(R.id.uiConnectionItem_privacyTemplate);
		for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
			if (name.equals(spinner.getAdapter().getItem(i).toString())) {
				spinner.getOnItemSelectedListener().onItemSelected(spinner, null, i, i);
			}
		}
	}

	private static EditText emailField(View screen) {
		return views(screen, EditText.class).stream().filter(e -> "ann@example.org".contentEquals(e.getText())).findFirst()
				.orElse(null);
	}

	private static ListView connections(ProfileViewActivity activity) {
		for (Object fragment : activity.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof ConnectionsListFragment) {
				return ((ConnectionsListFragment) fragment).getListView();
			}
		}
		return null;
	}
}
