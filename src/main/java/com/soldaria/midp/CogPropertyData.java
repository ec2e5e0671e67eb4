package com.soldaria.midp;

import com.soldaria.midp.util.Util;

import java.io.DataInputStream;
import java.io.Serializable;
import java.util.Vector;

/**
 * {@link CogPropertyData} represents the base class for all of the 
 * CogObject fields.  They provide methods to access the property ID and
 * property type number.
 * {@link CogPropertyData} is an abstract base class.
 */
public abstract class CogPropertyData extends CogPropertyTypeDefinitions implements Serializable {

	/**
	 * Java serialization only reads back data written with the same serialVersionUID, so this
	 * value must stay stable for as long as stored or sent bytes are kept.
	 */
	static final long serialVersionUID = Util.getSUID(CogPropertyData.class);
	
	/**
	 * Marks a property that has no property ID.
	 */
	public static final long NO_PROPERTYID = -1;
	
	/**
	 * Default (null) source ID.
	 */
	public static final String NO_SOURCEID = null;

	/**
	 * Data members.
	 */
	private long propertyID;
	/**
	 * Never set here; it stays 0 (the value of COG_REF) until a subclass constructor calls
	 * setCogType.
	 */
	private long cogType;
	/**
	 * Part of the metadata and of isEqualTo, so two properties with different smart flags never
	 * match.
	 */
	private long smartFlag = SMART_FLAG_OFF;

	/**
	 * Whether this property has been updated (see {@link #setUpdated()}).
	 */
	private boolean updated = false;

	/**
	 * Standard method for a class to create an instance of itself.
	 */
	public abstract CogPropertyData createProperty();

	/**
 	 * Standard method for a class to create an instance of itself
 	 * from an {@link Element}.
 	 */
	public abstract CogPropertyData createProperty(Element element);

	/**
	 * Standard method for a class to create an instance of itself from data
	 * from the specified data input stream.
	 * 
	 * @param 	dataInputStream The data input stream.
	 * @return 	An instance of the object.
	 */
	public abstract CogPropertyData createProperty(DataInputStream dataInputStream);

	/**
	 * Constructor.
	 * 
	 * @param propertyID the unique identifier for this property instance.
	 */
	public CogPropertyData(long propertyID) 
	{
		// The property type is not set here; each subclass sets it after this constructor returns.
		super();
		this.propertyID = propertyID;
	}

	/**
	 * Set the propertyID 
	 * 
	 * @param propertyID a unique number to identify this instance. 
	 */
	public void setPropertyID( long propertyID )
	{
		this.propertyID = propertyID;
	}

	/**
	 * Return the propertyID.
	 */
	public long getPropertyID() {
		return this.propertyID;
	}

	/**
	 * Return the smartFlag field of the Metadata 
	 */
	public long getSmartFlag() {
		return this.smartFlag;
	}

	/**
	 * Set the smartFlag field of the Metadata 
	 */
	public void setSmartFlag(long smartFlag)
	{
		this.smartFlag = smartFlag;
	}
	
	/**
	 * Get the type of this property.
	 */
	public long getCogType() {
		return cogType;
	}

	/**
	 * Return <code>true</code> if the data instance has the default (empty)
	 * content; <code>false</code> otherwise.
	 * <br>
	 * In derived {@link CogPropertyData} classes, this method should 
	 * recursively check interior {@link CogPropertyData} instances for default
	 * data.
	 * 
	 * @return <code>true</code> - if the data has a zero/empty value.
	 *         <code>false</code> - the data has a non-zero/non-empty value.
	 */
	abstract public boolean hasDefaultContent();
	
	/**
	 * Return <code>true</code> if the data instance has the "null"
	 * content; <code>false</code> otherwise.
 	 * <br>
 	 * This is similar to the {@link #hasDefaultContent()}, but takes into
 	 * account the update flag.  An updated field may not be the default
 	 * value, but if it is not updated it might be "null".   
	 * <br>
	 * In derived {@link CogPropertyData} classes, this method should 
	 * recursively check interior {@link CogPropertyData} instances for default
	 * data.
	 * 
	 * @param	checkUpdated	<code>true</code> if the update flag must be
	 * 					<code>false</code> for the field to be considered "null"
	 * @return <code>true</code> - if the data has a zero/empty value.
	 *         <code>false</code> - the data has a non-zero/non-empty value.
	 */
	abstract public boolean isNull(boolean checkUpdated);

