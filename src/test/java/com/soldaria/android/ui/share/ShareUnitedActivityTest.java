package com.soldaria.android.ui.share;

import static com.soldaria.android.ui.contacts.ContactsScreens.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.soldaria.android.R;
import com.soldaria.android.ui.SignedIn;
import com.soldaria.android.utils.Event;
import com.soldaria.midp.CogObjectData;
import com.soldaria.midp.ShoZuService;
import com.soldaria.midp.classes.MozuFeedShareData;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Sharing a status to the user's destinations, through the app's engine and the Cog stand-in; sharing an image
 * from another app; the recent shares and their states; a share that fails.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareUnitedActivityTest {
	/**
	 * Destination ids put on the server in signIn; the slider finds its icons by them.
	 */
	private static final String FACEBOOK = "5025:125:1";
	private static final String TWITTER = "5025:172:1";

	private SignedIn mSignedIn;

	@Before
	public void signIn() throws Exception {
		mSignedIn = SignedIn.startServers();
		mSignedIn.user.destinations.add(new JSONObject().put("id", FACEBOOK).put("name", "Facebook")
				.put("attributes", new JSONObject().put("serviceName", "Facebook").put("displayUsername", "ann.fb")));
		mSignedIn.user.destinations.add(new JSONObject().put("id", TWITTER).put("name", "Twitter")
				.put("attributes", new JSONObject().put("serviceName", "Twitter").put("displayUsername", "ann.tw")));
		mSignedIn.signInWithService();
	}

	@After
	public void stopServers() {
		mSignedIn.stop();
	}

	/** The objects the engine has sent to the server and the server has taken (engine state 8009). */
	public static class Sent {
		/**
		 * Copy-on-write, as events can add to it while the test's wait reads it.
		 */
		final List<String> statuses = new CopyOnWriteArrayList<String>();

		public void onEvent(Event.CRE event) {
			// Both payloads are checked, so a share is caught on whichever side the event carries
			// it.
			for (Object payload : new Object[] { event.payloadOld, event.payloadNew }) {
				if (event.code == 8009 && payload instanceof CogObjectData
						&& ((CogObjectData) payload).getClassID() == MozuFeedShareData.CLASSID) {
					MozuFeedShareData status = new MozuFeedShareData((CogObjectData) payload);
					// Kept as "feedID text"; the feed id is the destination id, as in FACEBOOK + "
					// Off to the beach".
					statuses.add(status.getFeedID() + " " + status.getText());
				}
			}
		}
	}

	/** The other app's side: the device's media store, holding one photo and no thumbnail of it. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static, as Robolectric creates the provider itself; shareFromGallery sets it before each
		 * share.
		 */
		static File photo;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { BaseColumns._ID, MediaStore.MediaColumns.DATA });
			// Only paths with a "media" segment get a row; a thumbnail path has none and gets an
			// empty cursor, hence no thumbnail.
			if (uri.getPathSegments().contains("media")) {
				// The row's id is the URI's last segment, 42 for the URI shareFromGallery sends.
				cursor.addRow(new Object[] { uri.getLastPathSegment(), photo.getPath() });
			}
			return cursor;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// Every URI opens the same photo, read-only.
			return ParcelFileDescriptor.open(photo, ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The provider is read-only: any write fails.
			throw new UnsupportedOperationException();
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			throw new UnsupportedOperationException();
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * A status written and shared to the selected destination goes to the server, which takes it; an image shared from
	 * another app opens the share screen, which shows it; shared from there, the photo goes to the server, file and all;
	 * after a second photo, the recent shares list the three, sent, the engine having waited for them without pinging
	 * the server again and again. A status shared to two destinations, the first's site refusing it, is one share,
	 * failed; a photo shared to a destination whose site refuses the server's posts fails too: for each a notification
	 * tells it, and its tap opens the recent shares on that share, failed.
	 */
	@Test
	public void statusIsSharedToTheSelectedDestination() throws Exception {
		Sent sent = new Sent();
		// Registered for CRE events only, and unregistered once the status arrives, so later
		// shares don't add to it.
		EventBus.getDefault().register(sent, Event.CRE.class);
		ShareUnitedActivity share = Robolectric.buildActivity(ShareUnitedActivity.class).setup().get();
		((EditText) share.findViewById(R.id.share_united_status_edittext)).setText("Off to the beach");
		select(share, FACEBOOK);
		// the destination's logo comes with its name
		ViewGroup slider = (ViewGroup) share.findViewById(R.id.slider_icons_container);
		// Exactly one view in Facebook's slider cell shows its name.
		assertEquals(1, findText(slider.getChildAt(share.mSiteSlider.getIndexOfID(FACEBOOK)), "Facebook").size());
		// The second secondary button shares.
		SignedIn.secondaryButtons(share).get(1).performClick();

		// the engine sends it and the server takes it
		assertTrue(Start.runUntil(() -> sent.statuses.equals(Collections.singletonList(FACEBOOK + " Off to the beach"))));
		EventBus.getDefault().unregister(sent);

		// another app shares a photo of the gallery: the share screen shows it
		ShareUnitedActivity shown = shareFromGallery("beach.png", 4);
		ImageView thumbnail = (ImageView) shown.findViewById(R.id.status_thumb_view);
		// Each photo is made with its own width (4, 5, 6), so width 4 shows this is beach.png.
		assertEquals(4, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());

		// shared: the engine sends the photo, and its file reaches the server
		select(shown, FACEBOOK);
		SignedIn.secondaryButtons(shown).get(1).performClick();
		byte[] photo = Files.readAllBytes(Gallery.photo.toPath());
		// The file's bytes must equal the photo on disk.
		assertTrue(Start.runUntil(() -> mSignedIn.cog().files().stream().anyMatch(file -> Arrays.equals(file, photo))));

		// a second photo shared while the sites are slow: the recent shares open; the engine waits for the server
		// without asking it again and again; once posted, the three shares become sent
		ShareUnitedActivity second = shareFromGallery("dunes.png", 5);
		select(second, FACEBOOK);
		// Held before sharing, so the posts wait until release.
		mSignedIn.cog().hold();
		SignedIn.secondaryButtons(second).get(1).performClick();
		RecentSharesActivity recent = (RecentSharesActivity) Start.next();
		// Both photos' files reach the server while it holds.
		assertTrue(Start.runUntil(() -> mSignedIn.cog().files().size() == 2));
		int asked = mSignedIn.cog().priorityRequests();
		long waited = System.currentTimeMillis() + 3000;
		Start.runUntil(() -> System.currentTimeMillis() > waited);
		// Over the 3000 ms, fewer than 5 more priority requests: the engine does not keep asking
		// the server.
		assertTrue(mSignedIn.cog().priorityRequests() - asked < 5);
		mSignedIn.cog().release();
		// Compared as sets, since the row order is not fixed here.
		assertTrue(Start.runUntil(() -> new HashSet<String>(rows(recent.getListView())).equals(
				new HashSet<String>(Arrays.asList("Off to the beach: sent", "beach.png: sent", "dunes.png: sent")))));

		// a status shared to two destinations, the first's site refusing it: one share, failed, notified
		mSignedIn.cog().refuse(FACEBOOK);
		ShareUnitedActivity both = Robolectric.buildActivity(ShareUnitedActivity.class).setup().get();
		((EditText) both.findViewById(R.id.share_united_status_edittext)).setText("Bridge closed");
		select(both, FACEBOOK);
		select(both, TWITTER);
		SignedIn.secondaryButtons(both).get(1).performClick();
		Start.next(); // the recent shares
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Tapping the notification opens the recent shares on the failed share.
		failure(manager, "Upload failed").contentIntent.send();
		ListView statuses = ((RecentSharesActivity) Start.next()).getListView();
		// One row for the status, though its media item, looked up by the text's hashCode, has a
		// post command for each of the two destinations.
		assertTrue(Start.runUntil(() -> rows(statuses).stream().filter(row -> row.startsWith("Bridge closed")).count() == 1
				&& ShoZuService.getService().replicationEngine().imagingServiceEngine().getMediaItem(
						"Bridge closed".hashCode()).getPostCommandList().size() == 2));
		// The checked row is the share the notification named.
		assertEquals("Bridge closed: failed", statuses.getItemAtPosition(statuses.getCheckedItemPosition()));

		// a photo shared to a destination whose site refuses the server's posts
		mSignedIn.cog().refuse(TWITTER);
		ShareUnitedActivity refused = shareFromGallery("party.png", 6);
		select(refused, TWITTER);
		SignedIn.secondaryButtons(refused).get(1).performClick();
		Start.next(); // the recent shares, following the upload

		failure(manager, "party.png could not be uploaded").contentIntent.send();
		ListView list = ((RecentSharesActivity) Start.next()).getListView();
		assertEquals("party.png: failed", list.getItemAtPosition(list.getCheckedItemPosition()));
	}

	/** Waits for the "Upload failed" notification that says the text given (a status's: the title alone). */
	private static Notification failure(NotificationManager manager, String text) throws Exception {
		// A one-element array, so the lambda can keep the match.
		Notification[] failure = new Notification[1];
		assertTrue(Start.runUntil(() -> (failure[0] = shadowOf(manager).getAllNotifications().stream().filter(
				n -> "Upload failed".equals(shadowOf(n).getContentTitle()) && text.equals(shadowOf(n).getContentText()))
				.findFirst().orElse(null)) != null));
		return failure[0];
	}

	/** Selects a destination in the share screen's slider. */
	public static void select(ShareUnitedActivity share, String destination) {
		int index = share.mSiteSlider.getIndexOfID(destination);
		((ViewGroup) share.findViewById(R.id.slider_icons_container)).getChildAt(index).performClick();
	}

	/**
	 * Another app shares a new photo of the gallery, as wide as given: the manifest's SEND target passes it on through
	 * the launcher; returns the share screen.
	 */
	private static ShareUnitedActivity shareFromGallery(String name, int width) throws Exception {
		// A new file for each share, in the cache dir; its name is what the recent shares later
		// show, as in "beach.png: sent".
		Gallery.photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (OutputStream out = new FileOutputStream(Gallery.photo)) {
			// Height 3, width as given; PNG ignores the quality of 100.
			Bitmap.createBitmap(width, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		Uri uri = Uri.parse("content://media/external/images/media/42");
		Intent send = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, uri);
		// The target is whatever activity the manifest resolves for an image SEND.
		String target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(send, 0).activityInfo.name;
		// Earlier started activities are cleared, so those read next are this share's.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		Robolectric.buildActivity(Class.forName(target).asSubclass(Activity.class), send).setup();
		// The SEND target starts the launcher first, then the share screen.
		Start.next(); // the launcher
		Activity shown = Start.next();
		assertTrue(shown instanceof ShareUnitedActivity);
		return (ShareUnitedActivity) shown;
	}

	/** The rows a list shows. */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			rows.add((String) list.getItemAtPosition(i));
		}
		return rows;
	}
}
