/*
 * Turns server push payloads into app actions and Android status bar notifications, and offers
 * helpers to show or cancel other notifications. processPushNotification splits a payload such as
 * "INVR:id;Name" into a type and ';'-separated contents. For each type it raises the badge count,
 * starts a sync, logs out, or fills a title, a message and a target Intent; gamification contents
 * go through decodeGamificationMessage first. createNotification posts the result with the user's
 * tone, vibration and LED settings. Static state is shared across calls: saveNotification hands
 * out counter IDs and records them in notificationSet, and clearNotifications later cancels them.
 */
package com.soldaria.android.main;

import com.soldaria.android.R;
import de.greenrobot.event.EventBus;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.soldaria.android.ui.base.LogoutHelper;
import com.soldaria.android.ui.contacts.ContactsHomeActivity;
import com.soldaria.android.ui.inbox.InboxMessageDetailActivity;
import com.soldaria.android.ui.inbox.NotificationsActivity;
import com.soldaria.android.ui.links.LinkActionActivity;
import com.soldaria.android.ui.settings.UserDestinationHelper;
import com.soldaria.android.ui.settings.UserSettings;
import com.soldaria.android.ui.share.RecentSharesActivity;
import com.soldaria.android.utils.Event;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Strings;
import com.soldaria.android.utils.Utils;
import com.soldaria.midp.MediaItem;
import com.soldaria.midp.contacts.ContactsManager;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import net.cp.connect.nii.Application;

public class StatusBarNotificationManager
{
    public static final String SETTINGS_ERROR_NOTIFICATION       = "status-bar-notif-trigger";
    /**
     * Contact with a new status
     */
    private static final String MSG_CONNECTION_UPDATE = "COUP";

    /**
     * Triggers a contact sync
     */
    private static final String MSG_SYNC_CONTACTS = "SYNC";

    /**
     * Triggers a destination sync
     */
    private static final String MSG_SYNC_DEST = "SYND";

    /**
     * Notification of link request received
     */
    private static final String MSG_INVITATION_RECEIVED = "INVR";

    /**
     * Notification of link request accepted
     */
    private static final String MSG_INVITATION_ACCEPTED = "INVA";

    /**
     * Notification of sent commercial offers
     */
    private static final String MSG_PROMOTIONS = "PROM";

    /**
     * Notification of contacts recommendations
     */
    private static final String MSG_RECOMMENDATIONS = "RECO";

    /**
     * App upgrade (not implemented)
     */
    private static final String MSG_UPDATE_APP = "UPGR";

    /**
     * User logout
     */
    private static final String MSG_LOGOUT = "UOFF";

    /**
     * Clear Badge Counter
     */
    private static final String MSG_CLEAR_BADGE = "CLCO";

    /**
     * Notification for the Gamification unit
     */
    private static final String MSG_GAMIFICATION = "ALT";

    /**
     * Fixed ID shared by every recommendations notification, so a new one replaces the previous
     * one instead of stacking. It is never put in notificationSet, which is why clearNotifications
     * cancels it separately.
     */
    private static final int NOTIFICATION_ID_RECOMMENDATIONS = 0;
    /**
     * These IDs are negative, so they stay apart from the recommendations ID 0 and from the
     * counter IDs of saveNotification, which start at 2 and rise.
     */
    public static final int NOTIFICATION_ID_SYNCING         = -101;
    public static final int NOTIFICATION_ID_SIGNUP_FAILED   = -102;

    /**
     * A payload is "<type>:<contents>", and the contents split on ';' into positional fields; for
     * gamification, each field is itself "key=value".
     */
    private static final String PAYLOAD_TYPE_SEPARATOR       = ":";
    private static final String PAYLOAD_CONTENT_SEPARATOR    = ";";

    /**
     * Icon used by the short createNotification overload and by showNotification; it is set once
     * in the static block.
     */
    private static int NOTIF_BAR_ICON;
    private static Set<Integer> notificationSet;
	/**
	 * Holds the last ID handed out; saveNotification increments it before use, so the first ID
	 * returned is 2.
	 */
	private static int notificationCount;

	public static final int NOTIF_SETTINGS_ERROR = 100;

