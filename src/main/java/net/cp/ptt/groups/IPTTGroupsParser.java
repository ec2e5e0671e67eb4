package net.cp.ptt.groups;

/**
 * In BasePTTGroups, group ids are decimal long strings. Members are JSON objects with ptt_number
 * and type, plus label and contact_name when non-empty. Unknown keys are ignored on parsing.
 */
public interface IPTTGroupsParser {
	/**
	 * Parses the raw string represention from the GroupId.
	 * 
	 * @param id
	 *            The raw string representation
	 * @return An instance of the GroupId otherwise null if cant parse
	 * @throws PTTGroupsException
	 */
	public IGroupId parseGroupId(String id) throws PTTGroupsException;

	/**
	 * Returns the string representation of the Group Id
	 * 
	 * @param groupId
	 *            GroupId
	 * @return String representation
	 * @throws PTTGroupsException
	 */
	public String toString(IGroupId groupId) throws PTTGroupsException;

	/**
	 * Parses the raw string representation of the group member. This raw string representation is JSON. It might
	 * contain more attribute/value pairs than necessary.
	 * 
	 * @param ptrmJSON
	 *            The raw string representation
	 * @return An instance of the group member otherwise null if cant parse
	 * @throws PTTGroupsException
	 */
	public IGroupMember parseGroupMember(String ptrmJSON) throws PTTGroupsException;

	/**
	 * Returns the string representation of the group member
	 * 
	 * @param member
	 *            Group member
	 * @return JSON representation.
	 * @throws PTTGroupsException
	 */
	public String toString(IGroupMember member) throws PTTGroupsException;
}
