package com.soldaria.android.ui.components;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.soldaria.android.ui.AppInformation;

import net.cp.connect.nii.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {

	@Test
	public void notSignedInTheStartLeadsToTheIntro() throws Exception {
		Start.registerContactsProvider();
		Activity startup = Start.launch();
		assertTrue(startup instanceof StartupActivity);

		assertTrue(Start.next() instanceof AppInformation);
		assertTrue(startup.isFinishing());
	}
}
