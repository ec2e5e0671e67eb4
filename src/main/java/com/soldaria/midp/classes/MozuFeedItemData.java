/*
 * Holds one feed entry as twelve indexed properties (time stamp, group, site, contact and
 * contact-point IDs, title, text, thumbnail URL, URL type, URL, feed ID and like count), kept by
 * CogAbstractObject and reached through typed getters and setters. A new item registers all twelve
 * with zero or empty defaults in index order and then calls initialiseObject with priority 600. A
 * second constructor wraps an existing CogObjectData without touching it. The hooks at the end
 * give the property count, class ID 5004, version 1 and no object state.
 */
package com.soldaria.midp.classes;

import com.soldaria.midp.CogObjectData;
import com.soldaria.midp.CogStringData;
import com.soldaria.midp.CogUIntData;

import java.io.Serializable;

public class MozuFeedItemData extends CogAbstractObject implements Serializable {
	private static final long serialVersionUID = 1L;

	// Constants
	private static final int NUMBER_OF_PROPS = 12;
	public static final int VERSION = 1;
	public static final long CLASSID = 5004;
	public static final int DEFAULT_PRIORITY = 600;

	// Content types
	public static final int CONTENT_YOUTUBE = 0;
	public static final int CONTENT_IMAGE = 1;
	public static final int CONTENT_WEBLINK = 3;
	public static final int CONTENT_TEXT = 4;
	public static final int CONTENT_UNKNOWN = 5;

	// Property indices
	public static final int TIME_STAMP = 0;
	public static final int GROUP_ID = 1;
	public static final int SITE_ID = 2;
	public static final int CONTACT_ID = 3;
	public static final int CONTACT_POINT_ID = 4;
	public static final int TITLE = 5;
	public static final int TEXT = 6;
	public static final int THUMBNAIL_URL = 7;
	public static final int URL_TYPE = 8;
	public static final int URL = 9;
	public static final int FEED_ID = 10;
	public static final int LIKES = 11;

	public static final int NO_ID = -1;

	/**
	 * Contact ID and feed ID are created as CogStringData while the other ID fields use
	 * CogUIntData. This is why getContactId and getFeedId return Strings here, unlike the long
	 * feed ID of a comment.
	 */
	public MozuFeedItemData(long id, long iJID, long parentID) {
		addProperty(new CogUIntData(TIME_STAMP, 0));
		addProperty(new CogUIntData(GROUP_ID, 0));
		addProperty(new CogUIntData(SITE_ID, 0));
		addProperty(new CogStringData(CONTACT_ID, ""));
		addProperty(new CogUIntData(CONTACT_POINT_ID, 0));
		addProperty(new CogStringData(TITLE,""));
		addProperty(new CogStringData(TEXT, ""));
		addProperty(new CogStringData(THUMBNAIL_URL,""));
		addProperty(new CogUIntData(URL_TYPE,0));
		addProperty(new CogStringData(URL,""));
		addProperty(new CogStringData(FEED_ID,""));
		addProperty(new CogUIntData(LIKES,0));
		initialiseObject(iJID, parentID, DEFAULT_PRIORITY);
	}

	public MozuFeedItemData(long iJID) {
		// The one argument is passed on as parentID, and id and iJID are both passed as -1.
		this(-1L, -1L, iJID);
	}

	public MozuFeedItemData(CogObjectData object) {
		// Wraps an existing object directly: nothing is added and initialiseObject is not called.
		obj = object;
	}

	public long getTimeStamp() {
		return getLong(TIME_STAMP);
	}

	public long getGroupId() {
		return getLong(GROUP_ID);
	}

	public long getSiteId() {
		return getLong(SITE_ID);
	}

	public String getContactId() {
		return getString(CONTACT_ID);
	}

	public long getContactPointId() {
		return getLong(CONTACT_POINT_ID);
	}

	public String getTitle() {
		return getString(TITLE);
	}

	public String getText() {
		return getString(TEXT);
	}

	public String getThumbnailUrl() {
		return getString(THUMBNAIL_URL);
	}

	public long getUrlType() {
		return getLong(URL_TYPE);
	}

	public String getUrl() {
		return getString(URL);
	}

	/**
	 * Returns a String because FEED_ID was registered as a string property, so callers must not
	 * treat it as a number.
	 */
	public String getFeedId() {
		return getString(FEED_ID);
	}

	public long getNumberOfLikes() {
		return getLong(LIKES);
	}

	public void setTimeStamp(long timeStamp) {
		setLong(TIME_STAMP, timeStamp);
	}

	public void setGroupId(long groupId) {
		setLong(GROUP_ID,groupId);
	}

	public void setSiteId(long siteId) {
		setLong(SITE_ID, siteId);
	}

	public void setContactId(String contactId) {
		setString(CONTACT_ID, contactId);
	}

	public void setContactPointId(long contactPointId) {
		setLong(CONTACT_POINT_ID, contactPointId);
	}

	public void setTitle(String title) {
		setString(TITLE, title);
	}

	public void setText(String text) {
		setString(TEXT, text);
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		setString(THUMBNAIL_URL,thumbnailUrl);
	}

	public void setUrlType(long urlType) {
		setLong(URL_TYPE,urlType);
	}

	public void setUrl(String url) {
		setString(URL,url);
	}

	public void setFeedId(String feedId) {
		setString(FEED_ID,feedId);
	}

	public void setNumberOfLikes(long numberOfLikes) {
		setLong(LIKES,numberOfLikes);
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer();
		// Lists all twelve values with their getter names in property index order.
		buffer.append("MozuFeedItem")
		.append(" getTimeStamp(): ")
		.append(getTimeStamp())
		.append(" getGroupId(): ")
		.append(getGroupId())
		.append(" getSiteId(): ")
		.append(getSiteId())
		.append(" getContactId(): ")
		.append(getContactId())
		.append(" getContactPointId(): ")
		.append(getContactPointId())
		.append(" getTitle(): ")
		.append(getTitle())
		.append(" getText(): ")
		.append(getText())
		.append(" getThumbnailUrl(): ")
		.append(getThumbnailUrl())
		.append(" getUrlType(): ")
		.append(getUrlType())
		.append(" getUrl(): ")
		.append(getUrl())
		.append(" getFeedId(): ")
		.append(getFeedId())
		.append(" getNumberOfLikes(): ")
		.append(getNumberOfLikes());
		return buffer.toString();
	}

	/******************************************************************
	 * Cog Abstract Implementations
	 ******************************************************************/

	protected long getObjectState() {
		return CogObjectData.NO_OBJECT_STATE;
	}

	protected int getNumberOfProps() {
		return NUMBER_OF_PROPS;
	}

	public long getClassID() {
		return CLASSID;
	}

	protected long getVersion() {
		return VERSION;
	}
}
