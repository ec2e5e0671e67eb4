/*
 * Keeps per-user app settings in one SharedPreferences file named "user-settings" and exposes
 * typed getters and setters over its keys, each write committing synchronously. The pictures
 * folder and the connections account name are also mirrored in MemoryUtils.GENERAL_CACHE, which
 * their getters read before falling back to the file. Badge count changes are stored and then
 * announced on the default EventBus as Event.UpdateBadge. The notification list lives only in
 * memory and is filled asynchronously by loadNotifications from the "sab/ListNotifications"
 * request. The nested classes are plain data holders for that response and for privacy options,
 * most with field-based equality.
 */
package com.soldaria.android.ui.settings;

import de.greenrobot.event.EventBus;

import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Pair;

import com.soldaria.android.R;
import com.soldaria.android.user.PrivacyTemplateData.PrivacyTemplate;
import com.soldaria.android.utils.Event;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.MemoryUtils;
import com.soldaria.android.utils.Strings;
import com.soldaria.android.utils.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import com.androidquery.callback.AjaxStatus;

import net.cp.applink.AppLinkTask;
import net.cp.applink.AppLinkTask$Verb;
import net.cp.connect.nii.Application;

public class UserSettings {

	/**
	 * Name of the preferences file behind every key below; clearAll empties this whole file.
	 */
	public final static String SHARED_PREF_SETTINGS = "user-settings";

	public final static String PREF_WIFI_NOTIF = "wifiBannerEnabled";

	public final static String PREF_SHOW_DATAPLAN_WARN = "show-dataplan-warning";

	public final static String PREF_SHOW_PRIVACY_TEMPLATE_EDIT_WARN = "show-privacy-template-edit-warn";

	public final static String PREF_ALERTS_ENABLED = "pref-alerts-enabled";

	public final static String PREF_VIBRATE_ENABLED = "pref-vibrate-enabled";

	public final static String PREF_NOTIFICATION_TONE = "pref-notif-tone";

	public final static String PREF_BADGE_COUNTER = "notification-badge-counter";

	/**
	 * Prefix only: getClassSUID and setClassSUID append the class's full name, giving one key per
	 * class.
	 */
	public final static String PREF_CLASS_SUID = "class-serial-version-";

	public final static String PREF_SKIPPED_CALL_LOGS = "skipped-last-phone-logs";

	public final static String PREF_PICS_FOLDER = "pictures-folder-path";

	public final static String PREF_OVERRIDEN_MCC = "overriden-mcc";

	public final static String PREF_ACTIVATION_PROGRESS = "activation-progress";

	public final static String PREF_ACTIVATION_MSG = "activation-msg";

	public final static String PREF_ACTIVATION_FROM_WIZARD = "activation-from-wizard";

	public final static String PREF_CONN_ACCOUNT_NAME = "connections-account-name";

	public final static String PREF_FORCE_AVATAR_RELOAD = "forceAvatarPicReload";

	private static UserSettings instance = null;

	/**
	 * Initialised when the class is first loaded, so Application must already be available then;
	 * get() fetches it again if it is null.
	 */
	private static SharedPreferences sharedPreferences = Application
			.getInstance()
			.getApplicationContext()
			.getSharedPreferences(UserSettings.SHARED_PREF_SETTINGS, 0);

	/**
	 * Held only in memory and never persisted; null until setNotifications is called or
	 * loadNotifications succeeds.
	 */
	ArrayList<Notification> notifications;

	/**
	 * Creates the single instance on the first call and reuses it afterwards; static methods such
	 * as setOldVersion work on the shared preferences without an instance.
	 */
	public static UserSettings get() {
		if (instance == null)
			instance = new UserSettings();
		if (sharedPreferences == null) {
			sharedPreferences = Application
					.getInstance()
					.getApplicationContext()
					.getSharedPreferences(UserSettings.SHARED_PREF_SETTINGS,
							0);
		}

		return instance;
	}

	private UserSettings() {
	}