	/**
	 * Method for a class to convert itself to an {@link Element}.
	 * 
	 * @return an {@link Element} containing all the data members of the
	 *         class.
	 */
	public abstract Element toXML();

	/**
	 * Method for a class to convert itself to a byte array. Mostly for use with
	 * storing data in a serialized form or sending it out over the wire.
	 * 
	 * @return <code>byte[]</code> containing all the data members of the
	 *         class.
	 */
	abstract public byte[] toByteArray();  
	
	/**
	 * Mark the CogPropertyData as updated
	 */
	public void setUpdated() {
		updated = true ;
	}

	/**
	 * Return the updated field of the CogPropertyData
	 */
	public boolean isUpdated() {
		return updated ;
	}

	/**
	 * Reset the updated field of the CogPropertyData
	 */
	public void resetUpdated() {
		updated = false ;
	}

	/** 
	 * @return the metadata
	 */
	public CogPropMetaData getMetaData() {
		// A new metadata object is built on each call, so changing it does not change this
		// property. The max length is always COG_UNLIMITED_LENGTH (16777215), whatever the data
		// type.
		CogPropMetaData metaData = new CogPropMetaData(this.getPropertyID(), this.getCogType(), this.getSmartFlag(), (long)COG_UNLIMITED_LENGTH);
		return metaData;
	}
	 
	/**
	 * Called by subclass constructors after super(), since the base constructor leaves the type
	 * unset.
	 */
	protected void setCogType( long type ) {
		this.cogType = type;
	}
	
	/**
	 * Create a property of the same type as <code>this</code>, with the same
	 * data.
	 */
	public CogPropertyData copy()
	{
		// Create a new property from this property's element
		return this.createProperty(this.toXML());  
	}

	
	/**
	 * Returns <code>true</code> if <code>this</code> matches <code>other</code>.
	 * 
	 * <p>
	 * Property IDs are only compared when both are set; the smart flag and
	 * property type must always match. Derived classes may additionally
	 * compare their own fields, assuming <code>other</code> is of the same
	 * class as <code>this</code>.
	 * 
	 * @param	other	The {@link CogPropertyData} instance to check against.
	 * @return	<code>true</code> if <code>other</code> matches <code>this</code>,
	 * 					<code>false</code> otherwise.
	 */
	public boolean isEqualTo(CogPropertyData other) {
		// NO_PROPERTYID (-1) on either side matches any ID, so the match is not transitive. For
		// example, A with ID -1 matches both B with ID 5 and C with ID 7, yet B does not match C.
		// The updated flag is never compared.
		return (other != null &&
				((other.propertyID == NO_PROPERTYID || this.propertyID == NO_PROPERTYID) ||
				(other.propertyID == this.propertyID)) &&
				(this.smartFlag == other.smartFlag) &&
				(this.cogType == other.cogType));		

	}
	
	/**
	 * Helper method that first checks if both strings are the same, then
	 * if both strings are null, then checks if the strings are the same length,
	 * then finally if they have the same content.
	 * 
	 * @param	str1	First String to compare.
	 * @param	str2	Second String to compare.
	 * @return	<code>true</code> if the strings are the same, <code>false</code>
	 * 					otherwise.
	 */
	protected boolean areStringFieldsTheSame(String str1, String str2) {
		
		// Subclasses override this hook to change how their string fields compare. The default
		// instances in CogPropertyLookup override it so that null and "" count as equal.
		return utility_areStringFieldsTheSame(str1, str2);
		
	}

