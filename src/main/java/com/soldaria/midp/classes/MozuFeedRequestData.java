/*
 * Describes a feed request as four indexed properties: parent ID, last object ID, request type and
 * user site ID, held by CogAbstractObject. A new request registers these in index order, calls
 * initialiseObject with priority 300 and then sets priority mode 2 on the underlying object.
 * Wrapping an existing CogObjectData skips all three of those steps. The TYPE property is paired
 * with the *_REQUEST codes 0 to 5 declared here.
 */
package com.soldaria.midp.classes;

import com.soldaria.midp.CogObjectData;
import com.soldaria.midp.CogStringData;
import com.soldaria.midp.CogUIntData;

import java.io.Serializable;

public class MozuFeedRequestData extends CogAbstractObject implements Serializable{
	private static final long serialVersionUID = 1L;

	// Constants
	private static final int NUMBER_OF_PROPS = 4;
	public static final int VERSION = 1;
	public static final long CLASSID = 5005;
	public static final int DEFAULT_PRIORITY = 300;

	// Property indices
	public static final int PARENT_ID = 0;
	public static final int LAST_OBJECT_ID = 1;
	public static final int TYPE = 2;
	public static final int USER_SITE_ID = 3;

	/**
	 * Request type codes run 0 to 5 with no gaps.
	 */
	public static final int LIFESTREAM_REQUEST = 0;
	public static final int SN_REQUEST = 1;
	public static final int GROUP_REQUEST = 2;
	public static final int CONTACT_REQUEST = 3;
	public static final int COMMENT_REQUEST = 4;
	public static final int STATUS_REQUEST = 5;

	public static final int NO_LAST_OBJECT = -1;

	public MozuFeedRequestData(long iJID, long parentID) {
		addProperty(new CogUIntData(PARENT_ID, 0));
		addProperty(new CogUIntData(LAST_OBJECT_ID, 0));
		addProperty(new CogUIntData(TYPE, 0));
		addProperty(new CogStringData(USER_SITE_ID,""));
		initialiseObject(iJID, parentID, DEFAULT_PRIORITY);
		// Priority mode is set only after initialiseObject, and only on this path. The constructor
		// that wraps an object leaves whatever mode that object already has.
		obj.setPriorityMode(2);
	}

	public MozuFeedRequestData(long parentID) {
		// Passes -1 as iJID and keeps the argument as the parent ID.
		this(-1L, parentID);
	}

	/**
	 * Adopts the given object unchanged, without adding properties, initialising or setting a
	 * priority mode.
	 */
	public MozuFeedRequestData(CogObjectData object) {
		obj = object;
	}

	public long getParentId() {
		return getLong(PARENT_ID);
	}

	public long getLastObjectId() {
		return getLong(LAST_OBJECT_ID);
	}

	public long getType() {
		return getLong(TYPE);
	}

	public String getUserSiteId() {
		return getString(USER_SITE_ID);
	}

	/**
	 * The value is stored in PARENT_ID whatever the parameter is called, and comes back from
	 * getParentId.
	 */
	public void setParentId(long siteId) {
		setLong(PARENT_ID,siteId);
	}

	public void setLastObjectId(long lastObjectId) {
		setLong(LAST_OBJECT_ID, lastObjectId);
	}

	public void setType(long type) {
		setLong(TYPE, type);
	}

	public void setUserSiteId(String userSiteId) {
		setString(USER_SITE_ID,userSiteId);
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer();
		// Prints the four values with their getter names in property index order.
		buffer.append("MozuFeedRequest")
		.append(" getParentId(): ")
		.append(getParentId())
		.append(" getLastObjectId(): ")
		.append(getLastObjectId())
		.append(" getType(): ")
		.append(getType())
		.append(" getUserSiteId(): ")
		.append(getUserSiteId());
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
