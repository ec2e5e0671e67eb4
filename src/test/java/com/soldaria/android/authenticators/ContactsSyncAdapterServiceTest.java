package com.soldaria.android.authenticators;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Process;
import android.provider.ContactsContract;
import android.widget.EditText;

import com.soldaria.android.R;
import com.soldaria.android.ui.components.StartupActivity;
import com.soldaria.android.ui.contacts.ContactsHomeActivity;
import com.soldaria.android.utils.Utils;

import net.cp.connect.nii.Start;
import net.cp.stubs.AppLinkServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

/**
 * When the system syncs the Connect account's contacts (the sync adapter of the manifest), the app opens its
 * contacts when the user is signed in, and its start screen otherwise.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsSyncAdapterServiceTest {

	private AppLinkServer mAppLink;
	private final android.app.Application mApp = RuntimeEnvironment.getApplication();

	@Before
	public void startServers() throws Exception {
		mAppLink = Start.servers();
	}

	/** Does the system's part of a sync: binds the manifest's sync adapter service and starts a sync of the account. */
	private String sync() throws Exception {
		// Finds the sync adapter service the manifest declares, by its action.
		Intent bind = new Intent("android.content.SyncAdapter").setPackage(mApp.getPackageName());
		String name = mApp.getPackageManager().resolveService(bind, 0).serviceInfo.name;
		ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(Robolectric
				.buildService(Class.forName(name).asSubclass(android.app.Service.class), bind).create().get().onBind(bind));
		ShadowBinder.setCallingUid(Process.SYSTEM_UID); // the sync adapter answers only the system
		adapter.startSync(new ISyncContext.Stub() {
			@Override
			public void sendHeartbeat() {
			}

			@Override
			public void onFinished(SyncResult result) {
			}
		}, ContactsContract.AUTHORITY, new Account("ada@localhost", Utils.connectAccountType()), new Bundle());
		// Reset, so later binder calls are not taken as coming from the system.
		ShadowBinder.reset();
		Intent[] opened = new Intent[1];
		// The activity starts later; the array lets the lambda pass the started intent out.
		assertTrue(Start.runUntil(() -> (opened[0] = shadowOf(mApp).getNextStartedActivity()) != null));
		return opened[0].getComponent().getClassName();
	}

	@Test
	public void aSyncOpensTheStartWhenSignedOutAndTheContactsWhenSignedIn() throws Exception {
		Start.launch();
		Activity intro = Start.next();
		// Before sign-in, a sync opens the start screen.
		assertEquals(StartupActivity.class.getName(), sync());

		intro.findViewById(R.id.button_login).performClick();
		Activity login = Start.next();
		((EditText) login.findViewById(R.id.login_id)).setText("ada@localhost");
		((EditText) login.findViewById(R.id.login_password)).setText("secret");
		login.findViewById(R.id.btn_login).performClick();
		assertTrue(Start.next() instanceof ContactsHomeActivity);
		// After sign-in, the same sync opens the contacts.
		assertEquals(ContactsHomeActivity.class.getName(), sync());
	}
}