	/**
	 * Utility method that first checks if both strings are the same, then
	 * if both strings are null, then checks if the strings are the same length,
	 * then finally if they have the same content.
	 * 
	 * @param	str1	First String to compare.
	 * @param	str2	Second String to compare.
	 * @return	<code>true</code> if the strings are the same, <code>false</code>
	 * 					otherwise.
	 */
	public static boolean utility_areStringFieldsTheSame(String str1, String str2) {
		
		// Reference equality covers two nulls. The length check is a quick reject before the full
		// content compare. Here null and "" are not equal.
		return ((str1 == str2) ||	// Same reference or both null
				(str1 != null && str2 != null &&
					str1.length() == str2.length() &&
					str1.contentEquals(str2)));
		
	}
	
	/**
	 * Long values are compared by value, because == on two boxed Longs compares references and two
	 * separate boxes holding 7 would differ. Null equals only null.
	 */
	public static boolean utility_areLongFieldsTheSame(Long n1, Long n2) {
		
		return ((n1 == n2) ||	// Same reference or both null
				(n1 != null && n2 != null && n1.longValue() == n2.longValue()));
		
	}
	
	/**
	 * Utility method that first checks if both strings are the same, then
	 * if both strings are null or .length = 0, then checks if the strings are 
	 * the same length, then finally if they have the same content.  Null and
	 * zero length strings are considered equal.
	 * 
	 * @param	str1	First String to compare.
	 * @param	str2	Second String to compare.
	 * @return	<code>true</code> if the strings are the same, <code>false</code>
	 * 					otherwise.
	 */
	public static boolean utility_areStringFieldsTheSame_EquateNullWithZeroLen(String str1, String str2) {
		
		// An empty string is turned into null before the compare, so "" and null match. Only the
		// local parameters change; the caller's references do not.
		if (str1 != null && str1.length() == 0) {
			str1 = null;
		}
		if (str2 != null && str2.length() == 0) {
			str2 = null;
		}
		return utility_areStringFieldsTheSame(str1, str2);
		
	}
	
	/**
	 * Helper method that first checks if both vectors are the same, then
	 * if both vectors are null, then checks the contents of each entry.
	 * 
	 * @param	aVector1	First Vector to compare.
	 * @param	aVector2	Second Vector to compare.
	 * @return	<code>true</code> if the vectors are the same, <code>false</code>
	 * 					otherwise.
	 */
	protected boolean areCogStringDataVectorsTheSame(Vector aVector1, Vector aVector2) {
		
		// Subclasses override this hook. The CogPropertyLookup array default uses the version that
		// treats an empty vector as null.
		return utility_areCogStringDataVectorsTheSame(aVector1, aVector2);
		
	}

	/**
	 * Utility method that first checks if both vectors are the same, then
	 * if both vectors are null, then checks the contents of each entry.
	 * 
	 * @param	aVector1	First Vector to compare.
	 * @param	aVector2	Second Vector to compare.
	 * @return	<code>true</code> if the vectors are the same, <code>false</code>
	 * 					otherwise.
	 */
	public static boolean utility_areCogStringDataVectorsTheSame(Vector aVector1, Vector aVector2) {
		
		// Elements are matched position by position and must all be CogStringData, or the cast
		// throws. Because getString returns "" for a null string, a null string and "" inside
		// elements compare equal even here. A null vector and an empty vector do not match.
		boolean returnAnswer = false;
		
		if (aVector1 == aVector2) {
			returnAnswer = true;
		}
		else if (aVector1 != null && aVector2 != null && aVector1.size() == aVector2.size()) {
			String aString1;
			String aString2;
			CogStringData aCogStringData1;
			CogStringData aCogStringData2;
			int sizeV1 = aVector1.size();
			for (int count = 0; count < sizeV1; count++) {
				aCogStringData1 = (CogStringData)aVector1.elementAt(count);
				aCogStringData2 = (CogStringData)aVector2.elementAt(count);
				aString1 = aCogStringData1.getString();
				aString2 = aCogStringData2.getString();
				if (!utility_areStringFieldsTheSame(aString1, aString2)) {
					return false;
				}
			}
			returnAnswer = true;
		}
		return returnAnswer;
		
	}

