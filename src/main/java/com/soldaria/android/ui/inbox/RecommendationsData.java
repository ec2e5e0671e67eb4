/*
 * Holds a list of recommendation items and defines the Recommendation item type that the inbox
 * shows. A Recommendation is keyed by its userName and domainName pair, which drives equals,
 * hashCode, getId and isEmpty. It is written to and read from an Android Parcel field by field in
 * one fixed order. It orders itself against other notification items by a creation time parsed
 * from a millisecond string, and builds its photo URL through Utils.
 */
package com.soldaria.android.ui.inbox;

import com.soldaria.android.R;
import com.soldaria.android.user.SelfProfileData.Profile;
import com.soldaria.android.ui.search.ProfileEntry;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RecommendationsData {
	
	List<Recommendation> recommendations = new ArrayList<Recommendation>();
	Profile profile = null;

	public RecommendationsData() {
		super();
	}
	
	public List<Recommendation> getRecommendations() {
		return recommendations;
	}

	public void setRecommendations(List<Recommendation> recommendations) {
		this.recommendations = recommendations;
	}

	/**
	 * Inbox item for one recommended user; two instances with the same userName and domainName are
	 * equal whatever their other fields hold.
	 */
	public static class Recommendation extends NotificationItem  {
		public String userName;
		public boolean isNew;
		public String creationTime;
		public String domainName;
		public String firstName;
		public String lastname;
		public String photo;
		public String mail;
		
		
		/**
		 * Reads fields in exactly the order writeToParcel writes them; changing one order without
		 * the other shifts every later value into the wrong field.
		 */
		Recommendation(Parcel source) {
            super();
            userName = source.readString();
            creationTime = source.readString();
            domainName = source.readString();
            firstName = source.readString();
            lastname = source.readString();
            photo = source.readString();
            mail = source.readString();
        }

	

		public static final Parcelable.Creator<Recommendation> CREATOR = new RecommendationsData$Recommendation$ParcelCreator();

		public Recommendation() {
		}

		/**
		 * Copies only the user and domain names from the search entry, so name, photo, mail and
		 * creation time stay null until set.
		 */
		public Recommendation(ProfileEntry profileEntry) {
			String userNameStr  = profileEntry.getAttributes().getUserName();
			String domainNameStr = profileEntry.getAttributes().getDomainName();

			userName = userNameStr;
			domainName = domainNameStr;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		/**
		 * Field order here is the wire format that the Parcel constructor reads back: userName,
		 * creationTime, domainName, firstName, lastname, photo, mail.
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(userName);
            dest.writeString(creationTime);
            dest.writeString(domainName);
            dest.writeString(firstName);
            dest.writeString(lastname);
           dest.writeString(photo);
            dest.writeString(mail);
        }
		
		public String getUserName() {
			return userName;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}

		public String getCreationTime() {
			return creationTime;
		}

		public void setCreationTime(String creationTime) {
			this.creationTime = creationTime;
		}

		public String getDomainName() {
			return domainName;
		}

		public void setDomainName(String domainName) {
			this.domainName = domainName;
		}
		
		public void setNew(boolean isnew)
		{
			this.isNew = isnew;
		}
		public boolean isNew()
		{
			return this.isNew;
		}
		
		public String getFirstName() {
			return firstName;
		}


		public void setFirstName(String firstName) {
			this.firstName = firstName;
		}

		/**
		 * Null becomes an empty string, so getDisplayName never shows "null" for the last name.
		 */
		public String getLastName(){
			return (lastname == null) ? "" : lastname;
		}

		public void setLastName(String lastName) {
			this.lastname = lastName;
		}


		public String getPhoto(){

			return photo;
		}

		public void setPhoto(String photo) {
			this.photo = photo;
		}
		
		public String getMail() {
			return mail;
		}

		public void setMail(String mail) {
			this.mail = mail;
		}
		
		public String getDisplayName(){
			return getFirstName() + " " + getLastName();
		}

		@Override
		public String toString() {
			return "Recommendation [" + firstName + " " + lastname + "]";
		}

		/**
		 * Counts as empty only when both identity fields are blank; either one alone makes it a
		 * real item.
		 */
		@Override
		public boolean isEmpty() {
			return Utils.isBlank(userName) && Utils.isBlank(domainName);
		}

		@Override
		public int getEmptyMessageResource() {
			return R.string.recommendations_empty;
		}
		
		/**
		 * Gives an instance with no fields set, used as the placeholder item for an empty list.
		 */
		public static NotificationItem getEmptyItem() {
			return new Recommendation();
		}

		/**
		 * creationTime holds epoch milliseconds as a string, for example "1000" gives a Date one
		 * second after the epoch. A blank value, or one that Long.parseLong rejects, gives null,
		 * and the rejection is logged.
		 */
		public Date getCreationDate() {
			if ( Utils.isNotBlank(getCreationTime()) ) {
				try {
					Long timeStampLong = Long.parseLong(getCreationTime());
					Date d = new Date(timeStampLong);
					return d;
				} catch (Exception e) {
					Ln.w(e, "Bad timestamp received from server %s -> %s", getCreationTime(), this);
				}
			}
			return null;
		}
		
		/**
		 * Uses the same two fields as equals. With both null the result is 31 * (31 * 1 + 0) + 0 =
		 * 961.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((domainName == null) ? 0 : domainName.hashCode());
			result = prime * result + ((userName == null) ? 0 : userName.hashCode());
			
			return result;
		}

		/**
		 * The id comes from hashCode, so equal recommendations always share the same id.
		 */
		public long getId() {
			return hashCode();
		}
		
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			Recommendation other = (Recommendation) obj;
			if (domainName == null) {
				if (other.domainName != null)
					return false;
			}
			else if (!domainName.equals(other.domainName))
				return false;
			if (userName == null) {
				if (other.userName != null)
					return false;
			}
			else if (!userName.equals(other.userName))
				return false;
			
			return true;
		}
		
		/**
		 * Gives null instead of a URL when no photo is set, so callers must handle a missing
		 * image.
		 */
		public String getPhotoURL() {
			if (Utils.isNotBlank(photo) ){
				return Utils.getProfilePhotoAppLinkURL(photo);
			}
			else {
				return null;
			}
		}

		/**
		 * Recommendations sort by creation date, and an item with no parseable date sorts before
		 * one with a date. For example, mine null and theirs set gives -1, and both null gives 0.
		 * Items of other types are ordered by class name.
		 */
		@Override
		public int compareTo(NotificationItem another) {
			if ( another instanceof Recommendation ) {
				final Recommendation other = (Recommendation) another;
				final Date mine = getCreationDate();
				final Date theirs = other.getCreationDate();
				if ( mine != null && theirs != null ) {
					return mine.compareTo(theirs);
				}
				if ( mine == null ) {
					return (theirs == null) ? 0 : -1;
				}
				return 1;
			}
			return getClass().getName().compareTo(another.getClass().getName());
		}
		
		
	}	
	
}
