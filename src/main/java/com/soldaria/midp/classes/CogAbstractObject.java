/*
 * Base class for typed wrappers around a CogObjectData record. Subclasses supply the class ID,
 * object state, version and property count, add their default properties with addProperty, and
 * then call initialiseObject, which passes that map into a new record. Typed setters store a value
 * only when it differs from the matching default in CogPropertyLookup; otherwise they mark the
 * property as default. Typed getters return that default whenever isDefault reports it. Static
 * overloads do the same work on a bare CogObjectData, and deleteFiles opens and deletes the target
 * of every file-pointer property through CogConnector.
 */
package com.soldaria.midp.classes;

import com.soldaria.android.utils.Ln;
import com.soldaria.midp.CogArrayData;
import com.soldaria.midp.CogBlobData;
import com.soldaria.midp.CogConnector;
import com.soldaria.midp.CogDateData;
import com.soldaria.midp.CogFileConnection;
import com.soldaria.midp.CogFilePointerData;
import com.soldaria.midp.CogObjectData;
import com.soldaria.midp.CogPropertyData;
import com.soldaria.midp.CogPropertyLookup;
import com.soldaria.midp.CogStringData;
import com.soldaria.midp.CogUIntData;
import com.soldaria.midp.SerializableSparseArray;

import java.util.ArrayList;
import java.util.Vector;

public abstract class CogAbstractObject {

	protected abstract long getClassID();
	protected abstract long getObjectState();
	protected abstract int getNumberOfProps();
	protected abstract long getVersion();
	
	/**
	 * Shared zero-length array that getStringArray returns for a default property, so every such
	 * caller receives this same instance.
	 */
	public static String[] DEFAULT_STRING_ARRAY = new String[0];
    public static final long COG_FALSE = 0l;
    public static final long COG_TRUE = 1l;
	/**
	 * The wrapped record. It stays null until initialiseObject runs or a subclass constructor
	 * assigns it, and most accessors below use it without a null check.
	 */
	protected CogObjectData obj;
	/**
	 * Properties collected by addProperty before initialiseObject. This same map is passed to the
	 * CogObjectData constructor.
	 */
	protected SerializableSparseArray<CogPropertyData> props;

	public void initialiseObject(long ownerObjectID, long tenantID, int priority)
	{
		// Created here when no property was added, so the record always gets a non-null map.
		if(this.props==null)
			this.props = new SerializableSparseArray<CogPropertyData>(0);
		// Must run after the subclass has added all its properties, because the map is handed to
		// the record at this point.
		this.obj = new CogObjectData(tenantID, ownerObjectID, this.getClassID(), this.props);
		this.obj.setObjectState(this.getObjectState());
		this.obj.setVersion(this.getVersion());
		this.obj.setTimestamp(System.currentTimeMillis());
		this.obj.setPriority(priority);
	}

	public long getObjectID()
	{
		return this.obj.getObjectID();
	}

	protected void addProperty(CogPropertyData prop)
	{
		if(this.props==null)
			this.props = new SerializableSparseArray<CogPropertyData>();
		// Keyed by the property ID cast to int, so a second property with the same ID replaces the
		// first.
		this.props.put((int)prop.getPropertyID(),prop);
	}

	//check to see if a specific property contains a default value
	protected boolean isDefault(int propID)
	{
		return this.obj.isDefault(propID);
	}

	protected Long[] getSourceIds(int propID)
	{
		// Returns null instead of throwing when no record exists yet; getSingleSourceId passes
		// that null on.
		return obj==null ? null : this.obj.getSourceIds(propID);
	}

	protected Long getSingleSourceId(int propID)
	{
		Long[] ids = getSourceIds(propID);
		// Only the first ID is returned, and an empty array is treated the same as no IDs.
		return (ids==null || ids.length<=0 ? null : ids[0]);
	}

	protected void setSingleSourceId(int propID, Long sid)
	{
		// A null ID clears the source IDs by passing a null array.
		setSourceIds(propID, sid==null ? null : new Long[]{sid});
	}

	protected void setSourceIds(int propID, Long[] sids)
	{
		if(obj!=null)
			this.obj.setSourceIds(propID, sids);
	}

	/**
	 * This is used to set a boolean value as a UInt
	 */
	protected void setBoolean(int propID, boolean value)
    {
        long data;
		if (value)
            data = COG_TRUE;
        else
            data = COG_FALSE;

        // Whichever of COG_TRUE or COG_FALSE equals the default bool value is recorded as a
        // default marker instead of a stored UInt.
        if (CogPropertyLookup.DEFAULT_BOOL_DATA.getProperty() == data)
            obj.setToDefault(propID);
        else
            setLong(propID, data);
    }

