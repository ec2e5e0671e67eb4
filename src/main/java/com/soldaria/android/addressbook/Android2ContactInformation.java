package com.soldaria.android.addressbook;

import com.soldaria.android.configuration.Implementations;

/**
 * <p>An implementation for internal use, assuming
 * Android 2.0 API.</p>
 *
 * @see ContactInformationInterface
 */
public class Android2ContactInformation
extends AndroidContactInformationBase {

	/**
	 * The cast throws ClassCastException if the configured address book is not an
	 * Android2AddressbookBase.
	 */
	@Override
	public SourceInfo[] getSourceInfo(String rawContactId)
	throws AddressbookException {

		// Implementing via address book reference
		Android2AddressbookBase addressBook =
			(Android2AddressbookBase)
			Implementations.getAddressBook();

		// Get the raw contact id (just to be sure)
		String theRawContactId =
			addressBook.contactExistsWithId(rawContactId);

		// Stays null when the raw contact is not found, matching the interface's "null if not
		// available".
		SourceInfo[] sourceInfo = null;
		
		// The id returned by the lookup, not the argument, is what is read below.
		if (theRawContactId != null) {
			// Retrieve contact info.
			sourceInfo = addressBook.readSourceInfo(theRawContactId);
		}

		return sourceInfo;
	}

}
