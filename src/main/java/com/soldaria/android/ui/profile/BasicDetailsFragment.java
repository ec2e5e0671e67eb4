/*
 * Shows the profile header (name, avatar, gamification level, points, profile-completion progress
 * and linked site logos) and turns taps into navigation events or a level dialog. Profile values
 * arrive through setProfile and are kept in fields, because the profile may be set before or after
 * the view exists; setProfile writes to the widgets only when they are already bound, and
 * onCreateView applies whatever was stored earlier. The EventBus posts let other screens open the
 * badge or leaderboard views. getSites runs from onActivityCreated, after onCreateView has bound
 * the sites layout it fills.
 */
package com.soldaria.android.ui.profile;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soldaria.android.R;
import de.greenrobot.event.EventBus;

import com.soldaria.android.ui.components.DialogUtils;
import com.soldaria.android.ui.gamification.BadgeProvider;
import com.soldaria.android.ui.settings.AvailableDestinations.AvailDestination;
import com.soldaria.android.ui.settings.UserDestinationHelper;
import com.soldaria.android.ui.settings.UserDestinationsData.UserDestination;
import com.soldaria.android.utils.Event.ShowBadgeFragmentRequested;
import com.soldaria.android.utils.Event.ShowLeaderBoardFragmentRequested;
import com.soldaria.android.utils.Ln;
import com.loopj.android.image.SmartImageView;

import java.util.List;

import net.cp.cache.image.ContentUriImage;
import net.cp.connect.nii.Application;

public class BasicDetailsFragment extends BaseProfileMainDataFragment {

	private SmartImageView avatarImageView;
	private TextView fullName;
	private LinearLayout sitesLinearLayout;
	
	private TextView mLevelView;
	private TextView mPointsView;
	private ProgressBar mProgress;
	private TextView mProgressText;

