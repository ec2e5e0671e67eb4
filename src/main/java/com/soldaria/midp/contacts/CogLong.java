package com.soldaria.midp.contacts;

/**
 * Class that wraps a long value.
 * 
 * 
 */
public class CogLong {

    /** the timestamp value. */
    private long value;

    /**
     * Creates an object holding the given value.
     */
    protected CogLong(long newstamp) {
	// Protected, so only this package or subclasses can set the value at creation. Other code uses
	// the empty constructor and then setValue().
	value = newstamp;
    }

    /**
     * empty constructor; the value stays 0 until set.
     */
    public CogLong() {
	super();

    }

    /**
     * get Value of this object.
     * 
     * @return value
     */
    public long getValue() {
	return value;
    }

    /**
     * setValue an assessor method for private value.
     * 
     * @param newValue
     */
    public void setValue(long newValue) {
	value = newValue;
    }
}
