/*
 * Pairs a candidate name string with an integer source value and the address book it belongs to,
 * with no logic of its own.
 */
package net.cp.contacts.impl;

final class CAddressbookBase$1NameCandidate
{
	final CAddressbookBase addressbook;
	int sourceValue;
	String data;
	public CAddressbookBase$1NameCandidate(CAddressbookBase addressbookBase, int sourceValue, String data)
	{
		this.addressbook = addressbookBase;
		this.sourceValue = sourceValue;
		this.data = data;
	}
};
