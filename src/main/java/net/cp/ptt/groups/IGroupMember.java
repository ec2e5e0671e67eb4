package net.cp.ptt.groups;

/**
 * Represents the member of a group. A member of a group will have a Push to Talk number (PTT number), possibly an
 * associated contact name The contact name granularity can be at a firstname, lastname level.
 * 
 * 
 */
public interface IGroupMember {
	/**
	 * Returns the ptt identifier for this member
	 * 
	 * @return Returns the PTT identifier otherwise null if not set.
	 */
	public IPTTNumber getPTTNumber();

	/**
	 * Sets the ptt number attribute of this group member
	 * 
	 * @param pttNumber
	 *            The PTT number to be set otherwise null. Once set cannot be unset
	 */
	public void setPTTNumber(IPTTNumber pttNumber);

	/**
	 * Returns the contact name for this mapping
	 * 
	 * @return Returns the contact name for this member
	 */
	public IContactName getContactName();

	/**
	 * Sets the contact name for this group member. Once set cannot be unset
	 * 
	 * @param contactName
	 *            Valid contact name otherwise null
	 */
	public void setContactName(IContactName contactName);

	/**
	 * Returns the label associated with the member
	 * 
	 * @return Returns the label associated otherwise null if none
	 */
	public String getLabel();

	/**
	 * Sets the label associated with the member of the group
	 * 
	 * @param label
	 *            Label to be associated with the group member otherwise null
	 */
	public void setLabel(String label);

	/**
	 * Compares this against another member.
	 * 
	 * @param otherMember
	 *            Another group member to compare against
	 * @return <code>true</code> if and only if all attributes are same otherwise false.
	 */
	public boolean equals(IGroupMember otherMember);
}
