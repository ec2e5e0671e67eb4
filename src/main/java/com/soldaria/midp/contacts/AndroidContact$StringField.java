package com.soldaria.midp.contacts;

import com.soldaria.android.addressbook.sourceid.DataIdAssociation;
import com.soldaria.midp.util.Util;

import java.util.Vector;

/**
 * The Class StringField.
 */
public class AndroidContact$StringField implements Field {

    /** The id. */
    private int id;

    /** The values. */
    private Vector values;

    /**
     * Instantiates a new string field.
     * 
     * @param aId
     *            the id
     */
    AndroidContact$StringField(int aId) {
	super();
	id = aId;
	// Each value is either {String, Integer attributes} or {String, Integer, Long sourceId}.
	values = new Vector(0);
    }

    /**
     * Instantiates a new string field.
     * 
     * @param aId
     *            the id
     * @param aValue
     *            the value
     * @param aAttributes
     *            the attributes
     */
    protected AndroidContact$StringField(int aId, String aValue, int aAttributes) {
	this(aId);
	if (aValue != null) {
	    // Passing a null source id still builds a three-slot value; getSourceId() returns null for
	    // it just as for a two-slot value.
	    addValue(aValue, aAttributes, null);
	}
    }

    /**
     * Instantiates a new string field.
     * 
     * @param aId
     *            the id
     * @param aValue
     *            the value
     * @param aAttributes
     *            the attributes
     * @param aSourceId
     *            the source id
     */
    protected AndroidContact$StringField(int aId, String aValue, int aAttributes, Long aSourceId) {
	this(aId);
	if (aValue != null) {
	    addValue(aValue, aAttributes, aSourceId);
	}
    }

    /**
     * Adds the value.
     * 
     * @param aValue
     *            the value
     * @param aAttributes
     *            the attributes
     */
    public void addValue(String aValue, int aAttributes) {
	// This two-slot form has no source id, so source-id searches never match it.
	Object[] newElement = { aValue, new Integer(aAttributes) };
	values.add(newElement);
    }

    /**
     * Adds the value.
     * 
     * @param aValue
     *            the value
     * @param aAttributes
     *            the attributes
     * @param aSourceId
     *            the source id
     */
    public void addValue(String aValue, int aAttributes, Long aSourceId) {
	Object[] newElement = { aValue, new Integer(aAttributes), aSourceId };
	values.add(newElement);

    }

    /**
     * Adds every data item of the association as a separate value, paired
     * with the source id at the same index.
     * 
     * @param aAttributes
     *            the common attributes of the added values.
     * @param aAssociation
     *            the data items and their source ids
     */
    public void addValues(int aAttributes, DataIdAssociation aAssociation) {

	// The source id array must be at least as long as the data items, or indexing it throws. Each
	// item becomes its own value.
	int howMany = aAssociation.getDataItems().length;

	for (int j = 0; j < howMany; j++) {

	    addValue(aAssociation.getDataItems()[j], aAttributes,
		    aAssociation.getSourceIds()[j]);

	}
    }

    @Override
    public void removeValueByIndex(int aValueRef) {
	values.removeElementAt(aValueRef);

    }

    /**
     * replaces any null references for a String value with a (shared) String
     * that represents no data.
     * 
     * @param aStringValues
     *            the String array that needs to be fixed
     * @param aReplacement
     *            a shared String instance representing no data
     */
    public static void replaceNullWith(String[] aStringValues,
	    String aReplacement) {
	Util.replaceNullInArray(aStringValues, aReplacement);
    }

    /**
     * Seek a record that has a specific attribute.
     * 
     * @param aAttribute
     *            the attribute to look for
     * @param aStartAt
     *            a start value to search within a Vector
     * @return the index OR -1
     */
    public int seekValueByAttributes(int aAttribute, int aStartAt) {
	int size = values.size();
	int result = -1;

	// Returns the first match at or after aStartAt. The result is -1 if there is none or if
	// aStartAt is at or beyond the size.
	for (int i = aStartAt; i < size && result == -1; i++) {
	    if (getAttributes(i) == aAttribute) {
		result = i;
	    }
	}
	return result;
    }

    /**
     * Helper method to get the internal source id.
     * 
     * @param aSourceId
     *            an internal (index) reference to find
     * @return the index OR -1
     */
    public int seekValueBySourceId(Long aSourceId, int aStartAt) {
	int result = -1;
	int size = values.size();

	// A null source id matches nothing, so the search returns -1.
	if (aSourceId != null) {
	    for (int i = aStartAt; i < size && result == -1; i++) {
		Long candidate = getSourceId(i);
		if (candidate != null) {
		    // Compares long values, because distinct Long objects can hold equal numbers.
		    if ((candidate.longValue() == aSourceId.longValue())) {
			result = i;
		    }
		}
	    }
	}
	return result;
    }

