/*
 * Result of a change pass: the number of changes, the number of errors and the last known good
 * identifier.
 */
package com.soldaria.midp.contacts.sync;

public interface IChangeInfo {
	int getNumChanged();
	int getNumErrors();
	String getIdentifierLastKnownGood();
}
