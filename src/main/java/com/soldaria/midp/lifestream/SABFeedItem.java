package com.soldaria.midp.lifestream;

import com.soldaria.midp.classes.MozuFeedItemData;

import java.util.Comparator;

/**
 * A lifestream (feed) item of a contact on one of their sites, as the MediaChannelsServiceEngine keeps it, from a
 * MozuFeedItemData (class 5004).
 */
public class SABFeedItem {

	public long mObjectId;

	/** The configuration id of the site (an available destination). */
	public long mSourceId;

	/** The contact's id on the site. */
	public String mSiteUserId;

	public String mAvatarIconPath;

	public long mTimeStamp;

	public SABFeedItem(MozuFeedItemData aFeed) {
		set(aFeed);
	}

	/**
	 * Overwrites every field, so an existing item can be updated in place from a newer
	 * MozuFeedItemData.
	 */
	public void set(MozuFeedItemData aFeed) {
		mObjectId = aFeed.getObjectID();
		mSourceId = aFeed.getSiteId();
		mSiteUserId = aFeed.getContactId();
		mAvatarIconPath = aFeed.getThumbnailUrl();
		mTimeStamp = aFeed.getTimeStamp();
	}

	/**
	 * Orders feed items by time, oldest first.
	 */
	public static class SABFeedComparator implements Comparator<SABFeedItem> {
		@Override
		public int compare(SABFeedItem aFirst, SABFeedItem aSecond) {
			// Long.compare avoids the overflow that subtracting timestamps could cause. Items with
			// equal times compare as equal.
			return Long.compare(aFirst.mTimeStamp, aSecond.mTimeStamp);
		}
	}
}
