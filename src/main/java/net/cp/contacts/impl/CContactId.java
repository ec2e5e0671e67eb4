/*
 * Identifies a contact by its numeric row ID and converts between that ID and the contact's
 * content URI. The URI is also the form used for its string, its hash code and its parcel.
 */
package net.cp.contacts.impl;

import android.content.ContentUris;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.ContactsContract;

import net.cp.contacts.abstraction.IContactId;

/**
 * Implementation of the Contact ID (IContactId)
 * The Contact ID is defined by one ID-value.
 *
 */
public class CContactId implements IContactId
{
	private long id;
	
	public CContactId(long id)
	{
		this.id = id;
	}
		
	public CContactId(Uri uri)
	{
		setUri(uri);
	}


	@Override
	public Uri getUri()
	{
		return ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
	}

	@Override
	public long getId()
	{
		return id;
	}

	public void setUri(Uri uri)
	{
		// The last path segment of the URI becomes the ID, so only the number is kept from
		// whatever base URI is passed.
		this.id = ContentUris.parseId(uri);
	}

	@Override
	public String asString()
	{
		return this.getUri().toString();
	}

	@Override
	public boolean isDataEqual(IContactId another)
	{
		if(another instanceof CContactId)
		{
			// Only another CContactId can be equal; a different IContactId implementation with the
			// same number is not.
			return id == ((CContactId)another).getId();
		}
		return false;
	}
	
	// Parcelable implementation

	@Override
	public int describeContents()
	{
		return 0;
	}
	
	public CContactId(Parcel in)
	{
		// Reads back the URI written by writeToParcel, so a parcel round trip keeps only the ID.
		this((Uri)in.readParcelable(Uri.class.getClassLoader()));
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeParcelable(this.getUri(), flags);
	}
	
	public static final Parcelable.Creator<CContactId> CREATOR = new CContactIdCreator();

	@Override
	public String toString()
	{
		return this.asString();
	}
	
	@Override
	public int hashCode()
	{
		// Hashes the URI string, which is derived from id alone, so equal IDs hash alike.
		return this.toString().hashCode();
	}

	@Override
	public boolean equals(Object o)
	{
		if(o instanceof IContactId)
		{
			return this.isDataEqual((IContactId) o);
		}
		return false;
	}

	@Override
	public int compareTo(IContactId input)
	{
		// A null input gives -1, as if this ID were smaller. Otherwise the numbers are compared to
		// give -1, 0 or 1.
		int result = -1;
		if(input != null)
		{
			if(id == input.getId())
			{
				result = 0;
			}
			else if(id >= input.getId())
			{
				result = 1;
			}
		}
		return result;
	}
}
