package com.soldaria.android.user;

import java.util.ArrayList;

/**
 * Profiles recommended to the user (sab/ListRecommendedProfiles): users whose contact entry is
 * in the user's address book.
 */
public class RecommendedProfilesData {
	/**
	 * Starts as an empty list, so it is not null unless it is replaced.
	 */
	public ArrayList<RecommendedProfile> recommendedProfiles = new ArrayList<RecommendedProfile>();

	public ArrayList<RecommendedProfile> getRecommendedProfiles() {
		return recommendedProfiles;
	}

	/**
	 * Has no equals or hashCode, so two entries for the same user are still distinct objects.
	 */
	public static class RecommendedProfile {
		public String userName;
		public String domainName;
		// URL of the matching contact in the user's address book
		public String contactURL;

		public String getUserName() {
			return userName;
		}

		public String getDomainName() {
			return domainName;
		}

		public String getContactURL() {
			return contactURL;
		}

		@Override
		public String toString() {
			return "RecommendedProfile [" + userName + "@" + domainName + ", " + contactURL + "]";
		}
	}
}