	/**
	 * Defaults to true when the key was never written, as do the other warning and alert flags
	 * below.
	 */
	public boolean isWifiBannerAlertEnabled() {
		return sharedPreferences.getBoolean(PREF_WIFI_NOTIF, true);
	}

	/**
	 * Returns commit()'s result, so false means the value did not reach storage.
	 */
	public boolean enableWifiBannerAlerts(boolean v) {
		return sharedPreferences.edit().putBoolean(PREF_WIFI_NOTIF, v).commit();
	}

	public boolean isDataPlanWarningEnabled() {
		return sharedPreferences.getBoolean(PREF_SHOW_DATAPLAN_WARN, true);
	}

	public boolean enableDataPlanWarning(boolean v) {
		return sharedPreferences.edit()
				.putBoolean(PREF_SHOW_DATAPLAN_WARN, v).commit();
	}

	public boolean isPrivacyTemplateEditWarningEnabled() {
		return sharedPreferences
				.getBoolean(PREF_SHOW_PRIVACY_TEMPLATE_EDIT_WARN, true);
	}

	public boolean enablePrivacyTemplateEditWarning(boolean v) {
		return sharedPreferences.edit()
				.putBoolean(PREF_SHOW_PRIVACY_TEMPLATE_EDIT_WARN, v).commit();
	}

	public boolean areNotificationAlertsEnabled() {
		return sharedPreferences.getBoolean(PREF_ALERTS_ENABLED, true);
	}

	public boolean enableNotificationAlerts(boolean v) {
		return sharedPreferences.edit().putBoolean(PREF_ALERTS_ENABLED, v)
				.commit();
	}

	public boolean areNotificationVibrationsEnabled() {
		return sharedPreferences.getBoolean(PREF_VIBRATE_ENABLED, true);
	}

	public boolean enableNotificationVibrations(boolean v) {
		return sharedPreferences.edit().putBoolean(PREF_VIBRATE_ENABLED, v)
				.commit();
	}

	public String getNotificationTone() {
		return sharedPreferences.getString(PREF_NOTIFICATION_TONE, null);
	}

	/**
	 * Yields null when no tone is stored, so callers can tell "unset" apart from a stored value.
	 */
	public Uri getNotificationToneUri() {
		Uri uri = null;

		if (sharedPreferences.getString(PREF_NOTIFICATION_TONE, null) != null)
			uri = Uri.parse(sharedPreferences.getString(PREF_NOTIFICATION_TONE,
					null));

		return uri;
	}

	public boolean setNotificationTone(String notificationTone) {
		return sharedPreferences.edit()
				.putString(PREF_NOTIFICATION_TONE, notificationTone).commit();
	}

	public ArrayList<Notification> getNotifications() {
		return notifications;
	}

	public void setNotifications(ArrayList<Notification> notifs) {
		this.notifications = notifs;
	}

	// Templates are stored as indexed keys together with their count
	public void setPrivacyTemplates(Set<PrivacyTemplate> pTemplates) {
		// Writes the count and, for each template in set iteration order, three keys suffixed with
		// its index; two templates give count 2 and suffixes 0 and 1. Keys from an earlier, larger
		// set are not removed, but getPrivacyTemplates ignores them because it stops at the new
		// count.
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("privacy-templates-count", pTemplates.size());
		int index = 0;
		for (Iterator<PrivacyTemplate> iterator = pTemplates.iterator(); iterator
				.hasNext(); index++) {
			PrivacyTemplate template = iterator.next();
			editor.putString("privacy-template-name-" + index,
					template.getName());
			editor.putString("privacy-template-editable-" + index,
					template.getEditable());
			editor.putString("privacy-template-system-" + index,
					template.getSystem());
			Ln.d("PrivacyTemplate writen to SharedPreferences:  %s  // %s",
					template.getName(), template.toString());
		}

		editor.commit();
	}

