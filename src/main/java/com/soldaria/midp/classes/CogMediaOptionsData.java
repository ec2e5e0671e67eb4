/*
 * Wraps the media-options record (class 114), whose object state is MONOGAMOUS, storing publishing
 * capabilities and share settings as numeric properties. The tenant constructor adds ten
 * properties with zero or empty values and initialises a new record; the other constructor wraps
 * an existing CogObjectData. Flag getters compare the stored number with a constant, and setters
 * write 0 or 1, or a share constant, through setLong.
 */
package com.soldaria.midp.classes;

import com.soldaria.midp.CogIntData;
import com.soldaria.midp.CogObjectData;
import com.soldaria.midp.CogStringData;
import com.soldaria.midp.CogUIntData;

public class CogMediaOptionsData extends CogAbstractObject{

	public static final long CLASSID = 114;
	public static final int DEFAULT_PRIORITY = 100;
	
	//Property indexes
    public static final int PUBLICALBUM  = 0;
    public static final int LINKEDMEDIA  = 1;
    public static final int UNUSED1 = 2 ;
    public static final int MAXPOSTCARDSIZE = 3 ;
    public static final int MAX_FOLDERS = 4 ;

    //Constants for share model and new folder properties.
    public static final int NEW_FOLDER_PRIVATE_ACCESS = 0 ;
    public static final int NEW_FOLDER_PUBLIC_ACCESS = 1 ;

    //Share model types
    public static final int GALLERY_TYPE = 0 ;
    public static final int FOLDER_TYPE = 1 ;

    //Constants for Remote comments
    public static final int REMOTE_COMMENTS = 9;
    /**
     * Values of REMOTE_COMMENTS: isRemoteCommentsEnabled tests for 1 and isTwoWayCommentsEnabled
     * tests for 2.
     */
    public static final int REMOTE_COMMENTS_UNAVAILABLE = 0;
    public static final int REMOTE_COMMENTS_ONEWAY_AVAILABLE = 1;
    public static final int REMOTE_COMMENTS_TWOWAY_AVAILABLE = 2;

    // Property indexes for the share settings
    public static final int DEFAULT_SHARE_ACCESS = 6;
    public static final int SHARE_MODEL = 5;
    public static final int SHARE_ID = 7;

    public static final int TAGS = 8;
    

	public static final int VERSION = 2;
	private static final int NUMBER_OF_PROPERTIES = 10;

    public static final int PUBLICFLAG_NOTSUPPORTED = 0;
    public static final int PUBLICFLAG_SUPPORTED = 1;
    public static final int LINKEDMEDIA_NOTSUPPORTED = 0;
    public static final int LINKEDMEDIA_SUPPORTED = 1;

    /**
     * Constructor to create a new CogMediaOptionsData object
     */
    public CogMediaOptionsData(long tenantID) {
        // default value for the properties created
    	addProperty(new CogUIntData(PUBLICALBUM, PUBLICFLAG_NOTSUPPORTED));
    	addProperty(new CogUIntData(LINKEDMEDIA, LINKEDMEDIA_NOTSUPPORTED));
    	addProperty(new CogStringData(UNUSED1, ""));
		// Seeded as CogIntData rather than CogUIntData. Unless the property is default, getLong's
		// instanceof check reads it as 0 until setMaxCharLen stores a UInt.
		addProperty(new CogIntData(MAXPOSTCARDSIZE,0));
		addProperty(new CogUIntData(MAX_FOLDERS,0));
		addProperty(new CogUIntData(SHARE_MODEL,0));
		addProperty(new CogUIntData(DEFAULT_SHARE_ACCESS,0));
		addProperty(new CogUIntData(SHARE_ID,0));

		// TAGS and REMOTE_COMMENTS are seeded as UInt 0 and read as 0/1 (or 2) codes.
		addProperty(new CogUIntData(TAGS,0));
		addProperty(new CogUIntData(REMOTE_COMMENTS,0));
		
        initialiseObject(-1, tenantID, DEFAULT_PRIORITY);
    }

    /**
     * Constructor to create CogMediaOptionsData object from a COG object
     */
    public CogMediaOptionsData(CogObjectData cogObj) {
		obj = cogObj;
    }

    protected long getObjectState() {
		return CogObjectData.MONOGAMOUS;
	}

	protected int getNumberOfProps() {
		return NUMBER_OF_PROPERTIES;
	}

	public boolean getPublicAlbumFlag() {
		// Both SUPPORTED constants equal 1, so the flag is true only for a stored 1.
		return (getLong(PUBLICALBUM) == LINKEDMEDIA_SUPPORTED);
	}
	
	public void setPublicAlbumFlag(boolean flag) {
		setLong(PUBLICALBUM, (flag ? PUBLICFLAG_SUPPORTED : PUBLICFLAG_NOTSUPPORTED));
	}
	
	public boolean getLinkedMediaFlag() {
		return (getLong(LINKEDMEDIA) == LINKEDMEDIA_SUPPORTED);
	}
	
	public void setLinkedMediaFlag(boolean flag) {
		setLong(LINKEDMEDIA, (flag ? LINKEDMEDIA_SUPPORTED : LINKEDMEDIA_NOTSUPPORTED));
	}
	
	public int getMaxCharLen() {
		// The stored long is narrowed to int.
		return (int) getLong(MAXPOSTCARDSIZE);
	}
	
	public void setMaxCharLen(int max) {
		setLong(MAXPOSTCARDSIZE, max);
	}

	public int getShareType() {
		return (int) getLong(SHARE_MODEL);
	}

	public void setShareModelToFolder() 
	{
		setLong(SHARE_MODEL, FOLDER_TYPE);
	}

	public void setShareModelToGallery()
	{
		setLong(SHARE_MODEL, GALLERY_TYPE);
	}
	
	public int getShareObjectId() {
		// Narrowed to int, so an ID above Integer.MAX_VALUE wraps; for example, 2147483648 reads
		// as -2147483648.
		return (int) getLong(SHARE_ID);
	}

	public void setShareObjectId(long id) {
		setLong(SHARE_ID, id);	
	}
	
	public int getDefaultFolderAccess() {
		return (int) getLong(DEFAULT_SHARE_ACCESS);
	}

	public void setShareAccessToPublic()
	{
		setLong(DEFAULT_SHARE_ACCESS, NEW_FOLDER_PUBLIC_ACCESS);
	}

	public void setShareAccessToPrivate()
	{
		setLong(DEFAULT_SHARE_ACCESS, NEW_FOLDER_PRIVATE_ACCESS);
	}

	public boolean isTagsEnabled() {
		return ((int)getLong(TAGS)==1);
	}
	
	public boolean isRemoteCommentsEnabled() {
        // True only for 1, so a two-way value of 2 reads as false here.
        return  ((int)getLong(REMOTE_COMMENTS)==1);
    }

    public boolean isTwoWayCommentsEnabled() {
        return  ((int)getLong(REMOTE_COMMENTS)==2);
    }

	public void setTagsEnabled(boolean enabled)
	{
		setLong(TAGS, (enabled) ? 1: 0);
	}
	
	public void setRemoteCommentsEnabled(boolean enabled)
	{
		// Writes only 0 or 1, so the two-way value 2 cannot be set through this method.
		setLong(REMOTE_COMMENTS, (enabled) ? 1: 0);
	}

	protected long getVersion() {
		return 2;
	}

	public long getClassID() {
		return CogMediaOptionsData.CLASSID;
	}

}
