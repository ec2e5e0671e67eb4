/*
 * Links a contact to a site as a registry object with six properties: contact id, site id, user
 * site id, status, update time and feed id. The site id is a colon-separated string, and its parts
 * are parsed lazily into the siteIds cache the first time a part getter runs. The setString
 * override drops that cache whenever the site id is written, so the next read parses the new
 * value. toString summarises the fields, and update copies over only the status.
 */
package com.soldaria.midp.classes;

import com.soldaria.midp.CogObjectData;
import com.soldaria.midp.CogStringData;
import com.soldaria.midp.CogUIntData;

import java.io.Serializable;

public class MozuContactPointData extends CogAbstractObject implements Serializable
{
    private static final long serialVersionUID = 1L;

    public final static long CLASSID = 5001;

    public final static int VERSION = 1;

    public final static int DEFAULT_PRIORITY = 400;

    private final static int NUMBER_OF_PROPS = 6;

    /**
     * The id of the associated MozuContactData that belongs to this contact point.
     * 
     */
    public final static int CONTACT_ID = 0;

    public final static int SITE_ID = 1;

    public final static int USER_SITE_ID = 2;

    public final static int STATUS = 3;

    public final static int UPDATED = 4;

    public final static int FEED_ID = 5;

    /**
     * Array of the separate items of the site id.
     */
    String[] siteIds = null;

    public MozuContactPointData(long id, long parent)
    {
        addProperty(new CogStringData(CONTACT_ID, ""));
        addProperty(new CogStringData(SITE_ID, ""));
        addProperty(new CogStringData(USER_SITE_ID, ""));
        addProperty(new CogStringData(STATUS, ""));
        addProperty(new CogUIntData(UPDATED, 0));
        addProperty(new CogStringData(FEED_ID, ""));
        initialiseObject(id, parent, DEFAULT_PRIORITY);
    }

    public MozuContactPointData(long parent)
    {
        this(-1, parent);
    }

    /**
     * The cache starts empty here too and is filled from the wrapped object's site id on first
     * use.
     */
    public MozuContactPointData(CogObjectData obj)
    {
        this.obj = obj;
    }

    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        // Lists every field except the user site id.
        sb.append("MozuContactPointData").append(" getContactId(): ").append(getContactId())
                .append(" getSiteId(): ").append(getSiteId()).append(" getStatus(): ").append(getStatus())
                .append(" getUpdated(): ").append(getUpdated()).append(" getFeedId(): ").append(getFeedId());
        return sb.toString();
    }

    public String getContactId()
    {
        return getString(CONTACT_ID);
    }

    /**
     * The site id consists of colon separated items, see getSiteServiceId(), getSiteConfigId() and
     * getSitePriority().
     */
    public String getSiteId()
    {
        return getString(SITE_ID);
    }

    /**
     * For a site id of "3:17:2", the service id is 3, the config id is 17 and the priority is 2.
     */
    public long getSiteServiceId()
    {
        return getSiteIdElementAt(0);
    }

    public long getSiteConfigId()
    {
        return getSiteIdElementAt(1);
    }

    public long getSitePriority()
    {
        return getSiteIdElementAt(2);
    }

    /**
     * Returns 0 when the part is missing or empty. "3::5" gives config 0 and priority 5, and an
     * empty site id gives 0 for every part. A non-numeric part makes Long.parseLong throw
     * NumberFormatException.
     */
    private long getSiteIdElementAt(int id)
    {
        long ret = 0;
        if (siteIds == null)
            parseSiteIds();
        if (siteIds.length > id && siteIds[id].length() > 0)
        {
            ret = Long.parseLong(siteIds[id]);
        }
        return ret;
    }

    private void parseSiteIds()
    {
        // String.split drops trailing empty parts, so "3::" yields a single element and the config
        // and priority both read as 0.
        siteIds = getSiteId().split(":");
    }

    public String getUserSiteId()
    {
        return getString(USER_SITE_ID);
    }

    public String getStatus()
    {
        return getString(STATUS);
    }

    public long getUpdated()
    {
        return getLong(UPDATED);
    }

    public String getFeedId()
    {
        return getString(FEED_ID);
    }

    public void setContactId(String value)
    {
        setString(CONTACT_ID, value);
    }

    public void setSiteId(String value)
    {
        setString(SITE_ID, value);
    }

    public void setUserSiteId(String value)
    {
        setString(USER_SITE_ID, value);
    }

    public void setStatus(String value)
    {
        setString(STATUS, value);
    }

    public void setUpdated(long value)
    {
        setLong(UPDATED, value);
    }

    public void setFeedId(String value)
    {
        setString(FEED_ID, value);
    }

    protected void setString(int prop, String value)
    {
        // A new site id invalidates the cached items; they are parsed again on next access.
        if (siteIds != null && prop == SITE_ID)
        {
            siteIds = null;
        }
        // Every property other than SITE_ID goes straight through to the base setter without
        // touching the cache.
        super.setString(prop, value);
    }

    protected long getObjectState()
    {
        return CogObjectData.NO_OBJECT_STATE;
    }

    protected int getNumberOfProps()
    {
        return NUMBER_OF_PROPS;
    }

    public long getClassID()
    {
        return CLASSID;
    }

    protected long getVersion()
    {
        return VERSION;
    }

    public void update(MozuContactPointData mozucontactpoint)
    {
        // Only the status is taken from the other contact point; the ids, update time and feed id
        // stay as they were.
        setStatus(mozucontactpoint.getStatus());
    }
}
