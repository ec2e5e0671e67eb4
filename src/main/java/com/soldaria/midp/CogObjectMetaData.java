package com.soldaria.midp;

import android.database.Cursor;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Class metadata: class ID, version, and per-property metadata keyed by int property ID.
 */
public class CogObjectMetaData
{
	private long classID;
	
	private long version;
	
	SerializableSparseArray<CogPropMetaData> propertyTypes = null;

	public CogObjectMetaData(int iNoOfTypes, long lClassID, long lVersionNumber)
	{
		propertyTypes = new SerializableSparseArray<CogPropMetaData>(iNoOfTypes);
		this.classID = lClassID;
		this.version = lVersionNumber;
	}
	
	public CogObjectMetaData(long clazz, long version)
	{
		this.classID = clazz;
		this.version = version;

		propertyTypes = new SerializableSparseArray<CogPropMetaData>();
	}

	/**
	 * Stream layout matches toByteArray: long class ID, long version, int count, then count
	 * property records. Duplicate property IDs overwrite each other, so the map may end up smaller
	 * than count.
	 */
	public CogObjectMetaData(DataInputStream dis) throws IOException
	{
		classID = dis.readLong();
		version = dis.readLong();

		int size = dis.readInt();

		propertyTypes = new SerializableSparseArray<CogPropMetaData>(size);

		for (int i = 0; i < size; i++)
		{
			CogPropMetaData prop = new CogPropMetaData(dis);
			propertyTypes.put((int) prop.getPropertyID(), prop);
		}
	}

	/**
	 * Populate the properties from a cursor
	 * 
	 * @param cursor
	 */
	public void populateFromCursor(Cursor cursor)
	{
		// Clears first, so a null or empty cursor leaves no property types.
		propertyTypes.clear();

		if (cursor != null)
		{
			int numberOfRows = cursor.getCount();
			if (numberOfRows > 0)
			{
				// Reads getCount() rows from the first row; the cursor is left past the last row.
				cursor.moveToFirst();

				for (int i = 0; i < numberOfRows; i++)
				{
					long propertyID = cursor.getLong(cursor.getColumnIndex("propid"));
					long cogType = cursor.getLong(cursor.getColumnIndex("cogtype"));
					long smartFlag = cursor.getLong(cursor.getColumnIndex("smartflag"));
					long versionID = cursor.getLong(cursor.getColumnIndex("versionid"));

					// If rows repeat a property ID, the last row wins.
					propertyTypes.put((int) propertyID, new CogPropMetaData(propertyID, cogType, smartFlag, versionID));

					cursor.moveToNext();
				}
			}
		}
	}

	/**
	 * Sets the CogObjectType class identifier.
	 * 
	 * @param classID
	 *            the new class identifier
	 */
	public void setClassID(long classID)
	{
		this.classID = classID;
	}

	/**
	 * Set the version of the CogObjectType
	 * 
	 * @param version
	 *            the new version
	 */
	public void setVersion(long version)
	{
		this.version = version;
	}

	/**
	 * Gets the number of properties in collection
	 * 
	 * @return
	 */
	public int getNumberOfProperties()
	{
		return propertyTypes.size();
	}

	/**
	 * Sets the meta information for a property based on the properties
	 * internals.
	 * 
	 * @param cogProp
	 */
	public void setPropertyMeta(CogPropertyData cogProp)
	{
		// Replaces any metadata already held for that property ID.
		propertyTypes.put((int) cogProp.getPropertyID(), cogProp.getMetaData());
	}

	/**
	 * Sets the meta information for a property based on its id and type.
	 * 
	 * @param propertyID
	 * @param propType
	 */
	public void setPropertyMeta(int propertyID, long propType)
	{
		propertyTypes.put(propertyID, new CogPropMetaData(propertyID, propType));
	}

	/**
	 * Gets the property types for the ObjectType.
	 * 
	 * @return the properties
	 */
	public SerializableSparseArray<CogPropMetaData> getPropertyTypes()
	{
		return propertyTypes;
	}

	/**
	 * This method will return the CogPropMetaData for the property ID as the
	 * stored value.
	 * 
	 * @param propertyID
	 * @return
	 */
	public CogPropMetaData getCogPropMetaData(int propertyID)
	{
		return propertyTypes.get(propertyID);
	}

	/**
	 * Returns the CogClass 'classID'
	 * 
	 * @return
	 */
	public long getClassID()
	{
		return classID;
	}

	/**
	 * Returns the version number for this class.
	 * 
	 * @return
	 */
	public long getVersion()
	{
		return version;
	}

	/**
	 * Converts the object to a byte array to be stored.
	 * 
	 * @return: Returns null if there is a problem.
	 */
	public byte[] toByteArray()
	{
		// Layout written here must stay in step with the DataInputStream constructor.
		byte[] result = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream oos = new DataOutputStream(baos);

		try
		{
			oos.writeLong(getClassID()); // write out the class id
			oos.writeLong(getVersion()); // write out the version number of the
			// class.

			// Write out the size of properties.
			int size = propertyTypes.size();
			oos.writeInt(size);

			for (int i = 0; i < size; i++)
			{
				propertyTypes.get(propertyTypes.keyAt(i)).toByteArray(oos);
			}

			oos.flush();
			result = baos.toByteArray();
		}
		catch (final IOException e)
		{
			// Callers get null rather than a partial array.
			result = null;
		}
		return result;
	}
}
