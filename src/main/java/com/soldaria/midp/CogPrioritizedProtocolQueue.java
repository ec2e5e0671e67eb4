package com.soldaria.midp;

import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

/**
 * CogPrioritizedProtocolQueue - represents an ordered queue of CogPDUs.
 *
 */
public class CogPrioritizedProtocolQueue {

    private Vector<CogPDU> entries = new Vector<CogPDU>();

    private boolean paused;

    CogPrioritizedProtocolQueue() {
    }

    public synchronized int size() {
        return entries.size();
    }

    public synchronized void pauseQueue() {
        paused = true;
        notify();
    }

    public synchronized void resumeQueue() {
        paused = false;
        notify();
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Waits until the queue has entries and is not paused, then removes
     * and returns the first PDU.
     */
    public synchronized CogPDU consumeObject() throws InterruptedException {

        // A loop, not an if, because notify also fires on pause, clear and resume. A paused queue
        // blocks even when entries exist.
        while (entries.isEmpty() || isPaused())
            wait();

        CogPDU pdu = entries.remove(0);
        return pdu;
    }

    /**
     * Adds a new PDU to the queue and sorts the queue by priority
     * @param pdu the new PDU to insert into the queue
     */
    protected synchronized void add(CogPDU pdu) {

        // Collections.sort is stable, so putting the new PDU at the front makes it leave ahead of
        // older PDUs of equal priority. Example: [A(100)] plus B(100) gives [B, A].
        entries.add(0, pdu);
        Collections.sort(entries, pdu);

        try {
            notify();
        } catch (Throwable e) {
        }

    }

    /**
     * Removes all PDUs when pduType is -1, otherwise removes every PDU
     * whose type differs from pduType.
     */
    public synchronized void clearQueue(int pduType) {

        // -1 empties the queue. Any other value keeps only PDUs of that type and removes the rest.
        if (pduType == -1) {
            entries.removeAllElements();
        } else {

            Iterator<CogPDU> iter = entries.iterator();
            while (iter.hasNext()) {
                CogPDU pdu = iter.next();
                if (pdu.getPduType() != pduType)
                {
                    iter.remove();
                }
            }
        }
        notify();
    }

    public synchronized void addQueueEnd() {
        // Appended at the tail without sorting. The next add re-sorts it by its own priority.
        entries.add(new QueueEnd());
        notify();
    }

    /**
     * No notify here, because removing entries can never let a waiting consumer proceed.
     */
    public synchronized void removeAll(int PDUtype) {
        Iterator<CogPDU> iter = entries.iterator();
        while (iter.hasNext()) {
            CogPDU pdu = iter.next();

            if (pdu.getPduType() == PDUtype) {
                iter.remove();
            }
        }
    }
}
