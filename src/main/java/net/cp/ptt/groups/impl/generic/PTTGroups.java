package net.cp.ptt.groups.impl.generic;

import android.content.Context;

import java.util.Collection;
import java.util.Iterator;

import net.cp.ptt.groups.BasePTTGroups;
import net.cp.ptt.groups.IContactName;
import net.cp.ptt.groups.IGroupId;
import net.cp.ptt.groups.IGroupInfo;
import net.cp.ptt.groups.IGroupMember;
import net.cp.ptt.groups.IPTTGroupsObserver;
import net.cp.ptt.groups.IPTTNumber;
import net.cp.ptt.groups.IPTTType;
import net.cp.ptt.groups.PTTGroupsException;

/**
 * PTTGroup is implementation of Group Service API
 */
public class PTTGroups extends BasePTTGroups {
    static final String VERSION              = "0.0.2";

    /** Supported PTT Types */
    static final long PTT_TYPE_PTT1  = 0L;
    /**
     * getSupportedPTTTypes returns this same static array rather than a copy.
     */
    static final long PTT_TYPE_PTT2  = 1L;

    /** Note that the following has been defined to ensure a strong binding
     *  to the implementation provided types being passed to the api - which
     *  are actually base classes for the api!
     */
    private static IPTTType[] PTT_TYPES  = new PTTType[] { new PTTType(PTT_TYPE_PTT1), new PTTType(PTT_TYPE_PTT2) };

    /** Database names for the group id and group member tables. */
    public static String STORAGE_NAME_ID_TABLE = "com.example.android.ptt.groups.dummy.idtable";
    /**
     * Public and non-final; read only when PTTGroups is constructed, so a change must come before
     * that.
     */
    public static String STORAGE_NAME_MEMBER_TABLE = "com.example.android.ptt.groups.dummy.membertable";

    /** Sqlite data stores */
    private       GroupIdTable     iGroupIdTable = null;
    private       GroupMemberTable iGroupMemberTable = null;

    /**
     * Constructor 
     * @param aContext of application
     */
    public PTTGroups(Context aContext) {
        // Each table forwards its change events to all observers. The id table maps to Scope.Group
        // and the member table to Scope.Member.
        super(aContext);

        // Create the group ids table
        this.iGroupIdTable = new GroupIdTable(aContext, STORAGE_NAME_ID_TABLE);

        // Register for event notifications from group ids table
        this.iGroupIdTable.addTableListener(new PTTTableListener() {
            @Override
            public void tableChanged(PTTTableEvent anEvent) {
                for (Iterator iter = getObservers().iterator(); iter.hasNext(); ) {
                    IPTTGroupsObserver observer = (IPTTGroupsObserver)iter.next();
                    observer.notifyChange(IPTTGroupsObserver.Scope.Group);
                }
            }
        });

        // Create the group member table
        this.iGroupMemberTable = new GroupMemberTable(aContext, STORAGE_NAME_MEMBER_TABLE);

        // Register for event notifications from group member table
        this.iGroupMemberTable.addTableListener(new PTTTableListener() {
            @Override
            public void tableChanged(PTTTableEvent anEvent) {
                for (Iterator iter = getObservers().iterator(); iter.hasNext(); ) {
                    IPTTGroupsObserver observer = (IPTTGroupsObserver)iter.next();
                    observer.notifyChange(IPTTGroupsObserver.Scope.Member);
                }
            }
        });
    }

    /** {@inheritDoc} */
    @Override
    public String getVersion() {
        return VERSION;
    }

    /** {@inheritDoc} */
    @Override
    public IPTTType[] getSupportedPTTTypes() {
        return PTT_TYPES;
    }

    /** {@inheritDoc} */
    @Override
    public IContactName createContactName(String aName) {
        // Since the contact name is a generic object, just return a name object encapsulating the string name
        return new ContactName(aName);
    }

    /** {@inheritDoc} */
    @Override
    public IPTTNumber createPTTNumber(String aName, IPTTType aType) {
        // Since the ptt number is a generic object, just return a number object encapsulating the string
        return new PTTNumber(aName, aType);
    }

    /** {@inheritDoc} */
    @Override
    public IGroupMember createGroupMember(String aLabel, IContactName aName, IPTTNumber aNumber) {
        // Since the group member is a generic object, just return a member object encapsulating the given data
        return new GroupMember(aLabel, aName, aNumber);
    }

    /** {@inheritDoc} */
    @Override
    public synchronized IGroupId create(String aGroupName, Collection<IGroupMember> aMembers) {
        // A null member list counts as 0, and then the member table is not touched.
        final long numMembers = (aMembers != null) ? aMembers.size() : 0;
        GroupId gid = null;

        try {
            // The group row is created first because member rows need its id.
            gid = new GroupId(this.iGroupIdTable.create(numMembers, aGroupName));
            if (numMembers > 0) {
                this.iGroupMemberTable.create(gid, aMembers);
            }
        } catch (Exception e) {
            // Rollback removes only the group row; member rows inserted before the failure are
            // left. Errors during cleanup are ignored so the original failure is the one reported.
            try {
                if (gid != null) {
                    this.iGroupIdTable.delete(gid);
                }
            } catch (Exception e2) {
            }
            // sneakyThrow never returns. The outer throw ends the method for the compiler, and the
            // checked exception escapes without being declared.
            throw sneakyThrow(new PTTGroupsException(e));
        }
        return gid;
    }