	protected boolean getBoolean(int propID) {
		// Only exactly COG_TRUE counts as true; a stored 2, for example, reads as false.
		return (getLong(propID) == (long)COG_TRUE);
	}
	public static boolean getBoolean(int propID, CogObjectData obj) {
		CogPropertyData prop = obj.getProperty(propID);
		// Assumes the property is a CogUIntData; any other type throws ClassCastException.
		if(((CogUIntData)prop).getProperty() == COG_TRUE)
			return true;
		return false;
	}

	protected void setLong(int propID, long data)
	{
		// The default value is not stored; the property is marked default, and getLong returns the
		// default through its isDefault check.
		if(CogPropertyLookup.DEFAULT_INT_DATA.getProperty()==data)
			this.obj.setToDefault(propID);
		else
			this.obj.setProperty(new CogUIntData(propID, data));
	}
	public static void setLong(int propID, long data, CogObjectData obj)
	{
		if(CogPropertyLookup.DEFAULT_INT_DATA.getProperty()==data)
			obj.setToDefault(propID);
		else
			obj.setProperty(new CogUIntData(propID, data));
	}
	protected long getLong(int propID) {
		// The default check comes first, so a default property needs no stored UInt.
		return (this.isDefault(propID) ? CogPropertyLookup.DEFAULT_INT_DATA.getProperty() : getLong(propID, this.obj));
	}
	public static long getLong(int propID, CogObjectData obj)
	{
		CogPropertyData prop = obj.getProperty(propID);
		// Any property that is not a CogUIntData, including null, reads as 0.
		return (prop instanceof CogUIntData ? ((CogUIntData)prop).getProperty() : 0l);
	}
	
	protected void setString(int propID, String str)
	{
		// Both null and a string whose characters match the default mark the property as default,
		// so getString returns the default string rather than null.
		if(str==null || CogPropertyLookup.DEFAULT_STRING_DATA.getString().contentEquals(str))
			this.obj.setToDefault(propID);
		else
			this.obj.setProperty(new CogStringData(propID, str));
	}

	public String getString(int propID) {
		return (this.isDefault(propID) ? CogPropertyLookup.DEFAULT_STRING_DATA.getString() : getString(propID, obj));
	}
	public static String getString(int propID, CogObjectData obj) {
		// Assumes a CogStringData at this index; any other type throws ClassCastException.
		return ((CogStringData)obj.getProperty(propID)).getString();
	}

	protected void setDate(int propID, long data)
	{
		if(CogPropertyLookup.DEFAULT_DATE_DATA.getProperty()==data)
			this.obj.setToDefault(propID);
		else
			this.obj.setProperty(new CogDateData(propID, data));
	}

	protected long getDate(int propID) {
		// Reads the CogDateData directly, with no isDefault check.
		return ((CogDateData)this.obj.getProperty(propID)).getCogTime();
	}

	protected long getRealDate(int propID) {
		return ((CogDateData)this.obj.getProperty(propID)).getTime();
	}

	protected void setFilePointer(int propID, CogFilePointerData data)
	{
		if(data==null || CogPropertyLookup.DEFAULT_FILE_POINTER_DATA.isEqualTo(data))
			this.obj.setToDefault(propID);
		else
			this.obj.setProperty(new CogFilePointerData(propID, data));
	}

	protected CogFilePointerData getFilePointer(int propID) {
		return getFilePointer(propID, obj);
	}
	public static CogFilePointerData getFilePointer(int propID, CogObjectData obj) {
		return (CogFilePointerData)obj.getProperty(propID);
	}
	
	protected void setStringArray(int propID, String[] strings)
	{
		CogArrayData arrProp = null;
		
		if (strings != null) 
		{
			// Each string becomes a CogStringData. A string equal to the default is stored as a
			// null element, so element positions still match the input indexes; for example, {"a",
			// default} becomes [a, null].
			Vector strElements = new Vector(strings.length);
			for (int i = 0; i < strings.length; i++)
			{
				CogStringData prop = new CogStringData(propID, strings[i]);

				if(!CogPropertyLookup.DEFAULT_STRING_DATA.isEqualTo(prop))
					strElements.addElement(prop);
				else
					strElements.addElement(null);
			}
			
			// array type 2 holds strings
			arrProp = new CogArrayData(propID, 2L, strElements);
			// If the whole array still equals the default array, the property is marked default
			// instead of stored.
			if(CogPropertyLookup.DEFAULT_ARRAY_DATA.isEqualTo(arrProp))
				arrProp = null;
		}

		if(arrProp!=null)
			this.obj.setProperty(arrProp);
		else
			this.obj.setToDefault(propID);
	}

