package com.soldaria.android.ui;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SyncAdapterType;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;

import com.soldaria.android.ui.base.SecondaryMenuButton;
import com.soldaria.android.utils.Utils;
import com.soldaria.midp.CRE;
import com.soldaria.midp.ShoZuService;
import com.soldaria.stubs.CogServer;

import java.util.ArrayList;
import java.util.List;

import net.cp.connect.nii.Start;
import net.cp.stubs.AppLinkServer;
import net.cp.stubs.StubAccounts;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * What the tests of the social screens share: the AppLink stand-in and the contacts provider stand-in, with the user
 * ann@localhost, given what the servers hold for her before she signs in; for the screens that need the app's engine,
 * the Cog stand-in too and the app's service, signed in through the Cog activation as ContactsSyncTest does.
 */
public final class SignedIn {
	public static final String PASSWORD = "secret";

	private final AppLinkServer mAppLink = new AppLinkServer();
	public final AppLinkServer.UserData user;
	private CogServer mCog;

	/**
	 * Starts the AppLink server and registers the contacts provider before the user's data is
	 * handed out, so a test can fill that data before sign-in.
	 */
	private SignedIn() throws Exception {
		mAppLink.start();
		Start.registerContactsProvider();
		user = mAppLink.user("ann", "localhost");
	}

	/**
	 * Starts the AppLink stand-in (with the user, not signed in yet) and registers the contacts provider stand-in.
	 */
	public static SignedIn startServers() throws Exception {
		return new SignedIn();
	}

	/**
	 * Signs the user in as the sign-in leaves the phone: name and password stored, the engine not started.
	 */
	public SignedIn signIn() {
		// The credentials are registered on the server and stored on the phone, but the engine is
		// not started.
		StubAccounts.register("ann", "localhost", PASSWORD);
		Utils.setUserName("ann@localhost");
		Utils.setUserPassword(PASSWORD);
		return this;
	}

	/**
	 * Starts the app's service and signs the user in on the Cog stand-in, waiting for its first sync.
	 */
	public SignedIn signInWithService() throws Exception {
		// The Cog server has to be listening before the activation reaches it.
		mCog = CogServer.start(CogServer.DEFAULT_PORT);
		// Declares a contacts sync adapter for the app's account type, so contacts sync is offered
		// for it.
		ShadowContentResolver.setSyncAdapterTypes(new SyncAdapterType[] { new SyncAdapterType(ContactsContract.AUTHORITY,
				Utils.connectAccountType(), true, true) });
		final ShoZuService service = Robolectric.buildService(ShoZuService.class).create().get();
		// The service registers itself after create(), so this waits until it is that instance.
		assertTrue(Start.runUntil(() -> ShoZuService.getServiceOrNull() == service));
		ActivateParams params = new ActivateParams(service);
		params.setUsername("ann@localhost");
		params.setPassword(PASSWORD);
		params.setPtn1("+15550001");
		service.beginActivation(params);
		// The aggregate address book id is set only after the first sync, so its presence marks
		// the end of sign-in.
		assertTrue(Start.runUntil(() -> CRE.getInstance().getTableAddressBook().getAggregateAddressBookId() != null));
		return this;
	}

	/**
	 * The buttons of the activity's secondary menu (BaseActivity), in order.
	 */
	public static List<SecondaryMenuButton> secondaryButtons(Activity activity) {
		List<SecondaryMenuButton> found = new ArrayList<SecondaryMenuButton>();
		List<View> views = new ArrayList<View>();
		views.add(activity.getWindow().getDecorView());
		// Breadth-first, so buttons come back in breadth-first order. A SecondaryMenuButton's own
		// children are not searched.
		while (!views.isEmpty()) {
			View view = views.remove(0);
			if (view instanceof SecondaryMenuButton) {
				found.add((SecondaryMenuButton) view);
			} else if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					views.add(((ViewGroup) view).getChildAt(i));
				}
			}
		}
		return found;
	}

	/** The AppLink stand-in. */
	public AppLinkServer appLink() {
		return mAppLink;
	}

	/** The Cog stand-in that {@link #signInWithService} started. */
	public CogServer cog() {
		return mCog;
	}

	public void stop() {
		mAppLink.stop();
		// Null unless signInWithService ran.
		if (mCog != null) {
			mCog.stop();
		}
	}
}
