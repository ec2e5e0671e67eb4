package com.soldaria.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.soldaria.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AppInformationTest {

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

		intro = intro("+15550100");
		intro.findViewById(R.id.button_signup).performClick();
		assertEquals(SignupActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withoutAPhoneNumberSignUpIsRefused() {
		AppInformation intro = intro(null);
		intro.findViewById(R.id.button_signup).performClick();

		assertNull(shadowOf(intro).getNextStartedActivity());
		assertEquals(intro.getString(R.string.signup_no_msisdn, intro.getString(R.string.help_account_creation)),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