    static {
        if (Build.VERSION.SDK_INT <= 8) {
            NOTIF_BAR_ICON = R.drawable.ic_os_tray;
        } else {
            NOTIF_BAR_ICON = R.drawable.ic_os_tray;
        }
        notificationSet = new HashSet<Integer>();
        notificationCount = 1;
    }

    /**
     * Cancels one notification by ID; any failure is logged as a warning and swallowed, so callers
     * never see an exception.
     */
    public static void removeNotification(int id) {
        Context context = Application.getInstance().getApplicationContext();
        try {
            Ln.d("Manually removing notification #%d", id);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(id);
        } catch (Throwable t) {
            Ln.w(t, "Error removing notification: %s", t);
        }
    }

    /**
     * Cancels every notification this app has posted, whatever its ID, but leaves notificationSet
     * as it is, so clearNotifications may later cancel IDs that are already gone.
     */
    public static void removeAllNotifications() {
        try {
            Ln.d("Removing all notifications...");
            Context context = Application.getInstance().getApplicationContext();
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
        } catch (Throwable t) {
            Ln.w(t, "Error removing notifications: %s", t);
        }
    }

    /**
     * Uses the title as the message text when the item has no display name. The notification ID is
     * the item's hashCode, so a later failure whose item hashes the same replaces the earlier
     * notification.
     */
    public static void showUploadFailure(MediaItem mediaItem, Activity context) {
        String title        = context.getString(R.string.media_upload_failure_notification_title);
        String displayName  = mediaItem.getDisplayName();
        String message      = !Strings.isEmpty(displayName) ? context.getString(R.string.media_upload_failure_notification_message,
                displayName) : title;

        Intent intent = new Intent(context, RecentSharesActivity.class);
        intent.putExtra("media-item-obj-id", mediaItem.getRefId());
        createNotification(intent, context, title, message, mediaItem.hashCode());
    }

