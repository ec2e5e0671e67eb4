/*
 * Parcelable creator for CContactId: it rebuilds an ID from a parcel and allocates typed arrays
 * for Android's parceling.
 */
package net.cp.contacts.impl;

import android.os.Parcel;
import android.os.Parcelable;

final class CContactIdCreator implements Parcelable.Creator<CContactId>
{
	@Override
	public CContactId createFromParcel(Parcel source)
	{
		return new CContactId(source);
	}

	@Override
	public CContactId[] newArray(int size)
	{
		return new CContactId[size];
	}
};
