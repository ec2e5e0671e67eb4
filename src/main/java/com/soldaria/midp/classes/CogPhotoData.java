/*
 * Describes a photo as a registry object with 22 indexed properties, among them file pointers to
 * the image and its thumbnail, caption, tags, upload status and a comma-separated metadata string.
 * Both constructors set priority mode 2; one builds a fresh property set and the other wraps
 * existing data. Accessors pass straight through to the base class's index-based getters and
 * setters. addRotationMetaData rewrites the "r=" entry inside the metadata string. The static
 * helpers check tag arrays for geo tags, and isFailed sorts upload statuses into failed and not
 * failed.
 */
package com.soldaria.midp.classes;

import com.soldaria.midp.CogDateData;
import com.soldaria.midp.CogFilePointerData;
import com.soldaria.midp.CogObjectData;
import com.soldaria.midp.CogStringData;
import com.soldaria.midp.CogUIntData;
import com.soldaria.midp.util.Util;

import java.util.Date;

public class CogPhotoData extends CogAbstractObject
{
    public final static long CLASSID = 113;

    public final static int VERSION = 6;

    public final static String GEOTAGGED_TAG = "geotagged";

    public final static String LATITUDE_TAG = "geo:lat=";

    public final static String LONGITUDE_TAG = "geo:lon=";

    public final static boolean USE_HASH_FOR_NAME = true;

    // Status values of the upload status.

    /*
     * Undefined.
     */
    public final static long STATUS_UNDEFINED = 0;

    /*
     * If the cogfile was successfully uploaded to the server and moved into the media vault.
     */
    public final static long STATUS_OK_MEDIAVAULT = 1;
    
    /**
     * Quarter turns clockwise; addRotationMetaData keeps the stored rotation inside 0 to 3 by
     * wrapping at both ends.
     */
    public final static long ROTATION_NONE = 0;
    public final static long ROTATION_CW_90 = 1;
    public final static long ROTATION_CW_180 = 2;
    public final static long ROTATION_CW_270 = 3;

    /**
     * General error.
     */
    public final static long STATUS_GENERIC_ERROR = -1;

    /**
     * The photos that belong to this job have not been uploaded because the sizes of the
     * photos is bigger than the capacity of the media vault.
     */
    public final static long STATUS_MEDIA_VAULT_FULL = -2;

    /**
     * The server responds with a 'file already exists'.
     */
    public final static long STATUS_FILE_ALREADY_EXIST = -3;

    /**
     * Like every negative status except STATUS_FILE_ALREADY_EXIST, isFailed reports this one as a
     * failure.
     */
    public final static long STATUS_FILE_DOESNT_EXIST = -4;

    /**
     * Upload folder is not valid
     */
    public final static long STATUS_UPLOAD_FOLDER_INVALID = -5;

    /**
     * The file id is not valid.
     */
    public final static long STATUS_WRONG_FILE_ID = -6;

    public final static long STATUS_SERVER_ERROR = -7;

    public final static int DEFAULT_PRIORITY = 100;

    /**
     * Must match the 22 properties the building constructor adds, indices 0 through 21.
     */
    private final static int NUMBER_OF_PROPS = 22;

    public final static long DEFAULT_SERVICEID = 3;

    /**
     * Property indices; the building constructor adds the properties in exactly this order.
     */
    public final static int CAPTION = 0;

    public final static int PHOTO_REF = 1;

    public final static int INT_SPARE1 = 2;

    public final static int TIME = 3;

    public final static int LOWUID = 4;

    public final static int HIGHUID = 5;

    public final static int REMOTE_FLAG = 6;

    public final static int COMMENT = 7;

    public final static int PRINT_ORDER_ID = 8;

    public final static int GALLERIES = 9;

    public final static int ROTATION_FLAG = 10;

    public final static int PARENT_OBJECT = 11;

    public final static int JOURNALS = 12;

    public final static int CELLID = 13;

    public final static int THUMBNAIL = 14;

    public final static int EXTERNAL_ID = 15;

    public final static int TAGS = 16;

    public final static int COMMAND_FOLLOWS = 17;
    /**
     * Signals that a command follows after the the file data has been transferred.
     */
    public final static long COMMAND_FOLLOWS_TRUE = 1;

    /**
     * Signals that no command follows after the file data has been transferred.
     */
    public final static long COMMAND_FOLLOWS_FALSE = 0;

    public final static long FILE_DOESNT_FOLLOW = 0;

