package net.cp.connect.nii;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SyncAdapterType;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;

import com.google.android.gcm.GCMRegistrar;
import com.soldaria.android.R;
import com.soldaria.android.authenticators.MozuAuthenticator;
import com.soldaria.android.ui.contacts.ContactsHomeActivity;
import com.soldaria.android.ui.contacts.ContactsScreens;
import com.soldaria.android.ui.settings.UserDestinationsActivity;
import com.soldaria.android.utils.Utils;
import com.soldaria.midp.CRE;
import com.soldaria.midp.contacts.ContactsManager;
import com.soldaria.midp.contacts.sync.impl.SyncStateManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import androidx.test.platform.app.InstrumentationRegistry;

import net.cp.stubs.AppLinkServer;
import net.cp.stubs.PabCommands;
import net.cp.ui.accounts.selector.AccountSelector;
import net.cp.ui.contacts.editview.LaunchNewContactEditActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

/**
 * After sign-in the app registers with GCM and sends the registration id to the AppLink server
 * (core/NotifyEvent); the push messages GCM delivers to GCMIntentService then do what their type says (a gamification
 * message shows on the home, or on the account chooser, at once, or from its notification while the app is away), and
 * signing out (push UOFF) unregisters.
 */
@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {

	private AppLinkServer mAppLink;
	/**
	 * Taken when the test instance is built, before Start.servers runs.
	 */
	private final android.app.Application mApp = RuntimeEnvironment.getApplication();

	@Before
	public void startServers() throws Exception {
		mAppLink = Start.servers();
		// The app's sync adapter for the Connect account type must be listed, as the manifest
		// would have it.
		ShadowContentResolver.setSyncAdapterTypes(new SyncAdapterType[] {
				new SyncAdapterType(ContactsContract.AUTHORITY, Utils.connectAccountType(), true, true) });
	}

	/** A message from GCM's servers (not rebuilt), broadcast to the app as GCM sends it. */
	private void push(String message) {
		// The RECEIVE action, the app's package and its package as category are how GCM delivers;
		// the push text in the "message" extra is a type, a colon and its payload.
		mApp.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(mApp.getPackageName())
				.addCategory(mApp.getPackageName()).putExtra("message", message));
	}

	/** The registration ids the app sent to the server for the user (core/NotifyEvent), in order. */
	public static List<String> registrationIds(AppLinkServer appLink, AppLinkServer.UserData user) {
		List<String> ids = new ArrayList<String>();
		// user.events is read under the server object's lock, the lock also taken around book.add
		// below, so the list isn't read while it changes.
		synchronized (appLink) {
			for (Map<String, String> event : user.events) {
				// Only gcmRegistration events for this msisdn count; an empty id marks the
				// unregistration.
				if ("gcmRegistration".equals(event.get("eventId")) && "+15550100".equals(event.get("msisdn"))) {
					ids.add(event.get("registrationId"));
				}
			}
		}
		return ids;
	}

	/** Whether the dialog shown last is showing the text. */
	private static boolean dialogShows(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// findText lists the views showing the text; an empty list means the dialog doesn't show
		// it.
		return dialog != null && dialog.isShowing() && !ContactsScreens.findText(dialog.getWindow().getDecorView(), text).isEmpty();
	}

	@Test
	public void theRegistrationReachesTheServerAndPushesAreHandled() throws Exception {
		Activity home = Start.signIn("ada@localhost", "secret");
		assertTrue(home instanceof ContactsHomeActivity);

		AppLinkServer.UserData ada = mAppLink.user("ada", "localhost");
		// After sign-in this must be the only id the server has been sent.
		String id = GCMRegistrar.getRegistrationId(mApp);
		assertTrue(Start.runUntil(() -> registrationIds(mAppLink, ada).equals(Arrays.asList(id))));

		// The INVR payload is address;name, and the name goes into the notification text.
		push("INVR:babbage@localhost;Charles Babbage");
		NotificationManager notifications = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(Start.runUntil(() -> shadowOf(notifications).getAllNotifications().stream().anyMatch(
				n -> "Charles Babbage wants to connect with you".equals(shadowOf(n).getContentText()))));

		// a badge while the home is shown: its dialog, whose button leads where the message says
		push("ALT:a=popup;t=badge;i=badge_1;mt=text;m=Well done;ca=redir;r=AddDestination");
		// i=badge_1 is shown as the title "Badge 1"; r=AddDestination is where the button leads.
		assertTrue(Start.runUntil(() -> dialogShows("Badge 1")));
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
		assertTrue(Start.next() instanceof UserDestinationsActivity);
		// a level while the app is away: a notification, which opens the home showing it
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
		// l=3 and p=300.0 are shown as "You reached level 3 with 300 points!", the points without
		// decimals.
		push("ALT:a=popup;t=level;i=3;l=3;p=300.0;mt=text;m=Level up");
		Notification[] level = new Notification[1];
		assertTrue(Start.runUntil(() -> (level[0] = shadowOf(notifications).getAllNotifications().stream()
				.filter(n -> "Level up".equals(shadowOf(n).getContentTitle())).findFirst().orElse(null)) != null));
		// The home is rebuilt from the notification's saved intent, as a tap on it would start it.
		home = Robolectric.buildActivity(ContactsHomeActivity.class, shadowOf(level[0].contentIntent).getSavedIntent()).setup().get();
		assertTrue(Start.runUntil(() -> dialogShows("You reached level 3 with 300 points!")));
		// a level while the account chooser is open (the home's New contact): it shows there
		ContactsScreens.tap(home.getWindow().getDecorView(), home.getString(R.string.menu_new_contact));
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
		assertTrue(Start.next() instanceof LaunchNewContactEditActivity);
		assertTrue(Start.next() instanceof AccountSelector);
		push("ALT:a=popup;t=level;i=4;l=4;p=400.0;mt=text;m=Level up");
		assertTrue(Start.runUntil(() -> dialogShows("You reached level 4 with 400 points!")));

		// the first sync has ended: a contact added on the server now comes down only when a sync is asked for
		assertTrue(Start.runUntil(() -> CRE.getInstance().getTableAddressBook().getAggregateAddressBookId() != null
				&& ContactsManager.getInstance().getSyncManager().getSessionState() == SyncStateManager.SESSION_END));
		PabCommands.Store book = mAppLink.pab.store(ada);
		// The server's state is changed under its own lock, as registrationIds reads it.
		synchronized (mAppLink) {
			book.add(book.book(PabCommands.TYPE_CONNECTED_FRIENDS).id, false,
					Collections.singletonMap("cpabFirstName", Collections.singletonList("Cat")), null);
		}
		push("SYNC:");
		// Exactly one raw contact of the Connect account type: Cat.
		assertTrue(Start.runUntil(() -> ContactsScreens.values(RawContacts.CONTENT_URI, RawContacts._ID,
				RawContacts.ACCOUNT_TYPE + "='" + Utils.connectAccountType() + "'").size() == 1));

		// signing out unregisters: the server is sent an empty id
		push("UOFF:");
		// The first id and then the empty one, in that order.
		assertTrue(Start.runUntil(() -> registrationIds(mAppLink, ada).equals(Arrays.asList(id, ""))));
		assertFalse(Utils.isSignedIn());
		// No account of the app's authenticator is left.
		assertNull(MozuAuthenticator.getMozuAccount(mApp));
	}
}
