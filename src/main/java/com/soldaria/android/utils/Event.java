package com.soldaria.android.utils;

import android.net.Uri;

import com.soldaria.android.main.StatusBarNotificationManager$GamificationNotification;

/**
 * The events posted on the EventBus: each nested class is one event type, carrying what its subscribers read.
 */
public final class Event {

	/**
	 * Shared instances of events that carry nothing, so subscribers receive the same object every
	 * time.
	 */
	public static final ContactsSyncStart CONTACTS_SYNC_START = new ContactsSyncStart();
	public static final ContactsSyncEnd CONTACTS_SYNC_END = new ContactsSyncEnd();

	/**
	 * Never instantiated; the class only groups the event types.
	 */
	private Event() {
	}

	/** A protocol state or PDU reply: the code, and the object it carries. */
	public static class Protocol {
		/**
		 * The payload type depends on the code, so subscribers must check the code before casting.
		 */
		public final int code;
		public final Object payload;

		public Protocol(int code, Object payload) {
			this.code = code;
			this.payload = payload;
		}
	}

	/** A state change of the Cog replication engine. */
	public static class CRE {
		public final int code;
		/**
		 * The value before the change and the value after it, both untyped.
		 */
		public final Object payloadOld;
		public final Object payloadNew;

		public CRE(int code, Object payloadOld, Object payloadNew) {
			this.code = code;
			this.payloadOld = payloadOld;
			this.payloadNew = payloadNew;
		}
	}

	/** The sign-in progress in percent: above 100 done, below 0 failed. */
	public static class Activation {
		public final String message;
		/**
		 * Values between 0 and 100 mean the sign-in is still in progress.
		 */
		public final int progress;

		public Activation(String message, int progress) {
			this.message = message;
			this.progress = progress;
		}
	}

	public static class SignInSignUpError {
		/**
		 * A long code, unlike the int codes of the other events.
		 */
		public final long code;
		public final String message;

		public SignInSignUpError(long code, String message) {
			this.code = code;
			this.message = message;
		}
	}

	/** Progress of the object tables being loaded, in percent. */
	public static class ObjectTableInit {
		public final int progress;

		public ObjectTableInit(int progress) {
			this.progress = progress;
		}
	}

	/** Progress of a file going to or coming from the server. */
	public static class FileProgress {
		public final long classId;
		public final long objectId;
		public final long size;
		/**
		 * Compare transferred with size for the share done. For example, 250 of 1000 is 25
		 * percent. A size of 0 needs guarding before dividing.
		 */
		public final long transferred;

		public FileProgress(long classId, long objectId, long size, long transferred) {
			this.classId = classId;
			this.objectId = objectId;
			this.size = size;
			this.transferred = transferred;
		}
	}

	public static class SyncingContactsProgress {
		public final String message;

		public SyncingContactsProgress(String message) {
			this.message = message;
		}
	}

	public static class UserDestinationsReloaded {
		/**
		 * The two flags are independent: a reload can succeed with nothing changed.
		 */
		public final boolean success;
		public final boolean changed;

		public UserDestinationsReloaded(boolean success, boolean changed) {
			this.success = success;
			this.changed = changed;
		}
	}

	/** A copy of a picked media item was stored in the media store. */
	public static class MediaDuplicated {
		public final String originalPath;
		/**
		 * The content URI of the stored copy, not of the item at originalPath.
		 */
		public final Uri copyContentUri;

		public MediaDuplicated(String originalPath, Uri copyContentUri) {
			this.originalPath = originalPath;
			this.copyContentUri = copyContentUri;
		}
	}

	public static class MediaStored {
		public final String path;
		public final Uri contentUri;

		public MediaStored(String path, Uri contentUri) {
			this.path = path;
			this.contentUri = contentUri;
		}
	}

	public static class NetworkBanner {
		public final int type;
		public final BannerEventData data;

		public NetworkBanner(int type, BannerEventData data) {
			this.type = type;
			this.data = data;
		}
	}

	/** An action on a directory entry: the action code and the entry. */
	public static class Directory {
		public final int action;
		/**
		 * An untyped entry whose meaning depends on the action code.
		 */
		public final Object payload;

		public Directory(int action, Object payload) {
			this.action = action;
			this.payload = payload;
		}
	}

	public static class UpdateBadge {
		public final int count;

		public UpdateBadge(int count) {
			this.count = count;
		}
	}

	public static class GamificationNotificationReceived {
		public final StatusBarNotificationManager$GamificationNotification notification;

		public GamificationNotificationReceived(StatusBarNotificationManager$GamificationNotification notification) {
			this.notification = notification;
		}
	}

	/**
	 * The events from here on have no fields, so the class alone tells subscribers what happened.
	 */
	public static class ServiceInitBegin {
	}

	public static class ServiceInitEnd {
	}

	public static class ServiceInitNetworkError {
	}

	public static class WizardActivationComplete {
	}

	public static class ServerError {
	}

	public static class ErrorVersion {
	}

	public static class ResetRetry {
	}

	public static class Logout {
	}

	public static class EndGlobalProgress {
	}

	public static class RebuildList {
	}

	public static class RebuildContactsList {
	}

	public static class RebuildContactsCount {
	}

	public static class BuildContactsListStart {
	}

	public static class BuildContactsListEnd {
	}

	/**
	 * Posted through the shared CONTACTS_SYNC_START instance rather than new objects.
	 */
	public static class ContactsSyncStart {
	}

	/**
	 * Posted through the shared CONTACTS_SYNC_END instance.
	 */
	public static class ContactsSyncEnd {
	}

	public static class ContactChanged {
	}

	public static class ContactDeleted {
	}

	public static class GroupChanged {
	}

	public static class GroupDeleted {
	}

	public static class MobileMMSNetworkEnabled {
	}

	public static class ShowBadgeFragmentRequested {
	}

	public static class ShowLeaderBoardFragmentRequested {
	}

	/** The user asked to delete one of the destinations they added. */
	public static class DeleteDestinationClicked {
		/**
		 * Written with its full name here instead of being imported.
		 */
		public final com.soldaria.android.ui.settings.UserDestinationsData.UserDestination dest;

		public DeleteDestinationClicked(com.soldaria.android.ui.settings.UserDestinationsData.UserDestination dest) {
			this.dest = dest;
		}
	}
}
