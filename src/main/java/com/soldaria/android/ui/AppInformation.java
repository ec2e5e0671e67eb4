/*
 * Shows a swipeable five-page introduction, built by PagerAdapter and InfoFragment and tracked by
 * a circle page indicator. The signup and login buttons both call next. next first checks that a
 * phone number can be obtained, then asks Environments to choose an environment. Once the choice
 * is made, it opens the signup or login screen and closes this activity.
 */
package com.soldaria.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldaria.android.R;
import com.soldaria.android.configuration.Environments;
import com.soldaria.android.ui.base.BaseOnlyHeaderActivity;
import com.soldaria.android.ui.base.UIHelper;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Strings;
import com.soldaria.android.utils.Utils;
import com.loopj.android.image.SmartImageView;
import com.loopj.android.image.ResourceImage;
import com.viewpagerindicator.CirclePageIndicator;

public class AppInformation extends BaseOnlyHeaderActivity {

	/**
	 * Must match the number of cases InfoFragment handles (0 to 4). A higher count would show
	 * pages with the layout's default content.
	 */
	static final int NUM_ITEMS = 5;
	private PagerAdapter mAdapter;
	private ViewPager mPager;
	private CirclePageIndicator mPagerIndacator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_information);

		mAdapter = new PagerAdapter(getSupportFragmentManager());

		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);

		mPagerIndacator = (CirclePageIndicator) findViewById(R.id.indicator);
		mPagerIndacator.setViewPager(mPager);
	}

	/**
	 * The button id is read twice: once to pick the warning text, and again inside the callback to
	 * pick the screen. Navigation happens only after chooseEnvironment runs the callback, so
	 * nothing opens if the number check fails.
	 */
	public void next(final View view) {
		if (isMSISDNAvailable(view.getId() == R.id.button_signup)) {

			Environments.getInstance().chooseEnvironment(this, new Runnable() {
				@Override
				public void run() {
					if (view.getId() == R.id.button_signup) {
						toSignupOptions();
					} else {
						toLoginOptions();
					}
				}
			});
		}
	}

	/**
	 * finish removes this screen, so going back from signup or login does not return here.
	 */
	final void toSignupOptions() {
		Intent activityIntent = new Intent(this, SignupActivity.class);
		startActivity(activityIntent);
		finish();
	}

	public void toLoginOptions() {
		Intent activityIntent = new Intent(this, LoginActivity.class);

		startActivity(activityIntent);
		finish();
	}

	/**
	 * Returns true without any lookup when an external MSISDN lookup is supported. Otherwise it
	 * requires a non-empty local MSISDN. On failure it shows a warning that combines the signup or
	 * login message with the account-creation help text, and returns false.
	 */
	private boolean isMSISDNAvailable(final boolean signup) {
		boolean valid = true;

		if (signupRequiresCheck()) {
			String msisdn = Utils.getMSISDN(false);
			valid = Strings.notEmpty(msisdn);
			Ln.d("MSISDN available: %s (valid: %b)", msisdn, valid);
		}

		if (!valid) {

			UIHelper.showWarningMessage(
					getString(signup ? R.string.signup_no_msisdn
							: R.string.login_no_msisdn,
							getString(R.string.help_account_creation)), this);
		}

		return valid;
	}

	private static boolean signupRequiresCheck() {
		return !Utils.externalMsisdnLookupSupported();
	}

	public static class PagerAdapter extends FragmentPagerAdapter {

		public PagerAdapter(FragmentManager manager) {
			super(manager);
		}

		@Override
		public int getCount() {
			return NUM_ITEMS;
		}

		@Override
		public Fragment getItem(int position) {
			InfoFragment fragment = new InfoFragment();

			Bundle args = new Bundle();
			args.putInt("image_index", position);
			fragment.setArguments(args);

			return fragment;
		}
	}

	public static class InfoFragment extends Fragment {
		public static final String ARG_ID = "image_index";

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.image_information, container,
					false);

			SmartImageView imageView = (SmartImageView) view
					.findViewById(R.id.image);
			TextView title = (TextView) view.findViewById(R.id.title);
			TextView description = (TextView) view
					.findViewById(R.id.text_description);

			// Defaults to page 0 if the argument is missing. A position outside 0 to 4 matches no
			// case and leaves the inflated layout unchanged.
			int position = getArguments().getInt(ARG_ID, 0);
			switch (position) {
			case 0:
				imageView.setImage(new ResourceImage(R.drawable.information_introduction));
				title.setText(R.string.information_introduction_title);
				description
						.setText(R.string.information_introduction_description);
				break;
			case 1:
				imageView.setImage(new ResourceImage(R.drawable.information_multiCover));
				title.setText(R.string.information_multiCover_title);
				description
						.setText(R.string.information_multiCover_description);
				break;
			case 2:
				imageView.setImage(new ResourceImage(R.drawable.information_positioning));
				title.setText(R.string.information_positioning_title);
				description
						.setText(R.string.information_positioning_description);
				break;
			case 3:
				imageView.setImage(new ResourceImage(R.drawable.information_alarms));
				title.setText(R.string.information_alarms_title);
				description.setText(R.string.information_alarms_description);
				break;
			case 4:
				imageView.setImage(new ResourceImage(R.drawable.information_monitor));
				title.setText(R.string.information_monitor_title);
				description.setText(R.string.information_monitor_description);
				break;
			}

			return view;
		}
	}

}
