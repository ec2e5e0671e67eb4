package com.soldaria.midp.contacts;

/**
 * Helper class to enable keeping track of indexes while searching.
 * 
 */
class AndroidContact$StringArrayField$DataItemLocation {
    /**
     * Owning field
     * */
    final AndroidContact$StringArrayField owner;

    /**
     * The indexes are public and mutable. The owning field advances a location in place, so a
     * caller's instance changes during a search.
     */
    public AndroidContact$StringArrayField$DataItemLocation(AndroidContact$StringArrayField aOwner, int aValueIndex,
	    int aArrayIndex) {
	owner = aOwner;
	valueIndex = 0;
	arrayIndex = 0;
	valueIndex = aValueIndex;
	arrayIndex = aArrayIndex;
    }

    /** index in values vector **/
    public int valueIndex;
    /** index in the array within the value **/
    public int arrayIndex;

    @Override
    public String toString() {
	String output = "value Index: " + Integer.toString(valueIndex);
	output += "array Index: " + Integer.toString(arrayIndex);
	return output;
    };
}
