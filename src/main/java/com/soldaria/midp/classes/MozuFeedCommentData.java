/*
 * Wraps a feed comment as five indexed properties (time stamp, title, text, feed ID, avatar URL)
 * held through CogAbstractObject, with typed getters and setters that read and write by those
 * indices. A new comment registers its properties in index order and then calls initialiseObject
 * with the default priority, while the constructor taking a CogObjectData adopts an existing
 * object unchanged. The hooks at the end report the property count, class ID 5006, version 1 and
 * no object state.
 */
package com.soldaria.midp.classes;

import com.soldaria.midp.CogObjectData;
import com.soldaria.midp.CogStringData;
import com.soldaria.midp.CogUIntData;

import java.io.Serializable;

public class MozuFeedCommentData extends CogAbstractObject implements Serializable {
	private static final long serialVersionUID = 1L;

	// Constants
	private static final int NUMBER_OF_PROPS = 5;
	public static final int VERSION = 1;
	public static final long CLASSID = 5006;
	public static final int DEFAULT_PRIORITY = 300;

	// Property indices
	public static final int TIME_STAMP = 0;
	public static final int TITLE = 1;
	public static final int TEXT = 2;
	public static final int FEED_ID = 3;
	public static final int AVATAR_URL = 4;

	/**
	 * Properties are added in the same order as their index constants, 0 through 4, and all of
	 * them before initialiseObject is called with priority 300.
	 */
	public MozuFeedCommentData(long id, long iJID, long parentID) {
		addProperty(new CogUIntData(TIME_STAMP, 0));
		addProperty(new CogStringData(TITLE, ""));
		addProperty(new CogStringData(TEXT, ""));
		addProperty(new CogUIntData(FEED_ID, 0));
		addProperty(new CogStringData(AVATAR_URL, ""));

		initialiseObject(iJID, parentID, DEFAULT_PRIORITY);
	}

	public MozuFeedCommentData(long iJID) {
		// The single argument becomes the parent ID handed to initialiseObject, while id and iJID
		// are both passed as -1.
		this(-1L, -1L, iJID);
	}

	public MozuFeedCommentData(CogObjectData object) {
		// Adopts an already-built object as it is: no properties are added and initialiseObject is
		// not called, so every value comes from the given object.
		obj = object;
	}

	public long getTimeStamp() {
		return getLong(TIME_STAMP);
	}

	public String getTitle() {
		return getString(TITLE);
	}

	public String getText() {
		return getString(TEXT);
	}

	public long getFeedId() {
		return getLong(FEED_ID);
	}

	public String getAvatarURL() {
		return getString(AVATAR_URL);
	}

	public void setTimeStamp(long timeStamp) {
		setLong(TIME_STAMP, timeStamp);
	}

	public void setTitle(String title) {
		setString(TITLE, title);
	}

	public void setText(String text) {
		setString(TEXT, text);
	}

	public void setFeedId(long feedId) {
		setLong(FEED_ID, feedId);
	}

	public void setAvatarURL(String avatarURL) {
		setString(AVATAR_URL, avatarURL);
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer();
		// Joins the five values with their getter names into one line, in property index order.
		buffer.append("MozuFeedItem")
		.append(" getTimeStamp(): ")
		.append(getTimeStamp())
		.append(" getTitle(): ")
		.append(getTitle())
		.append(" getText(): ")
		.append(getText())
		.append(" getFeedId(): ")
		.append(getFeedId())
		.append(" getAvatarURL(): ")
		.append(getAvatarURL());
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