    /**
     * Helper method to get the internal source id and the attribute.
     * 
     * @param aSourceId
     *            an internal (index) reference to find
     * @return the index OR -1
     */
    public int seekValueBySourceIdAndAttributes(int aAttribute, Long aSourceId,
	    int aStartAt) {
	int result = -1;
	int size = values.size();

	for (int i = aStartAt; i < size && result == -1; i++) {

	    int currentAttributes = getAttributes(i);
	    if (currentAttributes == aAttribute) {
		Long candidate = getSourceId(i);
		// Values without a source id never match, and neither does a null aSourceId.
		if ((candidate != null) && (aSourceId != null)) {
		    if ((candidate.longValue() == aSourceId.longValue())) {
			result = i;
		    }
		}
	    }
	}
	return result;
    }

    /**
     * Helper method to remove a Vector entry based on the source id and the
     * attribute
     * 
     * @param aAttribute
     *            the field's attribute to filter on
     * @param aSourceId
     *            an internal (index) reference to find
     * @return the index used to set the contact for removal OR -1
     */
    public int removeValueBySourceIdAndAttributes(int aAttribute,
	    Long aSourceId, int aStartAt) {
	int result = -1;

	result = seekValueBySourceIdAndAttributes(aAttribute, aSourceId,
		aStartAt);

	// The returned index is where the value was removed, so a caller can resume the search there.
	if (-1 != result) {
	    values.removeElementAt(result);
	}

	return result;
    }

    public int removeValueByAttributes(int aAttribute, int aStartAt) {
	int result = -1;

	result = seekValueByAttributes(aAttribute, aStartAt);

	if (-1 != result) {
	    values.removeElementAt(result);

	}

	return result;
    }

    /**
     * A public wrapper to remove all entries of a field based on the attribute
     * and source id
     * 
     * @param aAttributes
     *            this is the field entries attribute to be deleted
     * @param aSourceId
     *            the source id of the entries to be deleted
     */
    public void removeAllValuesBySourceIdAndAttributes(int aAttributes,
	    Long aSourceId) {

	// Starts at 0 and stops once a removal call reports -1, that is, when no match remains at or
	// after j.
	int j = 0;
	while (j > -1) {
	    // after a removal the next candidate sits at the same index
	    j = removeValueBySourceIdAndAttributes(aAttributes, aSourceId, j);
	}

    }

    /**
     * A public wrapper to remove all entries of a field based on the attribute
     * 
     * @param aAttribute
     *            this is the field entries attribute to be deleted
     */
    public void removeAllValuesByAttributes(int aAttribute) {

	// Same loop as above, filtering on the attribute only.
	int j = 0;
	while (j > -1) {
	    // after a removal the next candidate sits at the same index
	    j = removeValueByAttributes(aAttribute, j);
	}
    }

    /**
     * Helper method searching the Vector of data later on.
     * 
     */
    private int seekValueHaving(int aAttribute, int aStartAt) {
	int size = values.size();
	int result = -1;

	for (int i = aStartAt; i < size && result == -1; i++) {
	    if (getAttributes(i) == aAttribute) {
		result = i;
	    }
	}

	return result;
    }

    private int removeNextValueHaving(int aAttribute, int aIndex) {
	int result = -1;
	result = seekValueHaving(aAttribute, aIndex);
	if (-1 != result) {
	    removeValueByIndex(result);
	}
	return result;
    }

    final void removeAllValuesHaving(int aAttribute) {

	// Stops when j reaches the size or a removal reports -1. Each pass resumes at the index just
	// vacated.
	for (int j = 0;
		j < values.size() && j != -1;
		j = removeNextValueHaving(aAttribute, j)) {

	}
    }

    @Override
    public int getValueCount() {
	return values.size();
    }

    @Override
    public int getAttributes(int aValueRef) {
	int result = 0; // crude break-out, could use exceptions
	// An index at or above the size gives 0, the same as an unattributed value. A negative index
	// throws.
	if (aValueRef < values.size()) {

	    Object[] value = (Object[]) values.elementAt(aValueRef);
	    result = ((Integer) value[1]).intValue();
	}

	return result;
    }

    /**
     * Helper method to get the internal source id.
     * 
     * @param aIndex
     *            source index looked up, should be < size of Vector for valid
     *            results
     * @return value of the given parameters
     */
    public Long getSourceId(int aIndex) {
	Long result = null;

	if (aIndex < values.size()) {
	    Object[] value = (Object[]) values.elementAt(aIndex);
	    // Two-slot values carry no source id, so the result is null.
	    if (value.length > 2) {
		result = (Long) value[2];
	    }
	}
	return result;
    }

    /**
     * Helper method to cast the empty object to the proper type.
     * 
     * @param aIndex
     *            source index looked up, should be < size of Vector for valid
     *            results
     * @return value of the given parameters
     */
    public String getValue(int aIndex) {
	// There is no bounds check, so an index outside the vector throws.
	Object[] value = (Object[]) values.elementAt(aIndex);
	return (String) value[0];
    }

    @Override
    public int id() {
	return id;
    }
}
