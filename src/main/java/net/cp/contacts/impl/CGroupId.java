/*
 * Identifies a contact group by numeric id and by URI, deriving one from the other on construction
 * or in setUri. Equality and hashing both use the URI, and only the URI is written to a Parcel,
 * with the id recovered from it on reading.
 */
package net.cp.contacts.impl;

import android.content.ContentUris;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.ContactsContract;

import net.cp.contacts.abstraction.IGroupId;

public class CGroupId implements IGroupId {

	private long id;
	private Uri uri;

	public CGroupId(long id) {
		// The URI is built on ContactsContract.Groups.CONTENT_URI, so id 7 gives that base
		// followed by /7.
		this.uri = ContentUris.withAppendedId(ContactsContract.Groups.CONTENT_URI, id);
		this.id = id;
	}

	public CGroupId(Uri uri) {
		setUri(uri);
	}

	@Override
	public Uri getUri() {
		return uri;
	}

	@Override
	public long getId() {
		return id;
	}

	public void setUri(Uri uri) {
		this.uri = uri;
		this.id = ContentUris.parseId(uri);
	}

	@Override
	public String asString() {
		return uri.toString();
	}

	@Override
	public boolean isDataEqual(IGroupId other) {
		if (other instanceof CGroupId) {
			// Compares whole URIs, so the same id under a different base URI does not match.
			return uri.equals(((CGroupId) other).uri);
		} else {
			return false;
		}
	}

	// Parcelable

	public CGroupId(Parcel in) {
		this((Uri)in.readParcelable(Uri.class.getClassLoader()));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeParcelable(uri, flags);
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

		@Override
		public CGroupId createFromParcel(Parcel source) {
			return new CGroupId(source);
		}

		@Override
		public CGroupId[] newArray(int size) {
			return new CGroupId[size];
		}
	};

	@Override
	public String toString() {
		return asString();
	}

	@Override
	public int hashCode() {
		// Hashes the URI text, which agrees with equals, since equals also compares URIs.
		return toString().hashCode();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof IGroupId && isDataEqual((IGroupId) o);
	}

}
