package net.cp.ptt.groups;

import java.util.Collection;

/**
 * Provides access to PTT groups. The groups are secure and hence any API that requires a group ID will be accepted only
 * if the client has the access rights to that group.
 * 
 * 
 * 
 */
public interface IPTTGroups {

	/**
	 * Returns the string version.
	 */
	public String getVersion();

	/**
	 * Returns an instance of the IPTTGroupsParser which can then be used to convert the objects to and from strings.
	 * 
	 * @return IPTTGroupsParser instance
	 */
	public IPTTGroupsParser getParser();

	/**
	 * Returns an instance of the IAddressbookHelper which can then be used to get the contact id's for the group
	 * members.
	 * 
	 * @return IAddressbookHelper instance
	 */
	public IAddressbookHelper getAddressbookHelper();

	/**
	 * Add an observer that will receive notification whenever a Group attribute has changed
	 * 
	 * @param observer
	 *            Observer to receive notification when a change occurs
	 */
	public void addObserver(IPTTGroupsObserver observer);

	/**
	 * Remove an observer that was observing an attribute
	 * 
	 * @param observer
	 *            Observer to be removed
	 */
	public void removeObserver(IPTTGroupsObserver observer);

	/**
	 * Removes all the observers from the list
	 */
	public void removeAllObservers();
	
	/**
	 * Returns the supported PTT types
	 * 
	 * @return Array of supported PTT types
	 */
	public IPTTType[] getSupportedPTTTypes();

	/**
	 * Creates a new contact name
	 * 
	 * @param name
	 *            Name associated with this contact
	 * @return An instance of contact name otherwise null
	 */
	public IContactName createContactName(String name);

	/**
	 * Creates a new instance of PTT number
	 * 
	 * @param pttNumber
	 *            PTT number
	 * @param type
	 *            Type of PTT number
	 * @return An instance of the PTT number otherwise <code>null</code> if inputs are not valid
	 */
	public IPTTNumber createPTTNumber(String pttNumber, IPTTType type);

	/**
	 * Creates a new instance of group member
	 * 
	 * @param pttNumber
	 *            PTT number of this member
	 * @param contactName
	 *            Contact name associated if available. can pass null
	 * @param groupName
	 *            Name given to the member specific to the group. This also acts as the group membership key. Once set
	 *            cannot remap. Instead must delete and add
	 * @return An instance of the group member otherwise <code>null</code> if inputs are not valid
	 */
	public IGroupMember createGroupMember(String groupName, IContactName contactName, IPTTNumber pttNumber);

	/**
	 * Creates a group with the given set of members
	 * 
	 * @param groupName
	 *            Name of the new group
	 * @param pttMembers
	 *            set of members to initialize this group with otherwise null
	 * @return GroupId associated with the newly created group otherwise null in case of failure
	 * @throws PTTGroupsException
	 */
	public IGroupId create(String groupName, Collection<IGroupMember> pttMembers) throws PTTGroupsException;

	/**
	 * Deletes the specified group
	 * 
	 * @param groupId
	 *            Group identifier
	 * @throws PTTGroupsException
	 */
	public void delete(IGroupId groupId) throws PTTGroupsException;

	/**
	 * Deletes the specified array of groups
	 * 
	 * @param groupIds
	 *            Array of group Identifiers
	 * @throws PTTGroupsException
	 */
	public void delete(IGroupId[] groupIds) throws PTTGroupsException;

	/**
	 * The number of groups in the database
	 * 
	 * @return Number of groups
	 * @throws PTTGroupsException
	 */
	public long getNumGroups() throws PTTGroupsException;

	/**
	 * Lists the group ids. The groups returned are filtered according to access rules
	 * 
	 * @param container
	 *            Container used to store the results
	 * @return Returns number of group id's listed.
	 * @throws PTTGroupsException
	 */
	public long listGroupIds(Collection<IGroupId> container) throws PTTGroupsException;

