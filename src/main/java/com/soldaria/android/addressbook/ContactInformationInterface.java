package com.soldaria.android.addressbook;

/**
 * <p>A Class specifying how to access basic information about
 * contacts that are included in the phone's Address Book,
 * like whether it was added to the phone or read-only.</p>
 *
 * @see AndroidContactInformationBase
 */
public interface ContactInformationInterface {

	/**
	 * <p>Returns source information about a contact.</p>
	 * 
	 * @param contactId the contact identifier
	 * @return an array of source information or null if not available
	 * @throws AddressbookException source information could not be read
	 */
	public SourceInfo[] getSourceInfo(String contactId)
	throws AddressbookException;

}
