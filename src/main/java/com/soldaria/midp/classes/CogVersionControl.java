/*
 * Links a class reference to a list of version reference strings, together with a version number
 * and a set id, in a registry object. It uses priority 800 and no object state. The building
 * constructor creates the four properties, with VERSIONREFS as an array property starting from an
 * empty Vector. The CogObjectData constructor wraps existing data instead.
 */
package com.soldaria.midp.classes;

import com.soldaria.midp.CogArrayData;
import com.soldaria.midp.CogObjectData;
import com.soldaria.midp.CogUIntData;

import java.util.Vector;

public class CogVersionControl extends CogAbstractObject
{
    public final static long CLASSID = 2048;

    public final static int VERSION = 2;

    public final static int DEFAULT_PRIORITY = 800;

    private final static int NUMBER_OF_PROPERTIES = 4;

    public final static int CLASSREF = 0;

    private final static int VERSIONREFS = 1;

    private final static int VERSIONNO = 2;

    private final static int SETID = 3;

    public CogVersionControl(long id, long parent)
    {
        addProperty(new CogUIntData(CLASSREF, 0));
        // Array property created with element type code 2 and an empty Vector; setVersionRefs and
        // getVersionRefs move its contents as String arrays.
        addProperty(new CogArrayData(VERSIONREFS, 2, new Vector()));
        addProperty(new CogUIntData(VERSIONNO, 0));
        addProperty(new CogUIntData(SETID, 0));
        initialiseObject(id, parent, DEFAULT_PRIORITY);
    }

    public CogVersionControl(long parent)
    {
        this(-1, parent);
    }

    public CogVersionControl(CogObjectData obj)
    {
        this.obj = obj;
    }

    public long getClassID()
    {
        return CLASSID;
    }

    protected long getVersion()
    {
        return VERSION;
    }

    protected int getNumberOfProps()
    {
        return NUMBER_OF_PROPERTIES;
    }

    protected long getObjectState()
    {
        return CogObjectData.NO_OBJECT_STATE;
    }

    public void setClassRef(long value)
    {
        setLong(CLASSREF, value);
    }

    public long getClassRef()
    {
        return getLong(CLASSREF);
    }

    public void setVersionRefs(String versionRefs[])
    {
        setStringArray(VERSIONREFS, versionRefs);
    }

    public String[] getVersionRefs()
    {
        return getStringArray(VERSIONREFS);
    }

    public long getVersionNo()
    {
        return getLong(VERSIONNO);
    }

    /**
     * Passes a freshly built CogUIntData for SETID to addProperty instead of going through
     * setLong; getVersionID reads the value back with getLong.
     */
    public void setVersionID(int id)
    {
        addProperty(new CogUIntData(SETID, id));
    }

    public long getVersionID()
    {
        return getLong(SETID);
    }
}
