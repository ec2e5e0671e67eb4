/*
 * Holds a list of SabFeedEntry items, which stays null until setFeeds is called.
 */
package com.soldaria.android.ui.lifestream.pojo;

import java.util.List;

public class GetSabFeedsResult {

    private List<SabFeedEntry> feeds;

    public List<SabFeedEntry> getFeeds() {
        return feeds;
    }

    public void setFeeds(List<SabFeedEntry> feeds) {
        this.feeds = feeds;
    }

}