	protected String[] getStringArray(int propID)
	{
		String[] strings = null;
		if(this.isDefault(propID)) {
			strings = DEFAULT_STRING_ARRAY;
		} else {
			CogPropertyData prop = this.obj.getProperty(propID);
			// The property's cog type is compared with the default array's cog type to confirm it
			// is an array before checking for array type 2.
			if(CogPropertyLookup.DEFAULT_ARRAY_DATA.getCogType() == prop.getCogType()) {
				if(((CogArrayData)prop).getArrayType() == 2L) {
					CogArrayData arrData = ((CogArrayData)prop);
					strings = new String[arrData.getNumberOfElements()];
					for(int i=0; i<strings.length; ++i) {
						strings[i] = ((CogStringData)arrData.getElement(i)).getString();
					}
				} else
					Ln.w("CogAbstractObject::getStringArray() : property at "+propID+" is not a string array. Needed Type: 2 Got: "+((CogArrayData)prop).getArrayType());
			} else {
				Ln.w("CogAbstractObject::getStringArray() : property at "+propID+" is not an array. Needed cogType: "+CogPropertyLookup.DEFAULT_STRING_DATA.getCogType()+" Got: "+prop.getCogType());
			}
		}
		// Returns null after a logged warning when the type does not match, and
		// DEFAULT_STRING_ARRAY when the property is default.
		return strings;
	}
	
	public void setBlob(int propID, byte[] data)
	{
		CogBlobData blobProp = null;

		if(data!=null)
			blobProp = new CogBlobData(propID, data);

		// Null data and a blob equal to the default both mark the property as default.
		if (blobProp != null && !(CogPropertyLookup.DEFAULT_BLOB_DATA.isEqualTo(blobProp)))
			obj.setProperty(blobProp);
		else
			obj.setToDefault(propID);
	}

	protected byte[] getBlob(int propID)
	{
		CogBlobData prop = null;
		// Returns null when there is no record or the property is absent.
		if(obj!=null)
		{
			prop = (CogBlobData)obj.getProperty(propID);
			if (prop != null)
				return prop.getBlob();
		}
		return null;
	}

	protected boolean isStringArrayFieldValid(String[] strings)
	{
		// Only the first element is checked: {"", "x"} is invalid, while {"x", ""} is valid.
		if(strings!=null && strings.length>0 && strings[0]!=null && strings[0].length()>0)
			return true;
		else
			return false;
	}
	
	protected void setArrayList(int propID, ArrayList<String> strings)
	{
		// Unlike setStringArray, every element is stored, including default strings, and the
		// result is never compared with the default array; only a null list marks the property as
		// default.
		if(strings!=null) {
			Vector strElements = new Vector(strings.size());
			for(int i=0; i<strings.size(); ++i)
				strElements.addElement(new CogStringData(propID, strings.get(i)));
			this.obj.setProperty(new CogArrayData(propID, 2L, strElements));
		} else
			this.obj.setToDefault(propID);
	}

	public CogObjectData getCogObject()
	{
		return this.obj;
	}

	public boolean equals(Object other)
	{
		CogAbstractObject temp = (CogAbstractObject)other;
		// Identity is the class ID plus the object ID. An argument that is not a CogAbstractObject
		// throws ClassCastException.
		return (this.getClassID() == temp.getClassID() && this.getObjectID() == temp.getObjectID());
	}

	public void deleteFiles()
	{
		SerializableSparseArray<CogPropertyData> props = obj.getProperties();
		if(props != null)
		{
			int size = props.size();
			CogPropertyData data;
			for(int i=0;i<size;i++) {
				// Walks the properties by position and looks each one up through its key.
				data = props.get(props.keyAt(i));
				// The instanceof test alone already rules out null.
				if(data!=null && data instanceof CogFilePointerData)
					deleteFile((CogFilePointerData)data);
			}
		}
	}

	private void deleteFile(CogFilePointerData data) {
		CogFileConnection connection = null;

		try {
			// The connection string is the path followed directly by the name, and the result is
			// cast to CogFileConnection.
			connection = (CogFileConnection)CogConnector.open(data.getPath()+data.getName());

			connection.delete();
		} catch(Exception e) {
			Ln.e(e, "deleteFile()");
		} finally {
			// Close runs in finally even when the delete failed, and close errors are logged as
			// well.
			if(connection != null)
				try {
					connection.close();
				} catch (Exception e) {
					Ln.e(e, "deleteFile()");
				}
		}
	}

}
