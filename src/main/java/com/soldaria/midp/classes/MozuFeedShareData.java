/*
 * Represents a feed action of one of ten types, a like, status, comment, share or message, in two
 * bands of codes: 0 to 4 and 100 to 104. It is stored as six indexed properties: parent ID, text,
 * type, feed ID, last error and time. Construction registers the properties in index order, sets a
 * smart flag on the time property, calls initialiseObject at priority 600 and sets priority mode
 * 2. Wrapping an existing CogObjectData also sets priority mode 2, so both construction paths end
 * in that mode. The LAST_*_ERROR constants give codes 0 to 5 for the last-error property.
 */
package com.soldaria.midp.classes;

import com.soldaria.midp.CogObjectData;
import com.soldaria.midp.CogStringData;
import com.soldaria.midp.CogUIntData;

import java.io.Serializable;

public class MozuFeedShareData extends CogAbstractObject implements Serializable{
	private static final long serialVersionUID = 2L;

	// Constants
	private static final int NUMBER_OF_PROPS = 6;
	public static final int VERSION = 2;
	public static final long CLASSID = 5007;
	public static final int DEFAULT_PRIORITY = 600;

	// Types
	public static final int FEED_LIKE = 0;
	public static final int FEED_STATUS = 1;
	public static final int FEED_COMMENT = 2;
	public static final int FEED_SHARE = 3;
	public static final int FEED_MESSAGE = 4;
	public static final int CONTACTPOINT_LIKE = 100;
	public static final int CONTACTPOINT_STATUS = 101;
	public static final int CONTACTPOINT_COMMENT = 102;
	public static final int CONTACTPOINT_SHARE = 103;
	public static final int CONTACTPOINT_MESSAGE = 104;

	// Property indices
	public static final int PARENT_ID = 0;
	public static final int TEXT = 1;
	public static final int TYPE = 2;
	public static final int FEED_ID = 3;
	/**
	 * TIME is index 5 and LAST_ERROR is index 4, so the constructor adds LAST_ERROR before TIME to
	 * keep the additions in index order.
	 */
	public static final int TIME = 5;
	public static final int LAST_ERROR = 4;

	public static final long LAST_NO_ERROR = 0;
	public static final long LAST_TRANSIENT_ERROR = 1;
	public static final long LAST_CREDENTIALS_ERROR = 2;
	public static final long LAST_ACCOUNT_ERROR = 3;
	public static final long LAST_DESTINATION_ERROR = 4;
	public static final long LAST_ACCOUNT_LIMIT_ERROR = 5;

	public MozuFeedShareData(long iJID, long parentID) {
		addProperty(new CogUIntData(PARENT_ID, 0));
		addProperty(new CogStringData(TEXT, ""));
		addProperty(new CogUIntData(TYPE, 0));
		addProperty(new CogStringData(FEED_ID,""));
		addProperty(new CogUIntData(LAST_ERROR,0));
		
		// The time property is built separately so setSmartFlag can be applied before it is added.
		// No other property here gets a flag.
		final CogUIntData timeData = new CogUIntData(TIME,0);
		timeData.setSmartFlag(4L);
		addProperty(timeData);
		initialiseObject(iJID, parentID, DEFAULT_PRIORITY);
		// Priority mode 2 is applied after initialiseObject. The wrapping constructor below sets
		// the same mode.
		obj.setPriorityMode(2);
	}

	public MozuFeedShareData(long parentID) {
		// iJID is passed as -1 and the argument becomes the parent ID.
		this(-1L, parentID);
	}

	public MozuFeedShareData(CogObjectData object) {
		obj = object;
		// Unlike the other wrapping constructors in this package, this one also forces priority
		// mode 2 onto the adopted object.
		obj.setPriorityMode(2);
	}

	public long getParentId() {
		return getLong(PARENT_ID);
	}

	public String getText() {
		return getString(TEXT);
	}

	public long getType() {
		return getLong(TYPE);
	}


	public String getFeedID() {
		return getString(FEED_ID);
	}

	public long getLastError() {
		return getLong(LAST_ERROR);
	}
	
	public long getTime() {
		return getLong(TIME);
	}

	public void setParentId(long feedId) {
		setLong(PARENT_ID,feedId);
	}

	public void setText(String text) {
		setString(TEXT, text);
	}

	public void setType(long type) {
		setLong(TYPE, type);
	}

	public void setFeedId(String feedId) {
		setString(FEED_ID,feedId);
	}

	/**
	 * Takes a boxed Long and unboxes it with longValue(), so a null argument throws
	 * NullPointerException before anything is stored.
	 */
	public void setLastError(Long LastError) {
		setLong(LAST_ERROR,LastError.longValue());
	}
	

	public void setTime(long time) {
		setLong(TIME,time);
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer();
		// Prints parent ID, text, type, feed ID and time, in that order.
		buffer.append("MozuFeedShareData")
		.append(" getParentId(): ")
		.append(getParentId())
		.append(" getText(): ")
		.append(getText())
		.append(" getType(): ")
		.append(getType())
		.append(" getFeedID(): ")
		.append(getFeedID())
		.append(" getTime(): ")
		.append(getTime());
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
