/*
 * Identifies one row of the Android contacts Data table by both its numeric id and its content
 * URI, deriving whichever one the constructor was not given. Equality and hashing use only the id,
 * while only the URI is written to and read back from a Parcel, with the id parsed again on
 * reading.
 */
package net.cp.contacts.impl;

import android.content.ContentUris;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.ContactsContract;

import net.cp.contacts.abstraction.datatype.IDataEntryId;

public class CDataEntryId implements IDataEntryId {

    private long id;
    private Uri uri = null;

    /**
     * Builds the URI by appending the id to ContactsContract.Data.CONTENT_URI, so id 42 gives that
     * base URI followed by /42.
     */
    protected CDataEntryId(long id) {
        this.id = id;
        uri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, id);
    }

    /**
     * The id comes from the URI's last path segment, so the kept URI may have any base path.
     */
    public CDataEntryId(Uri uri) {
        this.uri = uri;
        id = ContentUris.parseId(uri);
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public String asString() {
        return uri.toString();
    }

    @Override
    public boolean isDataEqual(IDataEntryId dataId) {
        // Only another CDataEntryId can match, and only by id, so two URIs with different bases
        // but the same numeric tail count as equal.
        return dataId instanceof CDataEntryId && id == dataId.getId();
    }

    @Override
    public String toString() {
        return asString();
    }

    @Override
    public int hashCode() {
        // Folds the upper and lower 32 bits together with XOR, so id 5 hashes to 5.
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IDataEntryId && isDataEqual((IDataEntryId) o);
    }

    // Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    public CDataEntryId(Parcel in) {
        this((Uri)in.readParcelable(Uri.class.getClassLoader()));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(uri, flags);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        @Override
        public CDataEntryId createFromParcel(Parcel source) {
            return new CDataEntryId(source);
        }

        @Override
        public CDataEntryId[] newArray(int size) {
            return new CDataEntryId[size];
        }
    };
}
