/*
 * Keeps a blocking queue of CREEvent objects and mirrors it into a persistent change-log table, so
 * queued events can be rebuilt from stored rows. addObjectToQueue first applies a new event's
 * local effect through CRE, such as persisting, updating or deleting an object. It then appends
 * the event to the in-memory queue and writes rows for it with persistChange. readChangeLog walks
 * the stored rows, turns them back into events and requeues them, deleting each row as it goes.
 * Consumers block in getObject until the queue is non-empty and not paused, and pauseQueue and
 * resumeQueue flip that shared flag under the same lock.
 */
package com.soldaria.midp;

import android.database.Cursor;

import com.soldaria.android.database.TableChangeLog;
import com.soldaria.android.utils.Ln;

import java.util.Vector;

public class CogChangeLog extends CogQueue {

  /**
   * The CRE instance that supplies the change-log table and does object lookup, persistence,
   * deletion and event requeuing for this queue.
   */
  private CRE cre = null;
  /**
   * Read by getObject: while true, consumers keep waiting even when events are queued. Its
   * starting value comes from the constructor argument.
   */
  private boolean paused = false;
  /**
   * Backing table: each event that reaches persistChange gets one row per affected object, and
   * rows are removed when read back or when events are removed.
   */
  private final TableChangeLog tableCL;

  public CogChangeLog(CRE cre, boolean paused) {
    super();

    this.paused = paused;
    this.cre = cre;

    // Fetched once here, so cre must already provide the table when the queue is constructed.
    tableCL = cre.getTableChangeLog();
  }

  /**
   * Returns a cursor over every stored change-log row, or null if the query throws; the caller
   * owns a non-null cursor and must close it.
   */
  private Cursor prepareChangeLogTable() {
    Cursor changesCursor = null;
    try {
      changesCursor = tableCL.getAllLogs();
    }

    catch (Exception e) {
      Ln.e(e, "Exception occured preparing changelog.");
      try {
        if (changesCursor != null)
          changesCursor.close();
      } catch (Exception ce) {
      }
      // A null result makes readChangeLog log a debug message and do nothing.
      return null;
    }

    return changesCursor;
  }

  /**
   * Replays the stored change log row by row. Consecutive type-2 rows are merged by an
   * EventBuilder into one type-2 event holding all their objects, and that event is added directly
   * to this queue. Other rows are rebuilt into a CREEvent and handed to cre.queueEvent with the
   * requeue flag. Each row is deleted right after it is handled; an exception stops the loop and
   * leaves the unread rows stored, and the cursor is closed in every case.
   */
  public synchronized void readChangeLog() {

    Cursor changesCursor = prepareChangeLogTable();
    int numberChanges = 0;
    int count = 0;

    CogObjectData coData = null;
    CREEvent evt;

    int eventType;
    long classID, objectID, propID, changeID;
    EventBuilder eventBuilder = null;

    if (changesCursor != null) {

      try {

        // The count is read once and the loop steps that many times with moveToNext, e.g. 3 rows
        // give passes 0, 1 and 2.
        if ((numberChanges = changesCursor.getCount()) > 0) {
          changesCursor.moveToFirst();
          count = 0;
          while (count < numberChanges) {
            eventType = changesCursor.getInt(changesCursor
                .getColumnIndex("eventtype"));
            classID = changesCursor.getLong(changesCursor
                .getColumnIndex("classid"));
            objectID = changesCursor.getLong(changesCursor
                .getColumnIndex("objectid"));
            changesCursor.getLong(changesCursor
                .getColumnIndex("eventid"));
            changeID = changesCursor.getLong(changesCursor
                .getColumnIndex("_id"));
            evt = null;

            // A type-2 row only adds its class and object IDs to the pending run; no event is
            // built until the run ends.
            if (2 == eventType) {
              if(eventBuilder == null)
                eventBuilder = new EventBuilder();
              eventBuilder.readChangeLogAtCursor(changesCursor);
            } else {
              // A row of any other type first closes the pending run, e.g. row types 2, 2, 3, 2
              // yield one type-2 event with two objects, then the type-3 event, then a type-2
              // event with one object.
              if (eventBuilder != null) {
                this.addObject(eventBuilder.createEvent());
                eventBuilder = null;
              }

              coData = null;
              // Types 3, 16 and 17 reload the current object from cre, and type 4 builds a bare
              // object from the IDs alone. Types 5 and 11 reload the object and re-mark the logged
              // property. Any other type leaves coData null, so no event is made.
              switch (eventType) {
              case 3:
              case 16:
              case 17: {
                coData = cre.getObject(classID, objectID);
                break;
              }
              case 4: {
                coData = new CogObjectData(Protocol.SERVICEID, classID, objectID);
                break;
              }
              case 5: {
                propID = changesCursor.getLong(changesCursor
                    .getColumnIndex("propid"));
                coData = cre.getObject(classID, objectID);
                // Sets the updated flag again on the logged property; persistChangelogEvent uses
                // that flag to pick the propid for a type-5 row.
                if (!coData.isDefault(propID)) {
                  CogPropertyData cpd = coData.getProperty(propID);
                  cpd.setUpdated();
                  coData.setProperty(cpd);
                }
                break;
              }
              case 11: {
                propID = changesCursor.getLong(changesCursor
                    .getColumnIndex("propid"));
                coData = cre.getObject(classID, objectID);
                if (!coData.isDefault(propID)) {
                  // The cast expects a type-11 row to name a file-pointer property; the download
                  // flag set here is what persistChangelogEvent looks for on type 11.
                  CogFilePointerData cfpd = (CogFilePointerData) coData
                      .getProperty(propID);
                  cfpd.setQueueForDownload(true);
                  coData.setProperty(cfpd);
                }
                break;
              }
              default: {
                break;
              }
              }
              if (coData != null)
                evt = new CREEvent(eventType, coData);

              if (evt != null) {
                cre.queueEvent(evt, true);
              }
            }
            // The row is removed whether or not an event was produced, so rows of unhandled types
            // are dropped from the table.
            tableCL.removeChange(changeID);
            changesCursor.moveToNext();
            count++;
          }
          // Flushes a run of type-2 rows that lasted to the end of the cursor.
          if (eventBuilder != null) {
            this.addObject(eventBuilder.createEvent());
            eventBuilder = null;
          }
        }
      } catch (Exception e) {
        Ln.e(e, "Exception occured queuing changelog.");
      } finally {
        if (changesCursor != null)
          changesCursor.close();
      }
    } else {
      Ln.d("CogChangeLog::readChangeLog: changelog cursor is null!");
    }
  }

