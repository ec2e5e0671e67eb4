/*
 * Stand-in for the contact image of the app's fork of smart-image-view (loopj), which no repository serves:
 * the photo of a contact (by contact id) or of a raw contact (by raw contact id) from the contacts provider.
 */
package com.loopj.android.image;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;

import com.loopj.android.image.cache.ImageCache;

import java.io.IOException;
import java.io.InputStream;

public class ContactImage implements SmartImage {

	private final long mId;

	private final boolean mRaw;

	public ContactImage(long id, boolean raw) {
		mId = id;
		mRaw = raw;
	}

	/** The cache key of the photo of the contact (raw == false) or raw contact (raw == true) with this id. */
	public static String keyOf(long id, boolean raw) {
		return (raw ? "raw_contact_photo_" : "contact_photo_") + id;
	}

	@Override
	public Bitmap getBitmap(Context context, ImageCache imageCache) {
		ContentResolver resolver = context.getContentResolver();
		if (mRaw) {
			try (Cursor cursor = resolver.query(Data.CONTENT_URI, new String[] { Photo.PHOTO }, Data.RAW_CONTACT_ID + "=? AND "
					+ Data.MIMETYPE + "=?", new String[] { String.valueOf(mId), Photo.CONTENT_ITEM_TYPE }, null)) {
				byte[] photo = cursor != null && cursor.moveToFirst() ? cursor.getBlob(0) : null;
				return photo == null ? null : BitmapFactory.decodeByteArray(photo, 0, photo.length);
			}
		}
		try (InputStream in = Contacts.openContactPhotoInputStream(resolver, ContentUris.withAppendedId(Contacts.CONTENT_URI, mId))) {
			return in == null ? null : BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	public String getKey() {
		return keyOf(mId, mRaw);
	}
}
