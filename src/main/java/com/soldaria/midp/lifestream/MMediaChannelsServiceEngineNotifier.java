package com.soldaria.midp.lifestream;

import com.soldaria.android.ui.settings.UserDestinationsData;
import com.soldaria.midp.classes.MozuFeedCommentData;

/**
 * Told by the MediaChannelsServiceEngine of changes to the user's sites and the lifestream (feed) items.
 */
public interface MMediaChannelsServiceEngineNotifier {

	/**
	 * refreshStarted and refreshComplete bracket a refresh of the user's sites and feed items.
	 */
	void refreshStarted();

	void refreshComplete();

	void siteAdded(UserDestinationsData.UserDestination site);

	void siteUpdated(UserDestinationsData.UserDestination site);

	void siteRemoved(UserDestinationsData.UserDestination site);

	void siteFeedItemAdded(SABFeedItem item);

	void siteFeedItemUpdated(SABFeedItem item);

	void siteFeedItemRemoved(SABFeedItem item);

	/**
	 * Comments arrive as MozuFeedCommentData, not wrapped the way feed items are.
	 */
	void siteFeedCommentItemAdded(MozuFeedCommentData comment);
}