  /**
   * Writes change-log rows for a queued event. A type-2 event carries an array and gets one row
   * per element, another CREEvent gets one row only if its payload is a CogObjectData, and any
   * other object writes nothing. Errors are logged and swallowed, so an event can stay queued with
   * no stored row.
   */
  private void persistChange(Object event) {
    try {
      if (event instanceof CREEvent) {
        CREEvent e = (CREEvent) event;
        if (e.getEventType() == 2) {
          CogObjectData[] objects = (CogObjectData[]) e.getEventObject();
          for (int i = 0; i < objects.length; i++) {
            this.persistChangelogEvent(e, objects[i]);
          }
        } else if (e.getEventObject() instanceof CogObjectData)
          this.persistChangelogEvent(e, (CogObjectData) e.getEventObject());
      }
    } catch (Exception e) {
      Ln.e(e, "Error persisting item into changelog DB", e);
    }
  }

  /**
   * Stores one row for the pair, with propid left at 0 except for types 5 and 11. For those it is
   * the ID of the first property, in the sparse array's key order, that is flagged updated (type
   * 5) or queued for download (type 11). E.g. properties at keys 3 and 7 where only 7 is updated
   * give propid 7.
   */
  private void persistChangelogEvent(CREEvent e, CogObjectData co) {
    try {
      long eventID = e.getEventID();
      int eventType = e.getEventType();
      long classID = co.getClassID();
      long objectID = co.getObjectID();
      long propID = 0;

      if (e.getEventType() == 5
          || e.getEventType() == 11) {
        SerializableSparseArray<CogPropertyData> uprops = co.getProperties();
        int size = uprops.size();
        for (int i = 0; i < size; i++) {
          CogPropertyData upd = uprops.get(uprops.keyAt(i));
          if (upd == null)
            continue;

          if ((e.getEventType() == 5 && upd
              .isUpdated())
              || (e.getEventType() == 11
                  && upd instanceof CogFilePointerData && ((CogFilePointerData) upd)
                  .isQueuedForDownload())) {
            propID = upd.getPropertyID();
            break;
          }
        }
      }
      tableCL.addChange(eventID, eventType, classID, objectID, propID);
    } catch (Exception ex) {
      Ln.e(ex, "persistChangeLogEvent");
    }

  }

