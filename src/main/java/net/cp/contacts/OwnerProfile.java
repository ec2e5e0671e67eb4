package net.cp.contacts;

import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import java.util.ArrayList;
import java.util.List;

/**
 * What the device owner's profile (the Android 4 'me' contact) tells about the user: the possible names, emails,
 * phone numbers, PTT numbers and photos, the primary ones first.
 */
public class OwnerProfile {

	/**
	 * Columns read from the data rows of the owner profile, by index.
	 */
	public interface OwnerProfileQuery {
		/**
		 * The order matters, because the data rows are read by index into this array.
		 */
		String[] PROJECTION = {
				Email.ADDRESS,
				Email.IS_PRIMARY,
				StructuredName.FAMILY_NAME,
				StructuredName.GIVEN_NAME,
				Phone.NUMBER,
				Phone.IS_PRIMARY,
				Photo.PHOTO_URI,
				ContactsContract.Contacts.Data.MIMETYPE };
	}

	private final List<String> mNames = new ArrayList<String>();
	private final List<String> mEmails = new ArrayList<String>();
	private final List<String> mPhoneNumbers = new ArrayList<String>();
	private final List<String> mPTTNumbers = new ArrayList<String>();
	private final List<Uri> mPhotos = new ArrayList<Uri>();

	/**
	 * Primary values go to the front, so the first entry is a primary one. When several are
	 * primary, the one added last comes first.
	 */
	private static <T> void add(List<T> list, T value, boolean primary) {
		if (primary) {
			list.add(0, value);
		} else {
			list.add(value);
		}
	}

	/**
	 * Names and photos are kept in the order they were added, with no primary flag.
	 */
	public void addPossibleName(String name) {
		mNames.add(name);
	}

	public void addPossibleEmail(String email, boolean primary) {
		add(mEmails, email, primary);
	}

	public void addPossiblePhoneNumber(String number, boolean primary) {
		add(mPhoneNumbers, number, primary);
	}

	public void addPossiblePTTNumber(String number, boolean primary) {
		add(mPTTNumbers, number, primary);
	}

	public void addPossiblePhoto(Uri photo) {
		mPhotos.add(photo);
	}

	/**
	 * Returns the list itself, not a copy, so a caller's changes change the profile.
	 */
	public List<String> possibleNames() {
		return mNames;
	}

	public List<String> possibleEmails() {
		return mEmails;
	}

	public List<String> possiblePhoneNumbers() {
		return mPhoneNumbers;
	}

	public List<String> possiblePTTNumbers() {
		return mPTTNumbers;
	}

	public List<Uri> possiblePhotos() {
		return mPhotos;
	}
}