	/**
	 * Cached profile values, kept so that onCreateView can apply them when setProfile ran before
	 * the view existed.
	 */
	private String firstName;
	private String lastName;
	private String profileLevel;
	private Uri avatarUri;
	private String avatarUrl;
	/**
	 * Numeric values kept as strings and parsed as doubles before use, so a value such as "120.0"
	 * is accepted.
	 */
	String points;
	String pointsNextLevel;
	String level;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getSites();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_profile_basic_details, null);
		mProgress = (ProgressBar) v.findViewById(R.id.progress);
		mProgressText = (TextView) v.findViewById(R.id.progress_text);

		View levelInfo = v.findViewById(R.id.value_level);
		View pointsInfo = v.findViewById(R.id.value_points);

		v.findViewById(R.id.badges_nr).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new ShowBadgeFragmentRequested());
			}
		});

		// Works out the points still needed for the next level from the cached strings, each
		// treated as 0 when null or empty; for example points "120" and next-level "200" give 80,
		// while a next-level value of -1 shows the dialog without a remaining count.
		levelInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int lvl = 0;
				int pts = 0;
				int pts_n = 0;
				if (level != null && !"".equals(level)) {
					lvl = (int) Double.parseDouble(level);
				}
				if (points != null && !"".equals(points)) {
					pts = (int) Double.parseDouble(points);
				}
				if (pointsNextLevel != null && !"".equals(pointsNextLevel)) {
					pts_n = (int) Double.parseDouble(pointsNextLevel);
				}
				if (pts_n == -1) {
					DialogUtils.showLevelDialog(getActivity(), lvl);
				} else {
					DialogUtils.showLevelDialog(getActivity(), lvl, pts_n - pts);
				}
			}
		});
		pointsInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new ShowLeaderBoardFragmentRequested());
			}
		});
		mLevelView = (TextView) levelInfo.findViewById(R.id.level_value);
		mPointsView = (TextView) pointsInfo.findViewById(R.id.value);
		
		sitesLinearLayout = (LinearLayout) v.findViewById(R.id.sitesLayout);

		fullName = (TextView) v.findViewById(R.id.fullname);

		avatarImageView = (SmartImageView)v.findViewById(R.id.avatar);
		
		// Applies any profile data that setProfile stored before the views were bound.
		if (firstName != null || lastName != null) {
			setFullnameText(firstName, lastName);
		}

		// Unlike setProfile, this path fills the gamification widgets only when points, level and
		// profile level are all present.
		if (points != null && level != null && profileLevel != null) {
			setGamificationData();
		}
		
		// A content Uri takes priority over a remote URL; badge_silver is the image passed with
		// either source.
		if (avatarUri != null) {
			Ln.d("Creating view BasicDetailsFragment - URI: %s", avatarUri);
			avatarImageView.setImage(new ContentUriImage(avatarUri), R.drawable.badge_silver);
		} else if (avatarUrl != null) {
			Ln.d("Creating view BasicDetailsFragment - URL: %s", avatarUrl);
			setAvatarFromUrl(avatarUrl);
		}

		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void setProfile(Profile newProfile) {
		firstName = newProfile.getFirsName();
		lastName = newProfile.getLastName();
		avatarUri = newProfile.getAvatarUri();
		avatarUrl = newProfile.getAvatarUrl();
		points = newProfile.getPts();
		pointsNextLevel = newProfile.getPts_n();
		level = newProfile.getLvl();
		profileLevel = newProfile.getProfile_level();

		if (fullName != null) {
			setFullnameText(firstName, lastName);
		}
		if (avatarImageView != null) {
			setAvatar(newProfile);
		}
		if (mLevelView != null && mPointsView != null) {
			setGamificationData();
		}
	}

	/**
	 * The profile level indexes the profileStatus integer array to get a completion percentage;
	 * for example index 2 shows the third entry followed by "%", while a missing or out-of-range
	 * index shows 0%.
	 */
	private void setGamificationData() {
		if (points != null && !"".equals(points)) {
			mPointsView.setText(String.valueOf((int) Double.parseDouble(points)));
		}
		if (level != null && !"".equals(level)) {
			mLevelView.setBackgroundResource(BadgeProvider.getLevelIconResId(
					getActivity(), Integer.valueOf(level)));
		}
		mLevelView.setText(level);

		int[] progressPercList = getResources().getIntArray(R.array.profileStatus);

		// progress percentage
		if (profileLevel != null) {
			int index = (int) Double.parseDouble(profileLevel);
			if (index >= 0 && index < progressPercList.length) {
				mProgress.setProgress(progressPercList[index]);
				mProgressText.setText(getString(R.string.profile_level,
						progressPercList[index] + "%"));
			} else {
				mProgress.setProgress(0);
				mProgressText.setText(getString(R.string.profile_level, "0%"));
			}
		} else {
			mProgress.setProgress(0);
			mProgressText.setText(getString(R.string.profile_level, "0%"));
		}
	}

	/**
	 * Joins the names with one space and uses "" for a null part, so first name "Ana" with no last
	 * name gives "Ana " with a trailing space.
	 */
	private void setFullnameText(String fName, String lName) {
		StringBuilder sb = new StringBuilder();
		sb.append((fName == null) ? "" : fName).append(" ")
			.append((lName == null) ? "" : lName);
		fullName.setText(sb.toString());
	}

	/**
	 * Adds one logo ImageView, with a 5 pixel right margin, to the sites row for each cached user
	 * destination, and stops at the first destination that has no available-destination data,
	 * leaving later entries out.
	 */
	public void getSites(){

		UserDestinationHelper userDestinationHelper = new UserDestinationHelper(Application.getInstance().getApplicationContext());
		List<UserDestination> userDestinations = userDestinationHelper.getCachedUserDestinations();

		if(userDestinations != null){

			for (UserDestination ud : userDestinations){
				AvailDestination availDest = ud.getAvailDestination();

				if(availDest != null){
					Bitmap cachedLogo = availDest.getLogoBitmap(true);
					ImageView imageView = new ImageView(getActivity());
					imageView.setImageBitmap(cachedLogo);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					params.setMargins(0, 0, 5, 0);
					sitesLinearLayout.addView(imageView, params);
				}
				else
				{
					return;
				}
			}
		}
	}

	private void setAvatarFromUrl(final String urlString) {
		Ln.d("Setting avatar from URL %s", urlString);
		avatarImageView.setImageUrl(urlString, R.drawable.badge_silver);
	}

	/**
	 * Sets, if present, the avatar in the view.
	 */
	private void setAvatar(Profile profile) {
		if (profile.getAvatarUri() != null) {
			avatarImageView.setImage(new ContentUriImage(profile.getAvatarUri()), R.drawable.badge_silver);
		} else if (profile.getAvatarUrl() != null) {
			setAvatarFromUrl(profile.getAvatarUrl());
		}
		else {
			avatarImageView.setImageResource(R.drawable.default_image);
		}
	}
}
