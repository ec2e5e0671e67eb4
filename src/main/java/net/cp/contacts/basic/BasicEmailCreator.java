/*
 * Parcelable creator for BasicEmail that hands each parcel to the class's Parcel constructor and
 * allocates typed arrays.
 */
package net.cp.contacts.basic;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings("rawtypes")
final class BasicEmailCreator implements Parcelable.Creator {
    @Override
    public BasicEmail createFromParcel(Parcel source) {
        // The constructor reads fields in the same order writeToParcel writes them, so both must
        // change together.
        return new BasicEmail(source);
    }

    @Override
    public BasicEmail[] newArray(int size) {
        return new BasicEmail[size];
    }
}
