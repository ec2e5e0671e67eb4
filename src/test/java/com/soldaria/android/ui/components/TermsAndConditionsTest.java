package com.soldaria.android.ui.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import net.cp.connect.nii.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 18: the terms and conditions page; agreeing answers RESULT_OK, disagreeing RESULT_CANCELED.
 */
@RunWith(RobolectricTestRunner.class)
public class TermsAndConditionsTest {

	@Test
	public void agreeingAndDisagreeingAnswerTheCaller() {
		TermsAndConditions terms = Robolectric.buildActivity(TermsAndConditions.class).setup().get();
		assertEquals("http://www.vendor.example", shadowOf((WebView) terms.findViewById(R.id.webView1)).getLastLoadedUrl());
		terms.findViewById(R.id.termsandconditionsagreebutton).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(terms).getResultCode());
		assertTrue(terms.isFinishing());

		terms = Robolectric.buildActivity(TermsAndConditions.class).setup().get();
		terms.findViewById(R.id.termsandconditionsdisagreebutton).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(terms).getResultCode());
		assertTrue(terms.isFinishing());
	}
}
