package com.soldaria.midp.contacts.sync.impl;

import com.soldaria.midp.contacts.sync.IChangeInfo;

/**
 * Immutable IChangeInfo whose counts and identifier are set once by the constructor and returned
 * unchanged by the getters.
 */
public class ChangeInfo implements IChangeInfo {
	private int iNumChanged = 0;
	private int iErrorCount = 0;
	/**
	 * Stays null unless the caller passes an identifier.
	 */
	private String iIdentifierOfLastKnownGood = null;
	
	public ChangeInfo(int aNumChanged, int aErrorCount, String aIdentifierOfLastKnownGood) {
		super();
		iNumChanged = aNumChanged;
		iErrorCount = aErrorCount;
		iIdentifierOfLastKnownGood = aIdentifierOfLastKnownGood;
	}

	public int getNumChanged() {
		return iNumChanged;
	}

	public int getNumErrors() {
		return iErrorCount;
	}

	public String getIdentifierLastKnownGood() {
		return iIdentifierOfLastKnownGood;
	}

}
