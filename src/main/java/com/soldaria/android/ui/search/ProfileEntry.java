/*
 * ProfileEntry holds a user profile keyed by an id of the form "userName@domain", plus a type and
 * an attributes object, and can travel between Android components through a Parcel. The id and the
 * attribute user and domain names are kept in step lazily: getId builds a missing id from the
 * attributes, or splits an existing id into them. Equality and hashing rest on getId alone, so two
 * entries with the same id match whatever their attributes. Name, photo and country accessors read
 * the first element of attribute lists, and the nested subclasses differ only in the text resource
 * shown for an empty list.
 */
package com.soldaria.android.ui.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.soldaria.android.R;
import com.soldaria.android.ui.inbox.RecommendationsData.Recommendation;
import com.soldaria.android.ui.search.DirectorySearchResults.ConnectionStatus;
import com.soldaria.android.user.LinkRequestsData.LinkRequest.RequestedConnectionStatus;
import com.soldaria.android.user.UserAccount;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Utils;

import java.util.ArrayList;

public class ProfileEntry implements Parcelable {

	/**
	 * Rebuilds entries through the Parcel constructor, which must read fields in the order
	 * writeToParcel writes them.
	 */
	public static final Parcelable.Creator<ProfileEntry> CREATOR = new Parcelable.Creator<ProfileEntry>() {
		@Override
		public ProfileEntry createFromParcel(Parcel source) {
			return new ProfileEntry(source);
		}

		@Override
		public ProfileEntry[] newArray(int size) {
			return new ProfileEntry[size];
		}
	};

	public String templateName;
	public String id;
	public String type;
	public ProfileAttributes attributes;

	/**
	 * The lowercase strings from toString are what isMutualFriend compares against the attribute
	 * kind.
	 */
	public static enum FriendType {
		SHARED, UNSHARED, YOU;
		@Override
		public String toString() {
			return this.equals(YOU) ? "you"
					: this.equals(SHARED) ? "shared" : "unshared";
		}
	}
	
	public ProfileEntry() { }
	
	/**
	 * If either part is non-null, both are joined as they are, so ("ann", null) gives the id
	 * "ann@null".
	 */
	public ProfileEntry(String userName, String domain) {
		if ((userName != null) || (domain != null)) {
			this.id = userName + "@" + domain;
			this.attributes = new ProfileAttributes(userName, domain);
		} else {
			this.id = null;
			this.attributes = null;
		}
	}

	/**
	 * Reads id, type, then attributes, the same order writeToParcel uses.
	 */
	public ProfileEntry(Parcel parcel) {
		this.id = parcel.readString();
		this.type = parcel.readString();
		this.attributes = parcel.readParcelable(ProfileAttributes.class
				.getClassLoader());
	}

	/**
	 * Chains to the name and domain constructor, then replaces the photo and name lists with
	 * one-element lists taken from the recommendation.
	 */
	public ProfileEntry(Recommendation recommendation) {
		this(recommendation.getUserName(), recommendation.getDomainName());
		// Add attributes (replace base empty ones)
		ArrayList<String> photoUrl = new ArrayList<String>(1);
		photoUrl.add(recommendation.getPhoto());
		attributes.setCpabPhoto(photoUrl);
		ArrayList<String> fn = new ArrayList<String>(1);
		fn.add(recommendation.getFirstName());
		attributes.setCpabFirstName(fn);
		ArrayList<String> ln = new ArrayList<String>(1);
		ln.add(recommendation.getLastName());
		attributes.setCpabLastName(ln);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		dest.writeString(this.type);
		dest.writeParcelable(this.attributes, flags);
	}