    /**
     * Never throws: any exception from parsing or handling, such as a NumberFormatException from a
     * bad recommendations count, is caught and logged at the end.
     */
    public static void processPushNotification(Context context, String payload) {
        try {
            //
            // only handle notifications for signed in users with notification alerts enabled
            //
            if (!Utils.isSignedIn() || !UserSettings.get().areNotificationAlertsEnabled()) {
                // This check runs before the type is read, so while the user is signed out or has
                // alerts off, every type is dropped, including the logout, sync and badge-clearing
                // commands.
                Ln.v("Notification received but discarded by user settings");
                return;
            }

            Ln.d("Processing push message '%s'", payload);

            // Only the first ':' separates type from contents, so any later colons stay in the
            // contents.
            int typeSeparatorIndex = payload.indexOf(PAYLOAD_TYPE_SEPARATOR);
            if (typeSeparatorIndex == -1) {
                Ln.w("Notification format '%s' not valid", payload);
                return;
            }

            String  notificationType        = payload.substring(0, typeSeparatorIndex);
            // When ':' is the last character, as in "SYNC:", substring returns an empty string,
            // and split turns that into a one-element array holding an empty string.
            String  notificationDataString  = (typeSeparatorIndex != payload.length()) ? payload.substring(typeSeparatorIndex+1, payload.length()) : "";
            String  notificationContents[]  = notificationDataString.split(PAYLOAD_CONTENT_SEPARATOR);
            boolean showAndroidNotification = false;
            // -1 means no fixed ID; before posting, it is swapped for a fresh counter ID from
            // saveNotification.
            Integer notificationID 			= -1;  //not specified
            String notificationTitle        = null;
            String notificationMessage      = null;
            Intent  intent                  = null;

            // Expects exactly two contents: the sender's user@domain, passed to the link screen,
            // and the name put into the message; "INVR:id;Name" gives ["id", "Name"].
            if (notificationType.equals(MSG_INVITATION_RECEIVED)) {
                Ln.v("Received %s notification - showing android notification", notificationType);

                if (notificationContents.length != 2) {
                    Ln.w("%s notification has a invalid format: notificationContents doesn't have 2 elements - payload '%s', notificationContents=%s",
                             notificationType, payload, Arrays.asList(notificationContents));
                    return;
                }

                // The badge count is raised only after the format check, so malformed payloads
                // leave it unchanged.
                UserSettings.get().incrementBadgeCount();

                intent = new Intent(context, LinkActionActivity.class);
                showAndroidNotification = true;
                notificationTitle       = context.getString(R.string.link_invitation_push_notification_title);
                notificationMessage     = MessageFormat.format(context.getString(R.string.link_invitation_push_notification_message),
                                                               notificationContents[1]);
                intent.putExtra("push-user-at-domain", notificationContents[0]);
                // Marks the link screen as not being in request-sending mode.
                intent.putExtra("mode-sending-request", false);
            }
            else if (notificationType.equals(MSG_INVITATION_ACCEPTED)) {
                Ln.d("Received %s notification - showing android notification", notificationType);

                if (notificationContents.length != 2) {
                    Ln.w(" %s notification has a invalid format: notificationContents doesn't have 2 elements - payload '%s', notificationContents=%s",
                             notificationType, payload, Arrays.asList(notificationContents));
                    return;
                }

                UserSettings.get().incrementBadgeCount();

                intent = new Intent(context, InboxMessageDetailActivity.class);
                showAndroidNotification  = true;
                notificationTitle        = context.getString(R.string.link_invitation_accepted_push_notification_title);
                notificationMessage      = MessageFormat.format(context.getString(R.string.link_invitation_accepted_push_notification_message),
                                                                notificationContents[1]);

                intent.putExtra("push-user-at-domain", notificationContents[0]);

                /* Request contact refresh to obtain the connection status immediately */
                triggerContactSync();
            }
            else if (notificationType.equals(MSG_PROMOTIONS)) {
                Ln.d("Received <%s> notification - showing android notification", notificationType);

                // Two contents: an ID passed as "push-email-id", and the value placed into the
                // message pattern.
                if (notificationContents.length != 2) {
                    Ln.w(" %s notification has a invalid format: notificationContents doesn't have 1 element - payload '%s', notificationContents=%s",
                             notificationType, payload, Arrays.asList(notificationContents));
                    return;
                }

                UserSettings.get().incrementBadgeCount();

                intent = new Intent(context, InboxMessageDetailActivity.class);
                showAndroidNotification  = true;
                notificationTitle        = context.getString(R.string.promotions_push_notification_title);
                notificationMessage      = MessageFormat.format(context.getString(R.string.promotions_push_notification_message),
                                                                notificationContents[1]);

                intent.putExtra("push-email-id", notificationContents[0]);
            }
            else if (notificationType.equals(MSG_RECOMMENDATIONS)) {
                Ln.v("Received %s notification - showing android notification", notificationType);

                // Expects a single content, the recommendation count, which picks the plural form.
                // "RECO:3" shows the text for 3, while "RECO:" fails in parseInt after the badge
                // has already been raised, and ends in the outer catch.
                if (notificationContents.length != 1) {
                    Ln.w(" %s notification has a invalid format: notificationContents doesn't have 1 element - payload '%s', notificationContents=%s",
                             notificationType, payload, Arrays.asList(notificationContents));
                    return;
                }

                UserSettings.get().incrementBadgeCount();

                intent = new Intent(context, NotificationsActivity.class);
                showAndroidNotification  = true;
                notificationTitle        = context.getString(R.string.recommendations_push_notification_title);
                Integer nRecommendations = Integer.parseInt(notificationContents[0]);
                notificationMessage      = Application.getInstance().getResources().getQuantityString(R.plurals.recommendations_push_notification_message,
                                                                                                      nRecommendations.intValue(), nRecommendations);

				// all recommendations messages share the same ID
                notificationID			 = NOTIFICATION_ID_RECOMMENDATIONS;
            }
            else if (notificationType.equals(MSG_CONNECTION_UPDATE)) {
                Ln.v("Received %s notification - triggering contact sync", notificationType);

                // Connection updates raise the badge and sync contacts but post no status bar
                // notification, since showAndroidNotification stays false.
                UserSettings.get().incrementBadgeCount();

                triggerContactSync();
            }
            else if (notificationType.equals(MSG_SYNC_CONTACTS)) {
                Ln.v("Received %s notification - triggering contact sync", notificationType);

                // Unlike the connection update, this leaves the badge count alone.
                triggerContactSync();
            }
            else if (notificationType.equals(MSG_SYNC_DEST)) {
                Ln.v("Received %s notification - triggering destination sync", notificationType);

                UserDestinationHelper helper = new UserDestinationHelper(Application.getInstance().getApplicationContext());
                helper.reloadUserDestinations(true, true);
            }
            else if (notificationType.equals(MSG_LOGOUT)) {
                Ln.v("Received %s notification - doing logout", notificationType);

                LogoutHelper helper = new LogoutHelper();
                // Logs out directly; nothing is shown to the user.
                helper.logout();
            }
            else if (notificationType.equals(MSG_CLEAR_BADGE)) {
                Ln.v("Received %s notification - clear notification badge", notificationType);

                UserSettings.get().clearBadgeCounter();
            }
            else if (notificationType.equals(MSG_GAMIFICATION)) {
                // Gamification messages do not touch the badge count; their contents are key=value
                // pairs such as "ALT:t=level;i=5".
                Ln.v("Received gamification notification", payload);

                //parse message into a GamificationNotification
                StatusBarNotificationManager$GamificationNotification gamificationMsg = decodeGamificationMessage(notificationContents);

                // build notification texts
                if (StatusBarNotificationManager$GamificationMessageDef.TYPE_BADGE.equals(gamificationMsg.type)) {
                    // Badge messages use fixed texts. A message whose type is neither badge nor
                    // level leaves the title and message null.
                    notificationTitle  = context.getString(R.string.gamification_push_notification_title);
                    notificationMessage= context.getString(R.string.gamification_push_notification_message_badges);
                }

                if (StatusBarNotificationManager$GamificationMessageDef.TYPE_LEVEL_UP.equals(gamificationMsg.type)) {
                    // A level-up inserts the data value into the message; for "ALT:t=level;i=5"
                    // that value is "5".
                    notificationTitle  = context.getString(R.string.gamification_push_notification_title_levels);
                    notificationMessage= context.getString(R.string.gamification_push_notification_message_levels_2,
                                                           gamificationMsg.data);
                }

                // notification will always start an activity to show in-app message if it is displayed to the user
                intent = new Intent(context, ContactsHomeActivity.class);
                // The whole decoded message is sent as a Parcelable extra, so the home screen can
                // show it in-app.
                intent.putExtra("extra-show-notification", gamificationMsg);
                // GamificationNotification does not override hashCode, so this is the object's
                // identity hash and each message gets its own ID.
                notificationID = gamificationMsg.hashCode();

                // check if the message should be delivered directly to the visible app
                boolean addReceivedEventBusEnabled = context.getResources().getBoolean(R.bool.behavior_event_bus_add_received_event_enabled);
                // When the resource flag allows it and the app is on screen, the message goes to
                // EventBus subscribers instead, and the return skips the status bar notification.
                boolean appVisible = Application.getInstance().isAppVisible();
                if (addReceivedEventBusEnabled && appVisible) {
                    EventBus.getDefault().post(new Event.GamificationNotificationReceived(gamificationMsg));
                    return;
                }

                showAndroidNotification=true;
            }
            else if (notificationType.equals(MSG_UPDATE_APP)) {
                // Upgrade messages are only logged; with showAndroidNotification false, they reach
                // the final log line without posting anything.
                Ln.v("Received %s notification - no_implemented", notificationType);
            } else {
                // Unknown types return before the "Processed" log line.
                Ln.w("Unknown Notif Type received %s", notificationType);
                return;
            }


            if (showAndroidNotification && intent != null) {
                // A unique action on each call makes every Intent differ under
                // Intent.filterEquals. PendingIntent.getActivity then creates a new PendingIntent
                // instead of reusing an earlier one that still holds the old extras, because
                // extras alone are not compared.
                intent.setAction(Long.toString(System.currentTimeMillis()));
                // setFlags replaces any flags already set on the Intent.
                intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                // The raw contents after the type prefix, such as "id;Name", go to the target
                // screen as "payload".
                intent.putExtra("payload", notificationDataString);

                Ln.d("Showing status bar notification %s", notificationTitle);
                // Only types with no fixed ID get a counter ID, which is also recorded for
                // clearNotifications; the recommendations ID (0) and gamification IDs (hashes) are
                // not recorded.
                createNotification(intent, context, notificationTitle, notificationMessage, (notificationID == -1)?saveNotification():notificationID);
            }

            Ln.i("Processed Notification '%s'", payload);
        }
        catch (Exception e) {
            Ln.e(e, "Error processing notification with payload=%s", payload);
        }
    }

