package com.soldaria.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The contact search filter of the selectors and lists, and the signed-in user kept in the preferences.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UtilsTest {

	@Before
	public void setUp() {
		// The stored user lives in preferences of this context, so it is set before every test.
		Utils.setGlobalContext(RuntimeEnvironment.getApplication());
	}

	@Test
	public void froyoFilterMatchesTheStartOfAnyWordIgnoringCaseAndAccents() {
		assertTrue(Utils.FroyoFilter.isMatched("José Álvarez", "jos"));
		assertTrue(Utils.FroyoFilter.isMatched("José Álvarez", "ALV"));
		// The query's spaces are trimmed and the part after a hyphen counts as a word.
		assertTrue(Utils.FroyoFilter.isMatched("Mary-Jane Smith", " jane"));
		assertTrue(Utils.FroyoFilter.isMatched("Office 555 1234", "555"));
		// A match inside a word is refused: only word starts count.
		assertFalse(Utils.FroyoFilter.isMatched("José Álvarez", "varez"));
		// A query longer than the word never matches.
		assertFalse(Utils.FroyoFilter.isMatched("Ann", "anne"));
		// Trimmed, lowercased and stripped of accents: Ł becomes l, Ż becomes z.
		assertEquals("zoe aceilnouyz", Utils.FroyoFilter.normalize(" Zoë ÅÇÊÏŁŃÖÚÝŻ "));
	}

	@Test(expected = IllegalArgumentException.class)
	public void froyoFilterRefusesAMissingName() {
		Utils.FroyoFilter.isMatched(null, "a");
	}

	@Test
	public void theStoredUserIsSplitFromItsDomainAndForgottenAtSignOut() {
		// Stored as user@domain; getUser and getDomain split it at the '@'.
		Utils.setUserName("ann@nii.example");
		Utils.setUserPassword("secret");
		assertTrue(Utils.isSignedIn());
		assertEquals("ann", Utils.getUser());
		assertEquals("nii.example", Utils.getDomain());
		assertEquals("ann", Utils.getUserAndDomain()[0]);
		assertEquals("nii.example", Utils.getUserAndDomain()[1]);

		// Clears both the name and the password.
		Utils.forgetUser();
		assertFalse(Utils.isSignedIn());
		assertNull(Utils.getUser());
		assertNull(Utils.getUserPassword());
	}
}
