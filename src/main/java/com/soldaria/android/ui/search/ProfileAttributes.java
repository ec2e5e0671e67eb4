/*
 * A Parcelable value holding a profile's identity (userName, domainName, kind), the pts, lvl,
 * pts_n and badges fields, list-valued cpab name, photo and country attributes, and connection
 * counts. All three constructors start from the same defaults: null strings, empty lists, zero
 * counts and a false flag. The parcel constructor then reads the fields in exactly the order
 * writeToParcel writes them. equals and hashCode switch on userName: with a user name only the
 * name and domain count, and without one the four cpab lists are compared. getName builds a
 * display name from the first element of each name list.
 */
package com.soldaria.android.ui.search;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ProfileAttributes implements Parcelable {

    public String kind;

    public String userName;
    public String domainName;
    
    public String pts;
    public String lvl;
    public String pts_n;
    /**
     * The list fields are never null after construction, but the setters accept any list, null
     * included.
     */
    public List<String> badges;
    
    public List<String> cpabSearchCountry;
    public List<String> cpabFirstName;
    public List<String> cpabLastName;
    public List<String> cpabPhoto;
    
    public int totalConnectionsNumber;
    public int sharedConnectionsNumber;
    
    public boolean connectionDetailsAvailable;
    
    /**
     * Parcelable needs this static creator; createFromParcel hands the parcel to the parcel
     * constructor.
     */
    public static final Parcelable.Creator<ProfileAttributes> CREATOR = new Parcelable.Creator<ProfileAttributes>() {
        @Override
        public ProfileAttributes createFromParcel(Parcel parcel) {
            return new ProfileAttributes(parcel);
        }

        @Override
        public ProfileAttributes[] newArray(int size) {
            return new ProfileAttributes[size];
        }
    };
    
    public ProfileAttributes() {
        kind = null;
        userName = null;
        domainName = null;
        pts = null;
        lvl = null;
        pts_n = null;
        badges = new ArrayList<String>(0);
        
        cpabSearchCountry = new ArrayList<String>(0);
        cpabFirstName = new ArrayList<String>(0);
        cpabLastName = new ArrayList<String>(0);
        cpabPhoto = new ArrayList<String>(0);
        
        totalConnectionsNumber = 0;
        sharedConnectionsNumber = 0;
        connectionDetailsAvailable = false;
    }
    
    /**
     * The defaults come first so that each list exists before readStringList fills it. Reads must
     * match writeToParcel field for field, so a new field has to be added at the same position in
     * both.
     */
    public ProfileAttributes(Parcel parcel) {
        kind = null;
        userName = null;
        domainName = null;
        
        pts = null;
        lvl = null;
        pts_n = null;
        badges = new ArrayList<String>(0);
        
        cpabSearchCountry = new ArrayList<String>(0);
        cpabFirstName = new ArrayList<String>(0);
        cpabLastName = new ArrayList<String>(0);
        cpabPhoto = new ArrayList<String>(0);
        
        totalConnectionsNumber = 0;
        sharedConnectionsNumber = 0;
        connectionDetailsAvailable = false;
        
        kind = parcel.readString();
        userName = parcel.readString();
        domainName = parcel.readString();

        pts = parcel.readString();
        lvl = parcel.readString();
        pts_n = parcel.readString();
        parcel.readStringList(badges);
        
        parcel.readStringList(cpabSearchCountry);
        parcel.readStringList(cpabFirstName);
        parcel.readStringList(cpabLastName);
        parcel.readStringList(cpabPhoto);
        
        totalConnectionsNumber = parcel.readInt();
        sharedConnectionsNumber = parcel.readInt();
        // The flag travels as one byte, written as 1 or 0 in writeToParcel, so any other value
        // reads as false.
        connectionDetailsAvailable = parcel.readByte() == 1;
    }

    /**
     * Only userName and domainName are taken from the arguments; every other field keeps its
     * default.
     */
    public ProfileAttributes(String userName, String domainName) {
        this.kind = null;
        this.userName = null;
        this.domainName = null;
        
        pts = null;
        lvl = null;
        pts_n = null;
        badges = new ArrayList<String>(0);
        
        cpabSearchCountry = new ArrayList<String>(0);
        cpabFirstName = new ArrayList<String>(0);
        cpabLastName = new ArrayList<String>(0);
        cpabPhoto = new ArrayList<String>(0);
        
        totalConnectionsNumber = 0;
        sharedConnectionsNumber = 0;
        connectionDetailsAvailable = false;
        
        this.userName = userName;
        this.domainName = domainName;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(kind);
        parcel.writeString(userName);
        parcel.writeString(domainName);
        
        parcel.writeString(pts);
        parcel.writeString(lvl);
        parcel.writeString(pts_n);
        // Lists are written in the same order they are read back: badges, then country, first
        // name, last name and photo.
        parcel.writeStringList(badges);
        
        parcel.writeStringList(cpabSearchCountry);
        parcel.writeStringList(cpabFirstName);
        parcel.writeStringList(cpabLastName);
        parcel.writeStringList(cpabPhoto);
        
        parcel.writeInt(totalConnectionsNumber);
        parcel.writeInt(sharedConnectionsNumber);
        parcel.writeByte((byte) (connectionDetailsAvailable ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the written fields is a file descriptor.
        return 0;
    }

    public String getPts() {
        return pts;
    }

    public void setPts(String pts) {
        this.pts = pts;
    }

    public String getLvl() {
        return lvl;
    }

    public void setLvl(String lvl) {
        this.lvl = lvl;
    }

    public String getPts_n() {
        return pts_n;
    }

    public void setPts_n(String pts_n) {
        this.pts_n = pts_n;
    }

    public List<String> getBadges() {
        return badges;
    }

    public void setBadges(List<String> badges) {
        this.badges = badges;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public List<String> getCpabSearchCountry() {
        return cpabSearchCountry;
    }

    public void setCpabSearchCountry(List<String> cpabSearchCountry) {
        this.cpabSearchCountry = cpabSearchCountry;
    }

    public void setCpabFirstName(List<String> cpabFirstName) {
        this.cpabFirstName = cpabFirstName;
    }

    public void setCpabLastName(List<String> cpabLastName) {
        this.cpabLastName = cpabLastName;
    }

    public void setCpabPhoto(List<String> cpabPhoto) {
        this.cpabPhoto = cpabPhoto;
    }

    public List<String> getCpabFirstName() {
        return cpabFirstName;
    }

    public List<String> getCpabLastName() {
        return cpabLastName;
    }

    public List<String> getCpabPhoto() {
        return cpabPhoto;
    }

    
    
    public int getTotalConnectionsNumber() {
        return totalConnectionsNumber;
    }

    public void setTotalConnectionsNumber(int totalConnectionsNumber) {
        this.totalConnectionsNumber = totalConnectionsNumber;
    }

    public int getSharedConnectionsNumber() {
        return sharedConnectionsNumber;
    }

    public void setSharedConnectionsNumber(int sharedConnectionsNumber) {
        this.sharedConnectionsNumber = sharedConnectionsNumber;
    }

    public boolean isConnectionDetailsAvailable() {
        return connectionDetailsAvailable;
    }

    public void setConnectionDetailsAvailable(boolean connectionDetailsAvailable) {
        this.connectionDetailsAvailable = connectionDetailsAvailable;
    }

    /**
     * kind, the pts, lvl and pts_n fields, badges, the counts and the flag never affect the hash,
     * so changing them keeps an instance in the same HashSet bucket.
     */
    @Override
    public int hashCode() {
        // use alternate keying depending on valid login/domain or blank
        final int prime = 31;
        int result = 1;
        if (userName != null) {
            result = prime * result + ((userName == null) ? 0 : userName.hashCode());
            result = prime * result + ((domainName == null) ? 0 : domainName.hashCode());
        } else {
            // Without a user name the four lists are hashed in a fixed order; List.hashCode
            // depends on element order, so reordering a list changes the hash.
            result = prime * result + ((cpabFirstName == null) ? 0 : cpabFirstName.hashCode());
            result = prime * result + ((cpabLastName == null) ? 0 : cpabLastName.hashCode());
            result = prime * result + ((cpabPhoto == null) ? 0 : cpabPhoto.hashCode());
            result = prime * result + ((cpabSearchCountry == null) ? 0 : cpabSearchCountry.hashCode());
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ProfileAttributes other = (ProfileAttributes) obj;
        // If either side has a user name, only name and domain decide, so a named instance never
        // equals an unnamed one. For example, alice@x and alice@x with different photo lists are
        // equal, and a null domain matches only another null domain.
        if (userName != null || other.userName != null) {
            if (userName == null || !userName.equals(other.userName))
                return false;
            if (domainName == null)
                return other.domainName == null;
            return domainName.equals(other.domainName);
        }
        // Both sides are unnamed here, so the four cpab lists must match element by element;
        // counts and scores may differ.
        if (cpabFirstName == null) {
            if (other.cpabFirstName != null)
                return false;
        } else if (!cpabFirstName.equals(other.cpabFirstName))
            return false;
        if (cpabLastName == null) {
            if (other.cpabLastName != null)
                return false;
        } else if (!cpabLastName.equals(other.cpabLastName))
            return false;
        if (cpabPhoto == null) {
            if (other.cpabPhoto != null)
                return false;
        } else if (!cpabPhoto.equals(other.cpabPhoto))
            return false;
        if (cpabSearchCountry == null) {
            if (other.cpabSearchCountry != null)
                return false;
        } else if (!cpabSearchCountry.equals(other.cpabSearchCountry))
            return false;
        return true;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Unnamed profiles print their lists and counts; named ones print only user@domain.
        if (userName == null) {
            builder.append("ProfileAttributes [");
            builder.append("kind=");
            builder.append(kind);
            builder.append(", cpabSearchCountry=");
            builder.append(cpabSearchCountry);
            builder.append(", cpabFirstName=");
            builder.append(cpabFirstName);
            builder.append(", cpabLastName=");
            builder.append(cpabLastName);
            builder.append(", cpabPhoto=");
            builder.append(cpabPhoto);
            builder.append(", totalConnectionsNumber=");
            builder.append(totalConnectionsNumber);
            builder.append(", sharedConnectionsNumber=");
            builder.append(sharedConnectionsNumber);
            builder.append(", connectionDetailsAvailable=");
            builder.append(connectionDetailsAvailable);
            builder.append("]");
        } else {
            builder.append("ProfileAttributes [");
            builder.append(userName);
            builder.append("@");
            builder.append(domainName);
            builder.append("]");
        }
        return builder.toString();
    }

    public String getName() {
        // String concatenation turns a missing first element into the text "null", e.g. first name
        // ["Ann"] with an empty last name list gives "Ann null".
        return getFirst(getCpabFirstName()) + " " + getFirst(getCpabLastName());
    }
    
    /**
     * Returns the first element, or null for a null or empty list.
     */
    public static Object getFirst(List<String> v) {
        if (v != null && v.size() > 0) {
            return v.get(0);
        } else {
            return null;
        }
    }
}