    /**
     * Delete specific groups 
     * @param aGroupId Id of group to delete
     */
    @Override
    public synchronized void delete(IGroupId aGroupId) {
        // The finally block removes the member rows even when the group-row delete throws; that
        // exception still propagates afterwards.
        try {
            this.iGroupIdTable.delete(aGroupId);
        } finally {
            this.iGroupMemberTable.delete(aGroupId);
        }
    }

    /**
     * Delete specific groups.  Attempts to delete all the group ids provided.  If there was a problem
     * with deleting one or more groups, then a PTTGroupsException is thrown at the end of the delete
     * operation.
     * @param aGroupId Id of groups to delete.
     */
    @Override
    public synchronized void delete(IGroupId[] aGroupId) throws PTTGroupsException {
        // A null array or null entries are skipped. Every id is tried; only the first failure is
        // kept as the cause.
        Exception eCumulative = null;
        if (aGroupId != null) {
            for (int i = 0; i < aGroupId.length; i++) {
                final IGroupId id = aGroupId[i];
                if (id != null) {
                    try {
                        delete(id);
                    } catch (Exception e) {
                        if (eCumulative == null) {
                            // For now, just hold the first exception!
                            eCumulative = e;
                        }
                    }
                }
            }
        }

        // Handle any exceptions situations
        if (eCumulative != null) {
            throw new PTTGroupsException("Error during multiple delete", eCumulative);
        }
    }

    /**
     * Retrieves the number of existing groups
     *
     * @return long Return the number of groups 
     */
    @Override
    public synchronized long getNumGroups() {
        return this.iGroupIdTable.count();
    }

    /**
     * List all the group id's of groups containing the given PTTNumber 
     *
     * @param aNumber       - PTTNumber to look for
     * @param aList         - List that gets filled with group ids
     *
     * @return long Return the number of group ids added to the given list
     */
    @Override
    public synchronized long getGroupIds(IPTTNumber aNumber, Collection<IGroupId> aList) {
        return this.iGroupMemberTable.getGroupIds(aNumber, aList);
    }

    /**
     * List all the group id's of groups containing the given contact name
     *
     * @param aName - Name of the contact to find associated group id's
     * @param aList - List that gets filled with group ids
     *
     * @return long The number of group ids added to the given list
     */
    @Override
    public synchronized long getGroupIds(IContactName aName, Collection<IGroupId> aList) {
        return this.iGroupMemberTable.getGroupIds(aName, aList);
    }

    /**
     * Retrieves information about a group from the store 
     * @param aId Id of group to query.
     * @return the group information or null if group not found.
     */
    @Override
    public synchronized IGroupInfo getGroupInfo(IGroupId aId) {
        return this.iGroupIdTable.getGroupInfo(aId);
    }

    /**
     * Retrieve the list of group ids   
     *
     * @param aList - List that will contain key id's of all the known groups
     *
     * @return long The number of groups added to the given list!
     */
    @Override
    public synchronized long listGroupIds(Collection<IGroupId> aList) {
        return this.iGroupIdTable.listGroupIds(aList);
    }

    /**
     * Contact members for a given group
     *
     * @param aId - Id of the group to query
     * @param aList - List that will contain identifiers of all the contacts in this group
     *
     * @return long The number of members that were added to the given list.
     */
    @Override
    public synchronized long listGroupMembers(IGroupId aId, Collection<IGroupMember> aList) {
        return this.iGroupMemberTable.listGroupMembers(aId, aList);
    }

    /**
     * List all groups 
     *
     * @param aList - List that gets filled with group info
     */
    @Override
    public synchronized long listGroups(Collection<IGroupInfo> aList) {
        return this.iGroupIdTable.listGroupInfo(aList);
    }

    /**
     * Set group members for a given group
     * @param aGroupId Group id of group upon which membership is being set.
     * @param aMembers list of group members to initiate.
     */
    @Override
    public synchronized void setMembers(IGroupId aGroupId, Collection<IGroupMember> aMembers)
        throws PTTGroupsException
    {
        // Remove previous members
        this.iGroupMemberTable.delete(aGroupId);

        // Add members if any to be added...
        if ((aMembers != null) && (aMembers.size() > 0)) {
            this.iGroupMemberTable.create(aGroupId, aMembers);
        }
    }

    /**
     * Change the name of a given group and refresh its member count
     * @param anInfo Identifier and new name of group.
     */
    @Override
    public synchronized void setGroupInfo(IGroupInfo anInfo) {
        // A null info or id is ignored. The member count always comes from the member table, not
        // from anInfo.
        if (anInfo != null) {
            final IGroupId id = anInfo.getId();
            if (id != null) {
                // Determine the number of members for this group from the group member db
                final long numberMembers = iGroupMemberTable.getNumMembers(id);

                // Update the group's record 
                this.iGroupIdTable.update(id, numberMembers, anInfo.getName());
            }
        }
    }

    /** Throws the given exception without it having to be declared. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the Throwable is thrown as is. At the call site T
        // is inferred as RuntimeException.
        throw (T) thrown;
    }
}
