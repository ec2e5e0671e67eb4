package com.soldaria.android.ui.lifestream.pojo;

import java.util.List;

/**
 * A destination (social network site) of the hub/ListFeeds result with its feeds.
 */
public class Destination {

	private String destinationSet;
	private List<FeedItem> feeds;

	/**
	 * Get the destination set (id of the user destination)
	 * 
	 * @return
	 */
	public String getDestinationSet() {
		return destinationSet;
	}

	public void setDestinationSet(String destinationSet) {
		this.destinationSet = destinationSet;
	}

	/**
	 * Get the feeds of the destination
	 * 
	 * @return
	 */
	public List<FeedItem> getFeeds() {
		// This is null until set; toString counts a null list as 0 feeds.
		return feeds;
	}

	public void setFeeds(List<FeedItem> feeds) {
		this.feeds = feeds;
	}

	@Override
	public String toString() {
		return "{destinationSet=" + destinationSet + "; feeds count: " + (feeds != null ? feeds.size() : 0) + ";}";
	}
}