	public Set<PrivacyTemplate> getPrivacyTemplates() {
		Set<PrivacyTemplate> result = new HashSet<PrivacyTemplate>();
		// A missing count gives 0, so nothing stored yields an empty set rather than null.
		int count = sharedPreferences.getInt("privacy-templates-count", 0);
		for (int index = 0; index < count; index++) {
			String name = sharedPreferences.getString("privacy-template-name-"
					+ index, null);
			String editable = sharedPreferences.getString(
					"privacy-template-editable-" + index, null);
			String system = sharedPreferences.getString(
					"privacy-template-system-" + index, null);
			// Entries whose name key is absent are skipped; editable and system may still be null
			// on the templates that are kept.
			if (name != null) {
				PrivacyTemplate template = new PrivacyTemplate();
				template.setName(name);
				template.setEditable(editable);
				template.setSystem(system);
				Ln.d("PrivacyTemplate read from SharedPreferences:  %s  // %s",
						template.getName(), template.toString());
				result.add(template);
			}
		}

		return result;
	}

	/**
	 * Static, so it relies on the sharedPreferences field set by the static initialiser rather
	 * than on get().
	 */
	public static void setOldVersion(String version) {
		SharedPreferences.Editor edit = sharedPreferences.edit();
		edit.putString("old-app-version", version);
		edit.commit();
	}

	public String getOldVersion() {
		String oldVersion = sharedPreferences.getString("old-app-version",
				null);
		return oldVersion;
	}

	/**
	 * Returns immediately; the request runs asynchronously, so getNotifications can still return
	 * the old list or null right after this call.
	 */
	public void loadNotifications() {
		new AppLinkTask(NotificationsData.class,
				AppLinkTask$Verb.GET, "sab/ListNotifications") {

			@Override
			public void handleSuccessResponse(Object response, AjaxStatus resp) {
				NotificationsData notificationsData = (NotificationsData) response;
				Ln.i("ListNotifications read %s", notificationsData);
				// Replaces the list wholesale with whatever the response holds, which may itself
				// be null.
				notifications = notificationsData.getNotifications();
			}

			@Override
			public void handleErrorResponse(Throwable error, AjaxStatus resp) {
				// On failure the previous list is kept unchanged.
				Ln.w(error, "ListNotifications error %s", error);
			}

		}.executeAsync();
	}

	public int getBadgeCount() {
		return sharedPreferences.getInt(PREF_BADGE_COUNTER, 0);
	}

	public void clearBadgeCounter() {
		setBadgeCount(0);
		Ln.d("Badge counter cleared: set to zero");
	}

	/**
	 * Removes every key in the file, including badge, templates and activation state, but posts no
	 * UpdateBadge event and leaves the in-memory notifications and the GENERAL_CACHE entries as
	 * they are.
	 */
	public void clearAll() {
		sharedPreferences.edit().clear().commit();
	}

	/**
	 * Values below 1 are stored as 0, so the counter never goes negative; decrementing from 0
	 * computes -1 and stores 0. The event carries the clamped value and is posted only after the
	 * commit.
	 */
	public void setBadgeCount(int badgeCount) {
		if (badgeCount < 1)
			badgeCount = 0;
		SharedPreferences.Editor edit = sharedPreferences.edit();
		edit.putInt(PREF_BADGE_COUNTER, badgeCount);
		edit.commit();
		EventBus.getDefault().post(new Event.UpdateBadge(badgeCount));
	}

	/**
	 * Read then write through setBadgeCount, so each step also posts an UpdateBadge event.
	 */
	public void incrementBadgeCount() {
		setBadgeCount(getBadgeCount() + 1);
	}

	public void decrementBadgeCount() {
		setBadgeCount(getBadgeCount() - 1);
	}

	/**
	 * Amounts below 1 are ignored outright, with nothing written and no event posted.
	 */
	public void incrementBadgeCount(int amount) {
		if (amount >= 1)
			setBadgeCount(getBadgeCount() + amount);
	}

