package com.soldaria.midp;

/**
 * A plain holder with public fields and no checks. Callers fill and read the fields directly.
 */
public class GroupDisplayDetails {
    /**
     * Group Name
     */
    public String mName;

    /**
     * Whether the group is new or existing one.
     */
    public EGroupType mGroupType;

    /**
     * Group Object ID
     */
    public long objectId;

    /**
     * Group Description
     */
    public String mDescription;

    /**
     * define whether the item is a new Group, or an existing one.
     */
    public enum EGroupType {
        eExistingGroup,
        eNewGroup
    }
}