	/**
	 * Helper method that first checks if both vectors are the same, then
	 * if both vectors are null or .size() = 0, then checks 
	 * the contents of each entry.  CogStringData with either null or zero length
	 * Strings are considered the same.
	 * 
	 * @param	aVector1	First Vector to compare.
	 * @param	aVector2	Second Vector to compare.
	 * @return	<code>true</code> if the vectors are the same, <code>false</code>
	 * 					otherwise.
	 */
	public static boolean utility_areCogStringDataVectorsTheSame_EquateNullWithZeroSize(Vector aVector1, Vector aVector2) {
		
		boolean returnAnswer = false;
		
		// An empty vector is turned into null first, so a null vector and an empty vector match.
		if (aVector1 != null && aVector1.size() == 0) {
			aVector1 = null;
		}
		if (aVector2 != null && aVector2.size() == 0) {
			aVector2 = null;
		}
		if (aVector1 == aVector2) {
			returnAnswer = true;
		}
		else if (aVector1 != null && aVector2 != null && aVector1.size() == aVector2.size()) {
			String aString1;
			String aString2;
			CogStringData aCogStringData1;
			CogStringData aCogStringData2;
			int sizeV1 = aVector1.size();
			for (int count = 0; count < sizeV1; count++) {
				aCogStringData1 = (CogStringData)aVector1.elementAt(count);
				aCogStringData2 = (CogStringData)aVector2.elementAt(count);
				aString1 = aCogStringData1.getString();
				aString2 = aCogStringData2.getString();
				if (!utility_areStringFieldsTheSame_EquateNullWithZeroLen(aString1, aString2)) {
					return false;
				}
			}
			returnAnswer = true;
		}
		return returnAnswer;
		
	}

	/**
	 * Helper method that first checks if both arrays are the same, then
	 * if both arrays are null, then checks if the arrays are the same length,
	 * then finally if they have the same content.
	 * 
	 * @param	aStringArray1	First String Array to compare.
	 * @param	aStringArray2	Second String Array to compare.
	 * @return	<code>true</code> if the arrays are the same, <code>false</code>
	 * 					otherwise.
	 */
	protected boolean areStringArraysTheSame(String[] aStringArray1, String[] aStringArray2) {
		
		return utility_areStringArraysTheSame(aStringArray1, aStringArray2);
		
	}

	/**
	 * Utility method that first checks if both arrays are the same, then
	 * if both arrays are null, then checks if the arrays are the same length,
	 * then finally if they have the same content.
	 * 
	 * @param	aStringArray1	First String Array to compare.
	 * @param	aStringArray2	Second String Array to compare.
	 * @return	<code>true</code> if the arrays are the same, <code>false</code>
	 * 					otherwise.
	 */
	public static boolean utility_areStringArraysTheSame(String[] aStringArray1, String[] aStringArray2) {
		
		boolean returnAnswer = false;
		
		// Null entries are compared with utility_areStringFieldsTheSame, so a null entry and "" do
		// not match. Two empty arrays match; a null array and an empty array do not.
		if (aStringArray1 == aStringArray2) {	// Same reference or both null
			returnAnswer = true;
		}
		else if (aStringArray1 != null && aStringArray2 != null &&
					aStringArray1.length == aStringArray2.length){
			String aString1;
			String aString2;
			int sizeV1 = aStringArray1.length;
			for (int count = 0; count < sizeV1; count++) {
				aString1 = aStringArray1[count];
				aString2 = aStringArray2[count];
				if (!utility_areStringFieldsTheSame(aString1, aString2)) {
					return false;
				}
			}
			returnAnswer = true;
		}
		return returnAnswer;
		
	}
	
