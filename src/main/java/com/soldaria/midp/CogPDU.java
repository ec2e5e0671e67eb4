/*
 * Base for protocol data units: integer codes for PDU types and error cases, a table of queue
 * priorities, and the type, priority and priority mode that each PDU carries. Each PDU is also a
 * Comparator over PDUs that ranks by priority alone, larger first, which lets a queue pass any new
 * PDU as the comparator when it re-sorts. equals likewise looks only at priority, so type and mode
 * never affect ordering or equality. A PDU whose priority is never set keeps Integer.MIN_VALUE and
 * so sorts after any of the priority constants.
 */
package com.soldaria.midp;

import java.util.Comparator;

/**
 * CogPDU - a protocol data unit with a type, a priority and a priority mode.
 *
 */

public abstract class CogPDU implements Comparator<CogPDU>
{

    /**
     * PDU type codes stored in pduType; CogPrioritizedProtocolQueue.clearQueue and removeAll
     * select PDUs by comparing against these values.
     */
    public static final int HELLO = 1;
    public static final int HELLO_ACK = 2;
    public static final int FIRST_LOGON = 3;
    public static final int FIRST_LOGON_ACK = 4;
    public static final int LEGACY_LOGON = 5;
    public static final int LOGON_ACK = 6;
    public static final int LOGON_ACK_NEW_SS = 7;
    public static final int NEW_SHARED_SECRET = 8;
    public static final int SHARED_SECRET_ACK = 9;
    public static final int DEFINE_CLASS = 10;
    public static final int NEW_OBJECT = 11;
    public static final int UPDATE_PROPERTY = 12;
    public static final int DELETE_OBJECT = 13;
    public static final int UPDATE_OBJECT = 14;
    public static final int ACK = 15;
    public static final int ALL_DATA_SENT = 16;
    public static final int LOGOFF = 17;
    public static final int REQUEST_OBJECT_RESURRECTION = 18;
    public static final int ERROR = 19;
    public static final int DEACTIVATE = 20;
    public static final int LAST_LOGON_ACK = 21;
    public static final int LAST_LOGOFF = 22;
    public static final int DEACTIVATE_ACK = 23;
    /**
     * SETTINGS_CHANGE and SETTING_CHANGE share the value 24, so they are two names for one type.
     */
    public final static int SETTINGS_CHANGE = 24;
    public final static int SETTING_CHANGE = 24;
    public static final int LOGON_ACK_DEACTIVATEANDWIPE_DEVICE = 25;
    public static final int RFI = 26;
    public static final int RFI_ACK = 27;
    public static final int LOGON = 28;
    public static final int LOGON_UPGRADE_ACK = 29;
    public static final int LOGON_DEBUG_ACK = 30;

    public static final int REQUEST_PROPERTY_REFRESH = 31;
    public static final int CHANGELOG_ON_DEMAND = 32;
    public static final int PRIORITY_CHANGELOG_ON_DEMAND = 33;
    public static final int PRIORITY_REQUEST_CHANGELOG = 34;

    /**
     * The type codes are not contiguous: FILE and FILE_REQUEST sit at 50 and 52, while MULTI_PDU
     * and FIRE_AND_FORGET_PDU continue the sequence at 35 and 36.
     */
    public static final int FILE = 50;
    public static final int FILE_REQUEST = 52;

    public static final int MULTI_PDU = 35;
    public static final int FIRE_AND_FORGET_PDU = 36;

    /**
     * Priority values are only ranks: compare puts larger numbers first, so a PDU at PRIORITY_RFI
     * (1000) leaves a sorted queue before one at PRIORITY_CHANGELOG (40).
     */
    public static final int PRIORITY_FIRST_LOGON = 900;
    public static final int PRIORITY_CHANGELOG = 40;
    public static final int PRIORITY_RFI = 1000;

    /**
     * ERR_RANGE_START and ERR_RANGE_END bound the codes 2300 to 2399, a span that also holds
     * ERR_DEVICENOTACTIVE (2310) and ERR_DEVICEDOESNOTEXIST (2340).
     */
    public static final int ERR_USERID_NOT_RESOLVED = 2300;
    public static final int ERR_USERID_NOT_FOUND = 2301;
    public static final int ERR_USERID_NOT_EXISTS = 2302;
    public static final int ERR_USERID_IN_USE = 2303;
    public static final int ERR_RANGE_START = ERR_USERID_NOT_RESOLVED;
    public static final int ERR_RANGE_END = 2399;

    public static final int ERR_DEVICENOTACTIVE = 2310;
    public static final int ERR_DEVICEDOESNOTEXIST = 2340;


    /**
     * PRIORITY_DEACTIVATE at 2000 is the largest priority here, ahead of PRIORITY_PRIORITY_ACK at
     * 1800 and PRIORITY_ACK at 1500.
     */
    public static final int PRIORITY_ACK = 1500;
    public static final int PRIORITY_COMMENTED_MEDIA = 100;
    public static final int PRIORITY_DEACTIVATE = 2000;
    public static final int PRIORITY_PROVIDER_DATA = 100;
    public static final int PRIORITY_CHANNEL_CATEGORY = 100;


