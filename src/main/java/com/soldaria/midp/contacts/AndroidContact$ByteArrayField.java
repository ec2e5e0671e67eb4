package com.soldaria.midp.contacts;

import java.util.Vector;

/**
 * Field holding byte array values, each with an optional source id.
 */
public class AndroidContact$ByteArrayField implements Field {

    /** The id. */
    private int id;

    /** The values. */
    private Vector values;

    /**
     * Instantiates a new byte array field.
     * 
     * @param aId
     *            the a id
     */
    private AndroidContact$ByteArrayField(int aId) {
	// A new field always starts with an empty vector, so getValueCount() is 0 until a value is
	// added.
	super();
	id = aId;
	values = new Vector(0);
    }

    /**
     * Instantiates a new byte array field.
     * 
     * @param aId
     *            the a id
     * @param aValue
     *            the a value
     */
    protected AndroidContact$ByteArrayField(int aId, byte[] aValue) {
	this(aId);
	// A null value is not stored, so the field stays empty rather than holding a null entry.
	if (aValue != null) {
	    addValue(aValue, null);
	}
    }

    /**
     * Instantiates a new byte array field.
     * 
     * @param aId
     *            the a id
     * @param aValue
     *            the a value
     * @param aSourceId
     *            the a source id
     */
    protected AndroidContact$ByteArrayField(int aId, byte[] aValue, Long aSourceId) {
	this(aId);
	if (aValue != null) {
	    addValue(aValue, aSourceId);
	}
    }

    /**
     * Adds the value.
     * 
     * @param aValue
     *            the a value
     */
    public void addValue(byte[] aValue) {
	// Stores the same two-slot layout as the two-argument form, so getSourceId() works the same
	// for both.
	Object[] newElement = { aValue, null };
	values.add(newElement);

    }

    /**
     * Adds the value.
     * 
     * @param aValue
     *            the a value
     * @param aSourceId
     *            the source id
     */
    public void addValue(byte[] aValue, Long aSourceId) {
	Object[] newElement = { aValue, aSourceId };
	values.add(newElement);
    }

    @Override
    public int getValueCount() {
	return values.size();
    }

    /**
     * Helper to cast the empty object to the proper type.
     * 
     * @param aValueRef
     *            index of the value
     * @return the value of the given index
     */
    public byte[] getValue(int aValueRef) {
	// Each value is a two-slot array {bytes, source id}. There is no bounds check, so an index
	// outside the vector throws.
	Object[] value = (Object[]) values.get(aValueRef);
	return (byte[]) value[0];
    }

    @Override
    public int id() {
	return id;
    }

    /*
     * Get the internal source id.
     */
    public Long getSourceId(int aValueRef) {
	Long result = null;
	// An index at or above the size yields null instead of throwing; a negative index still
	// throws.
	if (aValueRef < values.size()) {
	    Object[] value = (Object[]) values.get(aValueRef);
	    result = (Long) value[1];
	}
	return result;
    }

    @Override
    public int getAttributes(int aValueRef) {
	// This field keeps no attributes, so every value reports 0.
	return 0;
    }

    @Override
    public void removeValueByIndex(int aValueRef) {
	values.removeElementAt(aValueRef);
    }
}
