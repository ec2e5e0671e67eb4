package com.soldaria.midp.contacts;

import com.soldaria.android.addressbook.sourceid.DataIdAssociation;
import com.soldaria.android.utils.Utils;

import java.util.Vector;

/**
 * Internal class for storing tags with multiple dataItems.
 * 
 * 
 */
public class AndroidContact$StringArrayField implements Field {

    /** The id. */
    private int id;

    /** The values. **/
    private Vector values;

    /**
     * Instantiates a new string array field.
     * 
     * @param aId
     *            the a id
     */
    public AndroidContact$StringArrayField(int aId) {
	// Each value is either {String[] items, Integer attributes} or {items, attributes, Long[]
	// sourceIds}. When present, source ids line up with items by array index.
	super();
	id = aId;
	values = new Vector(0);
    }

    /**
     * Instantiates a new string array field.
     * 
     * @param aId
     *            the a id
     * @param aValue
     *            the a value
     * @param aAttributes
     *            the a attributes
     */
    public AndroidContact$StringArrayField(int aId, String[] aValue, int aAttributes) {
	this(aId);
	if (aValue != null) {
	    addValue(aValue, aAttributes);
	}
    }

    /**
     * Instantiates a new string array field.
     * 
     * @param aId
     *            the a id
     * @param aValue
     *            the a value
     * @param aAttributes
     *            the a attributes
     * @param aSourceId
     *            the a source ids
     */
    public AndroidContact$StringArrayField(int aId, String[] aValue, int aAttributes,
	    Long[] aSourceId) {
	this(aId);
	if (aValue != null) {
	    addValue(aValue, aAttributes, aSourceId);
	}
    }

    /**
     * Instantiates a new string array field. This is based on a single
     * DataIdAssociation
     * 
     * @param aId
     *            the a id
     * @param aValue
     *            the a value
     * @param aAttributes
     *            the a attributes
     */
    public AndroidContact$StringArrayField(int aId, DataIdAssociation aValue,
	    int aAttributes) {
	this(aId);
	if (aValue != null) {
	    addValue(aValue, aAttributes);
	}
    }

    /**
     * Adds the value.
     * 
     * @param aValue
     *            the a value
     * @param aAttributes
     *            the a attributes
     */
    public void addValue(String[] aValue, int aAttributes) {
	// This two-slot form has no source ids, so getSourceIds() returns null for it and source-id
	// searches skip it.
	Object[] newValue = { aValue, new Integer(aAttributes) };
	values.addElement(newValue);
    }

    /**
     * Adds a single DataIdAssociation value
     * 
     * @param aValue
     *            the a value
     * @param aAttributes
     *            the a attributes
     */
    public void addValue(DataIdAssociation aValue, int aAttributes) {
	// Stores the arrays the association returns, not copies made here. Later set and reset calls
	// write into these arrays in place.
	Object[] newValue = { aValue.getDataItems(),
		new Integer(aAttributes), aValue.getSourceIds() };
	values.addElement(newValue);
    }

    /**
     * Adds the value.
     * 
     * @param aValue
     *            the a value
     * @param aAttributes
     *            the a attributes
     * @param aSourceId
     *            the a source ids
     */
    public void addValue(String[] aValue, int aAttributes, Long[] aSourceId) {
	// Setters and resets check each array's own length. If aSourceId is shorter than aValue, the
	// trailing items have no source id to change.
	Object[] newValue = { aValue, new Integer(aAttributes), aSourceId };
	values.addElement(newValue);
    }

    @Override
    public int id() {
	return id;
    }

    @Override
    public int getValueCount() {
	return values.size();
    }

    @Override
    public int getAttributes(int aIndex) {
	// An index at or above the size gives 0, the same as an unattributed value. A negative index
	// throws.
	int result = 0; // crude break-out, could use exceptions
	if (aIndex < values.size()) {

	    Object[] value = (Object[]) values.elementAt(aIndex);
	    result = ((Integer) value[1]).intValue();
	}

	return result;
    }

    @Override
    public void removeValueByIndex(int aValueRef) {
	values.removeElementAt(aValueRef);

    }

    /**
     * Helper method to get the optional internal source id(s).
     * 
     * @param aIndex
     *            index of the array in the value
     * @return value of the given parameters
     */
    public Long[] getSourceIds(int aIndex) {
	Long[] result = null;

	if (aIndex < values.size()) {
	    Object[] value = (Object[]) values.elementAt(aIndex);
	    // Two-slot values carry no source id array, so the result is null.
	    if (value.length > 2) {
		result = (Long[]) value[2];
	    }
	}
	return result;
    }

    /**
     * Helper method to cast the empty object to the proper type.
     * 
     * @param aIndex
     *            index of the array in the value
     * @return value of the given parameters
     */
    public String[] getValue(int aIndex) {
	// There is no bounds check, so an index outside the vector throws.
	Object[] value = (Object[]) values.elementAt(aIndex);
	return (String[]) value[0];
    }

