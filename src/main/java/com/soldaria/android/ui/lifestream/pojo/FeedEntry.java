/*
 * Holds one feed entry's fields, all but the comment list as plain strings, and makes the entry
 * Parcelable. writeToParcel writes thirteen strings in a fixed order and then the comment list,
 * and the Parcel constructor reads them back in that same order. CREATOR hands deserialization to
 * FeedEntryCreator, which calls that constructor. getFeedTime and getDateUploadedAsDate both
 * derive a Date by parsing dateUploaded with DateUtils.parseAppLinkDate, so they return the same
 * value.
 */
package com.soldaria.android.ui.lifestream.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.soldaria.android.utils.DateUtils;
import com.soldaria.android.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Represents an entry in the feeds list.
 */
public class FeedEntry implements BaseFeedEntry {

    private String id;
    private String dateUploaded;
    private String thumbnailUrl;
    private String title;
    private String userId;
    /**
     * Like and comment counts are kept as text; nothing here parses them into numbers.
     */
    private String numLikes;
    private String numComments;
    private String username;
    private String contentMimeType;
    private String contactUrl;
    /**
     * Starts as an empty list so the Parcel constructor's readList has a list to fill. setComments
     * may replace it with null, and toString allows for that.
     */
    private List<Comment> comments = new ArrayList<Comment>();
    private String description;
    private String feedDestId;
    /**
     * The liked flag is kept as a string, not a boolean, and is written to the parcel like the
     * other strings.
     */
    private String isLiked;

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
     * Get date uploaded
     * 
     * @return
     */
    public String getDateUploaded() {
        return dateUploaded;
    }

    /**
     * Get date uploaded as date
     * 
     * @return
     */
    public Date getDateUploadedAsDate() {
        // Parses the raw upload string on each call; the result depends entirely on
        // DateUtils.parseAppLinkDate.
        return DateUtils.parseAppLinkDate(dateUploaded);
    }

    /**
     * Set date uploaded
     * 
     * @param dateUploaded
     */
    public void setDateUploaded(String dateUploaded) {
        this.dateUploaded = dateUploaded;
    }

    /**
     * Get thumbnailUrl
     * 
     * @return
     */
    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    /**
     * Set thumbnailUrl
     * 
     * @param thumbnailUrl
     */
    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    /**
     * Get title
     * 
     * @return
     */
    public String getTitle() {
        return title;
    }

    /**
     * Set title
     * 
     * @param title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Get user id
     * 
     * @return
     */
    public String getUserId() {
        return userId;
    }

    /**
     * Set user id
     * 
     * @param userId
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Get num likes
     * 
     * @return
     */
    public String getNumLikes() {
        return numLikes;
    }

    /**
     * Set num likes
     * 
     * @param numLikes
     */
    public void setNumLikes(String numLikes) {
        this.numLikes = numLikes;
    }

    /**
     * Get num comments
     * 
     * @return
     */
    public String getNumComments() {
        return numComments;
    }

    /**
     * Set num comments
     * 
     * @param numComments
     */
    public void setNumComments(String numComments) {
        this.numComments = numComments;
    }

    /**
     * Get username
     * 
     * @return
     */
    public String getUsername() {
        return username;
    }

    /**
     * Set user name
     * 
     * @param username
     */
    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Get content mime type
     * 
     * @return
     */
    public String getContentMimeType() {
        return contentMimeType;
    }

    /**
     * Set content mime type
     * 
     * @param contentMimeType
     */
    public void setContentMimeType(String contentMimeType) {
        this.contentMimeType = contentMimeType;
    }

    /**
     * Get contact URL
     * 
     * @return
     */
    public String getContactUrl() {
        return contactUrl;
    }

    /**
     * Set contact URL
     * 
     * @param contactUrl
     */
    public void setContactUrl(String contactUrl) {
        this.contactUrl = contactUrl;
    }

    /**
     * Get comments
     * 
     * @return
     */
    public List<Comment> getComments() {
        return comments;
    }

    /**
     * Set comments
     * 
     * @param comments
     */
    public void setComments(List<Comment> comments) {
        this.comments = comments;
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

    @Override
    public String toString() {
        // Formats with the client locale, which affects the %d count. A null comment list is
        // reported as 0, and a list of three comments as "comments count: 3".
        return String.format(Utils.getClientLocale(),
                "{username=%s; title=%s; description=%s; numLikes=%s; " +
                        "isLiked=%s; contactUrl=%s; comments count: %d;}",
                username, title, description, numLikes, isLiked, contactUrl,
                (comments != null) ? comments.size() : 0);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the wire format: any field added here must be read at the same
        // position in the Parcel constructor, or every later field is read into the wrong member.
        dest.writeString(id);
        dest.writeString(dateUploaded);
        dest.writeString(thumbnailUrl);
        dest.writeString(title);
        dest.writeString(userId);
        dest.writeString(numLikes);
        dest.writeString(numComments);
        dest.writeString(username);
        dest.writeString(contentMimeType);
        dest.writeString(contactUrl);
        dest.writeString(description);
        dest.writeString(feedDestId);
        dest.writeString(isLiked);
        // The comment list is written last, so the constructor must also read it last.
        dest.writeList(comments);
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild FeedEntry instances from a
     * Parcel.
     */
    public final static Parcelable.Creator<FeedEntry> CREATOR = new FeedEntryCreator();

    /**
     * Reads the values back in exactly the order writeToParcel wrote them.
     */
    public FeedEntry(Parcel in) {
        id = in.readString();
        // Goes through the setter, which here only assigns the value, so the result is the same as
        // a direct field write.
        setDateUploaded(in.readString());
        thumbnailUrl = in.readString();
        title = in.readString();
        userId = in.readString();
        numLikes = in.readString();
        numComments = in.readString();
        username = in.readString();
        contentMimeType = in.readString();
        contactUrl = in.readString();
        description = in.readString();
        feedDestId = in.readString();
        isLiked = in.readString();
        // Appends into the list that the field initializer has already created. The FeedEntry
        // class loader is passed so that the list's elements can be instantiated.
        in.readList(comments, FeedEntry.class.getClassLoader());
    }

    /**
     * Leaves every string null and the comment list empty until the setters fill them.
     */
    public FeedEntry() {
    }

    public String getFeedDestId() {
        return feedDestId;
    }

    public void setFeedDestId(String feedDestId) {
        this.feedDestId = feedDestId;
    }

    @Override
    public Date getFeedTime() {
        // Gives the entry's timestamp for the BaseFeedEntry contract by parsing the same upload
        // string that getDateUploadedAsDate uses.
        return DateUtils.parseAppLinkDate(dateUploaded);
    }

    public String getIsLiked() {
        return isLiked;
    }

    public void setIsLiked(String isLiked) {
        this.isLiked = isLiked;
    }
}
