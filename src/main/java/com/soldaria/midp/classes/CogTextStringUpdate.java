/*
 * Holds a single text string update as a registry object with six properties. These are a type, a
 * numeric id and its string form, a numeric language id and its string form, and the text itself,
 * at indices 0 to 5. The id/parent constructor builds all six and initialises the object, while
 * the CogObjectData constructor adopts an existing one. The one-argument setString and no-argument
 * getString overload the base accessors and always address the STRING index.
 */
package com.soldaria.midp.classes;

import com.soldaria.midp.CogObjectData;
import com.soldaria.midp.CogStringData;
import com.soldaria.midp.CogUIntData;

public class CogTextStringUpdate extends CogAbstractObject
{
    public final static long CLASSID = 1536;

    public final static int VERSION = 1;

    public final static int DEFAULT_PRIORITY = 100;

    public final static int NUMBER_OF_PROPS = 6;

    public final static int TYPE = 0;

    public final static int ID = 1;

    public final static int JID = 2;

    public final static int LANGUAGEID = 3;

    public final static int JLANGUAGEID = 4;

    public final static int STRING = 5;

    public CogTextStringUpdate(long id, long parent)
    {
        // The order and indices must match the constants TYPE to STRING and the count
        // NUMBER_OF_PROPS.
        addProperty(new CogUIntData(TYPE, 0));
        addProperty(new CogUIntData(ID, 0));
        addProperty(new CogStringData(JID, ""));
        addProperty(new CogUIntData(LANGUAGEID, 0));
        addProperty(new CogStringData(JLANGUAGEID, ""));
        addProperty(new CogStringData(STRING, ""));
        initialiseObject(id, parent, DEFAULT_PRIORITY);
    }

    public CogTextStringUpdate(long parent)
    {
        this(-1, parent);
    }

    /**
     * Adds no properties, so the accessors read whatever the wrapped object carries.
     */
    public CogTextStringUpdate(CogObjectData obj)
    {
        this.obj = obj;
    }

    protected int getNumberOfProps()
    {
        return NUMBER_OF_PROPS;
    }

    protected long getObjectState()
    {
        return CogObjectData.MONOGAMOUS;
    }

    public long getClassID()
    {
        return CLASSID;
    }

    protected long getVersion()
    {
        return VERSION;
    }

    public void setType(long value)
    {
        setLong(TYPE, value);
    }

    public void setID(long value)
    {
        setLong(ID, value);
    }

    public void setJID(String value)
    {
        setString(JID, value);
    }

    public void setLANGUAGEID(long value)
    {
        setLong(LANGUAGEID, value);
    }

    public void setJLANGUAGEID(String value)
    {
        setString(JLANGUAGEID, value);
    }

    /**
     * Calls the inherited two-argument setString with the index STRING; the different arity keeps
     * it from calling itself.
     */
    public void setString(String value)
    {
        setString(STRING, value);
    }

    public long getType()
    {
        return getLong(TYPE);
    }

    public long getID()
    {
        return getLong(ID);
    }

    public String getJID()
    {
        return getString(JID);
    }

    public long getLANGUAGEID()
    {
        return getLong(LANGUAGEID);
    }

    public String getJLANGUAGEID()
    {
        return getString(JLANGUAGEID);
    }

    /**
     * Calls the inherited getString(int) with STRING rather than calling itself.
     */
    public String getString()
    {
        return getString(STRING);
    }
};