    /**
     * Helper method for logging/debugging.
     * 
     * @param aLocation
     *            DataItemLocation struct
     * @return String representation of a DataItemLocation struct
     */
    private String asString(AndroidContact$StringArrayField$DataItemLocation aLocation) {
	String result = "null";
	if (aLocation != null) {
	    result = aLocation.toString();
	}

	return result;
    }

    /**
     * Search placeholder; currently never reports a match.
     * 
     */
    private int seekValueHaving(int aAttribute, int aStartAt) {
	int result = -1;

	if (aStartAt < values.size()) {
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

    private void removeAllValuesHaving(int aAttribute) {

	for (int j = 0;
		j < values.size() && j != -1;
		j = removeNextValueHaving(aAttribute, j)) {

	}
    }

    /**
     * Helper method to internally search for Fields having a particular source
     * id. NOTE: Only 1 occurrence is searched
     * 
     * @param aAttributes
     *            attribute type to look for
     * @param aSourceId
     *            internal identifier of contact datastore (for example Address
     *            Book)
     * @param aStart
     *            start searching from this index, default 0
     * @return data item location struct
     */
    private final AndroidContact$StringArrayField$DataItemLocation seekDataItemsHaving(int aAttributes,
	    Long aSourceId, AndroidContact$StringArrayField$DataItemLocation aStart) {

	int size = values.size();
	int j = 0;

	AndroidContact$StringArrayField$DataItemLocation location = null;
	if (aStart == null) {
	    location = new AndroidContact$StringArrayField$DataItemLocation(this, 0, 0);
	} else {
	    location = aStart;
	}
	AndroidContact$StringArrayField$DataItemLocation result = null;
	// Only the first value examined resumes at location.arrayIndex; later values are searched from
	// array index 0. For example, a start of {1, 2} searches value 1 from index 2, then value 2
	// from 0.
	for (j = location.valueIndex; j < size && result == null; j++) {
	    if (getAttributes(j) == aAttributes) {
		Long[] timeStamps = getSourceIds(j);
		// A value without source ids can never match and is passed over.
		if (timeStamps != null) {
		    int arrayIndex =
		    Utils.seekInArray(aSourceId, timeStamps,
			    (j == location.valueIndex ? location.arrayIndex : 0));
		    if (-1 != arrayIndex) {
			result = new AndroidContact$StringArrayField$DataItemLocation(this, j, arrayIndex);
		    }
		}
	    }
	}

	return result;
    }

    /**
     * Helper method to internally search for Fields having a particular source
     * id. NOTE: Only 1 occurrence is searched
     * 
     * @param aSourceId
     *            internal identifier to look for
     * @param aStart
     *            start searching from this location, default 0
     * @return data item location struct or null
     */
    private final AndroidContact$StringArrayField$DataItemLocation seekDataItemsHaving(Long aSourceId,
	    AndroidContact$StringArrayField$DataItemLocation aStart) {

	int size = values.size();
	int j = 0;

	AndroidContact$StringArrayField$DataItemLocation location = null;
	if (aStart == null) {
	    location = new AndroidContact$StringArrayField$DataItemLocation(this, 0, 0);
	} else {
	    location = aStart;
	}
	AndroidContact$StringArrayField$DataItemLocation result = null;
	// Same resume rule as the attribute-filtered search, but any attribute matches.
	for (j = location.valueIndex; j < size && result == null; j++) {

	    Long[] sourceIds = getSourceIds(j);
	    if (sourceIds != null) {
		int arrayIndex =
		Utils.seekInArray(aSourceId, sourceIds,
			(j == location.valueIndex ? location.arrayIndex : 0));
		if (-1 != arrayIndex) {
		    result = new AndroidContact$StringArrayField$DataItemLocation(this, j, arrayIndex);
		}
	    }

	}

	return result;
    }

    /**
     * Set a new value for the identifying sourced internally to a fixed data
     * index.
     * 
     * @param aDataItem
     *            index where to set the value
     * @param aSourceId
     *            new value to set
     */
    private void setSourceIdAt(AndroidContact$StringArrayField$DataItemLocation aDataItem, Long aSourceId) {
	int valueIndex = aDataItem.valueIndex;

	// A location outside the vector or the source id array is ignored without an error.
	if (valueIndex < values.size()) {
	    int arrayIndex = aDataItem.arrayIndex;
	    Long[] sourceIds = getSourceIds(valueIndex);

	    if (sourceIds != null && arrayIndex < sourceIds.length) {
		sourceIds[arrayIndex] = aSourceId;
	    }
	}

    }

    /**
     * Helper method to clear the value and source id at a location.
     * 
     * @param aDataItem
     */
    private void resetDataItemAt(AndroidContact$StringArrayField$DataItemLocation aDataItem) {

	int valueIndex = aDataItem.valueIndex;

	if (valueIndex < values.size()) {

	    // The item and its source id are cleared at the same array index so they stay aligned.
	    // removeEmptyValues() later drops a value once all of both are null.
	    int arrayIndex = aDataItem.arrayIndex;
	    String[] data = getValue(valueIndex);
	    Long[] sourceIds = getSourceIds(valueIndex);

	    if (data != null && arrayIndex < data.length) {
		data[arrayIndex] = null;
	    }

	    if (sourceIds != null && arrayIndex < sourceIds.length) {
		sourceIds[arrayIndex] = null;
	    }
	}

    }

    /**
     * Helper method to check the data items of a value.
     * 
     * @param aIndex
     *            of value to search
     * @return TRUE if all items of a Field are NULL and FALSE otherwise
     */
    private boolean areAllDataItemsNull(int aIndex) {
	String[] group = getValue(aIndex);
	boolean result = Utils.areAllItemsNull(group);
	return result;
    }

    /**
     * Helper method to check the source ids of a value.
     * 
     * @param aIndex
     *            of value to search
     * @return TRUE if all items of a Field are NULL and FALSE otherwise
     */
    private boolean areAllSourceIdsNull(int aIndex) {
	Long[] group = getSourceIds(aIndex);
	boolean result = Utils.areAllItemsNull(group);
	return result;
    }

    private boolean areAllSourceIdsTheSame(int aIndex) {
	Long[] group = getSourceIds(aIndex);
	boolean result = Utils.areContentsTheSame(group);
	return result;
    }

    /**
     * Helper method that handles incrementing the data item location and values
     * vector location.
     * 
     * @param aLocation
     * @return incremented location or null
     */
    private AndroidContact$StringArrayField$DataItemLocation incrementLocation(AndroidContact$StringArrayField$DataItemLocation aLocation) {
	// Advances aLocation itself rather than a copy. The previous position is lost once this
	// returns.
	AndroidContact$StringArrayField$DataItemLocation result = null;

	if (aLocation != null) {
	    Object valueObj = getValue(aLocation.valueIndex);
	    String[] value = (String[]) valueObj;

	    if (aLocation.arrayIndex < (value.length)) {
		result = aLocation;
		result.arrayIndex++;
	    } else {
		result = aLocation;
		result.arrayIndex = 0;

		if (result.valueIndex < values.size()) {
		    result.valueIndex++;
		} else {
		    result = null;
		}

	    }
	}

	return result;
    }

    /**
     * Set new source ids based on attributes and old source id
     * 
     * @param aAttributes
     *            filter items by supplied attribute
     * @param aBadSourceId
     *            the value to find
     * @param aNewSourceId
     *            a new value.
     */
    public void setSourceIdForDataItemsHaving(int aAttributes,
	    Long aBadSourceId, Long aNewSourceId) {

	// Each hit is stepped past before searching again. The loop ends when the search returns null.
	AndroidContact$StringArrayField$DataItemLocation next = new AndroidContact$StringArrayField$DataItemLocation(this, 0, 0);

	while (next != null) {
	    next = seekDataItemsHaving(aAttributes, aBadSourceId, next);
	    if (next != null) {
		setSourceIdAt(next, aNewSourceId);
		next = incrementLocation(next);
	    }
	}

    }

    /**
     * Reset all items that match these parameters.
     * 
     * @param aAttributes
     *            filter items by supplied attribute
     * @param aBadSourceId
     *            filter items by supplied source id
     */
    public void resetDataItemsHaving(int aAttributes, Long aBadSourceId) {

	// Resetting nulls the matched source id, so a cleared slot cannot match again.
	AndroidContact$StringArrayField$DataItemLocation next = new AndroidContact$StringArrayField$DataItemLocation(this, 0, 0);

	while (next != null) {
	    next = seekDataItemsHaving(aAttributes, aBadSourceId, next);
	    if (next != null) {
		resetDataItemAt(next);
		next = incrementLocation(next);
	    }
	}

    }

    /**
     * Reset all items that match these parameters.
     * 
     * @param aBadSourceId
     *            filter items by supplied source id
     */
    public void resetDataItemsHaving(Long aBadSourceId) {

	AndroidContact$StringArrayField$DataItemLocation next = new AndroidContact$StringArrayField$DataItemLocation(this, 0, 0);

	while (next != null) {
	    next = seekDataItemsHaving(aBadSourceId, next);
	    if (next != null) {
		resetDataItemAt(next);
		next = incrementLocation(next);
	    }
	}

    }

    /**
     * Removes all attributes where the values are null and source Id is null.
     */
    public void removeEmptyValues() {

	// After a removal, i-- re-examines the same index, because the next value has shifted into it.
	// For example, removing index 2 of 5 moves the old index 3 to 2.
	for (int i = 0; i < values.size(); i++) {

	    if (areAllDataItemsNull(i) && areAllSourceIdsNull(i)) {
		removeValueByIndex(i);
		i--;

	    }
	}
    }

    /**
     * Items are cleared first and whole values are dropped only afterwards. A value keeps its
     * other items unless all its items and source ids end up null.
     */
    public void removeAllValuesHaving(int aAttributes, Long aSourceId) {

	resetDataItemsHaving(aAttributes, aSourceId);
	removeEmptyValues();
    }

    /**
     * Same two steps as above, matching on the source id alone.
     */
    public void removeAllValuesHaving(Long aSourceId) {

	resetDataItemsHaving(aSourceId);
	removeEmptyValues();
    }
	}
