package com.soldaria.android.ui.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.EditText;

import net.cp.connect.nii.R;
import net.cp.connect.nii.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The terms and conditions page that sign-up shows before sending the form; disagreeing keeps the form,
 * unsent (agreeing signs up: Start.signUp, SignupActivityTest).
 */
@RunWith(RobolectricTestRunner.class)
public class TermsAndConditionsTest {

	@Test
	public void signUpAsksForTheTermsAndDisagreeingKeepsTheForm() throws Exception {
		Activity signup = Start.signUpForm("Ann", "Lee", "ann@localhost", "secret");
		Activity terms = Start.next();
		assertTrue(terms instanceof TermsAndConditions);
		// The shadow records the last URL loaded into the WebView, so the page is checked without
		// any network.
		assertEquals("http://www.vendor.example", shadowOf((WebView) terms.findViewById(R.id.webView1)).getLastLoadedUrl());

		Start.answer(signup, terms, R.id.termsandconditionsdisagreebutton);
		assertTrue(terms.isFinishing());
		// Disagreeing closes only the terms; the form stays open with its fields filled, so the
		// user can change them and send again.
		assertFalse(signup.isFinishing());
		assertEquals("Ann", ((EditText) signup.findViewById(R.id.signup_firstname)).getText().toString());
		assertNull(ShadowDialog.getLatestDialog()); // nothing sent: no progress
	}
}