	public void setOverridenMCC(String mcc) {
		// When Strings.isEmpty reports the value empty, nothing is written and any earlier
		// override stays in place.
		if (Strings.isEmpty(mcc)) {
			Ln.w("Tried to store overriden MCC %s - discarded", new Object[] { mcc });
			return;
		} else {
			SharedPreferences.Editor edit = sharedPreferences.edit();
			edit.putString(PREF_OVERRIDEN_MCC, mcc);
			edit.commit();
			return;
		}
	}

	public String getOverriddenMCC() {
		return sharedPreferences.getString(PREF_OVERRIDEN_MCC, null);
	}

	public void setPicsFolder(String path) {
		// The cache is updated before the file so a following getPicsFolder sees the new path at
		// once.
		MemoryUtils.GENERAL_CACHE.put(PREF_PICS_FOLDER, path);
		SharedPreferences.Editor edit = sharedPreferences.edit();
		edit.putString(PREF_PICS_FOLDER, path);
		edit.commit();
	}

	public String getPicsFolder() {
		String path = (String) MemoryUtils.GENERAL_CACHE.get(PREF_PICS_FOLDER);
		// On a cache miss the stored path is read and cached again; an empty stored value is
		// returned as null and is not cached.
		if (!Strings.notEmpty(path)) {
			path = sharedPreferences.getString(PREF_PICS_FOLDER, null);
			if (Strings.notEmpty(path))
				MemoryUtils.GENERAL_CACHE.put(PREF_PICS_FOLDER, path);
			else
				path = null;
		}
		return path;
	}

	/**
	 * Progress is always written, but the message only when non-empty, so an empty msg keeps the
	 * earlier message; synchronized with getActivationProgress so a reader never sees the state
	 * between the two commits.
	 */
	public synchronized void setActivationProgress(int progress, String msg) {
		sharedPreferences.edit().putInt(PREF_ACTIVATION_PROGRESS, progress)
				.commit();
		if (Strings.notEmpty(msg))
			sharedPreferences.edit().putString(PREF_ACTIVATION_MSG, msg)
					.commit();
	}

	public synchronized Pair<Integer, String> getActivationProgress() {
		Pair result;
		// Both parts are null when no progress was ever stored or after clearActivationProgress;
		// the -1 default below is therefore never returned, and the message may still be null.
		if (!sharedPreferences.contains(PREF_ACTIVATION_PROGRESS)) {
			result = new Pair(null, null);
		} else {
			Integer i = Integer.valueOf(sharedPreferences.getInt(
					PREF_ACTIVATION_PROGRESS, -1));
			String msg = sharedPreferences.getString(PREF_ACTIVATION_MSG, null);
			result = new Pair(i, msg);
		}
		return result;
	}

	/**
	 * Removes progress and message together so getActivationProgress goes back to returning a null
	 * pair.
	 */
	public void clearActivationProgress() {
		sharedPreferences.edit().remove(PREF_ACTIVATION_PROGRESS)
				.remove(PREF_ACTIVATION_MSG).commit();
	}

	public void setActivationFromWizard() {
		sharedPreferences.edit().putBoolean(PREF_ACTIVATION_FROM_WIZARD, true)
				.commit();
	}

	/**
	 * False until setActivationFromWizard runs, and again after clearActivationFromWizard.
	 */
	public boolean isActivationFromWizard() {
		return sharedPreferences.getBoolean(PREF_ACTIVATION_FROM_WIZARD, false);
	}

	public void clearActivationFromWizard() {
		sharedPreferences.edit().remove(PREF_ACTIVATION_FROM_WIZARD).commit();
	}

	public void setConnectionsAccountName(String value) {
		// An empty value removes the name from both cache and file, so the getter then falls back
		// to the resource default.
		if (Strings.isEmpty(value)) {
			MemoryUtils.GENERAL_CACHE.remove(PREF_CONN_ACCOUNT_NAME);
			sharedPreferences.edit().remove(PREF_CONN_ACCOUNT_NAME).commit();
		} else {
			MemoryUtils.GENERAL_CACHE.put(PREF_CONN_ACCOUNT_NAME, value);
			sharedPreferences.edit().putString(PREF_CONN_ACCOUNT_NAME, value)
					.commit();
		}
	}

