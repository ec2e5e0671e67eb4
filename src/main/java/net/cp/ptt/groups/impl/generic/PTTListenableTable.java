package net.cp.ptt.groups.impl.generic;

import java.util.Vector;

/**
 * Table meant to be base class for tables that need to notify observers of changes
 */
public abstract class PTTListenableTable {
    /** List of listeners to this data store. */
    Vector<PTTTableListener> TableListeners = new Vector<PTTTableListener>();

    /**
     * Adds a listener for data store record changes.
     *
     * @param aListener - Listener for changes to the data store
     */
    public void addTableListener(PTTTableListener aListener) {
        // Duplicates are allowed; a listener added twice is notified twice. remove drops only one
        // occurrence.
        this.TableListeners.add(aListener);
    }

    /**
     * Removes a listener for data store record changes.
     *
     * @param aListener - Listener to be removed
     */
    public void removeTableListener(PTTTableListener aListener) {
        this.TableListeners.remove(aListener);
    }

    /**
     * Notifies all registered listeners of a change.
     *
     * @param anEvent - Event that describes the change
     */
    protected void notifyListenersOfChange(PTTTableEvent anEvent) {
        // Iterates over a snapshot, so a listener may add or remove listeners during notification.
        // An exception from one listener stops the rest.
        final Object []listeners = TableListeners.toArray();
        for (int i = 0; i < listeners.length; i++) {
            ((PTTTableListener)listeners[i]).tableChanged(anEvent);
        }
    }
}
