package net.cp.ptt.groups.impl.generic;

import java.util.EventListener;

/**
 * Will notify listener anytime data store changes for the associated view.
 */
public interface PTTTableListener extends EventListener {
    /**
     * Notifies the listener anytime the ptt table data store changes.
     *
     * @param anEvent  - Event that describes the change to the table
     */
    void tableChanged(PTTTableEvent anEvent);

}
