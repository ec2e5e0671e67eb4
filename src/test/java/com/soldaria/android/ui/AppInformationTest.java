package com.soldaria.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.telephony.TelephonyManager;
import android.util.Xml;
import android.widget.TextView;

import com.soldaria.android.R;
import com.soldaria.android.configuration.Environments;

import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.xmlpull.v1.XmlPullParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AppInformationTest {

	/**
	 * The phone number has to be in place before the activity is built, because sign-up reads it.
	 * A null number means there is none.
	 */
	private static AppInformation intro(String phoneNumber) {
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
				.setLine1Number(phoneNumber);
		return Robolectric.buildActivity(AppInformation.class).setup().get();
	}

	@Test
	public void theIntroLeadsToSignInAndSignUp() {
		AppInformation intro = intro("+15550100");
		assertEquals(intro.getString(R.string.information_introduction_title),
				((TextView) intro.findViewById(R.id.title)).getText().toString());

		intro.findViewById(R.id.button_login).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());

		// A new intro, so the next started activity seen is the one the sign-up click starts.
		intro = intro("+15550100");
		intro.findViewById(R.id.button_signup).performClick();
		assertEquals(SignupActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
	}

	/** The intro, with a test's copy of the environments XML that adds a second environment to the app's one. */
	public static class TwoEnvironmentsIntro extends AppInformation {
		private Resources mResources;

		@Override
		public Resources getResources() {
			// Built once and kept, so every caller gets the same Resources.
			if (mResources == null) {
				Resources app = super.getResources();
				mResources = new Resources(app.getAssets(), app.getDisplayMetrics(), app.getConfiguration()) {
					@Override
					public XmlResourceParser getXml(int id) {
						// Every XML resource id gets this parser, not only the environments file.
						try {
							XmlPullParser parser = Xml.newPullParser();
							// The path is relative to the working directory, so the test must run
							// from the module's directory. The second environment "second",
							// extending "local", is added as the last child.
							parser.setInput(new StringReader(new String(Files.readAllBytes(Paths.get("src/main/res/xml/environments.xml")))
									.replace("</environments>", "<environment name=\"second\" extends=\"local\" /></environments>")));
							return (XmlResourceParser) Proxy.newProxyInstance(XmlResourceParser.class.getClassLoader(), new Class<?>[] { XmlResourceParser.class },
									(proxy, method, args) -> method.getName().equals("close") ? null : method.invoke(parser, args));
						} catch (Exception e) {
							throw new RuntimeException(e);
						}
					}
				};
			}
			return mResources;
		}
	}

	@Test
	public void withTwoEnvironmentsTheUserChoosesOne() {
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
				.setLine1Number("+15550100");
		// This subclass is built instead of AppInformation so that the environments come from the
		// overriding getResources.
		AppInformation intro = Robolectric.buildActivity(TwoEnvironmentsIntro.class).setup().get();
		intro.findViewById(R.id.button_login).performClick();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(intro.getString(R.string.choose_environment_title), shadowOf(dialog).getTitle().toString());
		// The app's own environment is item 0, and the added one is item 1.
		assertEquals("second", shadowOf(dialog).getItems()[1].toString());
		shadowOf(dialog).clickOnItem(1);
		assertEquals("second", Environments.getInstance().getCurrentEnvironment().getName());
		// Only after an environment is chosen does sign-in open.
		assertEquals(LoginActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withoutAPhoneNumberSignUpIsRefused() {
		// With no line number, sign-up opens nothing and shows the help message instead.
		AppInformation intro = intro(null);
		intro.findViewById(R.id.button_signup).performClick();

		assertNull(shadowOf(intro).getNextStartedActivity());
		assertEquals(intro.getString(R.string.signup_no_msisdn, intro.getString(R.string.help_account_creation)),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
