package net.cp.ptt.groups;

import java.util.Collection;

/**
 * BasePTTGroups adds contact lookup-URI strings and appends to the container without clearing it
 * first.
 */
public interface IAddressbookHelper {
	/**
	 * Looks for the contact id's that match the group member provided.
	 * 
	 * @param groupMember
	 *            Member which has the PTT number to search for or <code>null</code> to add all PTT type contact id's.
	 * @param contactIds
	 *            Results container
	 * @return Returns the number of ids added to the container.
	 * @throws PTTGroupsException
	 */
	public long seekContacts(IGroupMember groupMember, Collection<String> contactIds) throws PTTGroupsException;
}
