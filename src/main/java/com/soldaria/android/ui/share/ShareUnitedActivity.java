package com.soldaria.android.ui.share;

import de.greenrobot.event.EventBus;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.soldaria.android.R;
import com.soldaria.android.ui.SiteSlider;
import com.soldaria.android.ui.SiteSliderObserver;
import com.soldaria.android.ui.base.BaseActivity;
import com.soldaria.android.ui.components.SABDialogBuilder;
import com.soldaria.android.ui.image.crop.CropImage;
import com.soldaria.android.ui.settings.AddDestinationActivity;
import com.soldaria.android.ui.settings.AvailableDestinations;
import com.soldaria.android.ui.settings.UserDestinationHelper;
import com.soldaria.android.ui.settings.UserDestinationsData;
import com.soldaria.android.utils.Event;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Utils;
import com.soldaria.midp.MediaItem;
import com.soldaria.midp.SendingAsyncTask;
import com.soldaria.midp.SendingParams;
import com.soldaria.midp.ShoZuService;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.cp.connect.nii.Application;
import net.cp.contacts.basic.BasicEmail;
import net.cp.ui.selectors.email.EmailSelectionListener;
import net.cp.ui.selectors.email.EmailSelectorDialog;

/**
 * Activity used for sharing media (media items, images) and/or camera to destinations and possibly chained sites
 */
public class ShareUnitedActivity extends BaseActivity implements SiteSliderObserver<String>, EmailSelectionListener {

	/** Location extra */
	public static final String ATTACH_LOCATION = "setLocation";
	/** Description extra */
	public static final String DESCRIPTION = "description";
	/** Title extra */
	public static final String TITLE = "title";
	/** Geolocation available extra */
	public static final String LOCATION_AVAILABLE = "locationAvailable";

	/** Options menu ID for sending */
	private static final int ID_SEND = 2;
	/** Options menu ID for cancelling */
	private static final int ID_CANCEL = 1;

	/** Options menu ID for opening the recent shares */
	private static final int ID_ACTION_RECENT_ACTIVITY = 10;

	/** Value used when no media item id was passed */
	private static final int NO_ID = -1;

	protected static final String RESHARE_MEDIA_ITEM_ID = "reshare-media-id";

	/**
	 * State saving needed for image captured from camera
	 */
	private Uri mImageCaptureUri;

	/**
	 * Media paths of the image/s to share
	 */
	private Object[] mMediaItems;
	/** Max allowed characters for the status */
	private long mMaxChars = -1;

	/** TextView holding the current count of chars */
	private TextView mCharCount;
	/** Edittext holding the status shared */
	protected EditText mStatusField;
	/** LinearLayout holding the SiteSlider **/
	private LinearLayout mSitesSelector;
	/** TextView shown when no social network is available */
	private TextView mTextNoSocial;
	/** Share menu option */
	private MenuItem optSend;
	/** Slider integrating SNSs */
	SiteSlider mSiteSlider;

	private ImageView thumbnail;
	/** Thumbnail area for media items (image/video) */
	private RelativeLayout thumbnailLayout;
	/** Button used to remove attached (multi)media items */
	private ImageButton deleteAttachedImage;
	/** Button used to to remove email recipients*/
	private ImageButton deleteRecipients;
	/** Button used to add email recipients */
	private ImageButton shareRecipientsButton;
	/** Button used to add camera photo to share*/
	private ImageButton shareCameraButton;
	/** Button used to add gallery photo to share*/
	private ImageButton shareGalleryButton;
	/** Recipients Area */
	private RelativeLayout recipientsLayout;
	/** TextView with number of recipients */
	private TextView numRecipientsTV;

	/** List of emails the user can select on */
	ArrayList<BasicEmail> displayableEmails;
	/** List of emails user selected */
	ArrayList<BasicEmail> selectedEmails;
	/** Email and contacts loading dialog*/
	Dialog progressDialog;
	/** Email selector dialog*/
	Dialog emailSelectorDialog;
	/** EmailAdapater*/
	ShareUnitedActivity.EmailAdapter adapter;
	/** Context*/
	Context context = this;
	/** Emails loaded flag */
	boolean loadedDisplayableEmails = false;


	@Override
	protected View createContentView() {
		// Inflated without a parent; the base activity attaches the returned view.
		return LayoutInflater.from(this).inflate(R.layout.share_united, null);
	}

