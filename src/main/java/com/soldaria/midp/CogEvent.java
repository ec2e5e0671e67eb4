package com.soldaria.midp;

/**
 * CogEvent class/object.
 */
public class CogEvent
{

    private int eventType;
    private Object eventObject;
    private int eventID;

    /**
     * The event ID is not set here and stays 0 until setEventID is called.
     */
    public CogEvent(int type, Object o)
    {
        eventType = type;
        eventObject = o;
    }

    /**
     * Set the Event Type property: an integer that identify the type of event.
     *
     * @param type integer.
     */
    public void setEventType(int type)
    {
        eventType = type;
    }

    /**
     * Set the Event Object property: Object that represents the event cause.
     *
     * @param o Object
     */
    public void setEventObject(Object o)
    {
        eventObject = o;
    }

    /**
     * Set the Event ID property: an integer that identify the event
     *
     * @param id integer
     */
    public void setEventID(int id)
    {
        this.eventID = id;
    }

    public int getEventType()
    {
        return eventType;
    }

    public Object getEventObject()
    {
        return eventObject;
    }

    public int getEventID()
    {
        return eventID;
    }

    @Override
    public String toString()
    {
        // Shows the ID, the type and the cause object's own toString. A null cause prints as
        // "null".
        return getClass().getName() + "[eventId=" + eventID + " eventType=" + eventType +
                " eventObject=" + eventObject + "]";
    }

}