	/**
	 * Updates the container with the list of all groups. The groups returned are filtered according to access rules
	 * 
	 * @param container
	 *            Container used to store the results
	 * @return Returns number of groups listed
	 * @throws PTTGroupsException
	 */
	public long listGroups(Collection<IGroupInfo> container) throws PTTGroupsException;

	/**
	 * Returns all the group ids containing this contact.
	 * 
	 * @param contactName
	 *            Contact name of the group member
	 * @param container
	 *            Container used to store the results
	 * @return Number of contacts added
	 * @throws PTTGroupsException
	 */
	public long getGroupIds(IContactName contactName, Collection<IGroupId> container) throws PTTGroupsException;

	/**
	 * Returns all the group ids containing this PTT number.
	 * 
	 * @param pttnumber
	 *            PTT number of the group member
	 * @param container
	 *            Container used to store the results
	 * @return Number of contacts added
	 * @throws PTTGroupsException
	 */
	public long getGroupIds(IPTTNumber pttnumber, Collection<IGroupId> container) throws PTTGroupsException;

	/**
	 * Returns the group info object for the specified GroupId, NULL if the group Id doesnt exist
	 * 
	 * @param id
	 *            Id for which GroupInfo is being sought
	 * @return GroupInfo object
	 * @throws PTTGroupsException
	 */
	public IGroupInfo getGroupInfo(IGroupId id) throws PTTGroupsException;

	/**
	 * Lists the group members of the group indicated by the identifier and updates the given container
	 * 
	 * @param id
	 *            Group identifier
	 * @param container
	 *            Container used to store the results
	 * @return The size of the container after all the group members have been added. Returns 0 for invalid id
	 * @throws PTTGroupsException
	 */
	public long listGroupMembers(IGroupId id, Collection<IGroupMember> container) throws PTTGroupsException;

	/**
	 * Sets the name or change the name of a group
	 * 
	 * @param groupInfo
	 *            Group info holding the group identifier and the new name
	 * @throws PTTGroupsException
	 * 
	 */
	public void setGroupInfo(IGroupInfo groupInfo) throws PTTGroupsException;

	/**
	 * Sets the members of the group. This is an override operation. It will remove old members add new members and also
	 * update the members. Based on the group membership key, whether old members should be removed etc.
	 * <ol>
	 * <li>Extract group membership key (if not available and this is the only member, merge with new ones, otherwise
	 * just add to group. Other members cant be merge candidates)</li>
	 * <li>Scan the set of members for duplicates with same membership key (error)</li>
	 * <li>All the members which do not have group membership key, check for further duplicates (same phone number and label are dupes. cant exist in group)</li>
	 * <li>Retrieve existing set of members from the database</li>
	 * <li>from setofmembers, pop each one (myEntry)</li>
	 * <li>extract group refresh key from this entry</li>
	 * <li>scan the database entries for this group membership key</li>
	 * <li>if found &&(new entry has same type) ==> it exists ==> noop</li>
	 * <li>if found &&(new entry has different type)==> it exists ==> but had different type ==> mark it for delete</li>
	 * <li>if found && (new entry has same type)==> it doesn't exist ==> mark it for create</li>
	 * <li>if not found ==> it doesnt exist ==> mark for create</li>
	 * <li>(seek over with each one)</li>
	 * 
	 * <li>(set of entries have now been identified)</li>
	 * <li>(delete all those that are marked for delete, create all those that are marked for create)</li>
	 * <li>(if any conflict of group memberkey: delete constraints)</li>
	 * <li>(handle any further anomalies if found)</li> *
	 * </ol>
	 * 
	 * @param groupId
	 *            GroupId for which members are being set
	 * @param members
	 *            Members to be set
	 * @throws PTTGroupsException
	 */
	public void setMembers(IGroupId groupId, Collection<IGroupMember> members) throws PTTGroupsException;
}