	/**
	 * Sets up the views, the site slider and the media to share.
	 *
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 * @param savedInstanceState
	 *            Bundle object containing data from the last instance.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera output URI, because the PICK_FROM_CAMERA result reads it and the
		// activity may be rebuilt while the camera is in front.
		if (savedInstanceState != null)
			mImageCaptureUri = savedInstanceState.getParcelable("image-capture-uri");
		mStatusField = (EditText) findViewById(R.id.share_united_status_edittext);
		mStatusField.setText(getIntent().getStringExtra(TITLE));

		mCharCount = (TextView) findViewById(R.id.status_characters);
		mCharCount.setVisibility(View.INVISIBLE);

		numRecipientsTV = (TextView) findViewById(R.id.share_united_added_recipient_count_tv);
		mSitesSelector = (LinearLayout) findViewById(R.id.sites_selector);
		mTextNoSocial = (TextView) findViewById(R.id.share_united_no_social_tv);
		deleteAttachedImage = (ImageButton) findViewById(R.id.share_united_icon_delete_image_button);
		deleteRecipients = (ImageButton) findViewById(R.id.share_united_recipient_letter_delete_button);

		deleteRecipients.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				removeRecipients();
			}
		});

		shareCameraButton = (ImageButton) findViewById(R.id.share_united_camera_button);
		shareGalleryButton = (ImageButton) findViewById(R.id.share_united_gallery_picture_button);
		shareRecipientsButton = (ImageButton) findViewById(R.id.share_united_recipient_letter_button);

		thumbnailLayout = (RelativeLayout) findViewById(R.id.share_united_icon_image_layout);
		recipientsLayout = (RelativeLayout) findViewById(R.id.share_united_recipient_letter_layout);

		thumbnail = (ImageView) findViewById(R.id.status_thumb_view);

		initStatusField();
		initSiteSlider();

		this.displayableEmails = new ArrayList<BasicEmail>();
		this.selectedEmails = new ArrayList<BasicEmail>();
		this.adapter = new ShareUnitedActivity.EmailAdapter(this);

		MediaPath image2share = getImageToDisplay();
		// When a media item is reshared, its id is passed as an extra and replaces the passed media
		Long mediaItemId = getIntent().getLongExtra(RESHARE_MEDIA_ITEM_ID, NO_ID);
		// The default NO_ID (-1) and any id of zero or less leave the media passed in the intent
		// in place.
		if (mediaItemId > 0) {
			MediaItem mediaItem = ShoZuService.getService().replicationEngine().imagingServiceEngine().getMediaItem(mediaItemId);
			Ln.d("Resharing %s", mediaItem);
			// If the item cannot be turned into media info, image2share keeps the media from the
			// intent.
			try {
				image2share = mediaItem.getAsMediaInfo();
			} catch (FileNotFoundException e) {
				Ln.e(e, "Error getting passed MediaItem as an image to reshare: %s", e);
			}
		}
		if (image2share != null) {
			// Media is attached only when it has a thumbnail URI; otherwise nothing is attached
			// and the send rules treat the share as text only.
			if (image2share.mThumbnailUri != null) {
				mMediaItems = new MediaPath[1];
				mMediaItems[0] = image2share;
				thumbnail.setImageURI(image2share.mThumbnailUri);
				thumbnailLayout.setVisibility(View.VISIBLE);
			}

			loadMediaInfoInImageView(image2share, thumbnail);
		}

		refreshButtonState();
	}

	/**
	 * Prefers the stored thumbnail file. Otherwise it decodes the original, scaled to the size of
	 * the loading icon. Returns null when neither path is set or decoding fails, including on
	 * OutOfMemoryError.
	 */
	private Bitmap loadMediaInfoInImageView(MediaPath image2share, ImageView image) {
		Bitmap b = null;
		try {
			if (image2share.mThumbnailFilename != null)
				b = BitmapFactory.decodeFile(image2share.mThumbnailFilename);
			else if (image2share.mOriginalFilename != null) {
				b = BitmapFactory.decodeResource(Application.getInstance().getResources(), R.drawable.loading_thumbnail_ico);
				b = Utils.getScaledBitmap(b.getWidth(), b.getHeight(), image2share.mOriginalFilename);
			}
		} catch (OutOfMemoryError oome) {
			Ln.e(oome, "Caught exception while loading media item: %s", oome);
		} catch (Exception e) {
			Ln.e(e, "Caught exception while loading media item: %s", e);
		}
		return b;
	}

	/** Gets the media from last called activity */
	private MediaPath getImageToDisplay() {
		MediaPath result = null;
		Parcelable[] parcelables = getIntent().getParcelableArrayExtra("media_files");

		if (parcelables != null && parcelables.length > 0) {
			// Only the first entry is used; an entry that is not a MediaPath makes this cast
			// throw.
			result = (MediaPath) parcelables[0];
		}
		return result;
	}

	/** {@inheritDoc} */
	@Override
	public boolean onCreateOptionsMenu(Menu mainMenu) {
		mainMenu.add(0, ID_ACTION_RECENT_ACTIVITY, 0, R.string.recent_shares_title).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		return super.onCreateOptionsMenu(mainMenu);
	}

	/**
	 * Called when activity comes foreground; registers for destination reload and media duplication events
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Events are handled only while in the foreground; each registration here is paired with
		// the unregister in onPause.
		EventBus.getDefault().register(this, Event.UserDestinationsReloaded.class, Event.MediaDuplicated.class);
	}

	@Override
	protected void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with the restore in onCreate; the key must match there.
		outState.putParcelable("image-capture-uri", mImageCaptureUri);
	}


	/**
	 * Callbacks for status field updates
	 */
	private void initStatusField() {
		mStatusField.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				updateCharsLeft();
				refreshButtonState();
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
	}