    /**
     * Each element must split on '=' into exactly two parts: "p=10" sets points, while "k=" splits
     * into one part and "a=b=c" into three, and both of those are logged and skipped. Unrecognised
     * keys are ignored, and a repeated key keeps its last value. A null array yields a message
     * with all fields null.
     */
    private static StatusBarNotificationManager$GamificationNotification decodeGamificationMessage(String[] msgItems) {
        StatusBarNotificationManager$GamificationNotification msg = new StatusBarNotificationManager$GamificationNotification();
        // decode list of values
        if (msgItems != null) {
            for (String kvPairs : msgItems) {
                String[] items = kvPairs.split("=");
                if (items.length != 2) {
                    Ln.w("Error decode gamification message: %s", kvPairs);
                } else {
                    String key = items[0];
                    String value = items[1];
                    if (StatusBarNotificationManager$GamificationMessageDef.ACTION.equals(key))
                        msg.action = value;

                    if (StatusBarNotificationManager$GamificationMessageDef.TYPE.equals(key))
                        msg.type = value;

                    if (StatusBarNotificationManager$GamificationMessageDef.DATA.equals(key))
                        msg.data = value;

                    if (StatusBarNotificationManager$GamificationMessageDef.MSG_TYPE.equals(key))
                        msg.msgType = value;

                    if (StatusBarNotificationManager$GamificationMessageDef.MSG.equals(key))
                        msg.msg = value;

                    if (StatusBarNotificationManager$GamificationMessageDef.POINTS.equals(key))
                        msg.points = value;

                    if (StatusBarNotificationManager$GamificationMessageDef.LEVEL.equals(key))
                        msg.level = value;

                    if (StatusBarNotificationManager$GamificationMessageDef.NEXT_LEVEL_POINTS.equals(key))
                        msg.nextLevelPoints = value;

                    if (StatusBarNotificationManager$GamificationMessageDef.CALL_ACTION.equals(key))
                        msg.callAction = value;

                    if (StatusBarNotificationManager$GamificationMessageDef.REDIRECT.equals(key))
                        msg.redirect = value;
                }
            }
        }
        return msg;
    }