	public String getConnectionsAccountName() {
		String acctLabel = (String) MemoryUtils.GENERAL_CACHE
				.get(PREF_CONN_ACCOUNT_NAME);
		// Lookup order is cache, then file, then the R.string.pref_conn_default_acct_name
		// resource; the result is cached but a default is never written to the file.
		if (Strings.isEmpty(acctLabel)) {
			acctLabel = sharedPreferences.getString(PREF_CONN_ACCOUNT_NAME,
					null);
			if (Strings.isEmpty(acctLabel))
				acctLabel = Utils.getContext()
						.getString(R.string.pref_conn_default_acct_name);
			MemoryUtils.GENERAL_CACHE.put(PREF_CONN_ACCOUNT_NAME, acctLabel);
		}
		return acctLabel;
	}

	/**
	 * Returns -1 when no value has been stored for that class name.
	 */
	public Long getClassSUID(Class klass) {
		return Long.valueOf(sharedPreferences.getLong(PREF_CLASS_SUID
				+ klass.getName(), -1L));
	}

	/**
	 * suid is unboxed with longValue(), so it must not be null.
	 */
	public void setClassSUID(Class klass, Long suid) {
		sharedPreferences.edit()
				.putLong(PREF_CLASS_SUID + klass.getName(), suid.longValue())
				.commit();
		Ln.d("Stored serialVersionUID for class %s -> %s",
				new Object[] { klass.getName(), suid });
	}

	/**
	 * Wraps one attributes object; toString needs attributes to be set.
	 */
	public static class Notification {
		public UserSettings.NotificationAttributes attributes;

		public NotificationAttributes getAttributes() {
			return attributes;
		}

		public void setAttributes(NotificationAttributes attributes) {
			this.attributes = attributes;
		}

		@Override
		public String toString() {
			return attributes.toString();
		}
	}

	/**
	 * Value object with equality over method, address and events; the parsed event list does not
	 * take part.
	 */
	public static class NotificationAttributes {
		public String method;

		public String address;

		public String events;

		/**
		 * Filled on the first getEventsList call and not reset by setEvents, so later changes to
		 * events are not reflected in it.
		 */
		private List<String> eventList = null;

		public NotificationAttributes() {
		}

		public String getMethod() {
			return method;
		}

		public void setMethod(String method) {
			this.method = method;
		}

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public String getEvents() {
			return events;
		}

		public void setEvents(String events) {
			this.events = events;
		}

		// Lazily splits the comma-separated events, skipping blank entries
		public List<String> getEventsList() {
			if (eventList == null) {
				ArrayList<String> list = new ArrayList<String>();
				if (Utils.isBlank(events)) {
					eventList = list;
				} else {
					// Pieces are added exactly as split returns them, untrimmed; "a,,b" keeps "a"
					// and "b" and drops the empty middle piece.
					for (String e : events.split(",")) {
						if (Utils.isNotBlank(e))
							list.add(e);
					}

					eventList = list;
				}
			}
			return eventList;
		}

		/**
		 * Combines the same three fields that equals compares, with null counting as 0, so equal
		 * objects hash alike.
		 */
		@Override
		public int hashCode() {
			int result = 1;
			result = 31 * result
					+ (address != null ? address.hashCode() : 0);
			result = 31 * result + (events != null ? events.hashCode() : 0);
			result = 31 * result + (method != null ? method.hashCode() : 0);
			return result;
		}

		@Override
		public boolean equals(Object other) {
			boolean result = false;
			if (this == other) {
				result = true;
			} else if (other == null) {
				result = false;
			} else if (getClass() != other.getClass()) {
				result = false;
			} else {
				UserSettings.NotificationAttributes that = (UserSettings.NotificationAttributes) other;
				if (address == null) {
					if (that.address != null) {
						return false;
					}
				} else if (!address.equals(that.address)) {
					return false;
				}
				if (events == null) {
					if (that.events != null) {
						return false;
					}
				} else if (!events.equals(that.events)) {
					return false;
				}
				if (method == null) {
					if (that.method != null) {
						return false;
					}
				} else if (!method.equals(that.method)) {
					return false;
				}
				result = true;
			}
			return result;
		}