    public final static int PRIORITY_ACCOUNT_SETTINGS = 600;
    public final static int PRIORITY_SETTINGS_CHANGE = 850;
    public final static int PRIORITY_PRIORITY_ACK = 1800;
    
    public final static int PRIORITY_MULTI_PDU = 100;
    public final static int PRIORITY_PRIORITYCHANGELOG = 50;

    public static final int PRIORITY_MOZU_NOTF_COUNTS = 100;
    public static final int PRIORITY_MOZUFLASHMESSAGE = 10;

    /**
     * Many priorities share 100 and compare as 0. Collections.sort is stable, and the queue
     * inserts each new PDU at the front before sorting, so among equal priorities the newest PDU
     * comes out first.
     */
    public static final int PRIORITY_PHOTO_DATA = 100;
    public static final int PRIORITY_JOURNAL_DATA = 100;
    public static final int PRIORITY_MOZUCALLLOGITEM_DATA = 80;
    public static final int PRIORITY_MEDIAOPTIONS_DATA = 100;
    public static final int PRIORITY_COMMAND_DATA = 100;
    public static final int PRIORITY_CHANNEL_CATALOGUE = 100;
    public static final int PRIORITY_CHANNEL_DATA = 100;
    public static final int PRIORITY_CHANNELITEM_DATA = 100;
    public static final int PRIORITY_ADVERT_DATA = 100;
    public static final int PRIORITY_ADVERTRESPONSE_DATA = PRIORITY_ADVERT_DATA;
    public static final int PRIORITY_DESTINATION_DATA = 100;
    public static final int PRIORITY_MEDIASETTINGS_DATA = 100;
    public static final int PRIORITY_DEBUG_DATA = 100;
    public static final int PRIORITY_TEXT_STRING = 100;

    public static final int PRIORITY_MOZU_CONTACT_SYNC_COMPLETE = 100;

    public static final int PRIORITY_MOZUCONTACTGROUP_DATA = 600;
    public static final int PRIORITY_MOZUFEEDITEM_DATA = 600;
    public static final int PRIORITY_MOZUFEEDSHARE_DATA = 600;
    public static final int PRIORITY_DELETE = 550;
    
    public static final int PRIORITY_MOZUCONTACT_DATA = 500;
    public static final int PRIORITY_MOZUGROUP_DATA = 400;
    public static final int PRIORITY_CONTACTPOINT_DATA = 400;

    public final static int PRIORITY_MOZUFEEDCOMMENT_DATA = 300;
    public final static int PRIORITY_MOZUFEEDREQUEST_DATA = 300;
    /**
     * Like PRIORITY_ADVERTRESPONSE_DATA, this priority is defined by reference, so it follows any
     * change to the constant it names.
     */
    public static final int PRIORITY_USERCOMMENT_DATA = PRIORITY_MOZUFEEDCOMMENT_DATA;

    public final static int PRIORITY_INITIALUPLOAD_DATA = 800;
    public static final int PRIORITY_CLASS_DEFINITION = 850;
    public final static int PRIORITY_VERSION_CONTROL = 800;

    /**
     * Mode declaring rules to be taken on the PDU.
     */
    protected int priorityMode;

    /**
     * The PDU type e.g. NEW_OBJECT, ...
     */
    protected int pduType;

    /**
     * The priority that defines the PDU's rank in the queue.
     */
    protected int priority = Integer.MIN_VALUE;

    public void setPriorityMode(int priorityMode) {
        this.priorityMode = priorityMode;
    }

    public int getPriorityMode() {
        return priorityMode;
    }

    public int getPduType() {
        return pduType;
    }

    public void setPduType(int pduType) {
        this.pduType = pduType;
    }

    /**
     * Sets the priority that ranks this PDU in the queue.
     */

    public void setPriority(int priority)
    {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * Compare two CogPDUs - method of Comparator interface
     *
     *  @param object1 The first CogPDU
     *  @param object2 The second CogPDU
     *  @return negative if object1 has the higher priority, positive if object2 has,
     *          so that higher priorities sort first
     */
    @Override
    public int compare(CogPDU object1, CogPDU object2) {
        // Uses explicit comparisons rather than subtraction, so Integer.MIN_VALUE cannot overflow.
        // For example, priorities 1500 and 100 give -1, which puts the 1500 PDU first.
        return (object1.priority > object2.priority) ? -1 : ((object1.priority == object2.priority) ? 0 : 1);
    }

    @Override
    public boolean equals(Object obj) {
        // Only priority is compared, so two PDUs of different types with the same priority are
        // equal; a non-CogPDU argument makes the cast throw ClassCastException.
        return ((CogPDU) obj).priority == this.priority;
    }

    @Override
    public String toString()
    {
        String workingString;
        // Produces text such as "type=11 prio=500 mode=0" for logging.
        workingString = "type=" + this.pduType + " prio=" + priority + " mode="+priorityMode;
        return workingString;
    }

}
