/*
 * Base type for inbox entries, carrying a type string that the adapter switches on and a timestamp
 * used for ordering. Parceling and emptiness checks are left to subclasses.
 */
package com.soldaria.android.ui.inbox;

import android.os.Parcelable;

import java.util.Date;

public abstract class NotificationItem implements Parcelable, Comparable<NotificationItem> {

    public static final String TYPE_LINK = "link";
    public static final String TYPE_MESSAGE = "message";
    public static final String TYPE_RECOMMENDATION = "recommendation";

    private String notificationType;
    private Date timestamp;

    public String getNotificationType() {
        return notificationType;
    }

    public void setNotificationType(String notificationType) {
        this.notificationType = notificationType;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public int compareTo(NotificationItem another) {
        // Starts at 1, so a null argument sorts this item after it.
        int result = 1;

        if( another != null ) {
            // Reference equality returns 0 for the same Date object or for two null timestamps,
            // before getTime is called.
            if( this.timestamp == another.getTimestamp() ) {
                result = 0;
            } else if( this.timestamp.getTime() < another.getTimestamp().getTime() ) {
                result = -1;
            } else if( this.timestamp.getTime() == another.getTimestamp().getTime() ) {
                result = 0;
            }
        }

        return result;
    }


    public abstract boolean isEmpty();

    public abstract int getEmptyMessageResource();
}
