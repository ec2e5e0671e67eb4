package com.soldaria.android.ui.share;

import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.EditText;

import com.soldaria.android.R;
import com.soldaria.android.ui.SignedIn;
import com.soldaria.android.utils.Event;
import com.soldaria.midp.CogObjectData;
import com.soldaria.midp.classes.MozuFeedShareData;

import de.greenrobot.event.EventBus;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.cp.connect.nii.Start;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 36: sharing a status to the user's destinations, through the app's engine and the Cog stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareUnitedActivityTest {

	private SignedIn mSignedIn;

	@Before
	public void signIn() throws Exception {
		mSignedIn = SignedIn.startServers();
		mSignedIn.user.destinations.add(new JSONObject().put("id", "5025:125:1").put("name", "Facebook")
				.put("attributes", new JSONObject().put("serviceName", "Facebook").put("displayUsername", "ann.fb")));
		mSignedIn.signInWithService();
	}

	@After
	public void stopServers() {
		mSignedIn.stop();
	}

	/** The objects the engine has sent to the server and the server has taken (engine state 8009). */
	public static class Sent {
		final List<String> statuses = new CopyOnWriteArrayList<String>();

		public void onEvent(Event.CRE event) {
			for (Object payload : new Object[] { event.payloadOld, event.payloadNew }) {
				if (event.code == 8009 && payload instanceof CogObjectData
						&& ((CogObjectData) payload).getClassID() == MozuFeedShareData.CLASSID) {
					MozuFeedShareData status = new MozuFeedShareData((CogObjectData) payload);
					statuses.add(status.getFeedID() + " " + status.getText());
				}
			}
		}
	}

	/** A status written and shared to the selected destination goes to the server, which takes it. */
	@Test
	public void statusIsSharedToTheSelectedDestination() throws Exception {
		Sent sent = new Sent();
		EventBus.getDefault().register(sent, Event.CRE.class);
		ShareUnitedActivity share = Robolectric.buildActivity(ShareUnitedActivity.class).setup().get();
		((EditText) share.findViewById(R.id.share_united_status_edittext)).setText("Off to the beach");
		int facebook = share.mSiteSlider.getIndexOfID("5025:125:1");
		((ViewGroup) share.findViewById(R.id.slider_icons_container)).getChildAt(facebook).performClick();
		SignedIn.secondaryButtons(share).get(1).performClick();

		// the engine sends it and the server takes it
		assertTrue(Start.runUntil(() -> sent.statuses.equals(Collections.singletonList("5025:125:1 Off to the beach"))));
		EventBus.getDefault().unregister(sent);
	}
}
