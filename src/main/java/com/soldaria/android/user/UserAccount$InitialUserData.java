/*
 * Holds the decoded initial-data reply. Every collection starts empty and the profile starts as a
 * new Profile, so each getter returns non-null unless a setter was given null. The getters return
 * the stored objects themselves, which InitialUserDataTask passes straight into UserAccount.
 */
package com.soldaria.android.user;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class UserAccount$InitialUserData {

	private boolean success;
	private ArrayList<RecommendedProfilesData.RecommendedProfile> recommendedProfile = new ArrayList<RecommendedProfilesData.RecommendedProfile>();
	/**
	 * Being HashSets, entries that are equal to each other are kept once.
	 */
	private Set<LinkRequestsData.LinkRequest> linkRequests = new HashSet<LinkRequestsData.LinkRequest>();
	private Set<PrivacyTemplateData.PrivacyTemplate> templates = new HashSet<PrivacyTemplateData.PrivacyTemplate>();
	private SelfProfileData.Profile profile = new SelfProfileData.Profile();
	
	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}
	
	/**
	 * Returns the live list rather than a copy, so changes made through it also change this
	 * object.
	 */
	public ArrayList<RecommendedProfilesData.RecommendedProfile> getRecommendedProfiles() {
		return this.recommendedProfile;
	}
	
	public void setRecommendedProfile(ArrayList<RecommendedProfilesData.RecommendedProfile> recommendedProfile) {
		this.recommendedProfile = recommendedProfile;
	}
	
	public Set<LinkRequestsData.LinkRequest> getSentLinkRequests() {
		return this.linkRequests;
	}
	
	public void setLinkRequests(Set<LinkRequestsData.LinkRequest> linkRequests) {
		this.linkRequests = linkRequests;
	}
	
	public Set<PrivacyTemplateData.PrivacyTemplate> getTemplates() {
		return this.templates;
	}
	
	public void setTemplates(Set<PrivacyTemplateData.PrivacyTemplate> templates) {
		this.templates = templates;
	}
	
	public SelfProfileData.Profile getProfile() {
		return this.profile;
	}
	
	public void setProfile(SelfProfileData.Profile profile) {
		this.profile = profile;
	}
	
}
