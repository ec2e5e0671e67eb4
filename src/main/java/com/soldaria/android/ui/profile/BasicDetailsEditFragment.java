/*
 * Edits the basic part of a user profile: first and last name plus the avatar. The avatar can come
 * from the photo gallery, the camera or the avatar URL of one of the user's cached destinations,
 * or it can be removed. A Profile handed in through setProfile is the shared state; names and
 * avatar are copied into the views once both exist, and commitChangesToProfile writes the edited
 * names back. Avatar changes run as chains of activity results and EventBus events: a gallery pick
 * is duplicated, announced by a MediaDuplicated event, cropped and resized, while a camera shot is
 * written to a file, cropped and resized. Adding a destination opens AddDestinationActivity and,
 * on return, reloads destinations, and the reload event then updates this screen.
 */
package com.soldaria.android.ui.profile;

import de.greenrobot.event.EventBus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Toast;

import com.soldaria.android.R;
import com.soldaria.android.ui.components.SABDialogBuilder;
import com.soldaria.android.ui.image.crop.CropImage;
import com.soldaria.android.ui.settings.AddDestinationActivity;
import com.soldaria.android.ui.settings.AvailableDestinations;
import com.soldaria.android.ui.settings.AvailableDestinations.AvailDestination;
import com.soldaria.android.ui.settings.UserDestinationHelper;
import com.soldaria.android.ui.settings.UserDestinationsData.UserDestination;
import com.soldaria.android.utils.Event;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Utils;
import com.soldaria.midp.ServiceException;
import com.loopj.android.image.SmartImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import net.cp.connect.nii.Application;

/**
 * Implements the click listener only to react to taps on the avatar image, which open the avatar
 * options dialog.
 */
public class BasicDetailsEditFragment extends BaseProfileMainDataFragment implements View.OnClickListener {
    
    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on them, so each
     * must stay distinct.
     */
    private static final int PICK_FROM_CAMERA = 100;
    private static final int CROP_IMAGE = 101;
    private static final int TAKE_PHOTO_FROM_GALLERY = 102;
    private static final int ADD_SN = 103;
    
    /**
     * Fixed positions of the gallery and camera entries in the avatar options list;
     * getAvatarDialogAdapter adds these two first, so the click handler can test positions before
     * it compares labels.
     */
    private static final int OPTION_GALLERY = 0;
    private static final int OPTION_CAMERA = 1;
    
    
    Profile profile;
    /**
     * File or content URI of the image currently moving through capture, duplication and crop; it
     * is saved in the instance state because the fragment may be recreated while the camera app is
     * in front, and PICK_FROM_CAMERA needs it afterwards.
     */
    private Uri mImageCaptureUri; 
    
    ArrayAdapter<String> dialogAdapter;
    
    private String firstName;
    private String lastName;
    
    private EditText editFirsName; 
    private EditText editLastName;
    
    private SmartImageView avatarImageView;
    /**
     * Remote avatar URL taken from a destination, or null after removal.
     */
    String newAvatarUrl;
    
    private ProgressDialog progressDialog;
    
