package net.cp.ptt.groups.impl.generic;

/**
 * Change event for the ptt table
 */
public class PTTTableEvent {
    /** Constants that represent the event that has occurred */
    public static final int GROUP_TABLE                 = 0;
    /**
     * GroupMemberTable always sends MEMBER_TABLE. An event's type defaults to 0, which equals
     * GROUP_TABLE.
     */
    public static final int MEMBER_TABLE                = 1;

    /** Defines the type of transaction that resulted in the event triggering */
    public int      eventType  = 0;
    
    /**
     * Constructor
     * 
     * @param anEventType - Event type description
     */
    public PTTTableEvent(int anEventType) {
        this.eventType = anEventType;
    }
}
