/*
 * Rebuilds FeedEntry objects from a Parcel through FeedEntry's Parcel constructor, and creates
 * FeedEntry arrays of the requested size.
 */
package com.soldaria.android.ui.lifestream.pojo;

import android.os.Parcel;
import android.os.Parcelable;

final class FeedEntryCreator implements Parcelable.Creator<FeedEntry> {
    @Override
    public FeedEntry createFromParcel(Parcel source) {
        return new FeedEntry(source);
    }

    @Override
    public FeedEntry[] newArray(int size) {
        return new FeedEntry[size];
    }
}
