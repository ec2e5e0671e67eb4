package net.cp.applink;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.soldaria.android.ui.AppInformation;
import com.soldaria.android.ui.contacts.ContactsHomeActivity;
import com.soldaria.android.utils.Utils;
import com.soldaria.midp.contacts.ContactsManager;

import net.cp.connect.nii.Start;
import net.cp.stubs.AppLinkServer;
import net.cp.stubs.StubAccounts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The automatic logout: once the AppLink server stops accepting the user's credentials, a request retried by its
 * retry profile gets 403 again; at R.integer.http_maxnumber_autherror of them the app signs the user out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLinkTaskTest {

	private AppLinkServer mAppLink;

	@Before
	public void startServers() throws Exception {
		mAppLink = Start.servers();
	}

	@Test
	public void repeatedAuthorizationErrorsSignTheUserOut() throws Exception {
		Start.signUp("Ann", "Lee", "ann@localhost", "secret");
		assertTrue(Start.next() instanceof ContactsHomeActivity);

		// The server now holds another password for ann, so the app's stored "secret" is refused
		// with 403.
		StubAccounts.register("ann", "localhost", "changed elsewhere");
		// The refresh sends a request to the server, which starts the retries.
		ContactsManager.getInstance().manualRefresh();

		// The retries can outlast one runUntil, so a second wait is allowed before failing.
		assertTrue(Start.runUntil(() -> !Utils.isSignedIn()) || Start.runUntil(() -> !Utils.isSignedIn()));
		// Once signed out the app opens AppInformation.
		assertTrue(Start.next() instanceof AppInformation);
		assertFalse(Utils.isSignedIn());
	}
}
