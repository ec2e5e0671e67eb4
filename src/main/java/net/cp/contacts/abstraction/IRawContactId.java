package net.cp.contacts.abstraction;

import android.os.Parcelable;

/**
 * ID wrapper representing a raw contact.
 */
public interface IRawContactId extends Parcelable, IDataId, IEquable<IRawContactId>, IStringable {
}
