package net.cp.ptt.groups;

/**
 * equals(IContactName) overloads rather than overrides Object.equals, so hash-based collections
 * never call it.
 */
public interface IContactName {
	/**
	 * Returns the string representation of the contact name
	 * 
	 * @return String representation of the contact name
	 */
	public String toString();

	/**
	 * Compares this contact name against another contact name.
	 * 
	 * @param otherContactName
	 *            The other contact name
	 * @return Returns <code>true</code> if this contact name is the same as the other contact name.
	 */
	public boolean equals(IContactName otherContactName);
}
