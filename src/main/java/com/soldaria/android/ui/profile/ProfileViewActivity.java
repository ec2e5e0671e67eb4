/*
 * Shows the account's own profile as a header fragment above a tabbed pager, and switches between
 * a view mode and an edit mode. createContentView builds the header and pager, then starts async
 * reads of the profile and the privacy templates. The options and secondary menus move between
 * modes through changeMode, which swaps the header fragment and the adapter mode. On save,
 * saveProfileModifications sends the avatar, edited templates, per-contact template changes and
 * the field differences between profile and editingProfile. profile holds the last server copy and
 * editingProfile the copy being edited; mode decides which one the adapter and header show.
 */
package com.soldaria.android.ui.profile;

import de.greenrobot.event.EventBus;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.soldaria.android.R;
import com.soldaria.android.configuration.Implementations;
import com.soldaria.android.ui.base.BaseActivity;
import com.soldaria.android.ui.components.SABDialogBuilder;
import com.soldaria.android.ui.image.crop.CropImage;
import com.soldaria.android.ui.share.RecentSharesActivity;
import com.soldaria.android.ui.share.ShareUnitedActivity;
import com.soldaria.android.user.PrivacyTemplateData;
import com.soldaria.android.user.SelfProfileData;
import com.soldaria.android.user.SelfProfileDataParser;
import com.soldaria.android.user.UserAccount;
import com.soldaria.android.utils.Event;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Strings;
import com.soldaria.android.utils.Utils;
import com.soldaria.midp.contacts.sync.impl.SyncQueue;
import com.androidquery.callback.AjaxStatus;
import com.loopj.android.image.SmartImageView;
import com.loopj.android.image.WebImage;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TitlePageIndicator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.cp.applink.AppLinkTask;
import net.cp.applink.AppLinkTask$Verb;
import net.cp.contacts.abstraction.IContactId;
import net.cp.contacts.abstraction.datatype.IConnect;
import net.cp.contacts.abstraction.datatype.IDataEntry;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ProfileViewActivity extends BaseActivity {
	private static final int ID_EDIT = 1;
	private static final int ID_SAVE = 2;
	private static final int ID_DISCARD = 3;
	private static final int ID_ACTION_SHARE = 4;
	private static final int ID_RECENT_ACTIVITY = 5;
	/**
	 * Group ids are kept apart from item ids so all view-only items can be hidden or shown at once
	 * with setGroupVisible.
	 */
	private static final int ID_GROUP_VIEW_MODE = 100;
	private static final int ID_GROUP_COMMON_MODE = 101;

	private Menu mMenu;
	private ViewPager mPager;
	private PageIndicator mPagerIndicator;

	/**
	 * Last copy read from the server; stays null until ReadProfile succeeds, which is why the menu
	 * and back handlers check it before acting.
	 */
	Profile profile;
	/**
	 * Working copy made when editing starts, so edits never touch profile until the server
	 * confirms them; compared against profile on save.
	 */
	Profile editingProfile;
	BaseProfileMainDataFragment mainDataFragment;
	ProfileMode mode = ProfileMode.View;

	/**
	 * Pending per-contact template changes, keyed by contact id so a second change for the same
	 * contact replaces the first. This class only reads the map and clears it on save, discard and
	 * back.
	 */
	final Map<IContactId, ConnectionTemplateModification> mContactTemplateModifications = new HashMap<IContactId, ConnectionTemplateModification>();

	ProfileViewPagerAdapter mPagerAdapter;

	/**
	 * Handed to the pager adapter so template picks made in the tabs reach this activity.
	 */
	private final OnPrivacyTemplateSelectedListener mTemplatesListener = new OnPrivacyTemplateSelectedListener(this);

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Subscribes only to these two event types and is paired with the unregister in onPause,
		// so tab-jump requests act only while the activity is in the foreground.
		EventBus.getDefault().register(this, Event.ShowBadgeFragmentRequested.class, Event.ShowLeaderBoardFragmentRequested.class);
	}

	@Override
	protected void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this, Event.ShowBadgeFragmentRequested.class, Event.ShowLeaderBoardFragmentRequested.class);
	}

	@Override
	protected View createContentView() {
		// Inflate the profile layout
		final LayoutInflater inflater = LayoutInflater.from(ProfileViewActivity.this);
		final View view = inflater.inflate(R.layout.profile_view, null);

		super.hideSecondaryMenuAtStart();

		// Assign main data fragment (header/description)
		this.mainDataFragment = new BasicDetailsFragment();
		// The header container starts with the read-only fragment; changeProfileMainDataFragment
		// later replaces it on each mode change.
		getSupportFragmentManager().beginTransaction().add(R.id.profile_basic_details_layout, mainDataFragment).commit();

		// Load tabs info
		final String[] tabTitles = getResources().getStringArray(R.array.phone_profile_view_sections);

		// The titles array sets the tabs; the index mapping in onPageSelected below assumes the
		// profile tab is 1, badges 3 and leaderboard 4.
		mPagerAdapter = new ProfileViewPagerAdapter(ProfileViewActivity.this, getSupportFragmentManager(), tabTitles);
		mPagerAdapter.setTemplatesListener(mTemplatesListener);

		mPager = (ViewPager) view.findViewById(R.id.profile_view_pager);
		mPager.setAdapter(mPagerAdapter);

		mPagerIndicator = (TitlePageIndicator) view.findViewById(R.id.profile_indicator);
		mPagerIndicator.setViewPager(mPager);

		// Opens on the profile tab, the same tab changeMode returns to.
		mPager.setCurrentItem(1); // set ViewPager to second page

		// The listener is registered on the indicator rather than the pager, because the indicator
		// takes the pager's listener slot and forwards its callbacks.
		mPagerIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				// Tabs 0, 3 and 4 load their content only when selected, so nothing is fetched for
				// them until the user opens them.
				switch (index) {
				case 0:
					// Load your Profile
					mPagerAdapter.loadOwnContent();
					break;
				case 3:
					// Load badges
					mPagerAdapter.loadBadges(profile);
					break;
				case 4:
					// Load Leaderboard
					mPagerAdapter.loadLeaderBoard();
					break;
				default:
					// Do nothing
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

		});

		// Both requests run asynchronously; their handlers fill the pager and header later.
		loadProfileFromServer();
		reloadPrivacyTemplates();

		return view;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu1) {
		// Common Mode
		menu1.add(ID_GROUP_COMMON_MODE, ID_ACTION_SHARE, 0, R.string.actionbar_action_share).setIcon(R.drawable.ic_menu_share_inverse)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		// View Mode
		menu1.add(ID_GROUP_VIEW_MODE, ID_EDIT, 0, R.string.actionbar_edit);
		menu1.add(ID_GROUP_VIEW_MODE, ID_RECENT_ACTIVITY, 0, R.string.Profile_option_recent);

		mMenu = menu1;

		// Set correct menu visibility
		mMenu.setGroupVisible(ID_GROUP_VIEW_MODE, true);

		return super.onCreateOptionsMenu(menu1);
	}

	// Secondary menu
	@Override
	protected void onCreateSecondaryMenu(final Menu menu1) {
		// Discard and save live only in the secondary menu, which changeMode shows in Modify mode
		// and hides in View mode.
		menu1.add(0, ID_DISCARD, 0, R.string.actionbar_discard).setIcon(R.drawable.ic_menu_cancel_inverse);
		menu1.add(0, ID_SAVE, 0, getResources().getString(R.string.button_save)).setIcon(R.drawable.ic_menu_save);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case ID_SAVE:
			// Save is ignored outside edit mode or before the profile has loaded.
			if (this.mode == ProfileMode.View || profile == null || editingProfile == null) {
				return true;
			}
			// At least one email must remain; if the user removed every email, the error dialog
			// shows and the activity stays in Modify mode.
			if (editingProfile.getEmailList(false).size() < 1) {
				showErrorDialog(R.string.no_emails_specified);
				return true;
			}
			// Must run before changeMode, because saveProfileModifications casts the header to the
			// edit fragment, which changeMode replaces. The view header then shows editingProfile
			// while the request is in flight.
			saveProfileModifications();
			changeMode(ProfileMode.View, editingProfile);
			break;

		case ID_EDIT:
			if (profile == null) {
				return true;
			}
			editingProfile = new Profile(profile);
			mPagerAdapter.setProfile(editingProfile);
			changeMode(ProfileMode.Modify, editingProfile);
			break;

		case ID_DISCARD:
			if (this.mode == ProfileMode.View || profile == null) {
				return true;
			}
			// Discard points the adapter back at the server copy and drops the edited templates
			// and pending contact changes.
			mPagerAdapter.setProfile(profile);
			PrivacyTemplateStore.reset();
			mContactTemplateModifications.clear();
			changeMode(ProfileMode.View, profile);
			break;

		case ID_ACTION_SHARE:
			Intent intent = new Intent(this, ShareUnitedActivity.class);
			// CLEAR_TOP reuses an existing instance of the target activity if it is already in the
			// task, removing the activities above it.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		// Move to Recent activities
		case ID_RECENT_ACTIVITY:
			Intent intent1 = new Intent(this, RecentSharesActivity.class);
			intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent1);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Error dialog whose single button only dismisses it.
	 */
	private void showErrorDialog(final int messageId) {
		final SABDialogBuilder builder = new SABDialogBuilder(this);
		builder.setTitle(getString(R.string.error_occurred));
		builder.setMessage(messageId);
		builder.setPositiveButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
			}
		});
		builder.show();
	}

	@Override
	public void onBackPressed() {
		// Back in edit mode acts like discard and stays on this screen; the profile null check
		// falls back to the normal back behaviour.
		if (this.mode != ProfileMode.View) {
			if (profile == null) {
				super.onBackPressed();
				return;
			}
			mPagerAdapter.setProfile(profile);
			PrivacyTemplateStore.reset();
			mContactTemplateModifications.clear();
			changeMode(ProfileMode.View, profile);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Tab jumps are ignored in edit mode, keeping the user on the profile tab while editing.
	 */
	public void onEvent(final Event.ShowBadgeFragmentRequested event) {
		if (mode == ProfileMode.View) {
			mPagerIndicator.setCurrentItem(3);
		}

	}

	public void onEvent(final Event.ShowLeaderBoardFragmentRequested event) {
		if (mode == ProfileMode.View) {
			mPagerIndicator.setCurrentItem(4);
		}
	}

	/**
	 * mMenu must already exist, as it is set in onCreateOptionsMenu; every mode change also
	 * returns the pager to the profile tab.
	 */
	private void changeMode(final ProfileMode mode1, final Profile profile) {
		this.mode = mode1;
		// Change to profiles tab
		mPagerIndicator.setCurrentItem(1);
		// Change options' menu layout
		if (mode1 == ProfileMode.Modify) {
			// Change to edit mode
			mMenu.setGroupVisible(ID_GROUP_VIEW_MODE, false);

			mPagerAdapter.setMode(ProfileViewPagerAdapter.AdapterMode.Edit);
			changeProfileMainDataFragment(new BasicDetailsEditFragment(), profile);

			showSecondaryMenu();
		} else {
			// Change to view mode
			mPagerAdapter.setMode(ProfileViewPagerAdapter.AdapterMode.View);
			mMenu.setGroupVisible(ID_GROUP_VIEW_MODE, true);
			changeProfileMainDataFragment(new BasicDetailsFragment(), profile);

			hideSecondaryMenu();
		}
	}

	/**
	 * A null profile leaves the new fragment without data. The field is updated so later
	 * setProfile calls from the network handlers reach the fragment now on screen.
	 */
	private void changeProfileMainDataFragment(final BaseProfileMainDataFragment detailsFragment, final Profile newProfile) {
		// Load profile in the fragment
		if (newProfile != null) {
			detailsFragment.setProfile(newProfile);
		}

		// Change fragment
		FragmentTransaction ft2 = getSupportFragmentManager().beginTransaction();
		ft2.replace(R.id.profile_basic_details_layout, detailsFragment);
		ft2.commit();
		this.mainDataFragment = detailsFragment;
	}

	/**
	 * Loads the profile information for the account from the server.
	 */
	final void loadProfileFromServer() {
		// The response is parsed by the SelfProfileDataParser set below. The profile is stored in
		// UserAccount, and a fresh profile is built from its attributes. In Modify mode, a new
		// editing copy replaces the current one, discarding unsaved edits.
		final AppLinkTask profileInfoAppLinkTask = new AppLinkTask(AppLinkTask$Verb.GET, "sab/ReadProfile") {
			@Override
			public void handleSuccessResponse(final Object data, final AjaxStatus netResponse) {
				final SelfProfileData readProfileResponse = (SelfProfileData) data;
				UserAccount.get().setSelfProfile(readProfileResponse.getProfile());
				profile = new Profile(readProfileResponse.getProfile().attributes);
				if (mode == ProfileMode.View) {
					mPagerAdapter.setProfile(profile);
					mainDataFragment.setProfile(profile);
				} else {
					editingProfile = new Profile(profile);
					mPagerAdapter.setProfile(editingProfile);
					mainDataFragment.setProfile(editingProfile);
				}

				Ln.d("ReadProfile read from server %s", readProfileResponse.getProfile());
			}

			@Override
			public void handleErrorResponse(final Throwable error, final AjaxStatus netResponse) {
				Ln.w(error, "ReadProfile error %s", error);
				// Uses the application context so the toast can show even if this activity has
				// gone.
				Toast.makeText(Utils.getContext(), R.string.internal_error, Toast.LENGTH_LONG).show();
			}
		};
		profileInfoAppLinkTask.setParser(new SelfProfileDataParser());
		// Shows a progress message on this activity while the request runs.
		profileInfoAppLinkTask.setProgressMessage(R.string.please_wait, ProfileViewActivity.this);
		profileInfoAppLinkTask.executeAsync();
	}

	/**
	 * Calculates the modifications made to the profile since the last call of this method and sends these data to the server to be processed. Also sends the avatar image to the server if it has
	 * been modified.
	 */
	public void saveProfileModifications() {
		// Clear the focus in any edit text, so listeners are called
		final View currentFocus = this.getCurrentFocus();
		if (currentFocus != null) {
			currentFocus.clearFocus();
		}

		if (profile == null || editingProfile == null) {
			return;
		}

		// Avatar
		if (avatarChanged()) {
			Ln.d("Sending new avatar to server...");
			sendNewAvatarToServer();
		}

		// Save Privacy Template changes
		saveTemplates();

		// Apply Link Connect Template change to Native Address Book
		final Iterator<Map.Entry<IContactId, ConnectionTemplateModification>> iterator = mContactTemplateModifications.entrySet().iterator();
		final List<ConnectionTemplateModification> modificationList = new ArrayList<ConnectionTemplateModification>();
		while (iterator.hasNext()) {
			final ConnectionTemplateModification modification = iterator.next().getValue();
			sendLinkTemplateModification(modification);
			modificationList.add(modification);

		}
		updateRawcontact(modificationList);
		mContactTemplateModifications.clear();

		// Get the changes from the main fragment (description or first/last name)
		((BasicDetailsEditFragment) mainDataFragment).commitChangesToProfile();

		// Differences between the server copy and the working copy become POST parameters; with no
		// differences, no ModifyProfile request is made.
		final ArrayList<NameValuePair> modificationParams = profile.getModificationParams(editingProfile);
		for (final NameValuePair param : modificationParams) {
			Ln.d("Added value %s for param %s", param.getValue(), param.getName());
		}

		// check if any parameters have changed
		if (modificationParams.size() != 0) {
			// On success, both the profile and the templates are re-read so the two copies match
			// the server. On error, the header and adapter are reset to the server copy, so the
			// edits are dropped.
			final AppLinkTask modifyProfileAppLinkTask = new AppLinkTask(null, AppLinkTask$Verb.POST, "sab/ModifyProfile", modificationParams) {
				@Override
				public void handleSuccessResponse(final JSONObject data, final AjaxStatus netResponse) {
					// reload the profile
					loadProfileFromServer();
					// reload the privacy templates
					reloadPrivacyTemplates();
					Ln.d("Modify profile success -> Params: %s", modificationParams);
				}

				@Override
				public void handleErrorResponse(final Throwable error, final AjaxStatus netResponse) {
					mainDataFragment.setProfile(profile);
					editingProfile = new Profile(profile);
					mPagerAdapter.setProfile(editingProfile);

					Ln.w(error, "ModifyProfile error %s", error);
					Toast.makeText(Utils.getContext(), R.string.internal_error, Toast.LENGTH_LONG).show();
				}
			};
			modifyProfileAppLinkTask.setProgressMessage(R.string.saving, ProfileViewActivity.this);
			modifyProfileAppLinkTask.executeAsync();
		}
	}

	/**
	 * Runs off the main thread. For each change, it replaces the contact's IConnect entries with
	 * one built from user@domain and the new template name, writes the contact, and queues a
	 * change-log update. Any exception stops the remaining changes and is only logged.
	 */
	private void updateRawcontact(final List<ConnectionTemplateModification> modificationList) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(final Void... params) {
				try {

					for (final ConnectionTemplateModification modification : modificationList) {
						final Collection<IDataEntry> dataEntries = modification.rawContact.getDataEntries();

						// removing all connects, there should be only one, but we want to make sure
						dataEntries.removeAll(modification.rawContact.getDataEntriesOfType(IConnect.class, null));

						final IConnect connect = Implementations.getTransactionFactory().createConnect(modification.user + '@' + modification.domain,
								modification.newTemplate.getName());
						// When no connect object is created, the contact is left untouched and
						// nothing is queued for sync.
						if (connect != null) {
							dataEntries.add(connect);

							Implementations.getAddressBookV2().update(modification.rawContact);
							// Send UPDATE to change_log
							final SyncQueue sync = SyncQueue.getSyncQueue();
							sync.updateChangelogItem(sync.generateChangelogItemFromRawContact(modification.rawContact, null));
						}

					}

				} catch (final Exception e) {
					Ln.e(e, "Error updating IConnect object in table after changing the privacy template");
				}

				return null;
			}
		}.execute();
	}

	/**
	 * Each template edited in PrivacyTemplateStore is sent in its own request.
	 */
	private void saveTemplates() {
		for (final PrivacyTemplateData.PrivacyTemplate template : PrivacyTemplateStore.getEditedTemplates()) {
			sendTemplateModifications(template);
		}
	}

	/**
	 * True when either the URI or the URL differs, with null checked on both sides. For example, a
	 * new URI while the profile has none is a change, and a cleared URI where the profile had one
	 * is also a change.
	 */
	private boolean avatarChanged() {
		return editingProfile.getAvatarUri() != null && !editingProfile.getAvatarUri().equals(profile.getAvatarUri())
				|| editingProfile.getAvatarUri() == null && profile.getAvatarUri() != null
				|| editingProfile.getAvatarUrl() != null && !editingProfile.getAvatarUrl().equals(profile.getAvatarUrl())
				|| editingProfile.getAvatarUrl() == null && profile.getAvatarUrl() != null;
	}

	/**
	 * Sends the new avatar to the server to be processed
	 */
	@SuppressWarnings("boxing")
	private void sendNewAvatarToServer() {
		AppLinkTask appLinkTask = null;

		// A local URI takes priority over a URL; only one of them is uploaded.
		if (editingProfile.getAvatarUri() != null) {
			final Map fileParams = new HashMap(1);
			Ln.d("MultipartParameter read from Uri %s", editingProfile.getAvatarUri());

			// The content URI must resolve to a filesystem path and an existing file; otherwise
			// the user is told and nothing is sent.
			final String uriPath = CropImage.getPathFromContentUri(this, editingProfile.getAvatarUri());
			Ln.d("MultipartParameter uriPath %s", uriPath);

			if (Strings.isEmpty(uriPath)) {
				Ln.w("New profile avatar URI cannot be converted to file:// path %s", uriPath);
				Toast.makeText(Utils.getContext(), R.string.error_occurred_profile_photo_update_fail, Toast.LENGTH_LONG).show();
				return;
			}

			final File applinkFile = new File(uriPath);
			Ln.v("MultipartParameter File %s (name: %s) // exists: %b // readable: %b", applinkFile, applinkFile.getName(), applinkFile.exists(), applinkFile.canRead());
			if (!applinkFile.exists()) {
				Ln.v("MultipartParameter File %s (name: %s) does not exist in file", applinkFile, applinkFile.getName());
				Toast.makeText(Utils.getContext(), R.string.error_occurred_profile_photo_update_fail, Toast.LENGTH_LONG).show();
				return;
			}
			final File fileBody = applinkFile;
			Ln.d("MultipartParameter %s", fileBody);
			// The file is uploaded as a multipart part named importFile.
			fileParams.put("importFile", fileBody);

			appLinkTask = new AppLinkTask("sab/ImportProfilePhoto", true, fileParams) {
				@Override
				public void handleSuccessResponse(final JSONObject data, final AjaxStatus netResponse) {
					Ln.d("Success changing profile avatar %d", netResponse.getCode());
					removeAvatarFromCache();
					// Copying the URI into profile makes the next avatarChanged call stop
					// reporting this avatar as new.
					profile.setAvatarUri(editingProfile.getAvatarUri());
				}

				@Override
				public void handleErrorResponse(final Throwable error, final AjaxStatus netResponse) {
					Ln.w(error, "Error changing profile avatar %s", netResponse);
					Toast.makeText(Utils.getContext(), R.string.error_occurred_profile_photo_update_fail, Toast.LENGTH_LONG).show();
					// Errored, revert back to old profile avatar
					if (profile.getAvatarUri() != null) {
						editingProfile.setAvatarUri(profile.getAvatarUri());
					} else {
						editingProfile.setAvatarUrl(profile.getAvatarUrl());
					}
					removeAvatarFromCache();
					mainDataFragment.setProfile(editingProfile);
				}
			};
		} else if (editingProfile.getAvatarUrl() != null) {
			final String urlStr = editingProfile.getAvatarUrl();
			Ln.d("Sending file (getAvatarUrl) %s", urlStr);
			final List<NameValuePair> appLinkParams = new ArrayList<NameValuePair>(1);
			appLinkParams.add(new BasicNameValuePair("importUrl", editingProfile.getAvatarUrl()));
			// For a URL avatar, the server fetches the image itself from the importUrl parameter.
			appLinkTask = new ProfileViewActivity$ImportAvatarTask(this, null, AppLinkTask$Verb.POST, "sab/ImportProfilePhoto", appLinkParams);
		} else {
			// With neither a URI nor a URL set, no request is made.
			return;
		}
		if (appLinkTask != null) {
			appLinkTask.setProgressMessage(R.string.saving, this);
			appLinkTask.executeAsync();
		}
	}

	/**
	 * Removes the own profile avatar from the image cache
	 */
	final void removeAvatarFromCache() {
		// The cache key comes from the downloader URL with the user and domain parameters added;
		// removing it makes the header fetch the image again.
		final String ownProfileURL = Utils.getProfilePhotoAppLinkURL(Utils.addUserAndDomainParams("/applink/pab/Downloader?dhid=profilePhotoDownloader"));
		SmartImageView.removeFromCache(new WebImage(ownProfileURL).getKey());
	}

	/**
	 * Reload the user's privacy templates.
	 */
	final void reloadPrivacyTemplates() {
		// The result is handled by ReloadPrivacyTemplatesTask, using PrivacyTemplateData as the
		// response type.
		new ProfileViewActivity$ReloadPrivacyTemplatesTask(this, PrivacyTemplateData.class, AppLinkTask$Verb.GET, "sab/ListPersonalTemplates").executeAsync();
	}

	/**
	 * Sends the template modifications entered by the user to be processed in the server
	 * 
	 * @param reqTemplate
	 *            - the template to send to the server (will be used as the new template)
	 */
	private void sendTemplateModifications(final PrivacyTemplateData.PrivacyTemplate reqTemplate) {
		// templateName parameter
		final ArrayList<NameValuePair> params = new ArrayList<NameValuePair>(1);
		params.add(new BasicNameValuePair("templateName", reqTemplate.getName()));

		// Attributes are joined with commas and no trailing comma; for example, [a, b, c] becomes
		// "a,b,c", and an empty list sends an empty string.
		final StringBuilder sb = new StringBuilder("");
		for (final String attr : reqTemplate.getAttributes()) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(attr);
		}

		// attributes as a comma separated parameter
		params.add(new BasicNameValuePair("attributes", sb.toString()));

		Ln.d("Sending template %s to server", reqTemplate.getName());
		for (final NameValuePair param : params) {
			Ln.d("added param %s=%s", param.getName(), param.getValue());
		}

		// The template object is passed to the task along with its parameters.
		final AppLinkTask sendTemplateRequestTask = new ProfileViewActivity$ModifyTemplateTask(this, null, AppLinkTask$Verb.POST, "sab/ModifyTemplate", params, reqTemplate);
		sendTemplateRequestTask.setProgressMessage(R.string.saving, this);
		sendTemplateRequestTask.executeAsync();
	}

	/**
	 * Sends the connection template modifications entered by the user to be processed in the server
	 * 
	 * @param modification
	 *            - the modification object to be send to the server
	 */
	private void sendLinkTemplateModification(final ConnectionTemplateModification modification) {
		// params as post parameters
		final ArrayList<NameValuePair> params = new ArrayList<NameValuePair>(3);
		// Identifies the contact by user and domain and names the template to apply to it.
		params.add(new BasicNameValuePair("templateName", modification.newTemplate.getName()));
		params.add(new BasicNameValuePair("domainName", modification.domain));
		params.add(new BasicNameValuePair("userName", modification.user));

		Ln.d("Changing user %s@%s template to %s", modification.user, modification.domain, modification.newTemplate);
		final AppLinkTask sendTemplateRequestTask = new AppLinkTask(null, AppLinkTask$Verb.POST, "sab/ModifyLinkRelationship", params) {

			@Override
			public void handleSuccessResponse(final JSONObject responseObj, final AjaxStatus netResponse) {
				Ln.d("Success changing template for user %s@%s", modification.user, modification.domain);
			}

			@Override
			public void handleErrorResponse(final Throwable error, final AjaxStatus netResponse) {
				// A failure here only shows a toast; the local address book update in
				// updateRawcontact still runs for this change.
				Toast.makeText(Utils.getContext(), R.string.error_occurred_while_changing_templates, Toast.LENGTH_LONG).show();
			}
		};
		sendTemplateRequestTask.setProgressMessage(R.string.saving, this);
		sendTemplateRequestTask.executeAsync();
	}
}
