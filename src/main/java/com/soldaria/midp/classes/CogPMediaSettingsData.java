/*
 * Holds five unsigned-integer download and subscription settings in a registry object, addressed
 * by the property indices 0 to 4. The id/parent constructor builds all five properties at zero and
 * then initialises the object. The CogObjectData constructor instead wraps an object that already
 * exists. The static getDownloadLimit looks up the first stored object of CLASSID through CRE and
 * reads its limit, but never returns less than 150 KB.
 */
package com.soldaria.midp.classes;

import com.soldaria.midp.CRE;
import com.soldaria.midp.CogObjectData;
import com.soldaria.midp.CogUIntData;

public class CogPMediaSettingsData extends CogAbstractObject
{
    public final static long CLASSID = 1382;

    public final static int VERSION = 4;

    public final static int DEFAULT_PRIORITY = 100;

    /**
     * Must equal the number of addProperty calls in the building constructor, one per index from
     * DLLIMIT to SMALL_ZUCAST_CATALOGUE.
     */
    private final static int NUMBER_OF_PROPERTIES = 5;

    private final static int DLLIMIT = 0;

    private final static int NOOFSUBSCRIPTIONS = 1;

    private final static int MAXNOOFSUBSCRIPTIONS = 2;

    private final static int CATALOGUEITEMSNEWTIMEOUT = 3;

    private final static int SMALL_ZUCAST_CATALOGUE = 4;

    public CogPMediaSettingsData(long id, long parent)
    {
        addProperty(new CogUIntData(DLLIMIT, 0));
        addProperty(new CogUIntData(NOOFSUBSCRIPTIONS, 0));
        addProperty(new CogUIntData(MAXNOOFSUBSCRIPTIONS, 0));
        addProperty(new CogUIntData(CATALOGUEITEMSNEWTIMEOUT, 0));
        addProperty(new CogUIntData(SMALL_ZUCAST_CATALOGUE, 0));
        initialiseObject(-1, parent, DEFAULT_PRIORITY);
    }

    public CogPMediaSettingsData(long parent)
    {
        this(-1, parent);
    }

    /**
     * Adds no properties, so every getter reads whatever the wrapped object already carries.
     */
    public CogPMediaSettingsData(CogObjectData obj)
    {
        this.obj = obj;
    }

    protected int getNumberOfProps()
    {
        return NUMBER_OF_PROPERTIES;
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

    // The property getters
    public long getDLLimit()
    {
        return getLong(DLLIMIT);
    }

    public long getNoOfSubs()
    {
        return getLong(NOOFSUBSCRIPTIONS);
    }

    public long getMaxNumberOfSubs()
    {
        return getLong(MAXNOOFSUBSCRIPTIONS);
    }

    public long getCatNewTimeout()
    {
        return getLong(CATALOGUEITEMSNEWTIMEOUT);
    }

    public boolean zucastCatalogueIsSmall()
    {
        // Only a stored value of exactly 1 means small; 0, 2 or any other value reads as false.
        return getLong(SMALL_ZUCAST_CATALOGUE) == 1;
    }

    // Returns the configured download limit, but never less than 150 KB.
    public static long getDownloadLimit()
    {
        long limitCangoDownloadation = 150 * 1024;
        long limitCanJobDownloadation = 0;

        // Worked cases: with no stored object the result is 153600, a stored limit of 100000 is
        // raised to 153600, and a stored limit of 200000 is returned unchanged.
        CogObjectData obj = CRE.getInstance().getFirstObject(CLASSID);
        if (obj != null)
        {
            CogPMediaSettingsData canSettings = new CogPMediaSettingsData(obj);
            limitCanJobDownloadation = canSettings.getDLLimit();
        }
        else
            limitCanJobDownloadation = 150 * 1024;

        // Keeps the larger of the floor and the configured value, so a stored zero also yields the
        // 150 KB floor.
        if (limitCanJobDownloadation < limitCangoDownloadation)
            return limitCangoDownloadation;
        else
            return limitCanJobDownloadation;
    }

};
