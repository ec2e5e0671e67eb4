package com.soldaria.android.authenticators;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.soldaria.android.R;
import com.soldaria.android.utils.Utils;
import com.soldaria.midp.CRE;
import com.soldaria.midp.ShoZuService;

import java.util.ArrayList;
import java.util.List;

import net.cp.connect.nii.Start;
import net.cp.stubs.AppLinkServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Adding a Connect account from the Android accounts screen. The system asks the manifest's authenticator,
 * which opens AddAccountActivity; the credentials entered in GetCredentialsActivity sign the user in, and the account
 * added goes back to the accounts screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AddAccountActivityTest {

	private AppLinkServer mAppLink;
	private final android.app.Application mApp = RuntimeEnvironment.getApplication();
	/** What the authenticator hands back to the accounts screen */
	private final List<Bundle> mResults = new ArrayList<Bundle>();

	@Before
	public void startServers() throws Exception {
		mAppLink = Start.servers();
	}

	/** Does the accounts screen's part: asks the manifest's authenticator to add an account of the Connect type. */
	private Intent addAccount() throws Exception {
		Intent bind = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(mApp.getPackageName());
		// Finds the authenticator service the manifest declares, so the test names no class.
		String name = mApp.getPackageManager().resolveService(bind, 0).serviceInfo.name;
		IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(Robolectric
				.buildService(Class.forName(name).asSubclass(android.app.Service.class), bind).create().get().onBind(bind));
		// Lets the authenticator's permission check pass as if the system were calling.
		shadowOf(mApp).grantPermissions("android.permission.ACCOUNT_MANAGER"); // the caller is the system
		authenticator.addAccount(new IAccountAuthenticatorResponse.Stub() {
			@Override
			public void onResult(Bundle result) {
				mResults.add(result);
			}

			@Override
			public void onRequestContinued() {
			}

			@Override
			public void onError(int code, String message) {
			}
		}, Utils.connectAccountType(), null, null, null);
		// The first result carries the intent that opens AddAccountActivity.
		return mResults.get(0).getParcelable(AccountManager.KEY_INTENT);
	}

	@Test
	public void theAccountAddedSignsIn() throws Exception {
		Activity add = Robolectric.buildActivity(AddAccountActivity.class, addAccount()).setup().get();
		add.findViewById(R.id.button_next).performClick();
		Activity credentials = Start.next();
		((EditText) credentials.findViewById(R.id.login_id)).setText("ada@localhost");
		((EditText) credentials.findViewById(R.id.login_password)).setText("secret");
		credentials.findViewById(R.id.button_next).performClick();
		// Hands the credentials result to AddAccountActivity, as the system would on finish.
		shadowOf(add).receiveResult(credentials.getIntent(), shadowOf(credentials).getResultCode(),
				shadowOf(credentials).getResultIntent());

		Activity confirmed = Start.next();
		assertTrue(confirmed instanceof AddAccountConfirmedActivity);
		// Sign-in completes in the background; this waits until activation progress passes 100
		// before checking.
		assertTrue(Start.runUntil(() -> ShoZuService.getService().getActivationProgress() > 100));
		assertTrue(CRE.getInstance().isSignedIn());
		// The login "ada@localhost" is expected to give the user name "ada".
		assertEquals("ada", Utils.getUser());

		confirmed.findViewById(R.id.button_next).performClick();
		shadowOf(add).receiveResult(confirmed.getIntent(), Activity.RESULT_OK, null);
		assertTrue(add.isFinishing());
		// The second result is the account handed back to the accounts screen.
		assertEquals(MozuAuthenticator.getMozuAccount(mApp).name, mResults.get(1).getString(AccountManager.KEY_ACCOUNT_NAME));
	}
}
