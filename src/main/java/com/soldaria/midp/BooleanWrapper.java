package com.soldaria.midp;

//-----------------------------------------------------------------------------
class BooleanWrapper {

	/**
	 * The value is public and mutable, so a method given the wrapper can change what its caller
	 * later reads.
	 */
	public boolean value;

	public BooleanWrapper(boolean value) {
		this.value = value;
	}

}
