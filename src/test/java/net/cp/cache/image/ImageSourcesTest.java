package net.cp.cache.image;

import static com.soldaria.android.ui.contacts.ContactsScreens.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.loopj.android.image.SmartImageView;
import com.soldaria.android.ui.contacts.ContactsScreens;

import java.io.ByteArrayOutputStream;

import net.cp.contacts.impl.CRawContactId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A raw contact's photo, as the screens show it in a SmartImageView, read through the contacts abstraction.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageSourcesTest {

	@Test
	public void rawContactImageShowsTheRawContactsPhoto() throws Exception {
		// A signed-in app; the resolver is the one the screens read.
		ContentResolver resolver = ContactsScreens.signedIn();
		// Empty values: a raw contact of no account, holding only the photo below.
		long raw = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, new ContentValues()));
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// 12 by 7: sizes the placeholder doesn't have, and unequal, so the checks show the photo
		// loaded unrotated.
		Bitmap.createBitmap(12, 7, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		ContentValues photo = new ContentValues();
		photo.put(Data.RAW_CONTACT_ID, raw);
		photo.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
		photo.put(Photo.PHOTO, png.toByteArray());
		resolver.insert(Data.CONTENT_URI, photo);

		SmartImageView view = new SmartImageView(RuntimeEnvironment.getApplication());
		// The image loads asynchronously and ic_menu_help shows until it does; waitFor waits for
		// the 12-pixel width so the placeholder isn't taken for the photo.
		view.setImage(new RawContactImage(new CRawContactId(raw)), android.R.drawable.ic_menu_help);
		waitFor(() -> view.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 12);
		assertEquals(7, ((BitmapDrawable) view.getDrawable()).getBitmap().getHeight());
	}
}