    /**
     * Signals that a file follows after the new command.
     */
    public final static long FILE_FOLLOWS = 1;
    /**
     * Present upload status
     */
    public final static int UPLOAD_STATUS = 18;

    /**
     * Comma separated metadata entries, such as the rotation entry "r=".
     */
    public final static int METADATA = 19;

    /**
     * last uploaded time
     */
    public final static int LAST_UPLOADED_TIME = 20;
    
    public final static int FILE_HASH = 21;

    /**
     * Internal variable.
     */
    private boolean sharedFlag = false;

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

    public CogPhotoData(long id, long parent)
    {
        addProperty(new CogStringData(CAPTION, ""));

        // The photo pointer, the last-upload time and the file hash are the three properties given
        // smart flag 4.
        CogFilePointerData fileData = new CogFilePointerData(PHOTO_REF, true);
        fileData.setSmartFlag(4);
        addProperty(fileData);

        addProperty(new CogUIntData(INT_SPARE1, 0));
        addProperty(new CogDateData(TIME, 0));
        addProperty(new CogUIntData(LOWUID, 0));
        addProperty(new CogUIntData(HIGHUID, 0));
        addProperty(new CogUIntData(REMOTE_FLAG, 0));
        addProperty(new CogStringData(COMMENT, ""));
        addProperty(new CogStringData(PRINT_ORDER_ID, ""));
        addProperty(new CogStringData(GALLERIES, ""));
        addProperty(new CogUIntData(ROTATION_FLAG, 0));
        addProperty(new CogUIntData(PARENT_OBJECT, 0));
        addProperty(new CogStringData(JOURNALS, ""));
        addProperty(new CogStringData(CELLID, ""));
        addProperty(new CogFilePointerData(THUMBNAIL));
        addProperty(new CogStringData(EXTERNAL_ID, ""));
        addProperty(new CogStringData(TAGS, ""));
        // A new photo starts with COMMAND_FOLLOWS_TRUE and STATUS_UNDEFINED, so isFailed returns
        // false until an upload status is set.
        addProperty(new CogUIntData(COMMAND_FOLLOWS, COMMAND_FOLLOWS_TRUE));
        addProperty(new CogUIntData(UPLOAD_STATUS, STATUS_UNDEFINED));

        addProperty(new CogStringData(METADATA, ""));

        CogUIntData lastUploadedProp = new CogUIntData(LAST_UPLOADED_TIME, 0);
        lastUploadedProp.setSmartFlag(4);
        addProperty(lastUploadedProp);

        CogStringData cogfilehashProp = new CogStringData(FILE_HASH, "");
        cogfilehashProp.setSmartFlag(4);
        addProperty(cogfilehashProp);        

        initialiseObject(id, parent, DEFAULT_PRIORITY);
        // The wrapping constructor sets the same priority mode, so new and wrapped photos behave
        // alike here.
        obj.setPriorityMode(2);
    }

    /**
     * Adds no properties; every index accessor relies on the wrapped object already holding all
     * 22.
     */
    public CogPhotoData(CogObjectData obj)
    {
        this.obj = obj;
        obj.setPriorityMode(2);
    }

    public CogPhotoData(long parent)
    {
        this(-1, parent);
    }

    // Accessors
    public void setCaption(String value)
    {
        setString(CAPTION, value);
    }

    public void setTime(long value)
    {
        // Written with setDate but read back by getTime through getLong.
        setDate(TIME, value);
    }

    public void setRemote(boolean value)
    {
        setBoolean(REMOTE_FLAG, value);
    }

    public void setComment(String value)
    {
        setString(COMMENT, value);
    }

    public void setPrintOrderID(String value)
    {
        setString(PRINT_ORDER_ID, value);
    }

    public void setGalleries(String value)
    {
        setString(GALLERIES, value);
    }

    public void setParentObject(long value)
    {
        setLong(PARENT_OBJECT, value);
    }

    public void setJournals(String value)
    {
        setString(JOURNALS, value);
    }

    public void setSharedFlag(boolean value)
    {
        // Held only in this Java instance and never stored as a property, so a photo wrapped from
        // CogObjectData starts with false.
        sharedFlag = value;
    }

    public void setExternalID(String value)
    {
        setString(EXTERNAL_ID, value);
    }

    public void setTags(String value)
    {
        setString(TAGS, value);
    }

    /*
     * The standard image orientation. None means that the image is not rotated.
     */
    public void setRotationFlag(long orientationFlag)
    {
        setLong(ROTATION_FLAG, orientationFlag);
    }