  /**
   * Entry point for events; it returns at once when cre reports the queue closed. For a fresh
   * event the switch applies the local effect first. Types 1, 7 and 8 are only appended, and type
   * 6 is put at the head, all with no change-log row. Types 14, 15, 18 and 20 are applied locally
   * but neither queued nor logged. Every other path, and every requeued event, is appended and
   * then logged.
   */
  public synchronized void addObjectToQueue(Object event,
      boolean requeuingEvent) {

    if (cre.isQueueClosed())
      return;

    CogObjectData object;
    boolean deprioritize = false;
    CREEvent e = null;

    if (event instanceof CREEvent) {

      e = (CREEvent) event;
      Object eventObject = e.getEventObject();
      if (eventObject instanceof CogObjectData) {
        object = (CogObjectData) eventObject;
        // A deprioritized payload sets the flag that is passed to super.addObject below.
        if (object.isDePrioritized()) {
          deprioritize = true;
        }
      }

      // Requeued events skip these local effects and go straight to the append and change-log
      // write below.
      if (!requeuingEvent) {
        // do queue-in stuff
        switch (e.getEventType()) {
        case 1: {
          super.addObject(event);
          return;
        }
        case 2: {
          cre.persistClassMetaData(e.getEventObject());
          break;
        }
        case 3: {
          CogObjectData obj = (CogObjectData) e.getEventObject();
          Ln.d("Persisting object on addObjectToQueue %s...", obj);
          cre.persistObject(obj, false);
          break;
        }
        case 4: {
          cre.deleteObject((CogObjectData) e.getEventObject());
          break;
        }
        case 5: {
          cre.updateObject((CogObjectData) e.getEventObject(), false);
          break;
        }
        case 6: {
          addFirst(event);
          return;
        }
        case 7:
        case 8: {
          super.addObject(event);
          return;
        }
        case 11: {
          break;
        }
        case 14: {
          cre.persistObject((CogObjectData) e.getEventObject(), true);
          // todo link only, for now we persist but do not send
          return;
        }
        case 15: {
          cre.updateObject((CogObjectData) e.getEventObject(), true);
          // todo link only, for now we persist but do not send
          return;
        }
        case 16: {
          cre.persistObject((CogObjectData) e.getEventObject(), true);
          break;
        }
        case 17: {
          cre.updateObject((CogObjectData) e.getEventObject(), true);
          break;
        }
        case 18: {
          cre.updateObjectOnly((CogObjectData) e.getEventObject());
          return;
        }
        case 19: {
          break;
        }
        case 20: {
          cre.deleteObject((CogObjectData) e.getEventObject(), true);
          return;
        }
        case 22: {
          cre.deleteObject((CogObjectData) e.getEventObject(), true);
          break;
        }
        default: {
          break;
        }
        }
      }
    }

    // The event is appended before its rows are written, so a failed write in persistChange still
    // leaves it queued.
    super.addObject(event, deprioritize);
    persistChange(event);

  }

  /**
   * Both pause and resume change the flag and call notify while holding the lock, waking one
   * thread in getObject so it checks the condition again.
   */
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
   * Blocks until the queue has an event and is not paused, then returns getFirst(). The loop
   * checks again after each wake-up, so resuming an empty queue leads straight back to waiting.
   */
  public synchronized Object getObject() throws Exception {
    while (isEmpty() || isPaused()) {
      wait();
    }
    return getFirst();
  }

  /**
   * Linear scan of a snapshot of the queue. The cast assumes every CREEvent of the asked type
   * carries a CogObjectData, so callers should only ask for such types.
   */
  public synchronized boolean containsEvent(int eventType, long objectID) {
    CREEvent e = null;
    Object objects[] = super.toArray();

    for (int i = 0; i < objects.length; i++) {
      if (objects[i] instanceof CREEvent) {
        e = (CREEvent) objects[i];
        if (e.getEventType() == eventType
            && ((CogObjectData) e.getEventObject()).getObjectID() == objectID)
          return true;
      }
    }

    return false;
  }

  /**
   * Empties both the queue and the change-log table. First it walks the snapshot from the end and
   * deletes, through cre, the object of each queued type-3 event. The cast expects every queued
   * item to be a CREEvent.
   */
  public synchronized void cancelQueue() {

    CREEvent e;

    Object objects[] = super.toArray();

    for (int i = objects.length; i > 0; i--) {

      e = (CREEvent) objects[i - 1];
      if (e.getEventType() == 3) {
        cre.deleteObject((CogObjectData) e.getEventObject());
      }
    }

    this.clear();
    tableCL.clear();
  }