    private static void createNotification(Intent intent, Context context, String title, String message, int notificationID) {
    	// use the default status bar icon
    	createNotification(NOTIF_BAR_ICON, intent, context, title, message, notificationID);
    }

    /**
     * Posts a notification with the user's tone, optional vibration, LED blinking, and removal on
     * tap.
     */
    private static void createNotification(int iconID, Intent intent, Context context, String title, String message, int notificationID) {
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(iconID, title, System.currentTimeMillis());

        notification.sound = UserSettings.get().getNotificationToneUri();

        if (UserSettings.get().areNotificationVibrationsEnabled()) {
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            // The pattern alternates off and on: wait 0 ms, vibrate 100 ms, pause 200 ms, vibrate
            // 300 ms.
            notification.vibrate = new long[] {0, 100, 200, 300 };
        }


        notification.ledARGB = context.getResources().getColor(R.color.secondary_color);
        // The LED blinks 300 ms on and 1000 ms off in the app's secondary colour.
        notification.ledOnMS = 300;
        notification.ledOffMS = 1000;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;

        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // The notification ID is also the PendingIntent request code, so intents that match under
        // filterEquals but carry different IDs still get separate PendingIntents.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationID, intent, 0);

		// This -1 replacement happens after the PendingIntent is built, so it changes only the
		// posted ID, which is drawn from 0 to 999999.
		if(notificationID == -1)
			// no ID given: use a random notification ID
			notificationID = new Random().nextInt(1000000);

        notification.setLatestEventInfo(context, title, message, pendingIntent);
        // Posting with an ID that is already showing replaces that notification.
        notificationManager.notify(notificationID, notification);
    }

