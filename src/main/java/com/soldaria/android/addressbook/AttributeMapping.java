package com.soldaria.android.addressbook;

import android.util.SparseArray;
import android.util.SparseIntArray;

/**
 * Keeps two lookups per contact field, from intermediate attribute to database value and back,
 * filled together by addMapping.
 */
public class AttributeMapping {
	
	/**
	 * Mapping from a contact field's attribute value
	 * to the Android database type.
	 */
	private final SparseArray<SparseIntArray> dbMapping;
	
	/**
	 * Mapping from Android database type value 
	 * to Java contact's correspondent one. 
	 * This allows re-using the value arrays 
	 * fields in Contact.
	 */
	private final SparseArray<SparseIntArray> androidContactMapping;
	
	protected AttributeMapping() {
		dbMapping =
			new SparseArray<SparseIntArray>();
		
		androidContactMapping =
			new SparseArray<SparseIntArray>();
	}
	
	/**
	 * Gets the Database attribute value from the mapping
	 * given the Contact field id and respective attribute value.
	 * 
	 * @param attrId Attribute Type
	 * @param intermediateAttr Intermediate attribute value.
	 * @return Database attribute value.
	 */
	protected int getDbAttr(final int attrId, final int intermediateAttr) {
		try {
			// Only an unknown field throws here; an unknown attribute under a known field yields
			// SparseIntArray's default of 0.
			return dbMapping.get(attrId).get(intermediateAttr);
		} catch(Exception e) {
			throw new IllegalArgumentException(
					"AndroidContact - Database Type Mapping does not exist");
		}
	}
	
	/**
	 * Gets an Android Contact attribute value from 
	 * the mapping given the Contact field id and database attribute value.
	 *  
	 * @param attrId Attribute Type
	 * @param dbAttr Database attribute value.
	 * @return AndroidContact attribute value.
	 */
	protected int getAndroidContactAttr(int attrId, int dbAttr) {
		try {
			// Same rule as getDbAttr: an unknown field throws, an unknown database value under a
			// known field returns 0.
			return androidContactMapping.get(attrId).get(dbAttr);
		} catch(Exception e) {
			throw new IllegalArgumentException(
					"Database - AndroidContact Type Mapping does not exist");
		}
	}
	
	/**
	 * Adds a mapping. 
	 * 
	 * @param field Contact field.
	 * @param intermediateAttr Intermediate field.
	 * @param dbAttr Database field.
	 */
	protected void addMapping(int field, int intermediateAttr, int dbAttr) {
		// Fills both directions, so addMapping(1, 5, 7) gives getDbAttr(1, 5) == 7 and
		// getAndroidContactAttr(1, 7) == 5.
		addDbMapping(field, intermediateAttr, dbAttr);
		addACMapping(field, intermediateAttr, dbAttr);
	}
	
	protected void addDbMapping(int field, int intermediateAttr, int dbAttr) {
		/* dbMapping */
		
		// Lookup mapping from contact field
		// to database field for this contact
		SparseIntArray mapping = 
			dbMapping.get(field);
		
		// If no such mapping,
		// add a new one
		if(mapping == null) {
			mapping = new SparseIntArray();
			dbMapping.put(field, mapping);
		}
		
		// A repeated intermediateAttr for the same field replaces the earlier database value.
		mapping.put(intermediateAttr, dbAttr);
	}
	
	protected void addACMapping(int field, int intermediateAttr, int dbAttr) {
		/* androidContactMapping */
		
		// Lookup mapping from database field
		// to contact attribute for this field
		SparseIntArray mapping = 
			androidContactMapping.get(field);
		
		// If no such mapping,
		// add a new one
		if(mapping == null) {
			mapping = new SparseIntArray();
			
			androidContactMapping.put(field, mapping);
		}
		
		// If two intermediate values share one dbAttr, the reverse lookup keeps the one added
		// last.
		mapping.put(dbAttr, intermediateAttr);
	}
	
}
