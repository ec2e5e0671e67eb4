package net.cp.ptt.groups;

import java.util.Collection;

/**
 * getGroupMembers returns nothing, so callers learn the count only from the container they pass
 * in.
 */
public interface IPTTGroup {
	/**
	 * An identifier which identifies the group within the framework
	 * 
	 * @return identifier which uniquely identifies a group
	 */
	public IGroupId getGroupId();

	public IGroupInfo getGroupInfo();

	/**
	 * Gets all the members of this group and places it in the result container.
	 * 
	 * @param resultContainer
	 *            Returns the resulting containers with all the members in it
	 */
	public void getGroupMembers(Collection<IGroupMember> resultContainer);
}
