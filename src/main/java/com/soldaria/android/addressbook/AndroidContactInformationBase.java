package com.soldaria.android.addressbook;

/**
 * Default implementation, providing no source information.
 *
 * @see ContactInformationInterface
 */
public class AndroidContactInformationBase
implements ContactInformationInterface {

	@Override
	public SourceInfo[] getSourceInfo(String rawContactId)
	throws AddressbookException {
		// Always null, which callers of the interface take as "no source information".
		return null;
	}
}
