/*
 * Identifies one Android raw contact by both its numeric row id and its content Uri, and keeps the
 * two in step: each constructor derives the missing value from the one it is given. Equality and
 * hashing use only the id. Parcelling writes only the Uri, and the id is parsed from it again when
 * the object is read back.
 */
package net.cp.contacts.impl;

import android.content.ContentUris;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.ContactsContract;

import net.cp.contacts.abstraction.IRawContactId;

public class CRawContactId implements IRawContactId {

    private long rawId;
    private Uri uri;

    public CRawContactId(long rawContactId) {
        this.rawId = rawContactId;
        // For id 42 this gives the raw-contacts content Uri with 42 appended as its last path
        // segment.
        this.uri = ContentUris
                .withAppendedId(ContactsContract.RawContacts.CONTENT_URI, rawContactId);
    }

    public CRawContactId(Uri uri) {
        setUri(uri);
    }

    @Override
    public long getId() {
        return rawId;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
        // The id is parsed from the Uri's last path segment, so the Uri must end in the numeric
        // id.
        this.rawId = ContentUris.parseId(uri);
    }

    @Override
    public String asString() {
        return String.valueOf(uri);
    }

    @Override
    public boolean isDataEqual(IRawContactId object) {
        // The Uri is not compared, so two CRawContactIds with the same id are equal even if their
        // Uris differ.
        return object instanceof CRawContactId && rawId == object.getId();
    }

    @Override
    public String toString() {
        return asString();
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int the same way Long.hashCode does, which keeps it
        // consistent with the id-only equality.
        return (int) (rawId ^ (rawId >>> 32));
    }

    @Override
    public boolean equals(Object another) {
        boolean result;

        result = another instanceof IRawContactId
                ? isDataEqual((IRawContactId) another) : false;

        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(uri, flags);
    }

    public CRawContactId(Parcel in) {
        this((Uri)in.readParcelable(Uri.class.getClassLoader()));
    }

    public static final Parcelable.Creator<CRawContactId> CREATOR =
            new Parcelable.Creator<CRawContactId>() {

        @Override
        public CRawContactId createFromParcel(Parcel source) {
            return new CRawContactId(source);
        }

        @Override
        public CRawContactId[] newArray(int size) {
            return new CRawContactId[size];
        }
    };

}