    /**
     * A missing ContactsManager or a failing refresh is logged and swallowed, so callers carry on.
     */
    private static void triggerContactSync() {
        try {
            ContactsManager contactsManager = ContactsManager.getInstance();
            if(contactsManager != null)
                contactsManager.manualRefresh();
            else
                Ln.e("Error triggering contact sync - error retrieving ContactsManager!");
        }
        catch(Exception e) {
            Ln.e(e, "Error triggering contact sync!");
        }
    }

    /**
     * Synchronized so that concurrent callers never get the same ID. It recreates the set and
     * counter if the set is null, then returns the next counter value: 2, 3, 4 and so on from a
     * fresh start.
     */
    private static synchronized Integer saveNotification() {
    	if(notificationSet == null) {
    		notificationSet = new HashSet<Integer>();
    		notificationCount = 1;
    	}

       //use an incrementing counter so every notification gets its own ID
        notificationCount++;
        notificationSet.add(Integer.valueOf(notificationCount));
        return Integer.valueOf(notificationCount);
    }

    /**
     * Cancels every counter ID recorded by saveNotification, plus the shared recommendations
     * notification, and does nothing when the set is null. Gamification, upload-failure and other
     * IDs are not touched.
     */
    public static void clearNotifications() {
        if (notificationSet != null) {
        	// The IDs are copied to an array first, because removing from the set while iterating
        	// over it directly would throw ConcurrentModificationException.
        	Integer[] notificationIds = new Integer[notificationSet.size()];
        	notificationIds = notificationSet.toArray(notificationIds);

        	Ln.d("About to clear all notifications %s", Arrays.toString(notificationIds));
        	NotificationManager manager = (NotificationManager) Application.getInstance().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        	for(Integer id : notificationIds) {
				manager.cancel(id);
            	notificationSet.remove(id);
            	Ln.d("Cleared notification %s", id);
        	}

            //also remove the shared recommendations notification
			manager.cancel(NOTIFICATION_ID_RECOMMENDATIONS);
        }
    }

    /**
     * Show a notification with the sync icon that can be cancelled by the app when necessary
     * @param notID - Notification identifier used to cancel it
     * @param message - text shown in the notification
     */
    public static void showStickyNotification (int notID, String message, Class<?> activity) {
		// Posts with the system sync icon and the app name as title. No FLAG_AUTO_CANCEL is set,
		// so tapping does not remove it, and it stays until cancelled by notID.
		final Context context = Application.getInstance().getApplicationContext();

		final Intent intent = new Intent(context, activity);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 0 with FLAG_CANCEL_CURRENT cancels and replaces any existing PendingIntent
		// for an equal Intent, such as an earlier one for the same activity from here or from
		// showNotification.
		final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		final String appName = context.getResources().getString(R.string.app_name);
		final Notification notification = new Notification(android.R.drawable.stat_notify_sync, message, System.currentTimeMillis());

		notification.setLatestEventInfo(context, appName, message, pendingIntent);
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(notID , notification);
    }

    /**
     * Creates a notification without a target activity
     * @param message - text shown in the notification
     */
    public static void showNotification(String title, String message) {
    	showNotification(title, message, null);
    }

    /**
     * Posts under a random ID from the full int range, so calls replace each other only by chance.
     * Vibration and tone follow user settings, but no LED is set.
     */
    public static void showNotification(String title, String message, Class<?> activity) {
        final Context context = Application.getInstance().getApplicationContext();
        PendingIntent pendingIntent = null;

        if ( activity != null ){
	        final Intent intent = new Intent(context, activity);
	        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        } else {
            final Intent intent = new Intent();
            // With no target activity, an empty Intent is wrapped so the notification still has a
            // content intent.
            pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        }

        final Notification notification = new Notification(NOTIF_BAR_ICON, message,  System.currentTimeMillis());
        notification.setLatestEventInfo(context, title, message, pendingIntent);

        // Vibration is added to the defaults only; unlike createNotification, no custom pattern is
        // set.
        if (UserSettings.get().areNotificationVibrationsEnabled())
            notification.defaults |= notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.sound = UserSettings.get().getNotificationToneUri();
        // Plain assignment makes auto-cancel the only flag.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        ((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(new Random().nextInt(), notification);
    }
}
