/*
 * Pairs a numeric sync operation code with an untyped payload. Codes 1 to 17 cover raw contact,
 * aggregate, aggregate version, group and PTT group changes, plus a server-changes request and the
 * start and end of a PIM sync. getNameFromType turns a code back into its constant's name.
 */
package com.soldaria.midp.contacts.sync.impl;

public class SyncQueueItem {

    /**
     * Codes run contiguously from 1 to 17. Code 0, which the no-argument constructor sets, has no
     * constant.
     */
    public static final int SYNCTYPE_RAW_ADD = 1;
    public static final int SYNCTYPE_RAW_MODIFY = 2;
    public static final int SYNCTYPE_RAW_DELETE = 3;
    public static final int SYNCTYPE_AGGREGATE_ADD = 4;
    public static final int SYNCTYPE_AGGREGATE_MODIFY = 5;
    public static final int SYNCTYPE_AGGREGATE_DELETE = 6;
    public static final int SYNCTYPE_SERVER_GET_CHANGES = 7;
    public static final int SYNCTYPE_GROUP_ADD = 8;
    public static final int SYNCTYPE_GROUP_MODIFY = 9;
    public static final int SYNCTYPE_GROUP_DELETE = 10;
    public static final int SYNCTYPE_PTT_GROUP_ADD = 11;
    public static final int SYNCTYPE_PTT_GROUP_MODIFY = 12;
    public static final int SYNCTYPE_START_PIM_SYNC = 13;
    public static final int SYNCTYPE_END_PIM_SYNC = 14;
    public static final int SYNCTYPE_AGGREGATE_VERSION_ADD = 15;
    public static final int SYNCTYPE_AGGREGATE_VERSION_MODIFY = 16;
    public static final int SYNCTYPE_AGGREGATE_VERSION_DELETE = 17;

    private int type;
    /**
     * Holds a payload of no fixed type. A reader must cast getItem() to whatever the producer
     * stored for that code.
     */
    private Object item;

    public SyncQueueItem() {
        type = 0;
        item = null;
    }

    public SyncQueueItem(final int type, final Object item) {
        this.type = type;
        this.item = item;
    }

    public void setType(final int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setItem(final Object item) {
        this.item = item;
    }

    public Object getItem() {
        return item;
    }

    /**
     * Returns the constant's name, or "UNKNOWN" for 0 and for any value outside 1 to 17. For
     * example, 7 gives "SYNCTYPE_SERVER_GET_CHANGES" and 42 gives "UNKNOWN". A new code also needs
     * a case here, or it reports "UNKNOWN".
     */
    public String getNameFromType() {
        String typeName = "UNKNOWN";
        switch (type) {
            case SYNCTYPE_RAW_ADD:
                typeName = "SYNCTYPE_RAW_ADD";
                break;
            case SYNCTYPE_RAW_MODIFY:
                typeName = "SYNCTYPE_RAW_MODIFY";
                break;
            case SYNCTYPE_RAW_DELETE:
                typeName = "SYNCTYPE_RAW_DELETE";
                break;
            case SYNCTYPE_AGGREGATE_ADD:
                typeName = "SYNCTYPE_AGGREGATE_ADD";
                break;
            case SYNCTYPE_AGGREGATE_MODIFY:
                typeName = "SYNCTYPE_AGGREGATE_MODIFY";
                break;
            case SYNCTYPE_AGGREGATE_DELETE:
                typeName = "SYNCTYPE_AGGREGATE_DELETE";
                break;
            case SYNCTYPE_SERVER_GET_CHANGES:
                typeName = "SYNCTYPE_SERVER_GET_CHANGES";
                break;
            case SYNCTYPE_GROUP_ADD:
                typeName = "SYNCTYPE_GROUP_ADD";
                break;
            case SYNCTYPE_GROUP_MODIFY:
                typeName = "SYNCTYPE_GROUP_MODIFY";
                break;
            case SYNCTYPE_GROUP_DELETE:
                typeName = "SYNCTYPE_GROUP_DELETE";
                break;
            case SYNCTYPE_PTT_GROUP_ADD:
                typeName = "SYNCTYPE_PTT_GROUP_ADD";
                break;
            case SYNCTYPE_PTT_GROUP_MODIFY:
                typeName = "SYNCTYPE_PTT_GROUP_MODIFY";
                break;
            case SYNCTYPE_START_PIM_SYNC:
                typeName = "SYNCTYPE_START_PIM_SYNC";
                break;
            case SYNCTYPE_END_PIM_SYNC:
                typeName = "SYNCTYPE_END_PIM_SYNC";
                break;
            case SYNCTYPE_AGGREGATE_VERSION_ADD:
                typeName = "SYNCTYPE_AGGREGATE_VERSION_ADD";
                break;
            case SYNCTYPE_AGGREGATE_VERSION_MODIFY:
                typeName = "SYNCTYPE_AGGREGATE_VERSION_MODIFY";
                break;
            case SYNCTYPE_AGGREGATE_VERSION_DELETE:
                typeName = "SYNCTYPE_AGGREGATE_VERSION_DELETE";
                break;
        }

        return typeName;
    }
}
