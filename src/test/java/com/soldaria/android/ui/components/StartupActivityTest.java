package com.soldaria.android.ui.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.soldaria.android.main.SplashScreen;
import com.soldaria.android.ui.AppInformation;

import net.cp.connect.nii.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {

	/** Not signed in, the start shows the splash (once in the process), then the intro. */
	@Test
	public void notSignedInTheStartShowsTheSplashOnceThenTheIntro() throws Exception {
		Start.registerContactsProvider();
		Activity startup = Start.launch();
		assertTrue(startup instanceof StartupActivity);
		assertEquals(SplashScreen.class.getName(), nextStarted());

		// Moving on from the splash must both open the intro and finish the startup screen.
		assertTrue(Start.next() instanceof AppInformation);
		assertTrue(startup.isFinishing());

		// started again: straight to the intro
		Start.launch();
		// The splash already ran in this process, so the second launch starts the intro directly.
		assertEquals(AppInformation.class.getName(), nextStarted());
	}

	/**
	 * Peeks, so the intent stays queued; getNextStartedActivity would remove it.
	 */
	private static String nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getComponent().getClassName();
	}
}
