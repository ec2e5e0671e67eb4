/*
 * Stores one unsigned integer, DATA_TYPE, in a registry object with no object state. The building
 * constructor adds it at 0 and initialises the object, and the CogObjectData constructor wraps
 * existing data. setDataType and getDataType read and write that single value.
 */
package com.soldaria.midp.classes;

import com.soldaria.midp.CogObjectData;
import com.soldaria.midp.CogUIntData;

import java.io.Serializable;

/**
 * Registry object carrying a contact sync data type, one of the TYPE_* values.
 */
public class MozuContactSyncData extends CogAbstractObject implements Serializable
{
    public final static long CLASSID = 5009;

    public final static int VERSION = 1;

    public final static int DEFAULT_PRIORITY = 100;

    public final static int NUMBER_OF_PROPS = 1;

    public final static int DATA_TYPE = 0;

    public final static int TYPE_SYNC_COMPLETE = 1;

    public final static int TYPE_SYNC_REQUEST = 2;

    public final static int TYPE_LIFESTREAM_COMPLETE = 3;

    public MozuContactSyncData(long parent)
    {
        this(-1, parent);
    }

    public MozuContactSyncData(long id, long parent)
    {
        // Starts at 0, which matches none of the TYPE_* constants until setDataType is called.
        addProperty(new CogUIntData(DATA_TYPE, 0));
        initialiseObject(id, parent, DEFAULT_PRIORITY);
    }

    public MozuContactSyncData(CogObjectData obj)
    {
        this.obj = obj;
    }

    protected long getClassID()
    {
        return CLASSID;
    }

    protected int getNumberOfProps()
    {
        return NUMBER_OF_PROPS;
    }

    public long getDataType()
    {
        return getLong(DATA_TYPE);
    }

    public void setDataType(long type)
    {
        // Stores any value given; nothing checks it against the TYPE_* constants.
        setLong(DATA_TYPE, type);
    }

    protected long getObjectState()
    {
        return CogObjectData.NO_OBJECT_STATE;
    }

    protected long getVersion()
    {
        return VERSION;
    }
}