    public void setUploadStatus(long status)
    {
        setLong(UPLOAD_STATUS, status);
    }

    public void setMetaData(String metaDataStr)
    {
        setString(METADATA, metaDataStr);
    }

    public void setLastUploadedTime(long lastUploadedTime)
    {
        setLong(LAST_UPLOADED_TIME, lastUploadedTime);
    }

    public void setFileHash(String cogfilehash)
    {
        setString(FILE_HASH, cogfilehash);
    }

    // Getters
    public String getCaption()
    {
        return getString(CAPTION);
    }

    public long getTime()
    {
        return getLong(TIME);
    }

    public boolean getRemote()
    {
        return getBoolean(REMOTE_FLAG);
    }

    public String getComment()
    {
        return getString(COMMENT);
    }

    public String getPrintOrderID()
    {
        return getString(PRINT_ORDER_ID);
    }

    public String getGalleries()
    {
        return getString(GALLERIES);
    }

    public long getParentObject()
    {
        return getLong(PARENT_OBJECT);
    }

    public String getJournals()
    {
        return getString(JOURNALS);
    }

    public boolean getSharedFlag()
    {
        return sharedFlag;
    }

    public String getCellID()
    {
        return getString(CELLID);
    }

    public Date getDateTaken()
    {
        // java.util.Date reads the stored TIME value as milliseconds since the epoch.
        return new Date(getTime());
    }

    public String getExternalID()
    {
        return getString(EXTERNAL_ID);
    }

    public String getTags()
    {
        return getString(TAGS);
    }

    /**
     * The standard image orientation. None means that the image is not rotated.
     */
    public long getRotationFlag()
    {
        return getLong(ROTATION_FLAG);
    }

    public long getUploadStatus()
    {
        return getLong(UPLOAD_STATUS);
    }

    public String getMetaData()
    {
        return getString(METADATA);
    }

    public long getLastUploadedTime()
    {
        return getLong(LAST_UPLOADED_TIME);
    }

    public String getFileHash()
    {
        return getString(FILE_HASH);
    }

    public void setPhoto(String path, long size, long typeID, String name, String cogfilehash)
    {
        // Replaces the whole photo pointer property and then records the given hash, so the file
        // reference and FILE_HASH change in the same call.
        CogFilePointerData fileData = new CogFilePointerData(PHOTO_REF, 1, path, name, size, typeID, true);
        obj.setProperty(fileData);
        setFileHash(cogfilehash);
    }

    public CogFilePointerData getPhotoRef()
    {
        return (CogFilePointerData)obj.getProperty(PHOTO_REF);
    }

    /**
     * Convenience methods
     * 
     */
    public String getFileName()
    {
        // Returns null when the object has no photo pointer.
        String fileName = null;
        CogFilePointerData photoRefData = getPhotoRef();
        if (photoRefData != null)
        {
            fileName = photoRefData.getName();
        }
        return fileName;
    }

    /**
     * Convenience methods
     * 
     */
    public String getFileLocation()
    {
        // Returns null when the object has no photo pointer.
        String fileLocation = null;
        CogFilePointerData photoRefData = getPhotoRef();
        if (photoRefData != null)
        {
            fileLocation = photoRefData.getPath();
        }
        return fileLocation;
    }

    public void setThumbnail(String path, long size, long typeID, String name)
    {
        // Replaces the thumbnail property with a new pointer built with the value 0, unlike
        // setPhoto, which uses 1.
        CogFilePointerData fileData = new CogFilePointerData(THUMBNAIL, 0, name, path, size, typeID);
        obj.setProperty(fileData);
    }

    public CogFilePointerData getThumbnailRef()
    {
        return (CogFilePointerData)obj.getProperty(THUMBNAIL);
    }