    /**
     * Destination whose avatar should be applied once destinations reload; while it is null, a
     * reload reopens the options dialog instead.
     */
    private UserDestination selectedUserDest;
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the capture URI so that a camera result arriving after recreation still finds
        // the image file.
        if (savedInstanceState != null) {
            mImageCaptureUri = savedInstanceState.getParcelable("image-capture-uri");
        }
        
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("image-capture-uri", mImageCaptureUri);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.profilex_editdetails_frag, null);

        editFirsName = (EditText) view.findViewById(R.id.profileBasicsFirstNameEdit);
        editLastName = (EditText) view.findViewById(R.id.profileBasicsLastNameEdit);

        avatarImageView = (SmartImageView) view.findViewById(R.id.avatarImageView);
        avatarImageView.setOnClickListener(this);

        // firstName and lastName stay null until setProfile runs; fillName turns null into empty
        // text.
        fillName(firstName, lastName);
        
        // we can only set the avatar here if a profile has already been set
        if (profile != null) {
            setAvatar(profile);
        }
        
        return view;
    }

    @Override
    public void onResume() {
        // Registering only while resumed means that reload and duplication events posted while
        // paused are not delivered here; the matching unregister is in onPause.
        super.onResume();
        // subscribe to destination reload and media duplication events
        EventBus.getDefault().register(this, Event.UserDestinationsReloaded.class, Event.MediaDuplicated.class);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Handles the end of requestUserDestinations: the loading dialog it showed is dismissed first,
     * and then the freshly reloaded cache is used.
     */
    public void onEvent(Event.UserDestinationsReloaded evt) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        // With no chosen destination the options dialog is rebuilt, so a destination just added
        // that offers an avatar appears in it; otherwise that destination's avatar URL, if it has
        // one, becomes the profile avatar and is shown, and a missing URL gives a toast.
        if (selectedUserDest == null) {
            // show the dialog of options for selecting an avatar; this will include the user's
            // destinations, which will now be refreshed from the data just retrieved.
            showAvatarSelectionOptions();
        } else {
            if (selectedUserDest != null && selectedUserDest.getAttributes().getAvatarURL() != null) {
                newAvatarUrl = selectedUserDest.getAttributes().getAvatarURL();
                profile.setAvatarUrl(newAvatarUrl);
                setAvatar(newAvatarUrl);
            } else {
                Toast.makeText(getActivity(), R.string.dlg_sab_did_not_return_avatar, Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Can run before or after onCreateView; the null checks skip filling views that don't exist
     * yet, and onCreateView later reads the fields stored here.
     */
    @Override
    public void setProfile(Profile profile) {
        this.profile = profile;
        this.firstName = profile.getFirsName();
        this.lastName = profile.getLastName();

        if (editFirsName != null && editLastName != null) {
            fillName(firstName, lastName);
        }
        
        if (avatarImageView != null) {
            setAvatar(profile);
        }
    }

    /**
     * Copies the edited names into the profile by reading the EditTexts directly, so it needs
     * onCreateView to have run and a profile to have been set; avatar changes are already written
     * to the profile as they happen.
     */
    public void commitChangesToProfile() { 
        profile.setFirsName(editFirsName.getText().toString()); 
        profile.setLastName(editLastName.getText().toString());
    }
    
    private void fillName(String firstName, String lastName) {
        editFirsName.setText(firstName == null ? "" : firstName);
        editLastName.setText(lastName == null ? "" : lastName);
    }

    /**
     * The picked image comes back in onActivityResult under TAKE_PHOTO_FROM_GALLERY.
     */
    final void requestImageFromGallery() {
        CropImage.selectImageFromGallery(this, TAKE_PHOTO_FROM_GALLERY);
    }

    final void requestImageFromCamera() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes the full-size photo to a new file in the pictures folder, named by
            // the current time in milliseconds so each capture gets its own file; the URI is kept
            // for the crop step.
            mImageCaptureUri = Uri.fromFile(new File(Utils.getPicsFolder(),
                    String.valueOf(System.currentTimeMillis()) + ".jpg"));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
            intent.putExtra("return-data", false);
            startActivityForResult(intent, PICK_FROM_CAMERA);
        } catch (Exception e) {
            Toast.makeText(getActivity(), R.string.cannot_take_picture_from_camera, Toast.LENGTH_SHORT).show();
            Ln.e(e, "Error taking picture from camera");
        }
    }

    /**
     * Clearing both the local URI and the remote URL makes setAvatar(Profile) fall through to the
     * placeholder on later displays as well.
     */
    final void removeAvatar() { 
        newAvatarUrl = null;
        profile.setAvatarUri(null);
        profile.setAvatarUrl(null);
        avatarImageView.setImageResource(R.drawable.bkgd_profile_avatar);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Ln.d("onActivityResult FRAGMENT requestCode %d resultCode %d intent %s", requestCode, resultCode, intent);

        // Only RESULT_OK continues a chain; cancellation is only logged.
        if (resultCode == Activity.RESULT_OK) {
            // Read for every successful result but used only by the CROP_IMAGE case.
            int maxScaledSize = getResources().getInteger(R.integer.profile_avatar_max_scaled_size);

            switch (requestCode) {
            case PICK_FROM_CAMERA:
                // The camera image is cropped from its file path with a 1:1 aspect, which
                // resizeAndSetImage relies on when it scales to a square.
                Intent cropIntent = new Intent(getActivity(), CropImage.class);
                cropIntent.putExtra("image-path", mImageCaptureUri.getPath());
                cropIntent.putExtra("scale", true);
                cropIntent.putExtra("aspectX", 1);
                cropIntent.putExtra("aspectY", 1);
                startActivityForResult(cropIntent, CROP_IMAGE);
                break;

            case CROP_IMAGE:
                // The crop activity returns its output as a content URI under image-uri, and that
                // URI is resized and applied to the profile.
                Uri croppedResultContentUri = intent.getParcelableExtra("image-uri");
                Ln.d("Cropped image at %s -> content: %s", mImageCaptureUri, croppedResultContentUri);
                resizeAndSetImage(croppedResultContentUri, maxScaledSize);
                break;

            case TAKE_PHOTO_FROM_GALLERY:
                // set the temp uri to the one obtained from selecting photo from gallery; the
                // image is duplicated first, which gives us a new URI that we can crop.
                mImageCaptureUri = intent.getData();
                Ln.v("Selected photo from gallery %s", mImageCaptureUri);

                // The dialog stays up until the MediaDuplicated event arrives; that handler
                // dismisses it.
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage(getString(R.string.dlg_processing_profile));
                progressDialog.show();

                // The duplication does not finish here; its result comes back as
                // Event.MediaDuplicated, which is handled only while this fragment is resumed.
                CropImage.lauchMediaDuplicationTask(mImageCaptureUri, getActivity());
                break;
                
            // Reached only when the add-destination activity reports RESULT_OK; the reload ends in
            // onEvent(UserDestinationsReloaded), where selectedUserDest decides between reopening
            // the options dialog and applying an avatar.
            case ADD_SN:
                Ln.d("Returned from Add Destination activity");
                // force a full reload of user destinations to pick up the newly added one
                requestUserDestinations();
                break;

            default:
                break;
            }

        } else if (resultCode == Activity.RESULT_CANCELED) {
            Ln.d("Operation cancelled");
        } else if (resultCode == 10) {
            Toast.makeText(getActivity(), R.string.dlg_sab_could_not_duplicate_image, Toast.LENGTH_LONG).show();
        } else {
            // Any result code other than OK, cancelled or the one checked just above is treated as
            // a failed crop.
            Toast.makeText(getActivity(), R.string.cannot_get_cropped_image, Toast.LENGTH_LONG).show();
        }
    }

    // continuation of 2-step process started in onActivityResult for selecting photo from gallery
    public void onEvent(Event.MediaDuplicated evt) {
        // A null copy URI means the duplication gave nothing usable; otherwise the copy, not the
        // original gallery item, is cropped, and unlike the camera path it is passed as a URI
        // rather than a file path.
        Ln.d("Duplicate of gallery selection is %s", evt.copyContentUri);
        mImageCaptureUri = evt.copyContentUri;

        if (mImageCaptureUri == null) {
            Ln.w("Selected photo from gallery is null or cannot be read");
            Toast.makeText(getActivity(), R.string.cannot_read_photo_from_gallery, Toast.LENGTH_LONG).show();
        } else {
            Intent cropIntent = new Intent(getActivity(), CropImage.class);
            cropIntent.putExtra("image-uri", mImageCaptureUri);
            cropIntent.putExtra("scale", true);
            cropIntent.putExtra("aspectY", 1);
            cropIntent.putExtra("aspectX", 1);
            startActivityForResult(cropIntent, CROP_IMAGE);
        }

        // The progress dialog shown in the gallery case is dismissed on both outcomes.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Scales the image at the given URI down to maxScaledSize if it is larger, shows it in the
     * avatar view and sets it as the profile's avatar URI.
     */
    public void resizeAndSetImage(Uri cropResultContentUri, int maxScaledSize) {
        Ln.d("Set (resize to %d) image: %s", maxScaledSize, cropResultContentUri);

        try {
            // Requests garbage collection before and after decoding, to free memory around the
            // full-size bitmap.
            System.gc();

            ContentResolver resolver = getActivity().getContentResolver();

            // load the cropped image
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), cropResultContentUri);

            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();

            // Only oversized images are rewritten: with a maximum of 300, an 800 x 800 crop
            // becomes a 300 x 300 JPEG at quality 100 written over the same URI, while a 200 x 200
            // crop is kept as it is; both sides are set to the maximum, which matches the 1:1
            // crop.
            if (bitmapWidth > maxScaledSize || bitmapHeight > maxScaledSize) {
                // scale to smaller size and overwrite the original image
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, maxScaledSize, maxScaledSize, false);
                OutputStream os = resolver.openOutputStream(cropResultContentUri);
                boolean compressedOk = scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                Ln.d("Saved scaled bitmap at %s: %b", cropResultContentUri, compressedOk);

                // Both branches end with the same URI, so the view and the profile both point at
                // the image at the crop's content URI.
                mImageCaptureUri = cropResultContentUri;
            } else {
                Ln.d("Not scaling cropped image of size %d x %d as it is smaller than the max size: %d px",
                        bitmapWidth, bitmapHeight, maxScaledSize);
                mImageCaptureUri = cropResultContentUri;
            }

            System.gc();

            // show the new avatar
            avatarImageView.setImageURI(mImageCaptureUri);

            // set the cropped image URI into the profile we're updating
            profile.setAvatarUri(mImageCaptureUri);

        } catch (FileNotFoundException e) {
            // On a missing or unreadable image only a log entry is written, and the view and
            // profile keep their previous avatar.
            Ln.e(e, "Resizing avatar: File not found");
        } catch (IOException e) {
            Ln.e(e, "Resizing avatar: IO error");
        }
    }

    @Override
    public void onClick(View v) {
        // Only the avatar view registers this listener.
        if (v == avatarImageView) {
            showAvatarSelectionOptions();
        }
    }

    /**
     * Prefers a local cropped image URI over a remote URL, and falls back to the default drawable
     * when neither is set.
     */
    private void setAvatar(Profile profile) {
        if (profile.getAvatarUri() != null) {
            avatarImageView.setImageURI(profile.getAvatarUri());
        } else if (profile.getAvatarUrl() != null) {
            setAvatar(profile.getAvatarUrl());
        } else {
            avatarImageView.setImageResource(R.drawable.bkgd_profile_avatar);
        }
    }

    private void setAvatar(String avatarUrl) {
        // SmartImageView loads the URL itself, with account_filler_image as the fallback resource.
        avatarImageView.setImageUrl(avatarUrl, R.drawable.account_filler_image);
    }
    
    /**
     * Rebuilds the adapter each time so the list reflects the current cache and profile; the
     * adapter is kept in a field because the click listener looks up labels in it.
     */
    private void showAvatarSelectionOptions() {
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        b.setTitle(R.string.dlg_sab_select_avatar); 
        this.dialogAdapter = getAvatarDialogAdapter();
        b.setAdapter(dialogAdapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int position) {
                if (position == OPTION_GALLERY) {
                    requestImageFromGallery();
                } else if (position == OPTION_CAMERA) {
                    requestImageFromCamera();
                } else {
                    // Entries after the first two are identified by their label text: the remove
                    // and add-new labels are checked first, then the destinations' service names.
                    if (dialogAdapter.getItem(position).equals(getResources().getString(R.string.dlg_sab_select_avatar_remove))) {
                        removeAvatar();
                    } else if(dialogAdapter.getItem(position).equals(getResources().getString(R.string.dlg_sab_select_avatar_add_new))) {
                        showAddNewDestinationDialog();
                    } else {
                        // Looks the label up in the cached destinations; the first one with a
                        // matching service name supplies the URL, and if none matches nothing
                        // changes.
                        List<UserDestination> userDestinations = new UserDestinationHelper(net.cp.connect.nii.Application.getInstance().getApplicationContext()).getCachedUserDestinations();
                        for(UserDestination userDestination : userDestinations) {
                            if (dialogAdapter.getItem(position).equals(userDestination.getAttributes().getServiceName())) {
                                // set the avatar URL on the profile and show it immediately
                                newAvatarUrl = userDestination.getAttributes().getAvatarURL();
                                // The profile gets the URL at once, so a later redisplay through
                                // setAvatar(Profile) shows the same image.
                                profile.setAvatarUrl(newAvatarUrl);
                                Ln.d("Changed avatar to SN %s pic @ %s", dialogAdapter.getItem(position),
                                        newAvatarUrl);
                                setAvatar(newAvatarUrl);
                                return;
                            }
                        }
                    }
                }
            }
        });

        AlertDialog dialog = b.create();
        dialog.show();
    }

    private ArrayAdapter<String> getAvatarDialogAdapter() {
        List<String> avatarOptions = new ArrayList<String>();

        // generic choices like gallery, camera etc.
        Resources resources = getResources();
        // Order matters: gallery and camera must sit at positions 0 and 1 to match OPTION_GALLERY
        // and OPTION_CAMERA; for example, two avatar destinations, some not yet added and an
        // existing avatar give gallery, camera, both service names, add new, remove.
        avatarOptions.add(resources.getString(R.string.dlg_sab_select_avatar_gallery));
        avatarOptions.add(resources.getString(R.string.dlg_sab_select_avatar_camera));

        // populate with choices of user destinations with avatar urls.
        List<UserDestination> userDestinations = getUserDestinationsWithAvatar();
        for (UserDestination userDestination : userDestinations) {
            // Destinations are first filtered by whether their type offers an avatar, then by
            // whether an avatar URL is actually known.
            if (userDestination.getAttributes().getAvatarURL() != null) {
                avatarOptions.add(userDestination.getAttributes().getServiceName());
            }
        }
        // If the not-added list can't be fetched, the add-new entry is left out instead of failing
        // the whole dialog.
        try {
            if (getAvatarDestinationsToAdd().size() > 0) {
                avatarOptions.add(resources.getString(R.string.dlg_sab_select_avatar_add_new));
            }
        } catch (ServiceException e) {
            Ln.d(e, "Error getting destinations not yet added that offer an avatar");
        }
        
        // Remove is offered only when there is a local URI or a remote URL to clear.
        if (profile.getAvatarUri() != null || profile.getAvatarUrl() != null) {
            avatarOptions.add(resources.getString(R.string.dlg_sab_select_avatar_remove));
        }
        
        ArrayAdapter<String> profileOptionsAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_1, avatarOptions);

        return profileOptionsAdapter;
    }
    
    /**
     * Replaces any progress dialog still showing so only one is tracked;
     * onEvent(UserDestinationsReloaded) dismisses it when the reload finishes.
     */
    private void requestUserDestinations() {
        UserDestinationHelper userDestinationHelper = new UserDestinationHelper(getActivity());
        
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.profile_prof_info_loading));
        progressDialog.show();

        userDestinationHelper.reloadUserDestinations(true, true); // get and cache them
    }
    
    /**
     * Reads the cached list without a reload and keeps destinations whose type offers a profile
     * avatar; the new list is sized to the full count as an upper bound.
     */
    private List<UserDestination> getUserDestinationsWithAvatar() {
        List<UserDestination> allUserDestinations = new UserDestinationHelper(Application.getInstance().getApplicationContext())
                .getCachedUserDestinations();
        List<UserDestination> avatarDestinations = new ArrayList<UserDestination>(allUserDestinations.size());
        for (UserDestination userDestination : allUserDestinations) {
            if (userDestination.getAvailDestination().isOffersProfileAvatar()) {
                avatarDestinations.add(userDestination);
            }
        }
        return avatarDestinations;
    }
    
    /**
     * Passes on ServiceException from AvailableDestinations; the callers catch it and skip either
     * the add-new option or the add-new dialog.
     */
    private List<AvailDestination> getAvatarDestinationsToAdd() throws ServiceException {
        // get the list of destinations not yet added
        List<AvailDestination> notAddedDestinations = AvailableDestinations.getNotAddedDestinations();
        List<AvailDestination> avatarDestinations = new ArrayList<AvailDestination>(notAddedDestinations.size());

        // filter out those that don't offer an avatar
        for (AvailDestination dest : notAddedDestinations) {
            if (dest.isOffersProfileAvatar()) {
                avatarDestinations.add(dest);
            }
        }

        return avatarDestinations;
    }
    /**
     * With nothing left to add, a message dialog is shown instead of an empty list; otherwise
     * ArrayAdapter shows each AvailDestination through its toString.
     */
    final void showAddNewDestinationDialog() {
        try {
            List<AvailDestination> avatarDestinations = getAvatarDestinationsToAdd();
            if (avatarDestinations.size() == 0) {
                SABDialogBuilder b = new SABDialogBuilder(getActivity());
                b.setMessage(R.string.dlg_addsn_no_avatar_destinations_left);
                b.setPositiveButton(R.string.dlg_sabdialog_btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                b.show();
            } else {
                ArrayAdapter<AvailDestination> dialogAdapter = new ArrayAdapter<AvailDestination>(
                        getActivity(), android.R.layout.simple_list_item_1, avatarDestinations);
                buildAddNewDestinationDialog(dialogAdapter);
            }
        } catch (ServiceException e) {
            Ln.w(e, "Error trying to get not-added destinations");
        }
    }
    private void buildAddNewDestinationDialog(
            final ArrayAdapter<AvailDestination> destinationsNotAddedAdapter) {
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
        adb.setTitle(R.string.dlg_sab_select_avatar);
        adb.setAdapter(destinationsNotAddedAdapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int position) {
                AvailDestination selectedDest = destinationsNotAddedAdapter.getItem(position);
                Ln.d("User selected to add new destination of type %s", selectedDest.getName());
                openAddDestinationActivity(selectedDest);
            }
        });

        AlertDialog destinationsAlertDialog = adb.create();        
        destinationsAlertDialog.show();        
    }
    /**
     * The destination id travels as a string extra, and ADD_SN routes the result back to
     * onActivityResult, which reloads destinations.
     */
    final void openAddDestinationActivity(AvailDestination newDestinationToConfigure) {
        // go straight to adding the destinations
        Intent addDestIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("destination-id-to-add", newDestinationToConfigure.getIdAsString());
        addDestIntent.putExtras(bundle);
        addDestIntent.setClass(getActivity(), AddDestinationActivity.class);

        startActivityForResult(addDestIntent, ADD_SN);
    }    
}