	/**
	 * Initiliases the site slider
	 */
	private void initSiteSlider() {
		mSiteSlider = new SiteSlider(this, 1, this, SiteSlider.SliderFilterMode.UPLOAD_POSTS_ONLY);

		// With no destinations the slider is hidden and a notice is shown instead.
		if (mSiteSlider.getItemCount() == 0) {
			mTextNoSocial.setVisibility(View.VISIBLE);
			mSitesSelector.setVisibility(View.GONE);
		} else {
			View v = mSiteSlider.loadHorizontal();
			// initSiteSlider is also called from repaintIconSlider, so any old slider view is
			// removed before the new one is added.
			mSitesSelector = (LinearLayout) findViewById(R.id.sites_selector);

			if (mSitesSelector.getChildCount() > 0)
				mSitesSelector.removeAllViews();

			mSitesSelector.addView(v);

			// Preselect first available item
			if (mSiteSlider.getItemCount() == 1)
				mSiteSlider.setIconSelected(0, true);
		}
	}

	/** Performs sharing of the image/video content to all selected destinations (or chained sites)
	 */
	public void performSharing() {
		List<String> selectedSiteIds = mSiteSlider.getSelectedIconIds();
		if (selectedSiteIds.size() == 0) {
			// With no site selected, posting still goes ahead when media is attached. Otherwise a
			// dialog explains why nothing is sent, and it closes the activity only when there are
			// no destinations at all.
			if ((mMediaItems != null && mMediaItems.length != 0) || mStatusField.getText() == null || mStatusField.getText().toString().equals("")) {
				Toast.makeText(this, R.string.sharing_without_destinations, Toast.LENGTH_SHORT).show();
				postStatusUpdateOrMediaItem();
			} else {
				if (mSiteSlider.getItemCount() == 0) {
					SABDialogBuilder alert = new SABDialogBuilder(this);
					alert.setMessage(R.string.no_destinations);
					alert.setPositiveButton(getString(R.string.ok_text), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
					alert.show();
				} else {
					SABDialogBuilder alert = new SABDialogBuilder(this);
					alert.setMessage(R.string.no_destination_selected);
					alert.setPositiveButton(getString(R.string.ok_text), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					alert.show();
				}
			}
		} else {
			postStatusUpdateOrMediaItem();
		}

		Ln.v("Sharing completed to %d sites ", selectedSiteIds.size());
	}

	/**
	 * With media attached, an upload is started in the background carrying the site ids and email
	 * recipients. Without media, only a status update goes to the selected sites and recipients
	 * are not used. Either way the activity then hands over to RecentSharesActivity and finishes.
	 */
	private void postStatusUpdateOrMediaItem() {
		Intent i = new Intent(ShareUnitedActivity.this, RecentSharesActivity.class);

		if (mMediaItems != null && mMediaItems.length > 0)
		{
			String title = mStatusField.getText().toString();

			SendingParams sendingParams = new SendingParams();
			sendingParams.mTitle = title;
			sendingParams.mDescription = "";
			sendingParams.mTags = new String[] { "@status" };

			sendingParams.mMediaPaths = new MediaPath[mMediaItems.length];
			// mMediaItems is typed Object[] but holds only MediaPath entries, set in onCreate and
			// addAttachedImage, so each cast is expected to hold.
			for (int i1 = 0; i1 < mMediaItems.length; i1++)
				sendingParams.mMediaPaths[i1] = (MediaPath) mMediaItems[i1];
			// Only the media path tells RecentSharesActivity that an upload is running.
			i.putExtra("upload-in-progress", true);

			sendingParams.mSelectedSiteIds = mSiteSlider.getSelectedIconIds();
			sendingParams.mSelectedEmails = getSelectedEmails();

			new SendingAsyncTask().execute(sendingParams);
		} else {
			List<String> selectedSiteIds = mSiteSlider.getSelectedIconIds();
			ShoZuService.getService().replicationEngine().commandFactory().executeUserStatusUpdateCommand(selectedSiteIds, mStatusField.getText().toString());
			Toast.makeText(this, R.string.status_update_was_started_successfully, Toast.LENGTH_SHORT).show();
		}
		// CLEAR_TOP brings back an existing RecentSharesActivity and drops activities above it,
		// instead of stacking a new one.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
	}

	private ArrayList<String> getSelectedEmails() {
		ArrayList<String> mails = new ArrayList<String>();
		if (selectedEmails != null) {
			for (int i = 0; i < selectedEmails.size(); i++) {
				mails.add(selectedEmails.get(i).getAddress());
			}
		}
		return mails;
	}

	/**
	 * This callback is called when a site is clicked, but the change is already applied; i.e. if a site icon was previously unselected & is clicked,
	 * then the received selected should be true
	 */
	@Override
	public void itemSelected(final int index, String siteAlias) {
		Ln.d("Clicked slider item %d (id: %s) for slider with %s items", index, siteAlias, mSiteSlider.getItemCount());

		// check on status (selected / unselected and from status, if already added or not)
		if (siteAlias != null && !mSiteSlider.isAddedDestination(siteAlias)) {
			// the destination has not been added yet, so offer to add it
			Ln.v("New SN needs to be added @ index %d: Site ID %s", index, siteAlias);
			// Kept in a field because the dialog callbacks, the ADD_SN result and
			// repaintIconSlider all need the index after this method returns.
			selectedSNIndexToBeAdded = index;

			final AvailableDestinations.AvailDestination availDest = mSiteSlider.getDestination(selectedSNIndexToBeAdded);

			// A destination that does not take pictures is not offered for adding while media is
			// attached; its icon is switched back off.
			if (availDest.isSupportsPictures() == false && mMediaItems != null && mMediaItems.length > 0) {
				new SABDialogBuilder(this).setMessage(getString(R.string.destination_does_not_support_pictures, availDest.getName()))
						.setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								mSiteSlider.setIconStatusOff(selectedSNIndexToBeAdded);
							}
						}).show();
			} else {

				new SABDialogBuilder(this).setTitle(R.string.destinations_add_unadded_popup_title)
						.setMessage(String.format(getResources().getString(R.string.destinations_add_unadded_popup_message), availDest.getName()))
						.setPositiveButton(getResources().getString(R.string.yes_text), new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								openAddDestinationActivity(availDest);
							}
						}).setNegativeButton(getResources().getString(R.string.no_not_now_text), new DialogInterface.OnClickListener() {

							// we deselect the site
							public void onClick(DialogInterface dialog, int which) {
								mSiteSlider.setIconStatusOff(selectedSNIndexToBeAdded);
							}
						}).show();
			}
		} else {
			// we have an already-added destination
			if (mSiteSlider.isIconSelected(index)) {
				// we need to update the max length of status if the user is adding destinaton
				AvailableDestinations.AvailDestination availDest = mSiteSlider.getDestination(index);
				Ln.v("User selected destination %s -> %s", siteAlias, availDest);

				// check if the destination just clicked support pictures; if not, then send a popup
				if (availDest.isSupportsPictures() == false && mMediaItems != null && mMediaItems.length > 0) {
					String message = getString(R.string.destination_does_not_support_pictures, availDest.getName()) + " "
							+ getString(R.string.only_destinations_supporting_pictures_selected);
					new SABDialogBuilder(this).setMessage(message).setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							mSiteSlider.setIconStatusOff(index);
						}
					}).show();
				} else
					prepareDestinationSelected();
			} else {
				// no need to add destination - simply remove it
				Ln.v("User de-selected destination %s @ index %s", siteAlias, index);
				prepareDestinationSelected();
			}
		}
	}

	/** Opens the AddDestinationActivity to add the passed destination */
	protected void openAddDestinationActivity(AvailableDestinations.AvailDestination availableDestination) {
		Intent i = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("destination-id-to-add", availableDestination.getIdAsString());
		i.putExtras(bundle);
		i.setClass(this, AddDestinationActivity.class);
		startActivityForResult(i, ADD_SN);
	}

	/**
	 * Computes the updated max size of the current status based on the selected SNSs
	 */
	private void prepareDestinationSelected() {
		// The counter uses the smallest limit among the selected destinations, e.g. limits 140 and
		// 500 give 140. With nothing selected the limit stays -1, which hides the counter. A
		// destination reporting a negative limit also pulls the minimum below zero and hides it.
		List<String> selectedDestinations = mSiteSlider.getSelectedIconIds();
		List<UserDestinationsData.UserDestination> userDestinations = new UserDestinationHelper().getDestinationsFromIDs(selectedDestinations);
		int maxLength = -1;

		// Get the minimum of all maximum lengths
		if (userDestinations.size() > 0) {
			maxLength = userDestinations.get(0).getAvailDestination().getStatusMaxLength();
			for (UserDestinationsData.UserDestination userDestination : userDestinations)
				maxLength = Math.min(maxLength, userDestination.getAvailDestination().getStatusMaxLength());
		}
		updateMaxChars(maxLength); // Set the maximum
	}

	/** Updates the maximum characters that can be typed */
	private void updateMaxChars(long maxValue) {
		mMaxChars = maxValue;
		// -1 means no limit, so the counter is hidden instead of updated.
		if (mMaxChars > -1) {
			mCharCount.setVisibility(View.VISIBLE);
			updateCharsLeft();
		} else {
			mCharCount.setVisibility(View.INVISIBLE);
		}
	}

	/** Updates the number of characters that can still be typed */
	final void updateCharsLeft() {
		if (mMaxChars > -1) {
			// A negative result is shown in red, e.g. a limit of 140 with 150 characters typed
			// shows -10.
			long charsLeft = mMaxChars - mStatusField.getText().length();
			if (charsLeft < 0)
				mCharCount.setTextColor(0xFFFF0000); // Red color
			else
				mCharCount.setTextColor(0xFF000000); // Black color
			mCharCount.setText(Long.toString(charsLeft));
		}
	}

	/** Constant used to handle images capture from camera */
	private static final int PICK_FROM_CAMERA = 100;
	/** Constant used to handle images crop (used both for images captured from Camera or from gallery) */
	private static final int CROP_IMAGE = 101;
	/** Constant used to handle image selection from gallery */
	private static final int TAKE_PHOTO_FROM_GALLERY = 102;
	/** Constant used to handle Social Network additions */
	private static final int ADD_SN = 103;
	/** Index of the destination being added */
	int selectedSNIndexToBeAdded;

	/**
	 * Called when activity ends (e.g. via finish or via clicking on a setting)
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Flows that come back here: camera, then cropper, then attach; gallery, then a
		// duplication task that answers with a MediaDuplicated event, then cropper, then attach;
		// AddDestinationActivity, then a destination reload that answers with a
		// UserDestinationsReloaded event, then a slider repaint.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PICK_FROM_CAMERA:
				// The camera wrote the image to mImageCaptureUri; feed it into the cropper
				Ln.d("Returned from camera with image @ %s, feeding into cropper...", mImageCaptureUri.getPath());
				Intent cropIntent = new Intent(this, CropImage.class);
				cropIntent.putExtra("image-path", mImageCaptureUri.getPath());
				cropIntent.putExtra("scale", true);
				startActivityForResult(cropIntent, CROP_IMAGE);
				break;

			case CROP_IMAGE:
				// returning from the cropping activity with the cropped image's content URI and file path
				Uri croppedImageUri = intent.getParcelableExtra("image-uri");
				String croppedImagePath = intent.getStringExtra("image-path");
				Ln.d("Cropped image at %s -> content: %s", mImageCaptureUri, croppedImageUri);
				addAttachedImage(croppedImagePath, croppedImageUri);
				refreshButtonState();
				break;

			case TAKE_PHOTO_FROM_GALLERY:
				// the selected image is duplicated first and then passed to the cropper
				mImageCaptureUri = intent.getData(); // Get the image URI from gallery selection
				Ln.v("Selected photo from gallery %s", mImageCaptureUri);
				if (mImageCaptureUri == null) {
					Ln.w("Selected photo from gallery is null");
					Toast.makeText(this, R.string.msg_selected_photo_from_gallery_not_available, Toast.LENGTH_LONG).show();
					break;
				}
				// The dialog is hidden in onEvent(MediaDuplicated), on both success and failure.
				showProgressDialog(getString(R.string.share_united_creating_image));
				CropImage.lauchMediaDuplicationTask(mImageCaptureUri, this);
				break;
			case ADD_SN:
				Ln.v("SN added");
				showLoading(true);
				new UserDestinationHelper(this).reloadUserDestinations(true, true);
				break;
			}

		} else if (resultCode == RESULT_CANCELED) {
			if (requestCode == ADD_SN) {
				Ln.d("SN addition cancelled by user");
				// The icon was turned on by the click in itemSelected, so a cancelled addition
				// turns it off again.
				mSiteSlider.setIconStatusOff(selectedSNIndexToBeAdded);
			}
		} else if (resultCode == 10) {
			if (requestCode == ADD_SN) {
				Ln.d("SN addition failed %s", intent);
				mSiteSlider.setIconStatusOff(selectedSNIndexToBeAdded);
			}
			Toast.makeText(this, R.string.alert_error_addind_destination, Toast.LENGTH_LONG).show();
		}
	}

	public void onEvent(final Event.UserDestinationsReloaded evt) {
		// called when the user destinations were reloaded after a new destination was added
		// if all is ok, then we need to repaint the destinations
		// if not, then we just hide the loading indicator
		if (evt.success && evt.changed) {
			repaintIconSlider();
		} else {
			Ln.i("Reload of destinations after (maybe) adding a new one did not complete ok > reloaded: %b // changed: %b", evt.success, evt.changed);
			showLoading(false);
		}

	}

	public void onEvent(Event.MediaDuplicated evt) {
		Ln.d("Duplicate of gallery selection @ %s is %s", evt.originalPath, evt.copyContentUri);
		// The copy's content URI replaces the gallery URI; null means the duplication failed, and
		// no cropper is started.
		mImageCaptureUri = evt.copyContentUri;
		if (mImageCaptureUri == null) {
			Ln.w("Selected photo from gallery is null or cannot be read");
			Toast.makeText(this, R.string.msg_selected_photo_from_gallery_not_available, Toast.LENGTH_LONG).show();
			hideProgressDialog();
		} else {
			Intent i = new Intent(this, CropImage.class);
			// The gallery copy goes to the cropper as a content URI under "image-uri", while the
			// camera image goes by file path under "image-path".
			i.putExtra("image-uri", mImageCaptureUri);
			i.putExtra("scale", true);
			startActivityForResult(i, CROP_IMAGE);
			hideProgressDialog();
		}
	}

	/** Rebuilds the site slider, keeping the previously selected sites and the newly added one selected */
	public void repaintIconSlider() {
		// We must now repaint the destinations, but first get the set of currently selected ones
		Collection<UserDestinationsData.UserDestination> destinationsToLeave = mSiteSlider.getSelectedSites(true);

		// We construct a List of the destinations to preselect afterwards, so their status can be reflected correctly in the slider
		List<String> destinationsToPreselect = new ArrayList<String>();
		for (UserDestinationsData.UserDestination userDestination : destinationsToLeave) {
			destinationsToPreselect.add(userDestination.getAttributes().getServiceName());
			Ln.v("Added already selected site %s", userDestination.getAttributes().getServiceName());
		}
		// now also add the last destinations
		Ln.v("Adding new site as selected %s", ((AvailableDestinations.AvailDestination) mSiteSlider.getAllDestinations().get(selectedSNIndexToBeAdded)).getName());
		destinationsToPreselect.add(((AvailableDestinations.AvailDestination) mSiteSlider.getAllDestinations().get(selectedSNIndexToBeAdded)).getName());

		// Repaint the destinations
		initSiteSlider();

		List<AvailableDestinations.AvailDestination> allDestinations = mSiteSlider.getAllDestinations();
		for (int i = 0; i < allDestinations.size(); i++) {
			String name = allDestinations.get(i).getName();
			for (String destinationIdToSelect : destinationsToPreselect) {
				if (destinationIdToSelect.equals(name)) {
					Ln.v("Setting selected icon %s", destinationIdToSelect);
					mSiteSlider.setIconStatusOn(i);
					mSiteSlider.setIconSelected(i, true);
					break;
				}
			}
		}
		showLoading(false);
	}

	/** Attaches the cropped image for sharing and shows its thumbnail */
	private void addAttachedImage(String filename, Uri tmpUri) {
		// A null URI returns before anything changes, so an earlier attachment stays in place.
		if (tmpUri == null) {
			Ln.e("Image URI is null - could not get image / thumbnail");
			Toast.makeText(this, R.string.could_not_get_image, Toast.LENGTH_LONG).show();
			return;
		}
		thumbnail.setImageURI(tmpUri);
		// A single-slot array replaces any earlier attachment before the new one is resolved, so
		// at most one item is ever attached.
		mMediaItems = new Object[1];

		MediaPath media = null;
		try {
			media = MediaPath.createMediaInfoFromImageUri(tmpUri, this);
		} catch (Exception e) {
			Ln.w(e, "Error attaching image from URI %s:  %s", tmpUri, e);
		}

		// if that failed, then perhaps the image is only reachable by its file path - try that instead
		if (media == null) {
			try {
				Ln.d("Trying to load bitmap from file:// uri: %s", filename);
				// Second attempt: the plain file path parsed as a URI. A null path makes this
				// throw, which the catch below absorbs.
				media = MediaPath.createMediaInfoFromImageUri(Uri.parse(filename), this);
			} catch (Exception e) {
				Ln.w(e, "Error attaching image from file URI %s -> %s", filename, e);
			}
		}
		if (media == null) {
			// no success - display error
			Toast.makeText(this, R.string.could_not_attach_image, Toast.LENGTH_LONG).show();
			// On failure the attachment is cleared entirely rather than left as an array holding a
			// null entry.
			mMediaItems = null;
			return;
		}
		mMediaItems[0] = media;
	}

	/**
	 * Called initially when screen containing activity is created
	 */
	@Override
	protected void onCreateSecondaryMenu(Menu menu) {
		menu.add(0, ID_CANCEL, 0, getResources().getString(R.string.action_cancel)).setIcon(R.drawable.ic_menu_close_clear_cancel);
		optSend = menu.add(0, ID_SEND, 0, getResources().getString(R.string.menu_item_share)).setIcon(R.drawable.ic_menu_send);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = true;
		switch (item.getItemId()) {
		case ID_CANCEL:
			finish();
			break;

		case ID_SEND:
			// Same rule as refreshButtonState: sending needs non-empty text or an attachment.
			if ((mStatusField.getText() != null && !mStatusField.getText().toString().equals("")) || (mMediaItems != null && mMediaItems.length != 0))
				performSharing();
			else {
				String message = getResources().getString(R.string.write_status);
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			}
			break;

		case ID_ACTION_RECENT_ACTIVITY:
			Intent i = new Intent(this, RecentSharesActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			break;

		default:
			consumed = super.onOptionsItemSelected(item);
		}
		return consumed;
	}

	/**
	 * Builds a MediaPath for the MediaStore image with the given id, including its thumbnail
	 */
	public static MediaPath createMediaInfo(int imageId, Activity activity) {
		// A missing thumbnail gives id -1, so the thumbnail URI ends in -1. Null file paths are
		// stored as empty strings, which callers that test only for null treat as present.
		Uri originalUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + imageId);
		String fileName = getImageFilePath(imageId, activity);
		long thumbId = getThumbnailId(imageId, activity);
		Uri thumbUri = Uri.withAppendedPath(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, "" + thumbId);
		String thumbFileName = getThumbnailFilePath(thumbId, activity);
		MediaPath mediaInfo = new MediaPath();
		mediaInfo.mOriginalUri = originalUri;
		mediaInfo.mOriginalFilename = (fileName == null ? "" : fileName);
		mediaInfo.mThumbnailUri = thumbUri;
		mediaInfo.mThumbnailFilename = (thumbFileName == null ? "" : thumbFileName);
		return mediaInfo;
	}

	/**
	 * Get the thumbnail id by imageId
	 *
	 * @param imageId
	 *            the image id in media store
	 * @param activity
	 *            the activity that query the media store
	 *
	 * @return the thumbnail id or -1 in case the thumbnail is not present
	 */
	public static long getThumbnailId(int imageId, Activity activity) {
		long id = -1;
		if (activity != null) {
			Cursor cursor = null;
			try {
				String[] proj = { MediaStore.Images.Thumbnails._ID };
				// Asks for the MINI_KIND thumbnail of the image; only the first matching row is
				// read.
				String selection = MediaStore.Images.Thumbnails.KIND + "=" + MediaStore.Images.Thumbnails.MINI_KIND + " AND " + MediaStore.Images.Thumbnails.IMAGE_ID
						+ "=" + imageId;

				cursor = activity.getContentResolver().query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, proj, selection, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Thumbnails._ID);
					id = cursor.getLong(column_index);
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return id;
	}

	/**
	 * Get the file path by thumbnailId
	 *
	 * @param thumbnailId
	 *            the id in media store of the thumbnail
	 * @param activity
	 *            the activity that query the media store
	 *
	 * @return the thumbnail file path or null in case the thumbnail is not present
	 */
	public static String getThumbnailFilePath(long thumbnailId, Activity activity) {
		String filePath = null;
		Cursor cursor = null;
		if (activity != null) {
			try {
				String[] proj = { MediaStore.Images.Thumbnails.DATA };
				String selection = MediaStore.Images.Thumbnails._ID + "=" + thumbnailId;
				cursor = activity.getContentResolver().query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, proj, selection, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Thumbnails.DATA);
					filePath = cursor.getString(column_index);
				}
			} finally {
				// The cursor is closed even when the column lookup throws.
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return filePath;
	}

	/**
	 * Returns the file path of the image from MediaStore
	 *
	 * @param imageId
	 *            the id of the image within MediaStore
	 * @param activity
	 *            the activity that query the media store
	 *
	 * @return the file path of the image; may be null if not found
	 */
	public static String getImageFilePath(int imageId, Activity activity) {
		Cursor cursor = null;
		String filePath = null;
		if (activity != null) {
			try {
				String[] proj = { MediaStore.Images.Media.DATA };
				String selection = MediaStore.Images.Media._ID + "=" + imageId;
				cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, selection, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					filePath = cursor.getString(column_index);
				}
			} finally {
				// The cursor is closed even when the column lookup throws.
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return filePath;
	}


	public void selectRecipientsPressed(View v) {
		openEmailDialog();
	}

	public void selectGalleryPressed(View v) {
		// Asks for confirmation first when selected destinations do not take pictures; the
		// selection is left unchanged either way.
		final List<UserDestinationsData.UserDestination> userDests = this.getSelectedDestsWithoutPictureSupport();
		if (userDests.size() == 0) {
			CropImage.selectImageFromGallery(this, TAKE_PHOTO_FROM_GALLERY);
		} else {
			SABDialogBuilder dialog = new SABDialogBuilder(this);
			dialog.setMessage(R.string.destination_without_support_dialog_description);
			dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int which) {
					for (UserDestinationsData.UserDestination currentDestination : userDests) {
						Ln.d("Adding a picture although destination %s does not support pictures", currentDestination.getAttributes().getServiceName());
					}
					CropImage.selectImageFromGallery(ShareUnitedActivity.this, TAKE_PHOTO_FROM_GALLERY);
				}
			});
			dialog.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int which) {
					Ln.d("User selects NO so the destination is not changed");
				}
			});
			dialog.show();
		}
	}

	public void selectCameraPressed(View v) {
		// Same confirmation as for the gallery before the camera opens.
		final List<UserDestinationsData.UserDestination> userDests = this.getSelectedDestsWithoutPictureSupport();
		if (userDests.size() == 0) {
			openCamera();
		} else {
			SABDialogBuilder dialog = new SABDialogBuilder(this);
			dialog.setMessage(R.string.destination_without_support_dialog_description);
			dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int which) {
					for (UserDestinationsData.UserDestination currentDestination : userDests) {
						Ln.d("Adding a picture although destination %s does not support pictures", currentDestination.getAttributes().getServiceName());
					}
					openCamera();
				}
			});
			dialog.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int which) {
					Ln.d("User selects NO so the destination is not changed");
				}
			});
			dialog.show();
		}
	}

	final void openCamera() {
		try {
			Intent i = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			// The file name is the current time in milliseconds. The camera writes the full image
			// to this URI through EXTRA_OUTPUT instead of returning bitmap data.
			mImageCaptureUri = Uri.fromFile(new File(Utils.getPicsFolder(), String.valueOf(System.currentTimeMillis()) + ".jpg"));
			i.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
			i.putExtra("return-data", false);
			startActivityForResult(i, PICK_FROM_CAMERA);
		} catch (Exception e) {
			Toast.makeText(this, R.string.could_not_get_image, Toast.LENGTH_SHORT).show();
			Ln.e(e, "Error taking picture from camera");
		}
	}

	private List<UserDestinationsData.UserDestination> getSelectedDestsWithoutPictureSupport() {
		// Picture support is checked per selected site; an empty result means nothing needs
		// confirming.
		Collection<UserDestinationsData.UserDestination> destinations = mSiteSlider.getSelectedSites(true);
		List<UserDestinationsData.UserDestination> userDestinations = new ArrayList<UserDestinationsData.UserDestination>();
		for (UserDestinationsData.UserDestination dest : destinations) {
			if (dest.getAvailDestination().isSupportsPictures() == false) {
				userDestinations.add(dest);
			}
		}
		return userDestinations;
	}

	public void cancelEmailRecipients(View v) {
		selectedEmails = new ArrayList<BasicEmail>();
		refreshButtonState();
	}

	/**
	 * Recipients are cleared together with the photo, since recipients are only used with an
	 * attachment.
	 */
	public void cancelPhoto(View v) {
		mMediaItems = null;
		this.selectedEmails = new ArrayList<BasicEmail>();
		refreshButtonState();

	}

	/**
	 * Updates the attachment, send and recipient controls to the current state
	 */
	public void refreshButtonState() {
		// Only one attachment is allowed, so gallery and camera are disabled while one is present.
		if (mMediaItems == null || mMediaItems.length == 0) {
			thumbnailLayout.setVisibility(View.INVISIBLE);
			deleteAttachedImage.setEnabled(false);
			shareGalleryButton.setEnabled(true);
			shareCameraButton.setEnabled(true);
			thumbnail.setImageBitmap(null);
		} else {
			thumbnailLayout.setVisibility(View.VISIBLE);
			deleteAttachedImage.setEnabled(true);
			shareGalleryButton.setEnabled(false);
			shareCameraButton.setEnabled(false);
		}

		// Send stays hidden until there is either text or an attachment, matching the check in
		// onOptionsItemSelected.
		if ((mStatusField.getText() == null || mStatusField.getText().toString().equals("")) && (mMediaItems == null || mMediaItems.length == 0)) {
			optSend.setVisible(false);
			optSend.setEnabled(false);
		} else {
			optSend.setVisible(true);
			optSend.setEnabled(true);
		}

		if ((selectedEmails != null) && selectedEmails.size() > 0) {
			numRecipientsTV.setText(getResources().getQuantityString(R.plurals.tab_share_added_number_of_recipients, selectedEmails.size(), (selectedEmails.size())));
			recipientsLayout.setVisibility(View.VISIBLE);
		} else {
			numRecipientsTV.setText("");
			recipientsLayout.setVisibility(View.INVISIBLE);
		}

		// Recipients can be added only with an attachment, since emails are passed only in the
		// media upload path.
		if (mMediaItems == null || mMediaItems.length == 0)
			shareRecipientsButton.setEnabled(false);
		else
			shareRecipientsButton.setEnabled(true);
	}

	final void removeRecipients() {
		if (this.selectedEmails != null) {
			// Clears the list in place, unlike cancelEmailRecipients, which swaps in a new list.
			this.selectedEmails.clear();
			numRecipientsTV.setText("");
			recipientsLayout.setVisibility(View.INVISIBLE);
		}
	}

	private void openEmailDialog() {
		// The address book is read once per activity instance; later openings reuse the loaded
		// list.
		if (loadedDisplayableEmails) {
			launchEmailSelectorDialog();
		} else {
			new ShareUnitedActivity.ReadEmailsTask(this).execute(null, null, null);
		}
	}

	protected void launchEmailSelectorDialog() {
		EmailSelectorDialog dialog = new EmailSelectorDialog(context);
		if (selectedEmails != null)
			dialog.setSelectedEmails(selectedEmails);
		dialog.setDisplayableEmails(this.displayableEmails);
		dialog.addListener(this);
		dialog.show();
	}

	@Override
	public void onEmailSelectionUpdated(ArrayList<BasicEmail> selectedEmails) {
		adapter.notifyDataSetChanged();
		this.selectedEmails = selectedEmails;
		refreshButtonState();
	}



	/** Lists the selected recipients' addresses. */
	static class EmailAdapter extends android.widget.BaseAdapter {
		final ShareUnitedActivity mActivity;

		EmailAdapter(ShareUnitedActivity activity) {
			mActivity = activity;
		}

		@Override
		public int getCount() {
			// Reads the activity's current list on each call, so replacing selectedEmails is seen
			// without rebuilding the adapter.
			return mActivity.selectedEmails.size();
		}

		@Override
		public Object getItem(int position) {
			return mActivity.selectedEmails.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, android.view.ViewGroup parent) {
			TextView view = new TextView(mActivity);
			view.setText(mActivity.selectedEmails.get(position).getAddress());
			return view;
		}
	}

	/** Reads the address book's email addresses (behind a progress dialog), then opens the email selector. */
	static class ReadEmailsTask extends android.os.AsyncTask<Void, Void, Void> {
		final ShareUnitedActivity mActivity;

		ReadEmailsTask(ShareUnitedActivity activity) {
			mActivity = activity;
		}

		@Override
		protected void onPreExecute() {
			mActivity.progressDialog = android.app.ProgressDialog.show(mActivity, null,
					mActivity.getString(R.string.progress_loading_contacts), true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Fills the activity's list in place off the UI thread; the sort needs BasicEmail to
			// be comparable.
			com.soldaria.android.configuration.Implementations.getAddressBookV2()
					.readListOfAllBasicEmail(mActivity.displayableEmails);
			java.util.Collections.sort(mActivity.displayableEmails);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread after loading, so the flag and dialog are set there before the
			// selector opens.
			mActivity.progressDialog.dismiss();
			mActivity.loadedDisplayableEmails = true;
			mActivity.launchEmailSelectorDialog();
		}
	}

	/**
	 * The key must match the one read in getImageToDisplay.
	 */
	public static void addFilesToShowToIntent(Intent intent, MediaPath[] paths) {
		intent.putExtra("media_files", paths);
	}


}
