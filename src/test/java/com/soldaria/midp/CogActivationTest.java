package com.soldaria.midp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.greenrobot.event.EventBus;

import com.soldaria.android.ui.ActivateParams;
import com.soldaria.android.ui.base.LogoutHelper;
import com.soldaria.android.utils.Event;
import com.soldaria.android.utils.Utils;
import com.soldaria.midp.classes.CogAccountSettings;

import net.cp.connect.nii.Start;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * The replication engine, started by ShoZuService, signs in (FirstLogon) with the Cog sync server stand-in,
 * receives the account settings (class 1400) and signs out (deactivate); a wrong password is refused with the error
 * the client reports.
 */
@RunWith(RobolectricTestRunner.class)
public class CogActivationTest {
	private ShoZuService service;
	/**
	 * volatile: written by onEvent on the posting thread, read by the await condition.
	 */
	private volatile Event.SignInSignUpError signInError;

	@Before
	public void setUp() throws Exception {
		Start.servers();
		service = Robolectric.buildService(ShoZuService.class).create().get();
		// Activation starts only once the built service is the running instance ShoZuService hands
		// out.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return ShoZuService.getServiceOrNull() == service;
			}
		});
		EventBus.getDefault().register(this, Event.SignInSignUpError.class);
	}

	@After
	public void tearDown() {
		EventBus.getDefault().unregister(this);
	}

	public void onEvent(Event.SignInSignUpError error) {
		signInError = error;
	}

	private void signIn(String password) {
		ActivateParams params = new ActivateParams(service);
		params.setUsername("alice");
		params.setPassword(password);
		params.setPtn1("+15550001");
		service.beginActivation(params);
	}

	@Test
	public void signInReplicatesTheAccountSignOutDeactivatesAndAWrongPasswordIsRefused() throws Exception {
		signIn("secret");
		await(new Callable<Boolean>() {
			public Boolean call() {
				return service.isActivationEventReceived();
			}
		});
		assertEquals("alice", Utils.getUser());
		// The server has given the engine a positive user id.
		assertTrue(CRE.getInstance().getUserID() > 0);
		// The account settings arrive after the activation event, so they get a wait of their own.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return CogAccountSettings.getAccountDetails() != null;
			}
		});
		assertEquals("alice", CogAccountSettings.getAccountDetails().getUserName());
		new LogoutHelper().logout();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return CRE.getInstance().getProtocol().getActivationState() == Protocol.ACTIVATION_STATE_DEACTIVATED;
			}
		});
		assertFalse(Utils.isSignedIn());

		// A second sign-in on the same service, now with the wrong password.
		signIn("guess");
		await(new Callable<Boolean>() {
			public Boolean call() {
				return signInError != null;
			}
		});
		// The refusal carries code 2300 and leaves the user signed out.
		assertEquals(2300, signInError.code);
		assertFalse(Utils.isSignedIn());
	}

	/**
	 * runUntil's condition cannot throw checked exceptions, so the Callable's are rethrown
	 * unchecked; a false result fails with "timed out".
	 */
	private static void await(Callable<Boolean> condition) throws Exception {
		assertTrue("timed out", Start.runUntil(() -> {
			try {
				return condition.call();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}));
	}
}