    /**
     * Returns the rotation state.
     **/
    public long addRotationMetaData(int direction)
    {
        // Both branches below overwrite this initial value, so it is never returned as it stands.
        long ret = ROTATION_CW_270;
        long tmpRotation = -1;
        final String cons_meta_rotation = "r=";
        boolean foundRotationMetadata = false;

        // The entries of a comma-separated string such as "a=1,r=2"; empty metadata can hold no
        // "r=" entry and so goes to the append branch.
        String[] split_metadata = Util.split(getMetaData(), ',');

        for (int i = 0; i < split_metadata.length; i++)
        {
            if (split_metadata[i].indexOf(cons_meta_rotation) > -1)
            {
                // The first two characters are dropped, so the matched entry must begin with "r=";
                // non-numeric text after them makes parseInt throw NumberFormatException.
                tmpRotation = Integer.parseInt(split_metadata[i].substring(2));

                // direction 1 rotates clockwise, anything else counter-clockwise
                if (direction == 1)
                {
                    tmpRotation += 1;
                }
                else
                {
                    tmpRotation -= 1;
                }

                // Wraps forward: with "r=3" and direction 1 the value becomes 4, which turns into
                // 0.
                if (tmpRotation > ROTATION_CW_270)
                {
                    tmpRotation = ROTATION_NONE;
                }

                // Wraps backward: with "r=0" and any direction other than 1 the value becomes -1,
                // which turns into 3.
                if (tmpRotation < ROTATION_NONE)
                {
                    tmpRotation = ROTATION_CW_270;
                }
                split_metadata[i] = cons_meta_rotation + tmpRotation;
                foundRotationMetadata = true;
                // Only the first rotation entry is changed; any later "r=" entries are left as
                // they are.
                break;
            }
        }

        if (foundRotationMetadata == true)
        {
            // Rejoins all the entries with commas in their original order, so "a=1,r=3" becomes
            // "a=1,r=0" after a clockwise turn.
            StringBuffer meta_tmp = new StringBuffer();
            for (int i = 0; i < split_metadata.length; i++)
            {
                if (i > 0)
                {
                    meta_tmp.append(',');
                }
                meta_tmp.append(split_metadata[i]);
            }
            setMetaData(meta_tmp.toString());
            ret = tmpRotation;
        }
        else
        {
            // With no existing entry the first step starts from none: direction 1 appends "r=1",
            // and anything else appends "r=3". Empty metadata becomes ",r=1", with a leading
            // comma.
            ret = (direction == 1) ? ROTATION_CW_90 : ROTATION_CW_270;
            setMetaData(getMetaData() + ',' + cons_meta_rotation + ret);
        }
        return ret;
    }

    protected long getVersion()
    {
        return VERSION;
    }

    /**
     * True only when all three are present: a "geotagged" tag in any letter case, a longitude tag
     * and a latitude tag. For example {"Geotagged","geo:lat=51.5","geo:lon=-0.12"} passes, while
     * an empty array, or one that lacks any of the three, returns false.
     */
    public static boolean hasLocation(String[] p_tags)
    {
        boolean p_hasLocation = true;

        boolean found_geotagged = false;
        boolean found_longitude = false;
        boolean found_latitude = false;

        for (String tag : p_tags)
        {
            if (tag.equalsIgnoreCase(GEOTAGGED_TAG))
            {
                found_geotagged = true;
            }
            else if (tag
                    .matches("^" + LONGITUDE_TAG + "[-+]?[0-9]*\\.?[0-9]+$"))
            {
                found_longitude = true;
            }
            else if (tag
                    .matches("^" + LATITUDE_TAG + "[-+]?[0-9]*\\.?[0-9]+$"))
            {
                found_latitude = true;
            }
        }

        if (!found_geotagged || !found_longitude || !found_latitude)
        {
            p_hasLocation = false;
        }

        return p_hasLocation;
    }

    /**
     * Returns the whole first matching tag including its "geo:lat=" prefix, or null when no tag
     * matches.
     */
    public static String getLatitudeTag(String[] p_tags)
    {
        String p_latitude = null;

        for (String tag : p_tags)
        {
            if (tag.matches("^" + LATITUDE_TAG + "[-+]?[0-9]*\\.?[0-9]+$"))
            {
                p_latitude = tag;
                break;
            }
        }

        return p_latitude;
    }

    /**
     * Returns the whole first matching tag including its "geo:lon=" prefix, or null when no tag
     * matches.
     */
    public static String getLongitudeTag(String[] p_tags)
    {
        String p_longitude = null;

        for (String tag : p_tags)
        {
            if (tag.matches("^" + LONGITUDE_TAG + "[-+]?[0-9]*\\.?[0-9]+$"))
            {
                p_longitude = tag;
                break;
            }
        }

        return p_longitude;
    }

    public boolean isFailed()
    {
        long status = getUploadStatus();
        // Any status other than undefined, OK or already-exists counts as failed, so -2 gives true
        // while -3 and 0 give false; unlisted positive values also count as failed.
        return status != STATUS_UNDEFINED && status != STATUS_OK_MEDIAVAULT && status != STATUS_FILE_ALREADY_EXIST;
    }
};
