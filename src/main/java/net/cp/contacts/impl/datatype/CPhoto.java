/*
 * Holds a contact photo blob in the data15 column. Equality, ordering and hashing all go through a
 * short fingerprint built from the first and last 8 bytes plus the length, rather than the full
 * image.
 */
package net.cp.contacts.impl.datatype;

import net.cp.contacts.abstraction.datatype.IDataEntry;
import net.cp.contacts.abstraction.datatype.IPhoto;
import net.cp.contacts.impl.CDataEntryBase;

public class CPhoto extends CDataEntryBase implements IPhoto {

	public static String TAG = "CPhoto";
	
	public static String MIMETYPE = "vnd.android.cursor.item/photo";
	public static String PHOTO = "data15";
	
	private static final int NUMBER_OF_BYTES_FOR_COMPARISON = 8;
	
	@Override
	public String getMimetype() {
		return MIMETYPE;
	}


	@Override
	public void setPhoto(byte[] photo) {
		setBlobAt(PHOTO, photo);
	}


	@Override
	public byte[] getPhoto() {
		byte[] ret = null;
		try {
			ret = getBlobAt(PHOTO);
		} catch (Exception e) {
			handleTypeException(e);
		}      
		return ret;
	}


	@Override
	public int compareTo(IDataEntry another) {
		int ret = 0;
		// Only other CPhoto instances are compared; anything else gives 0.
		if (another instanceof CPhoto) {
			CPhoto ph = (CPhoto) another;			
			ret = getStringForComparison().compareTo(ph.getStringForComparison());
		}
		return ret;
	}
	
	protected String getStringForComparison() {
		byte[] bytes = getPhoto();
		String ret = "";
		if (bytes != null) {
			// Assumes at least 8 bytes, since a shorter array makes the String constructor throw.
			// The bytes are decoded with the platform default charset. For a 1000-byte photo the
			// key is bytes 0–7, then bytes 992–999, then "1000".
			String shortFirstPart = new String(bytes, 0, NUMBER_OF_BYTES_FOR_COMPARISON);
			String shortSecondPart = new String(bytes, bytes.length - NUMBER_OF_BYTES_FOR_COMPARISON, NUMBER_OF_BYTES_FOR_COMPARISON);
			ret = shortFirstPart + shortSecondPart + bytes.length; 
			
		}		
		// With no photo the key is "", which sorts before any photo's key.
		return ret;
	}


	@Override
	public boolean isDataEqual(IDataEntry another) {
		return compareTo(another) == 0;
	}


	@Override
	public String getHashString() {
		return getStringForComparison();
	}


	@Override
	public int getHashValue() {
		return getHashString().hashCode();
	}

	@Override
	protected boolean canBeNull(String id) {
		// Only the photo column may hold null; the base class decides what null means for the
		// others.
		if (PHOTO.equals(id))
			return true;
		return false;
	}
	

	
}
