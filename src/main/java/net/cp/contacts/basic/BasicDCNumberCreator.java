/*
 * Parcelable creator for BasicDCNumber that hands each parcel to the class's Parcel constructor
 * and allocates typed arrays.
 */
package net.cp.contacts.basic;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings("rawtypes")
final class BasicDCNumberCreator implements Parcelable.Creator {
    @Override
    public BasicDCNumber createFromParcel(Parcel source) {
        // The constructor reads fields in the same order writeToParcel writes them, so both must
        // change together.
        return new BasicDCNumber(source);
    }

    @Override
    public BasicDCNumber[] newArray(int size) {
        return new BasicDCNumber[size];
    }
}
