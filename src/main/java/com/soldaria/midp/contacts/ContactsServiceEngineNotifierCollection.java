/*
 * Forwards each contact and group notification to every registered notifier, so the engine can
 * hold many listeners yet call them as one notifier. Listeners are added and removed through the
 * inherited Vector methods, and ContactsServiceEngine refuses to add the same one twice. Each
 * method is synchronized on the collection, reads the size once, and calls elementAt for each
 * index in turn. An exception thrown by one listener is caught and logged, so the listeners after
 * it still get the call.
 */
package com.soldaria.midp.contacts;

import com.soldaria.android.utils.Ln;
import com.soldaria.midp.classes.MozuContactData;
import com.soldaria.midp.classes.MozuGroupData;

import java.util.Vector;

/**
 * Class used for notifying all the contacts service engine notifiers
 */
@SuppressWarnings("serial")
class ContactsServiceEngineNotifierCollection
        extends Vector<MContactsServiceEngineNotifier>implements
        MContactsServiceEngineNotifier {

    // Reference to the service engine.
    final ContactsServiceEngine engine;

    /**
     * Create object.
     * 
     * @param serEngine
     *            Service engine, where notifier is installed.
     */
    ContactsServiceEngineNotifierCollection(
            ContactsServiceEngine serEngine) {
        engine = serEngine;
    }

    // From Interface MContactsServiceEngineNotifier
    public synchronized void contactAdded(MozuContactData c) {
        // The size is read once before the loop; Vector's add and remove lock the same monitor as
        // this method, so another thread cannot change the list while the loop runs.
        int numBisNftrs = size();
        for (int i = 0; i < numBisNftrs; i++) {
            MContactsServiceEngineNotifier bsNfr = null;
            try {
                bsNfr = (MContactsServiceEngineNotifier)elementAt(i);
                // A failure in one listener never stops delivery to the rest, because the try
                // block covers only one element.
                bsNfr.contactAdded(c);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // From Interface MContactsServiceEngineNotifier
    public synchronized void contactRemoved(MozuContactData c) {
        int numBisNftrs = size();
        for (int i = 0; i < numBisNftrs; i++) {
            MContactsServiceEngineNotifier bsNfr = null;
            try {
                bsNfr = (MContactsServiceEngineNotifier)elementAt(i);
                bsNfr.contactRemoved(c);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // From Interface MContactsServiceEngineNotifier
    public synchronized void contactUpdated(MozuContactData c) {
        int numBisNftrs = size();
        for (int i = 0; i < numBisNftrs; i++) {
            MContactsServiceEngineNotifier bsNfr = null;
            try {
                bsNfr = (MContactsServiceEngineNotifier)elementAt(i);
                bsNfr.contactUpdated(c);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // From Interface MContactsServiceEngineNotifier
    public synchronized void groupAdded(MozuGroupData g) {
        int numBisNftrs = size();
        for (int i = 0; i < numBisNftrs; i++) {
            MContactsServiceEngineNotifier bsNfr = null;
            try {
                bsNfr = (MContactsServiceEngineNotifier)elementAt(i);
                bsNfr.groupAdded(g);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // From Interface MContactsServiceEngineNotifier
    public synchronized void groupRemoved(MozuGroupData g) {
        int numBisNftrs = size();
        for (int i = 0; i < numBisNftrs; i++) {
            MContactsServiceEngineNotifier bsNfr = null;
            try {
                bsNfr = (MContactsServiceEngineNotifier)elementAt(i);
                bsNfr.groupRemoved(g);
            } catch (Exception e) {
                // Unlike the other methods, this one sends the failure to the app logger instead
                // of standard error; in both cases the loop then moves on to the next notifier.
                Ln.e(e,"Error notifying group removal. Caught");
            }
        }
    }

    // From Interface MContactsServiceEngineNotifier
    public synchronized void groupUpdated(MozuGroupData g) {
        int numBisNftrs = size();
        for (int i = 0; i < numBisNftrs; i++) {
            MContactsServiceEngineNotifier bsNfr = null;
            try {
                bsNfr = (MContactsServiceEngineNotifier)elementAt(i);

                bsNfr.groupUpdated(g);
            } catch (Exception e) {
                e.printStackTrace();
              
            }
        }
    }

}
