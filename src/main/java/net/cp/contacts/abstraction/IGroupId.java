package net.cp.contacts.abstraction;

import android.os.Parcelable;

/**
 * ID wrapper representing a group.
 */
public interface IGroupId extends Parcelable, IDataId, IEquable<IGroupId>, IStringable {
}
