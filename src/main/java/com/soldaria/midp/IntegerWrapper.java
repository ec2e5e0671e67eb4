package com.soldaria.midp;

/**
 * A mutable int, for methods that hand a value back through a parameter.
 */
class IntegerWrapper {

	/**
	 * Callers see changes because the same object is shared, which an Integer would not allow.
	 */
	int value;

	IntegerWrapper(int aValue) {
		value = aValue;
	}
}
