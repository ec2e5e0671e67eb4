/*
 * Identifier type for contact data entries, combining Android parcelling with the project's id,
 * equality and string contracts.
 */
package net.cp.contacts.abstraction.datatype;

import android.os.Parcelable;

import net.cp.contacts.abstraction.IDataId;
import net.cp.contacts.abstraction.IEquable;
import net.cp.contacts.abstraction.IStringable;

public interface IDataEntryId extends Parcelable, IDataId, IEquable<IDataEntryId>, IStringable
{
}