  /**
   * Counts queued CREEvents of the given type and ignores other queued objects; an empty queue
   * gives 0.
   */
  public synchronized int getNumberOfQueueItems(int eventType) {
    /* Go through all the objects in the queue and and find the eventType */
    Object objects[] = super.toArray();
    int total = 0;
    for (int i = 0; i < objects.length; i++) {
      if (objects[i] instanceof CREEvent) {
        CREEvent e = (CREEvent) objects[i];
        if (e.getEventType() == eventType) {
          total++;
        }
      }
    }

    return total;
  }

  /**
   * Returns the payloads of matching events in queue order, in a new Vector built on each call.
   */
  public synchronized Vector<Object> getQueueEventObjects(int eventType) {
    /*
     * Go through all the objects in the queue and and find the eventType, add
     * the objects that match to an array and return it
     */
    Vector<Object> eventObjects = new Vector<Object>();
    Object objects[] = super.toArray();
    for (int i = 0; i < objects.length; i++) {
      if (objects[i] instanceof CREEvent) {
        CREEvent e = (CREEvent) objects[i];
        if (e.getEventType() == eventType) {
          eventObjects.addElement(e.getEventObject());
        }
      }
    }

    return eventObjects;
  }

  /**
   * Collects CogObjectData payloads of any event type whose class ID matches, in queue order;
   * other payloads, such as a type-2 array, are skipped.
   */
  public synchronized Vector<CogObjectData> getQueueCogObjects(long classID) {
    /*
     * Go through all the objects in the queue and find the objects of the
     * given classID, add the objects that match to an array and return it
     */
    Vector<CogObjectData> eventObjects = new Vector<CogObjectData>();
    Object objects[] = super.toArray();
    for (int i = 0; i < objects.length; i++) {
      if (objects[i] instanceof CREEvent) {
        CogObjectData co;
        Object obj = ((CREEvent) objects[i]).getEventObject();
        if (obj instanceof CogObjectData) {
          try {
            co = (CogObjectData) obj;
            if (co != null && co.getClassID() == classID)
              eventObjects.addElement(co);
          } catch (ClassCastException cce) {
            Ln.e(cce);
          }
        }
      }

    }

    return eventObjects;
  }

  /**
   * Removes the event from the queue and its row from the table; the row is removed even when the
   * queue removal throws.
   */
  public synchronized void removeEvent(int id) {
    try {
      this.removeObjectByID(id);
    } catch (Exception e) {
      Ln.e(e, "Failed to remove object from queue: " + id);
    }
    tableCL.removeChange(id);
  }

  /**
   * Only the head event is examined. If its payload's object ID matches, the head is removed and
   * the row keyed by the event's ID is deleted; any exception from these calls is ignored.
   */
  public synchronized void removeObject(long objectId) {
    try {
      CREEvent nextEvt = (CREEvent) getFirst();
      Object evtObj = nextEvt.getEventObject();

      if ((evtObj instanceof CogObjectData)
          && ((CogObjectData) evtObj).getObjectID() == objectId) {
        removeFirst();
        tableCL.removeChange(nextEvt.getEventID());
      }
    } catch (Exception e) {
      // do nothing
    }
  }

  /**
   * Collects the class and object IDs of one run of consecutive type-2 change-log rows;
   * readChangeLog starts a new builder for each run.
   */
  class EventBuilder {

    /**
     * Objects in the order their rows were read; createEvent copies them into the event's array.
     */
    Vector<CogObjectData> iCogObjects = null;

    /**
     * Constructs a new EventBuilder instance
     *
     */
    public EventBuilder() {
      iCogObjects = new Vector<CogObjectData>();
    }

    /**
     * Reads the contents of the provided cursor and populates this instance
     *
     * @param changesCursor a changelog table record
     */
    public void readChangeLogAtCursor(Cursor changesCursor) {
      Ln.d("CogChangeLog::EventBuilder::readChangeLogAtCursor");
      long classID = changesCursor.getLong(changesCursor
          .getColumnIndex("classid"));
      long objectID = changesCursor.getLong(changesCursor
          .getColumnIndex("objectid"));
      // Only the IDs are restored here; no property values are read from the row.
      iCogObjects.add(new CogObjectData(Protocol.SERVICEID, classID, objectID));

    }

    /**
     * Creates an event containing the objects that were read from a series
     * of change log events
     *
     * @return CREEvent built using the series of change log events
     */
    public CREEvent createEvent() {
      CogObjectData cogObjects[] = new CogObjectData[iCogObjects.size()];
      iCogObjects.toArray(cogObjects);
      // Gives the payload shape persistChange expects for type 2, a CogObjectData array, with one
      // element per row read.
      return new CREEvent(2, cogObjects);
    }
  }
}
