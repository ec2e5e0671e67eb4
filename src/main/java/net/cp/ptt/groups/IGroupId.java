package net.cp.ptt.groups;

/**
 * An identifier which identifies a group within the groups framework.
 * 
 * 
 */
public interface IGroupId {
	/**
	 * toLongArray stores this for a null entry, so an id of -1 cannot be told apart from a missing
	 * one.
	 */
	public static final long UNDEFINED = -1;

	/**
	 * Returns the string representation of the group Id
	 * 
	 * @return Returns a string representation of the group Id
	 */
	public String toString();

	/**
	 * Returns the numeric value of the group id.
	 * 
	 * @return Returns the long value of the id
	 */
	public long toLong();

	/**
	 * Comparse this group id with a different group id.
	 * 
	 * @param otherGroupId
	 *            The other group Id
	 * @return Returns <code>true</code> if the other group ID is the same, <code>false</code> otherwise.
	 */
	public boolean equals(IGroupId otherGroupId);
}
