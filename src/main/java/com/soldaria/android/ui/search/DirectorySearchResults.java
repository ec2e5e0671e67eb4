/*
 * Holds the outcome of a directory search: a success flag, a total count, the list of profile
 * entries returned and one extra self profile. A new instance starts unsuccessful, with a total of
 * zero and an empty mutable list, so callers can add to getProfiles() without a null check. equals
 * and hashCode look only at the profile list, success and totalCount. The self profile is left out
 * of both, so two results that differ only there compare equal. toString prints the number of
 * profiles instead of the entries.
 */
package com.soldaria.android.ui.search;

import com.soldaria.android.user.SelfProfileData;

import java.util.ArrayList;
import java.util.List;

public class DirectorySearchResults {

    boolean success;
    int totalCount;
    /**
     * Compared element by element through List.equals in equals, so two results are equal only
     * when they hold the same entries in the same order.
     */
    List<ProfileEntry> profiles;
    /**
     * Read back through getSelfProfile but written through setProfile; included in toString only.
     */
    SelfProfileData.Profile profile;
    
    enum ConnectionStatus {
        SELF,
        PENDING,
        CONNECTED,
        NONE;
    }
    
    public DirectorySearchResults() {
        this.success = false;
        this.totalCount = 0;
        profiles = new ArrayList<ProfileEntry>();
    }
    
    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public List<ProfileEntry> getProfiles() {
        return profiles;
    }

    /**
     * Stores the given list itself, so later changes the caller makes to that list show up in this
     * result.
     */
    public void setProfiles(ArrayList<ProfileEntry> profiles) {
        this.profiles = profiles;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    /**
     * Getter and setter use different names for the same field.
     */
    public SelfProfileData.Profile getSelfProfile() {
        return profile;
    }

    public void setProfile(SelfProfileData.Profile profile) {
        this.profile = profile;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((profiles == null) ? 0 : profiles.hashCode());
        // 1231 and 1237 are the constants Boolean.hashCode uses, so true and false add different
        // values to the hash.
        result = prime * result + (success ? 1231 : 1237);
        // totalCount is added as is, e.g. profiles hash 0, success true, totalCount 5 gives
        // 31*(31*(31*1+0)+1231)+5.
        result = prime * result + totalCount; 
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
        DirectorySearchResults other = (DirectorySearchResults) obj;
        // A null list is allowed here: it equals only another null list, matching the 0 hash used
        // for it in hashCode.
        if (profiles == null) {
            if (other.profiles != null)
                return false;
        } else if (!profiles.equals(other.profiles))
            return false;
        if (success != other.success)
            return false;
        if (totalCount != other.totalCount)
            return false;
        return true;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("DirectorySearchResults [");
        builder.append("success=");
        builder.append(success);
        builder.append(", totalCount=");
        builder.append(totalCount);
        builder.append(", profiles=");
        // Only the size is printed, keeping log lines short for long result lists.
        builder.append(profiles.size());
        builder.append(", profile=");
        builder.append(profile);
        builder.append("]");
        return builder.toString();
    }

}