	public String getId() {
		if (this.id != null || this.getAttributes() != null) {
			if (this.id == null) {
				this.id = this.getAttributes().getUserName() + "@"
						+ this.getAttributes().getDomainName();
			}
			if (this.getAttributes().getUserName() == null
					&& this.id.contains("@")) {
				this.getAttributes().setUserName(this.id.split("@")[0]);
				this.getAttributes().setDomainName(this.id.split("@")[1]);
			}
			return this.id;
		} else {
			return null;
		}
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return this.type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public ProfileAttributes getAttributes() {
		return this.attributes;
	}

	public void setAttributes(ProfileAttributes attributes) {
		this.attributes = attributes;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashes only the id, matching equals; calling getId here may fill in the id or the
		// attribute names as a side effect.
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Classes must match exactly, so a MutualFriend never equals a plain ProfileEntry with the
		// same id.
		if (getClass() != obj.getClass())
			return false;
		ProfileEntry other = (ProfileEntry) obj;
		if (getId() == null) {
			if (other.getId() != null)
				return false;
		} else if (!getId().equals(other.getId()))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "ProfileEntry [" + getId() + " - "
				+ (attributes == null ? "" : attributes.getName()) + "]";
	}

	/**
	 * Returns "" for an empty list, whereas getPhoto and getCountry return null.
	 */
	public String getFirstName() {
		return Utils.isEmptyList(this.attributes.getCpabFirstName()) ? ""
				: this.attributes.getCpabFirstName().get(0);
	}

	public String getLastName() {
		return Utils.isEmptyList(this.attributes.getCpabLastName()) ? ""
				: this.attributes.getCpabLastName().get(0);
	}

	public String getPhoto() {
		return Utils.isEmptyList(this.attributes.getCpabPhoto()) ? null
				: this.attributes.getCpabPhoto().get(0);
	}

	public String getPhotoURL() {
		final String photo = this.getPhoto();
		// Only a non-blank photo value is turned into a URL; otherwise null.
		return Utils.isNotBlank(photo) ? Utils.getProfilePhotoAppLinkURL(photo)
				: null;
	}

	public String getCountry() {
		return Utils.isEmptyList(this.attributes.getCpabSearchCountry()) ? null
				: this.attributes.getCpabSearchCountry().get(0);
	}

	public String getUserName() {
		if (this.getId() == null) {
			this.setId(this.getAttributes().getUserName() + "@"
					+ this.getAttributes().getDomainName());
		}
		// Takes the text before the first "@", or null when the id has no "@".
		return this.getId().contains("@") ? this.getId().split("@")[0] : null;
	}

	public String getDomain() {
		return this.getId().contains("@") ? this.getId().split("@")[1] : null;
	}

	/**
	 * Checks in order: self, current connection, then the requested status, where PENDING maps to
	 * PENDING and ACCEPTED to CONNECTED; any other status leaves NONE.
	 */
	public ConnectionStatus getConnectionStatus() {
		ConnectionStatus retVal = ConnectionStatus.NONE;
		if (UserAccount.get().isSelf(getUserName(), getDomain())) {
			retVal = ConnectionStatus.SELF;
		} else if (UserAccount.get().isCurrentConnection(getUserName(),
				getDomain())) {
			retVal = ConnectionStatus.CONNECTED;
		} else {
			final RequestedConnectionStatus status = UserAccount.get()
					.getRequestedConnectionStatus(getUserName(), getDomain());
			Ln.d("RequestedConnectionStatus for %s -> %s", this, status);
			
			if (status == RequestedConnectionStatus.PENDING) {
				retVal = ConnectionStatus.PENDING;
			} else if (status == RequestedConnectionStatus.ACCEPTED) {
				// This entry has been accepted
				retVal = ConnectionStatus.CONNECTED;
			}
		}
		return retVal;
	}

	/**
	 * Builds "first last" and trims it, e.g. first " Ann " and last "Lee" give "Ann Lee", last
	 * alone gives "Lee", neither gives "".
	 */
	public String getCompoundName() {
		String name = "";
		if (Utils.isNotBlank(this.getLastName())) {
			name = name + getLastName();
		}
		if (Utils.isNotBlank(this.getFirstName())) {
			name = this.getFirstName().trim() + " " + name;
		}

		return name.trim();
	}

	/**
	 * Appends to the first-name list, so getFirstName still returns the earlier first entry if one
	 * was already there.
	 */
	public void setDisplayName(String name) {
		if (this.attributes != null) {
			this.attributes.cpabFirstName.add(name);
		}
	}

	/**
	 * Returns true if this ProfileEntry is a FriendType.SHARED kind.
	 */
	public boolean isMutualFriend() {
		// Any exception, such as null attributes, is logged and the method returns false.
		boolean isMutualFriend = false;
		try {
			isMutualFriend = ((this.getAttributes().getKind() != null) && (this
					.getAttributes().getKind().equals(FriendType.SHARED
					.toString())));
		} catch (final Exception e) {
			Ln.i("Error figuring out mutual friends when disconnect took place but has not yet reached the client");
		}
		return isMutualFriend;
	}

	public static ProfileEntry getEmpty() {
		return new ProfileEntry();
	}

	/**
	 * True for an entry made by the no-argument constructor, as getEmpty returns.
	 */
	public boolean isEmpty() {
		return (this.getId() == null) && (this.getAttributes() == null);
	}
	
	public int getEmptyTextResource() {
		return R.string.disconnected;
	}

	public static class MutualFriend extends ProfileEntry {
		@Override
		public int getEmptyTextResource() {
			return R.string.disconnected;
		};

		/**
		 * Static, so it hides rather than overrides the parent getEmpty; it must be called on this
		 * class to get a MutualFriend.
		 */
		public static ProfileEntry getEmpty() {
			return new MutualFriend();
		}
	}

	public static class ContactFriend extends ProfileEntry {

		@Override
		public int getEmptyTextResource() {
			return R.string.no_friends_connections;
		}

		public static ProfileEntry getEmpty() {
			return new ContactFriend();
		}
	}

	public static class SocialNetworkFriend extends ProfileEntry {

		@Override
		public int getEmptyTextResource() {
			return R.string.no_social_network_friends;
		}

		public static ProfileEntry getEmpty() {
			return new SocialNetworkFriend();
		}
	}

	public static class NonVisibleFriend extends ProfileEntry {
		@Override
		public int getEmptyTextResource() {
			return R.string.your_friends_list_is_not_visible_to_others_please_make_it_visible_in_the_connect_me_settings;
		}

		public static ProfileEntry getEmpty() {
			return new NonVisibleFriend();
		}
	}
}
