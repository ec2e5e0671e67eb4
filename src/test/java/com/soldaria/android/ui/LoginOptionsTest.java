package com.soldaria.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.facebook.widget.WebDialog;
import com.soldaria.android.R;
import com.soldaria.android.configuration.Environments;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.cp.connect.nii.Start;
import net.cp.stubs.AppLinkServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The sign-in screen's other ways in. Job 14: "forgot password" opens the environment's reset-password page once the
 * user confirms. Job 13: the Facebook and Twitter buttons show only when the environment configures those networks, and
 * the Facebook one starts Facebook's authorisation of the environment's Facebook app.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginOptionsTest {

	private AppLinkServer mAppLink;

	@Before
	public void startServers() throws Exception {
		mAppLink = Start.servers();
	}

	private static Activity loginScreen() throws Exception {
		Start.launch();
		Start.next().findViewById(R.id.button_login).performClick();
		return Start.next();
	}

	@Test
	public void forgotPasswordOpensTheEnvironmentsResetPage() throws Exception {
		Activity login = loginScreen();
		// the local environment (res/xml/environments.xml) configures no social network
		assertEquals(View.GONE, login.findViewById(R.id.btn_login_facebook).getVisibility());
		assertEquals(View.GONE, login.findViewById(R.id.btn_login_twitter).getVisibility());

		login.findViewById(R.id.forgotPasswordButton).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(Start.runUntil(() -> true));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		login.findViewById(R.id.forgotPasswordButton).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent[] opened = new Intent[1];
		assertTrue(Start.runUntil(() -> (opened[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
		assertEquals(Intent.ACTION_VIEW, opened[0].getAction());
		assertEquals("http://localhost:18080/resetpassword", opened[0].getDataString());
	}

	@Test
	public void theFacebookButtonAsksFacebookToAuthorizeTheEnvironmentsApp() throws Exception {
		// the system grants the manifest's INTERNET permission at install; Facebook's login page needs it
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
		Start.launch();
		Start.next().findViewById(R.id.button_login).performClick();
		// as an environment of the XML with a facebookId would be
		Environments.getInstance().getCurrentEnvironment().getSocialNetworkConfiguration().setFacebookId("4242");
		Activity login = Start.next();
		assertEquals(View.VISIBLE, login.findViewById(R.id.btn_login_facebook).getVisibility());
		assertEquals(View.GONE, login.findViewById(R.id.btn_login_twitter).getVisibility());

		// after the data-plan check, Facebook's login page (Facebook's servers are not rebuilt) opens for the app id
		login.findViewById(R.id.btn_login_facebook).performClick();
		String[] page = new String[1];
		assertTrue(Start.runUntil(() -> (page[0] = facebookPage()) != null));
		assertTrue(page[0], page[0].startsWith("https://m.facebook.com/"));
		assertTrue(page[0], page[0].contains("/dialog/oauth?client_id=4242&"));
		assertTrue(page[0], page[0].contains("&scope=email%2Cread_stream%2Cpublish_stream&"));
	}

	/** The page of Facebook's login dialog if it shows */
	private static String facebookPage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (!(dialog instanceof WebDialog) || !dialog.isShowing()) {
			return null;
		}
		List<View> views = new ArrayList<View>(Collections.singletonList(dialog.getWindow().getDecorView()));
		for (int i = 0; i < views.size(); i++) {
			if (views.get(i) instanceof WebView) {
				return shadowOf((WebView) views.get(i)).getLastLoadedUrl();
			}
			for (int j = 0; views.get(i) instanceof ViewGroup && j < ((ViewGroup) views.get(i)).getChildCount(); j++) {
				views.add(((ViewGroup) views.get(i)).getChildAt(j));
			}
		}
		return null;
	}
}
