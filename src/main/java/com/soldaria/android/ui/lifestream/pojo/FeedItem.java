package com.soldaria.android.ui.lifestream.pojo;

import com.soldaria.android.utils.Utils;

import java.util.List;

/**
 * Represents a feed entry in the feeds list.
 */
public class FeedItem {

    /**
     * Plain holder, not Parcelable, so unlike FeedEntry it cannot be put in a Bundle as is.
     */
    private String id;
    private String defaultFeed;
    private String defaultAvatar;
    private String description;
    private String providerName;
    private String avatarUrl;
    private String feed;
    private String providerDescription;
    /**
     * Stays null until setItems is called; there is no default list.
     */
    private List<FeedEntry> items;

    /**
     * Get id
     * 
     * @return
     */
    public String getId() {
        return id;
    }

    /**
     * Set id
     * 
     * @param id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Get default feed
     * 
     * @return
     */
    public String getDefaultFeed() {
        return defaultFeed;
    }

    /**
     * Set default feed
     * 
     * @param defaultFeed
     */
    public void setDefaultFeed(String defaultFeed) {
        this.defaultFeed = defaultFeed;
    }

    /**
     * Get default avatar
     * 
     * @return
     */
    public String getDefaultAvatar() {
        return defaultAvatar;
    }

    /**
     * Set default avatar
     * 
     * @param defaultAvatar
     */
    public void setDefaultAvatar(String defaultAvatar) {
        this.defaultAvatar = defaultAvatar;
    }

    /**
     * Get description
     * 
     * @return
     */
    public String getDescription() {
        return description;
    }

    /**
     * Set description
     * 
     * @param description
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Get provider name
     * 
     * @return
     */
    public String getProviderName() {
        return providerName;
    }

    /**
     * Set provider name
     * 
     * @param providerName
     */
    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    /**
     * Get avatar URL
     * 
     * @return
     */
    public String getAvatarUrl() {
        return avatarUrl;
    }

    /**
     * Set avatar URL
     * 
     * @param avatarUrl
     */
    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    /**
     * Get feed
     * 
     * @return
     */
    public String getFeed() {
        return feed;
    }

    /**
     * Set feed
     * 
     * @param feed
     */
    public void setFeed(String feed) {
        this.feed = feed;
    }

    /**
     * Get provider description
     * 
     * @return
     */
    public String getProviderDescription() {
        return providerDescription;
    }

    /**
     * Set provider description
     * 
     * @param providerDescription
     */
    public void setProviderDescription(String providerDescription) {
        this.providerDescription = providerDescription;
    }

    /**
     * Get items
     * 
     * @return
     */
    public List<FeedEntry> getItems() {
        return items;
    }

    /**
     * Set feed items
     * 
     * @param items
     */
    public void setItems(List<FeedEntry> items) {
        this.items = items;
    }

    /**
     * Prints only some fields: id, defaultFeed, feed and providerDescription are left out. The
     * entry count reads 0 when items is null, and the client locale is used.
     */
    @Override
    public String toString() {
        return String.format(Utils.getClientLocale(),
                "{defaultAvatar=%s; description=%s; providerName=%s; " +
                        "avatarUrl=%s; feeds count: %d;}",
                defaultAvatar, description, providerName, avatarUrl,
                (items != null) ? items.size() : 0);
    }

}
