package net.cp.ptt.groups;

/**
 * The sort order comes from each implementation; this interface fixes no sort key.
 */
public interface IGroupInfo extends Comparable<IGroupInfo> {
	/**
	 * Returns the GroupId
	 * 
	 * @return GroupId
	 */
	public IGroupId getId();

	/**
	 * Returns the name of the group
	 * 
	 * @return Name of the group
	 */
	public String getName();
	
	/**
	 * Returns the number of members of the group
	 * 
	 * @return Number of members in group
	 */
	public long getNumMembers();

	/**
	 * Sets the name attribute of the Group
	 * 
	 * @param newName
	 *            New Group name otherwise null
	 */
	public void setName(String newName);

}
