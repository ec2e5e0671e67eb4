package com.soldaria.android.ui;

import android.content.Context;

import com.soldaria.android.ui.settings.AvailableDestinations;
import com.soldaria.android.ui.settings.AvailableDestinations.AvailDestination;
import com.soldaria.android.ui.settings.UserDestinationHelper;
import com.soldaria.android.ui.settings.UserDestinationsData.UserDestination;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Slider of the available destinations (social sites) to share to. An icon's id is the id of the user's added
 * destination for that site, or the site's name while the user has not added it.
 */
public class SiteSlider extends IconSlider<String> {

	/** Which available destinations the slider shows. */
	public enum SliderFilterMode {
		/** Only sites that take status updates. */
		UPLOAD_POSTS_ONLY
	}

	private final SliderFilterMode mFilterMode;
	private final List<AvailDestination> mDestinations = new ArrayList<AvailDestination>();
	private final List<UserDestination> mUserDestinations = new ArrayList<UserDestination>();

	public SiteSlider(Context context, int mode, SiteSliderObserver<String> observer, SliderFilterMode filterMode) {
		super(context, mode, observer);
		mFilterMode = filterMode;
		reloadItems();
	}

	@Override
	public void reloadItems() {
		slideItemsArray.clear();
		mDestinations.clear();
		mUserDestinations.clear();
		mUserDestinations.addAll(new UserDestinationHelper(getContext()).getCachedUserDestinations());
		for (AvailDestination dest : AvailableDestinations.getAvailDestinations()) {
			if (mFilterMode == SliderFilterMode.UPLOAD_POSTS_ONLY && !dest.isSupportsStatusUpdates()) {
				continue;
			}
			String id = dest.getName();
			for (UserDestination added : mUserDestinations) {
				if (added.getAvailDestId() == dest.getId()) {
					id = added.getId();
					break;
				}
			}
			mDestinations.add(dest);
			slideItemsArray.add(new SlideItem<String>(dest.getLogoBitmap(true), dest.getLogoBitmap(false), dest.getName(), id, false));
		}
	}

	@Override
	public String allToggleId() {
		return null;
	}

	public AvailDestination getDestination(int index) {
		return mDestinations.get(index);
	}

	public List<AvailDestination> getAllDestinations() {
		return mDestinations;
	}

	/** Whether <code>id</code> is the id of one of the user's added destinations. */
	public boolean isAddedDestination(String id) {
		return findUserDestination(id) != null;
	}

	/** The user's added destinations shown in the slider: the selected ones only, or all of them. */
	public Collection<UserDestination> getSelectedSites(boolean selectedOnly) {
		List<UserDestination> sites = new ArrayList<UserDestination>();
		for (String id : selectedOnly ? getSelectedIconIds() : getAllIconIds()) {
			UserDestination dest = findUserDestination(id);
			if (dest != null) {
				sites.add(dest);
			}
		}
		return sites;
	}

	private UserDestination findUserDestination(String id) {
		for (UserDestination dest : mUserDestinations) {
			if (dest.getId().equals(id)) {
				return dest;
			}
		}
		return null;
	}
}
