/*
 * Rebuilds SabFeedEntry objects from a Parcel through SabFeedEntry's Parcel constructor, and
 * creates SabFeedEntry arrays of the requested size.
 */
package com.soldaria.android.ui.lifestream.pojo;

import android.os.Parcel;
import android.os.Parcelable;

final class SabFeedEntryCreator implements Parcelable.Creator<SabFeedEntry> {
    @Override
    public SabFeedEntry createFromParcel(Parcel source) {
        return new SabFeedEntry(source);
    }

    @Override
    public SabFeedEntry[] newArray(int size) {
        return new SabFeedEntry[size];
    }
}