	/**
	 * Entries are compared by value through utility_areLongFieldsTheSame. A null entry matches
	 * only another null entry.
	 */
	public static boolean utility_areLongArraysTheSame(Long[] aLongArray1, Long[] aLongArray2) {
		
		boolean returnAnswer = false;
		
		if (aLongArray1 == aLongArray2) {	// Same reference or both null
			returnAnswer = true;
		}
		else if (aLongArray1 != null && aLongArray2 != null &&
					aLongArray1.length == aLongArray2.length){
			Long aLong1;
			Long aLong2;
			int sizeV1 = aLongArray1.length;
			for (int count = 0; count < sizeV1; count++) {
				aLong1 = aLongArray1[count];
				aLong2 = aLongArray2[count];
				if (!utility_areLongFieldsTheSame(aLong1, aLong2)) {
					return false;
				}
			}
			returnAnswer = true;
		}
		return returnAnswer;
		
	}
	
	/**
	 * Helper method that first checks if both arrays are the same, then
	 * if both arrays are null or empty, then checks if the arrays are the same
	 * length, then finally if they have the same content.
	 * 
	 * @param	aStringArray1	First String Array to compare.
	 * @param	aStringArray2	Second String Array to compare.
	 * @return	<code>true</code> if the arrays are the same, <code>false</code>
	 * 					otherwise.
	 */
	public static boolean utility_areStringArraysTheSame_EquateNullWithZeroSize(String[] aStringArray1, String[] aStringArray2) {
		
		boolean returnAnswer = false;
		
		// Empty arrays are turned into null, and entries are compared so that null and "" match.
		if (aStringArray1 != null && aStringArray1.length == 0) {
			aStringArray1 = null;
		}
		if (aStringArray2 != null && aStringArray2.length == 0) {
			aStringArray2 = null;
		}
		if (aStringArray1 == aStringArray2) {
			returnAnswer = true;
		}
		else if (aStringArray1 != null && aStringArray2 != null &&
					aStringArray1.length == aStringArray2.length){

			String aString1;
			String aString2;
			int sizeV1 = aStringArray1.length;
			for (int count = 0; count < sizeV1; count++) {
				aString1 = aStringArray1[count];
				aString2 = aStringArray2[count];
				if (!utility_areStringFieldsTheSame_EquateNullWithZeroLen(aString1, aString2)) {
					return false;
				}
			}
			returnAnswer = true;
		}
		return returnAnswer;
	}
	
	/**
	 * Method that checks if the content of the two arrays of bytes are the same.
	 * 
	 * @param	aByteArray1	First byte[] to compare.
	 * @param	aByteArray2	Second byte[] to compare.
	 * @return	<code>true</code> if the byte[]s are the same, <code>false</code>
	 * 					otherwise.
	 */
	public static boolean utility_areBLOBsTheSame(byte[] aByteArray1, byte[] aByteArray2) {
		
		boolean returnAnswer = false;
		
		if (aByteArray1 == aByteArray2) {	// Same reference or both null
			returnAnswer = true;
		}
		else if (aByteArray1 != null && aByteArray2 != null &&
					aByteArray1.length == aByteArray2.length){
			// Starts true so that two arrays of length 0 match. The loop condition stops at the
			// first differing byte.
			returnAnswer = true;
			// Now spin through the arrays, byte by byte, and compare their values
			for (int index = 0; index < aByteArray1.length && returnAnswer; index++) {
				if (aByteArray1[index] != aByteArray2[index]) {
					returnAnswer = false;
				}
			}
		}
		return returnAnswer;
		
	}
	
	/**
	 * Method that checks if the content of the two arrays of bytes are the same.
	 * Null and zero length byte[]s are considered equal.
	 * 
	 * @param	aBlob1	First byte[] to compare.
	 * @param	aBlob2	Second byte[] to compare.
	 * @return	<code>true</code> if the byte[]s are the same, <code>false</code>
	 * 					otherwise.
	 */
	public static boolean utility_areBlobsTheSame_EquateNullWithZeroLen(byte[] aBlob1, byte[] aBlob2) {
		
		// A zero-length blob is turned into null, so an empty blob and a null blob match.
		if (aBlob1 != null && aBlob1.length == 0) {
			aBlob1 = null;
		}
		if (aBlob2 != null && aBlob2.length == 0) {
			aBlob2 = null;
		}
		return utility_areBLOBsTheSame(aBlob1, aBlob2);
		
	}
}
