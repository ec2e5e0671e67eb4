package com.soldaria.midp;

/*
 * to allow the schema to be greatly simplified this class contains the fields to fully define every Contact data field in
 * the schema
 */
public class ContactSchemaProperties
{	
	/**
	 * the type of a contact data field.
	 */
	public enum Type 
	{
		STRING, 
		STRINGARRAY,
		BITMAP, 
		DATE,
		BLOB;
	}

	/**
	 * Full form. The shorter constructors default isInPIM to true and secondary to false.
	 */
	public ContactSchemaProperties(int id, boolean isreadonly, boolean isInPIM, Type type, boolean secondary)
	{
		mContactDataFieldId = id;
		mIsReadOnly = isreadonly;
		mType = type;
		mIsInPIM = isInPIM;
		mSecondaryField = secondary;
	}
	public ContactSchemaProperties(int id, boolean isreadonly, Type type, boolean secondary)
	{
		this(id,isreadonly,true ,type,secondary);
	}
	public ContactSchemaProperties(int id, boolean isreadonly, Type type)
	{
		this(id,isreadonly,type,false);
	}
	public ContactSchemaProperties(int id, boolean isreadonly, boolean isInPIM, Type type)
	{
		this(id,isreadonly,isInPIM,type,false);
	}
	
	/**
	 * Only string-array fields allow duplicate values.
	 */
	public boolean allowsDuplicates()
	{
		if (mType == Type.STRINGARRAY)
			return true;
		return false;
	}
	
	/**
	 * Overwrites all five fields with those of earlier, which must be non-null.
	 */
	public void copy(ContactSchemaProperties earlier)
	{
		mContactDataFieldId = earlier.mContactDataFieldId;
		mIsReadOnly 		= earlier.mIsReadOnly;
		mType 				= earlier.mType;
		mIsInPIM 			= earlier.mIsInPIM;
		mSecondaryField 	= earlier.mSecondaryField;
	}
	
	/**
	 * Set by every constructor; -1 only until then.
	 */
	public int mContactDataFieldId = -1;
	public boolean mIsReadOnly = false;
	public boolean mIsInPIM = true;
	public Type mType;
	public boolean mSecondaryField = false;
}
