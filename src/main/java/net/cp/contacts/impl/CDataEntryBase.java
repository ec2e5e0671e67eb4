/*
 * Base for one row of the contacts Data table. Values are stored by column name in the inherited
 * index, and the mimetype is set at construction from the subclass. Equality, hashing and toString
 * all derive from one string made by concatenating every stored value. Typed getters read the
 * primary flags and the owning raw contact ID, falling back to defaults when a read fails.
 */
package net.cp.contacts.impl;

import android.net.Uri;
import android.provider.ContactsContract;

import java.util.Collection;

import net.cp.contacts.abstraction.IDataId;
import net.cp.contacts.abstraction.IRawContactId;
import net.cp.contacts.abstraction.datatype.DataTypeException;
import net.cp.contacts.abstraction.datatype.IDataEntry;
import net.cp.contacts.abstraction.datatype.IDataEntryId;

public abstract class CDataEntryBase extends CDataIndex implements IDataEntry
{
	private IDataEntryId id; // The id of the Data Entry
	
	// The following identifiers store the Data Table fields of a Data Entry.
	public static final String ID = "_id";
	public static final String VERSION = "data_version";
	public static final String IS_PRIMARY = "is_primary";
	public static final String IS_SUPER_PRIMARY = "is_super_primary";
	public static final String RAW_CONTACT_ID = "raw_contact_id";
	public static final String STATUS = "status";
	public static final String STATUS_TIMESTAMP = "status_ts";
	
  public static final Uri CONTENT_URI = ContactsContract.Data.CONTENT_URI;
  public static final String[] PROJECTION = {"_id", "mimetype", "data1", "data2", "data3", "data4", "data5", "data6",
      "data7", "data8", "data9", "data10", "data11", "data12", "data13", "data14", "data15", "data_version",
      "is_primary", "is_super_primary", "raw_contact_id", "status", "status_ts"};

	
	// @Constructors
	public CDataEntryBase()
	{
		// This runs inside the base constructor, before subclass fields are initialised, so a
		// subclass's getMimetype must not depend on its own instance fields.
		setStringAt("mimetype", getMimetype()); // Set the particular Mime-type on construction.
	}

	public IDataEntryId getId()
	{
		return this.id;
	}
	
	public void setId(IDataEntryId id)
	{
		this.id = id;
	}

	@Override
	public IDataId getDataId()
	{
		return this.id;
	}

	@Override
	public void setDataIdFromUri(Uri uri)
	{
		this.setId(new CDataEntryId(uri));
	}
	
	@Override
  public String[] getProjection()
  {
    return PROJECTION;
  }
	
	@Override
	public String getVersion()
	{
		String version = null;
		
		try
		{
			version = getStringAt(VERSION);
		}
		catch(Exception e)
		{
			// Any failure goes to handleTypeException and leaves null as the result.
			handleTypeException(e);
		}
		return version;
	}
	
	@Override
	public boolean isDataEqual(IDataEntry another)
	{
		// Only another CDataEntryBase can be equal, and then only by the hash value of its
		// concatenated values.
		return 		another instanceof CDataEntryBase
				&& this.getHashValue() == ((CDataEntryBase)another).getHashValue();
	}
	
	@Override
	public String getHashString()
	{
		// Composing a hash String which has the same value if all values are alike.
		StringBuilder values = new StringBuilder();
		
		Collection<String> keys = getKeys();
		
		for(String key : keys)
		{
			// Values are joined without separators, so "ab"+"c" and "a"+"bc" give the same string.
			// The order follows getKeys.
			values.append(getObjectAt(key).toString());
		}
		
		return values.toString();
	}

	@Override
	public int getHashValue()
	{
		// By default all keys and values are used to create a hash value.
		return this.getHashString().hashCode();
		
	}

	
	protected int compare(Collection<String> values1, Collection<String> values2)
	{
		// Both sides are flattened by the concatenation below, so this is a plain lexicographic
		// comparison of the joined text.
		String string1 = toString(values1);
		String string2 = toString(values2);

		return string1.compareTo(string2);
	}

	
	protected String toString(Collection<String> values)
	{
		StringBuilder builder = new StringBuilder();

		for(String value : values)
		{
			// Nulls are skipped, so ["a", null, "b"] becomes "ab".
			if(value != null)
			{
				builder.append(value);
			}
		}
		return builder.toString();
	}
	
	// -- Is Primary Property implementation
	
	public void setIsPrimary(int isPrimary)
	{
		setIntegerAt(IS_PRIMARY, isPrimary);
	}
	
	public int getIsPrimary()
  {
    int isPrimary = 0;
    try
    {
      // A failed read is handled and returns 0, meaning not primary.
      isPrimary = getIntegerAt(IS_PRIMARY);
    }
    catch(Exception e)
    {
      handleTypeException(e);
    }
    return isPrimary;
  }
	
	@Override
	public boolean isPrimary()
	{
		// Only exactly 1 counts as primary; any other stored value reads as false.
		return getIsPrimary() == 1;
	}
	
	// -- Is Super Primary Property implementation
	
	public void setIsSuperPrimary(int isSuperPrimary)
	{
		setIntegerAt(IS_SUPER_PRIMARY, isSuperPrimary);
	}
	
	public int getIsSuperPrimary()
	{
		int isSuperPrimary = 0;
		try
		{
			isSuperPrimary = getIntegerAt(IS_SUPER_PRIMARY);
		}
		catch(Exception e)
		{
			handleTypeException(e);
		}
		return isSuperPrimary;
	}
	
	@Override
	public boolean isSuperPrimary()
	{
		return getIsSuperPrimary() == 1;
	}
	
	@Override
	public IRawContactId getRawContactId()
	{
		CRawContactId rawContactId = null;

		try
		{
			// Returns null when the column is absent or the read throws DataTypeException;
			// otherwise the value is wrapped as a CRawContactId.
			Long rawContactIdValue = getLongAt(RAW_CONTACT_ID);
			if(rawContactIdValue != null)
			{
				rawContactId = new CRawContactId(rawContactIdValue.longValue());
			}
		}
		catch(DataTypeException e)
		{

		}
		return rawContactId;
	}
	
	@Override
	public String toString()
	{
		return getHashString();
	}

	public abstract String getMimetype();
}
