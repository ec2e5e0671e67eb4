package com.soldaria.android.ui.lifestream.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.soldaria.android.R;
import com.soldaria.android.utils.DateUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Represents an entry in the feeds list.
 */
public class SabFeedEntry implements BaseFeedEntry {

    /** Enum describing various feed entry types, each with a drawable resource id */
    public enum FeedType {
        /**
         * Type text is matched without regard to case by getType. BADGE and LEVEL share one
         * drawable, as do LINK and FRIEND_LINK.
         */
        MSG("msg", R.drawable.feed_type_msg),
        BADGE("badge", R.drawable.feed_type_achievement),
        LEVEL("level", R.drawable.feed_type_achievement),
        LINK("link", R.drawable.feed_type_link),
        FRIEND_LINK("friend_link", R.drawable.feed_type_link);

        private String typeText;
        private int resId;

        private FeedType(String s, int resId) {
            typeText = s;
            this.resId = resId;
        }

        public String getTypeText() {
            return typeText;
        }

        public int getResId() {
            return resId;
        }

        /**
         * Convenience method for comparing strings to FeedType
         * 
         * @param type
         * @return
         */
        public static FeedType getType(String type) {
            // Linear scan over all constants. A null or unknown type matches none and gives null,
            // so callers must handle null before calling getResId.
            for (FeedType t : FeedType.values()) {
                if (t.getTypeText().equalsIgnoreCase(type))
                    return t;
            }
            return null;
        }
    }

    /**
     * Kept as the raw type string; map it with FeedType.getType when the enum is needed.
     */
    private String type;
    private String date;
    private String username;
    private String userFullName;
    private String domain;
    private String subject;
    private String body;
    private String msgId;
    /**
     * Starts as an empty list so the Parcel constructor has a list to read into. setRecentLinks
     * can replace it with null.
     */
    private List<FriendLink> recentLinks = new ArrayList<FriendLink>();
    private String msgUID;

    /**
     * Get date
     * 
     * @return
     */
    public String getDate() {
        return date;
    }

    /**
     * Set date
     * 
     * @param date
     */
    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Get user name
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
     * Get domain
     * 
     * @return
     */
    public String getDomain() {
        return domain;
    }

    /**
     * Set domain
     * 
     * @param domain
     */
    public void setDomain(String domain) {
        this.domain = domain;
    }

    /**
     * Get feed type
     * 
     * @return
     */
    public String getType() {
        return type;
    }

    /**
     * Set feed type
     * 
     * @param type
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Get user full name
     * 
     * @return
     */
    public String getUserFullName() {
        return userFullName;
    }

    /**
     * Set user full name
     * 
     * @param userFullName
     */
    public void setUserFullName(String userFullName) {
        this.userFullName = userFullName;
    }

    /**
     * Get feed subject
     * 
     * @return
     */
    public String getSubject() {
        return subject;
    }

    /**
     * Set feed subject
     * 
     * @param subject
     */
    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * Get feed body
     * 
     * @return
     */
    public String getBody() {
        return body;
    }

    /**
     * Set feed body
     * 
     * @param body
     */
    public void setBody(String body) {
        this.body = body;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Positional format: this order must match SabFeedEntry(Parcel). recentLinks is written before
     * msgUID, so the list sits between strings and must be read at the same spot.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(date);
        dest.writeString(username);
        dest.writeString(userFullName);
        dest.writeString(domain);
        dest.writeString(subject);
        dest.writeString(body);
        dest.writeString(msgId);
        // FriendLink is Serializable, so each element goes into the Parcel as a serialized object.
        dest.writeList(recentLinks);
        dest.writeString(msgUID);
    }

    /**
     * The framework looks this up by the name CREATOR, so the name and modifiers must stay.
     */
    public final static Parcelable.Creator<SabFeedEntry> CREATOR = new SabFeedEntryCreator();

    /**
     * Reads in the exact order writeToParcel writes. setDate is used for the date and plain
     * assignment for the rest.
     */
    public SabFeedEntry(Parcel in) {
        type = in.readString();
        setDate(in.readString());
        username = in.readString();
        userFullName = in.readString();
        domain = in.readString();
        subject = in.readString();
        body = in.readString();
        msgId = in.readString();
        // Appends to the list from the field initializer. The class loader given is also the one
        // that resolves the nested FriendLink.
        in.readList(recentLinks, SabFeedEntry.class.getClassLoader());
        msgUID = in.readString();
    }

    public SabFeedEntry() {
    }

    /** Class for describing various attributes of a 'friend_link' feed type */
    public static class FriendLink implements Serializable {
        private String linkedUserDomain;
        private String creationDate;
        private String linkedUsername;
        private String linkedUserFullName;

        /**
         * Get timestamp describing link creation date
         * 
         * @return
         */
        public String getCreationDate() {
            return creationDate;
        }

        /**
         * Set link creation date
         * 
         * @param creationDate
         */
        public void setCreationDate(String creationDate) {
            this.creationDate = creationDate;
        }

        /**
         * Get domain of linked user
         * 
         * @return
         */
        public String getLinkedUserDomain() {
            return linkedUserDomain;
        }

        /**
         * Set domain of linked user
         * 
         * @param linkedUserDomain
         */
        public void setLinkedUserDomain(String linkedUserDomain) {
            this.linkedUserDomain = linkedUserDomain;
        }

        /**
         * Get full name of linked user
         * 
         * @return
         */
        public String getLinkedUserFullName() {
            return linkedUserFullName;
        }

        /**
         * Set full name of linked user
         * 
         * @param linkedUserFullName
         */
        public void setLinkedUserFullName(String linkedUserFullName) {
            this.linkedUserFullName = linkedUserFullName;
        }

        /**
         * Get user name of linked user
         * 
         * @return
         */
        public String getLinkedUsername() {
            return linkedUsername;
        }

        /**
         * Set user name of linked user
         * 
         * @param linkedUsername
         */
        public void setLinkedUsername(String linkedUsername) {
            this.linkedUsername = linkedUsername;
        }
    }

    /**
     * Get friend link data if present
     * 
     * @return
     */
    public List<FriendLink> getRecentLinks() {
        return recentLinks;
    }

    /**
     * Set friend link data
     * 
     * @param recentLinks
     */
    public void setRecentLinks(List<FriendLink> recentLinks) {
        this.recentLinks = recentLinks;
    }

    /**
     * Get message ID
     * 
     * @return
     */
    public String getMsgId() {
        return msgId;
    }

    /**
     * Set message ID
     * 
     * @param msgId
     */
    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    /**
     * Get message UID
     * 
     * @return
     */
    public String getMsgUID() {
        return msgUID;
    }

    /**
     * Set message UID
     * 
     * @param msgUID
     */
    public void setmsgUID(String msgUID) {
        this.msgUID = msgUID;
    }

    @Override
    public Date getFeedTime() {
        // The feed time of this entry is its date field.
        return DateUtils.parseAppLinkDate(date);
    }

}
