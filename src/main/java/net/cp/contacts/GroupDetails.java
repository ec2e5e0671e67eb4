/*
 * Holds a group record made of its id, title, notes, contact count and owning account. The
 * constructor sets all of these once, and the getters expose them.
 */
package net.cp.contacts;

import java.io.Serializable;

import net.cp.contacts.abstraction.IGroupId;

/**
 * Represents the basic details any group should detain.
 */
public class GroupDetails implements Serializable {
	
	private static final long serialVersionUID = -4820845836170493037L;
	
	IGroupId groupId;
	String title;
	String notes;
	/**
	 * Stored as given, with no range check on the count.
	 */
	int numberOfContacts;
	AccountInfo accountInfo;
	
	String accountName;
	String accountType;
	
	
	/**
	 * Creates an instance with the given attributes.
	 */
	public GroupDetails(IGroupId groupId, String title, String notes, 
			String accountName, String accountType, int numberOfContacts) {
		super();
		this.groupId = groupId;
		this.title = title;
		this.notes = notes;
		this.numberOfContacts = numberOfContacts;
		// The account name and type reach callers only through this AccountInfo, which
		// getAccountInfo returns.
		this.accountInfo = new AccountInfo(accountName, accountType);
	}
	
	public IGroupId getGroupId() {
		return groupId;
	}

	public String getTitle() {
		return title;
	}

	public String getNotes() {
		return notes;
	}

	public AccountInfo getAccountInfo() {
		return accountInfo;
	}

	public int getNumberOfContacts() {
		return numberOfContacts;
	}
}
