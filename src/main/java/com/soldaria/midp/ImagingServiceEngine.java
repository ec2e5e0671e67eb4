package com.soldaria.midp;

import de.greenrobot.event.EventBus;

import com.soldaria.android.ui.settings.UserDestinationsData;
import com.soldaria.android.utils.Event;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Strings;
import com.soldaria.midp.classes.CogCommandData;
import com.soldaria.midp.classes.CogPhotoData;
import com.soldaria.midp.classes.MozuFeedShareData;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * The imaging (photo sharing) service engine. It keeps the media items the user has shared: photos replicated with
 * the server (CogPhotoData, class 113), each sent with a command (CogCommandData, class 115) that posts it to sites
 * and e-mail recipients, and status posts (MozuFeedShareData, class 5007). It follows the upload progress and the
 * states the server reports back, and tells its notifiers (the imaging display list) of changes.
 */
public class ImagingServiceEngine extends ServiceEngine {

	/**
	 * The user's settings of photo sharing.
	 */
	static class TUserSettings {
		int mResizeImagesOption = EResizeOption.eWebQuality;
	}

	private final TUserSettings iUserSettings = new TUserSettings();
	private final Vector<MImagingServiceEngineNoifier> iNotifiers = new Vector<MImagingServiceEngineNoifier>();
	/**
	 * Keyed by ref ID: the photo's object ID, or for a status post without a command, its text's
	 * hash (see feedShareDataUpdated).
	 */
	private final Hashtable<Long, MediaItem> iMediaItems = new Hashtable<Long, MediaItem>();
	private final ArrayList<String> iErrors = new ArrayList<String>();

	ImagingServiceEngine(ReplicationEngine aReplicationEngine, ShoZuService aService) {
		super(aReplicationEngine, aService);
	}

	/**
	 * Loads the photos already replicated and starts following upload progress.
	 */
	void initialise() {
		for (CogObjectData photo : cre.getObjects(CogPhotoData.CLASSID)) {
			MediaItem item = new MediaItem(new CogPhotoData(photo));
			iMediaItems.put(item.getRefId(), item);
		}
		// Registered after loading, so progress events find the replicated photos.
		EventBus.getDefault().register(this, Event.FileProgress.class);
	}

	TUserSettings userSettings() {
		return iUserSettings;
	}

	void installNotifier(MImagingServiceEngineNoifier aNotifier) {
		iNotifiers.add(aNotifier);
	}

	public List<MediaItem> getReplicatedMediaItems() {
		// A copy, so changes to the list leave the engine untouched.
		return new ArrayList<MediaItem>(iMediaItems.values());
	}

	public MediaItem getMediaItem(long aRefId) {
		return iMediaItems.get(aRefId);
	}

	/**
	 * Keeps in the selection only the media of the given type (0: any type) that are not being uploaded already.
	 */
	void FilterSelection(Vector<MediaItem> aSelection, int aMediaType) {
		for (Iterator<MediaItem> i = aSelection.iterator(); i.hasNext();) {
			MediaItem item = i.next();
			// Type 0 matches any type. Items in any upload state are dropped even when the type
			// matches.
			if ((aMediaType != 0 && item.getMediaType() != aMediaType) || isUploading(item)) {
				i.remove();
			}
		}
	}

	/**
	 * Sends a photo: replicates it with the server (the file follows the object) together with the command that
	 * posts it to the sites and e-mails it to the recipients.
	 */
	void sendMediaItem(MediaItem aItem, String aTitle, String aDescription, String[] aTags,
			List<UserDestinationsData.UserDestination> aSites, String[] aRecipients) {
		CogPhotoData photo = new CogPhotoData(Protocol.SERVICEID);
		photo.setCaption(aTitle == null ? "" : aTitle);
		photo.setComment(aDescription == null ? "" : aDescription);
		photo.setTags(aTags == null ? "" : Strings.join(" ", aTags));
		// Path() is joined to DisplayName() with no separator, so it must end with one. A missing
		// file gives length 0.
		photo.setPhoto(aItem.Path(), new File(aItem.Path() + aItem.DisplayName()).length(), 0, aItem.DisplayName(),
				aItem.getFileHash());
		// The photo's ID is taken first because the command targets it.
		long photoId = cre.getNextObjectID();
		photo.getCogObject().setObjectID(photoId);

		String[] sites = new String[aSites == null ? 0 : aSites.size()];
		for (int i = 0; i < sites.length; i++) {
			sites[i] = aSites.get(i).getId();
		}
		CogCommandData command = new CogCommandData(Protocol.SERVICEID);
		command.getCogObject().setObjectID(cre.getNextObjectID());
		// The photo ID goes in as a decimal string. Site IDs go in the second target list.
		command.setTargets(new String[] {Long.toString(photoId)});
		command.setTargets2(sites);
		command.setRecipients(aRecipients == null ? new String[0] : aRecipients);
		command.setTitle(photo.getCaption());
		command.setMessage(photo.getComment());

		aItem.mRefId = photoId;
		aItem.setMediaType(MediaItem.POST_TYPE_IMAGE);
		aItem.setTransferState(MediaItem.PENDING_UPLOAD);
		aItem.addPostCommand(command, 0, MediaItem.PENDING_UPLOAD);
		iMediaItems.put(photoId, aItem);
		Ln.d("Sending photo %d to %d sites and %d recipients", photoId, sites.length, command.getRecipients().length);

		// The photo is queued before the command that refers to it.
		cre.queueEvent(new CREEvent(CREEvent.PERSIST_OBJECT, photo.getCogObject()));
		cre.queueEvent(new CREEvent(CREEvent.PERSIST_OBJECT, command.getCogObject()));
		for (MImagingServiceEngineNoifier notifier : iNotifiers) {
			notifier.FileAddedToFolder(aItem);
		}
	}

