package com.soldaria.android.user;

import com.soldaria.android.ui.search.ProfileEntry;

import java.util.HashSet;
import java.util.Set;

/**
 * The connections of a user (sab/ListLinks).
 */
public class LinksData {
	/**
	 * A set, so a ProfileEntry that ProfileEntry.equals finds already present is not added again.
	 */
	public Set<ProfileEntry> links = new HashSet<ProfileEntry>();

	public Set<ProfileEntry> getLinks() {
		return links;
	}

	@Override
	public String toString() {
		return "LinksData " + links;
	}
}