		@Override
		public String toString() {
			return (new StringBuilder()).append("NotificationAttributes [")
					.append("method=").append(method).append(", address=")
					.append(address).append(", events=").append(events)
					.append("]").toString();
		}
	}

	/**
	 * Response body of the ListNotifications request, built by AppLinkTask from the class it is
	 * given.
	 */
	public static class NotificationsData {

		public ArrayList<UserSettings.Notification> notifications;
		public boolean success;

		public NotificationsData() {
		}

		public boolean isSuccess() {
			return success;
		}

		public void setSuccess(boolean success) {
			this.success = success;
		}

		public ArrayList<UserSettings.Notification> getNotifications() {
			return notifications;
		}

		public void setNotifications(
				ArrayList<UserSettings.Notification> notifications) {
			this.notifications = notifications;
		}

		@Override
		public String toString() {
			return (new StringBuilder()).append("NotificationsData [")
					.append("success=").append(success)
					.append(", notifications=").append(notifications)
					.append("]").toString();
		}

		@Override
		public int hashCode() {
			int result = 1;
			result = 31
					* result
					+ (notifications != null ? notifications.hashCode() : 0);
			// 1231 and 1237 are the hash codes Boolean uses for true and false.
			result = 31 * result + (success ? 1231 : 1237);
			return result;
		}

		@Override
		public boolean equals(Object other) {
			boolean result = false;
			if (this == other) {
				result = true;
			} else if (other == null) {
				result = false;
			} else if (getClass() != other.getClass()) {
				result = false;
			} else {
				UserSettings.NotificationsData that = (UserSettings.NotificationsData) other;
				if (notifications == null) {
					if (that.notifications != null) {
						return false;
					}
				} else if (!notifications.equals(that.notifications)) {
					return false;
				}
				// Reached only when the notification lists match; the success flag then decides
				// the result.
				if (success != that.success) {
					result = false;
				} else {
					result = true;
				}
			}
			return result;
		}
	}

	/**
	 * Has no equals or hashCode, so two instances compare by identity.
	 */
	public static class PrivacyData {
		ArrayList<UserSettings.PrivacyOption> privacyOptions;
		boolean success;

		public boolean isSuccess() {
			return success;
		}

		public void setSuccess(boolean success) {
			this.success = success;
		}

		public ArrayList<UserSettings.PrivacyOption> getPrivacyOptions() {
			return privacyOptions;
		}

		public void setPrivacyOptions(
				ArrayList<UserSettings.PrivacyOption> privacyOptions) {
			this.privacyOptions = privacyOptions;
		}

		@Override
		public String toString() {
			return (new StringBuilder()).append("PrivacyData [")
					.append(success).append(" - ").append(privacyOptions)
					.append("]").toString();
		}
	}

	/**
	 * Holds a single int, which alone decides equality and the hash.
	 */
	public static class PrivacyOption {
		private int options;

		public PrivacyOption() {
			options = 0;
		}

		public int getOptions() {
			return options;
		}

		public void setOptions(int options) {
			this.options = options;
		}

		@Override
		public String toString() {
			return (new StringBuilder()).append("PrivacyOption [")
					.append("options=").append(options).append("]").toString();
		}

		@Override
		public int hashCode() {
			int result = 1;
			// With the start value 1 this gives 31 + options, so options 0 hashes to 31.
			result = 31 * result + options;
			return result;
		}

		@Override
		public boolean equals(Object other) {
			boolean result = false;
			if (this == other) {
				result = true;
			} else if (other == null) {
				result = false;
			} else if (getClass() != other.getClass()) {
				result = false;
			} else {
				UserSettings.PrivacyOption that = (UserSettings.PrivacyOption) other;
				if (options != that.options) {
					result = false;
				} else {
					result = true;
				}
			}
			return result;
		}
	}

}
