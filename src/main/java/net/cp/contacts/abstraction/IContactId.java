package net.cp.contacts.abstraction;

import android.os.Parcelable;

/**
 * ID wrapper representing a contact.
 */
public interface IContactId extends Parcelable, Comparable<IContactId>, IDataId, IEquable<IContactId>, IStringable {
}