	/**
	 * The server reported the upload state of a photo.
	 */
	public void photoDataUpdated(CogPhotoData aPhoto) {
		// Photos not in the table are ignored.
		MediaItem item = iMediaItems.get(aPhoto.getObjectID());
		if (item != null) {
			item.setTransferState(MediaItem.getTransferState(aPhoto));
			item.setLastUploadedTime(aPhoto.getLastUploadedTime(), false);
			if (item.isFailed()) {
				addError(item.DisplayName());
			}
			changed(item);
		}
	}

	/**
	 * The server reported the state of a command that posts a photo.
	 */
	public void commandDataUpdated(CogCommandData aCommand) {
		// There is no break, so every item holding this command is updated.
		for (MediaItem item : iMediaItems.values()) {
			if (item.getPostCommand(aCommand.getObjectID()) != null) {
				boolean failed = aCommand.getLastError() != CogCommandData.LAST_NO_ERROR;
				item.updatePostCommand(aCommand, failed ? MediaItem.FAILED : MediaItem.UPLOADED);
				if (failed) {
					addError(item.DisplayName());
				}
				changed(item);
			}
		}
	}

	/**
	 * The server reported the state of a status post.
	 */
	public void feedShareDataUpdated(MozuFeedShareData aShare) {
		// Any error code other than no-error counts as a failure.
		int state = aShare.getLastError() == MozuFeedShareData.LAST_NO_ERROR ? MediaItem.UPLOADED : MediaItem.FAILED;
		MediaItem status = null;
		for (MediaItem item : iMediaItems.values()) {
			if (item.getPostCommand(aShare.getObjectID()) != null) {
				status = item;
				status.updatePostCommand(aShare, state);
			}
		}
		if (status == null) {
			// A post with no known command is matched by its text's hash. Posts with equal texts
			// share one item.
			status = iMediaItems.get((long) aShare.getText().hashCode());
			if (status != null) {
				status.addPostCommand(aShare, state);
			} else {
				status = new MediaItem(aShare, state);
				iMediaItems.put(status.getRefId(), status);
			}
		}
		if (state == MediaItem.FAILED) {
			addError(status.DisplayName());
		}
		changed(status);
	}

	/**
	 * The upload of a photo's file failed; it is tried again if aRetrying.
	 */
	public void mediaItemUploadFailed(long aRefId, boolean aRetrying) {
		MediaItem item = iMediaItems.get(aRefId);
		if (item != null) {
			item.setTransferState(aRetrying ? MediaItem.RETRYING : MediaItem.FAILED);
			if (!aRetrying) {
				addError(item.DisplayName());
			}
			changed(item);
		}
	}

	/**
	 * @return true if media were being sent when the server cancelled its priority changelog, so their sending goes on
	 *         in priority mode; media sent and awaiting the server's response are not resumed (the server has just
	 *         said it has nothing more for now), nor those waiting to retry
	 */
	public boolean resumeObjectUpdates() {
		for (MediaItem item : iMediaItems.values()) {
			if (item.getTransferState() == MediaItem.PENDING_UPLOAD || item.getTransferState() == MediaItem.UPLOADING) {
				return true;
			}
		}
		return false;
	}

	public boolean errorsExist() {
		// Every access to iErrors holds its lock.
		synchronized (iErrors) {
			return !iErrors.isEmpty();
		}
	}

	/**
	 * @return the names of the media that failed since the last call
	 */
	public ArrayList<String> dequeueErrors() {
		synchronized (iErrors) {
			ArrayList<String> errors = new ArrayList<String>(iErrors);
			iErrors.clear();
			return errors;
		}
	}

	public void onEvent(Event.FileProgress aProgress) {
		// Progress for objects other than photos is ignored.
		MediaItem item = aProgress.classId == CogPhotoData.CLASSID ? iMediaItems.get(aProgress.objectId) : null;
		// A size of 0 is skipped, which also avoids dividing by zero.
		if (item != null && aProgress.size > 0) {
			item.setTranfered(aProgress.transferred);
			// Rounds down, e.g. 300 of 1200 bytes gives 25.
			item.mProgress = (int) (100 * aProgress.transferred / aProgress.size);
			// Once every byte is sent, the item waits for the server to report its state.
			item.setTransferState(aProgress.transferred < aProgress.size ? MediaItem.UPLOADING : MediaItem.AWAITING_RESPONSE);
			changed(item);
		}
	}

	private static boolean isUploading(MediaItem aItem) {
		int state = aItem.getTransferState();
		return state == MediaItem.PENDING_UPLOAD || state == MediaItem.UPLOADING || state == MediaItem.AWAITING_RESPONSE
				|| state == MediaItem.RETRYING;
	}

	private void addError(String aName) {
		synchronized (iErrors) {
			iErrors.add(aName);
		}
	}

	private void changed(MediaItem aItem) {
		for (MImagingServiceEngineNoifier notifier : iNotifiers) {
			notifier.mediaItemStatusChanged(aItem);
		}
	}
}
