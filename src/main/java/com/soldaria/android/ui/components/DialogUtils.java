/*
 * Builds and shows the gamification dialogs for badges, levels and dialogs raised from a
 * gamification notification. A badge notification goes through an AsyncTask that loads the
 * BadgeItem off the main thread. Back on the main thread it either adds the notification's message
 * and optional redirect action, or shows the plain badge. Every concrete dialog variant inflates
 * its own content view and hands it to getDialog. getDialog wraps that view in a shared untitled
 * frame with an OK button, plus a Cancel button only when a click listener is given. The async
 * path expects the Activity to be a BaseActivity, since it toggles that activity's loading
 * indicator.
 */
package com.soldaria.android.ui.components;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldaria.android.R;
import com.soldaria.android.main.StatusBarNotificationManager$GamificationNotification;
import com.soldaria.android.ui.base.BaseActivity;
import com.soldaria.android.ui.components.DialogButton.OnButtonClickListener;
import com.soldaria.android.ui.contacts.ContactsHomeActivity;
import com.soldaria.android.ui.gamification.BadgeProvider;
import com.soldaria.android.ui.gamification.BadgeProvider.BadgeItem;
import com.soldaria.android.ui.gamification.BadgeSmartImage;
import com.soldaria.android.ui.profile.ProfileViewActivity;
import com.soldaria.android.ui.settings.UserDestinationsActivity;
import com.soldaria.android.utils.Ln;
import com.loopj.android.image.SmartImageView;

public class DialogUtils {

    /**
     * Loads the badge item in the background and shows its dialog, either as a notification (when one is given)
     * or as a plain badge dialog for the given badge id.
     */
    public static void showBadgeDialog(final Activity activity, final StatusBarNotificationManager$GamificationNotification notification,
            final String badgeId) {

        // The anonymous task captures activity, notification and badgeId, so execute() needs no
        // parameters and BadgeProvider.getBadgeItem runs off the main thread.
        new AsyncTask<String, Void, BadgeItem>() {

            // Casts to BaseActivity to show its loading indicator; passing any other Activity type
            // throws ClassCastException here.
            @Override
            protected void onPreExecute() {
                ((BaseActivity)activity).showLoading(true);
            }

            @Override
            protected BadgeProvider.BadgeItem doInBackground(String... params) {
                // When a notification exists its data field replaces badgeId as the badge to look
                // up; showGamificationNotification passes the same value for both.
                String data = badgeId;
                if (notification != null) {
                    data = notification.data;
                }

                return BadgeProvider.getBadgeItem(activity, data);
            }

            @Override
            protected void onPostExecute(final BadgeItem bi) {
                // Nothing is shown, and the loading indicator is left on, when the activity is
                // already finishing.
                if (!activity.isFinishing()) {
                    if (bi != null) {
                        // A found badge with a notification gets the notification's message and
                        // redirect; without one it gets the plain badge dialog.
                        if (notification != null) {
                            showBadgeNotification(activity, notification, bi);
                        } else {
                            showBadgeDialog(activity, bi);
                        }

                    } else {
                        // A missing badge only logs the badgeId argument; no dialog appears, but
                        // the loading indicator is still hidden below.
                        Ln.w("No badge definition found for %s", badgeId);
                    }
                    ((BaseActivity)activity).showLoading(false);
                }

            }
        }.execute();

    }

    static void showBadgeNotification(final Activity activity,
            StatusBarNotificationManager$GamificationNotification notification, BadgeItem bi) {
        String msg = "";
        // For msgType key, msg names a string resource looked up by name in this package;
        // getIdentifier returns 0 when none exists and msg then stays empty. Any other msgType
        // uses msg as literal text.
        if ("key".equals(notification.msgType)) {
            int resId = activity.getResources().getIdentifier(notification.msg, "string",
                    activity.getPackageName());
            if (resId != 0) {
                msg = activity.getResources().getString(resId);
            }
        } else {
            msg = notification.msg;
        }

        final String redirect = notification.redirect;
        // An empty or null redirect means no listener, so getDialog shows a single OK button that
        // only dismisses.
        if (TextUtils.isEmpty(redirect)) {
            showBadgeDialog(activity, bi, msg, null);

        } else {
            showBadgeDialog(activity, bi, msg, new OnButtonClickListener() {

                @Override
                public void onClick() {
                    Intent i = DialogUtils.getRedirectIntent(activity, redirect);
                    // getRedirectIntent sets no component for an unrecognised redirect value, so
                    // such a value leads to no navigation.
                    if (i.getComponent() != null) {
                        activity.startActivity(i);
                    }

                }
            });
        }

    }

    /**
     * Redirect values a notification may carry; each is mapped to a screen in getRedirectIntent.
     */
    private static final String FIND_FRIENDS = "FindFriends";
    private static final String DIRECTORY_SEARCH = "DirectorySearch";
    private static final String ADDD_DESTINATION = "AddDestination";
    private static final String EDIT_PROFILE = "EditProfile";

    /**
     * Builds an explicit intent for a known redirect value, with FindFriends and DirectorySearch
     * both opening the contacts home. The three checks test distinct constants, so at most one
     * setClass runs.
     */
    static Intent getRedirectIntent(Context context, String redirect) {
        Intent i = new Intent();
        if (FIND_FRIENDS.equals(redirect) || DIRECTORY_SEARCH.equals(redirect)) {
            i.setClass(context, ContactsHomeActivity.class);
            i.putExtra("intent-show-directory-search", true); // this will show the directory search interface
            i.putExtra("intent-directory-search-term", ""); // this means dont automatically perform a search

        }
        if (ADDD_DESTINATION.equals(redirect)) {
            i.setClass(context, UserDestinationsActivity.class);
        }
        if (EDIT_PROFILE.equals(redirect)) {
            i.setClass(context, ProfileViewActivity.class);
        }

        // FLAG_ACTIVITY_CLEAR_TOP is set on every result, including an intent with no component.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        return i;
    }

    public static void showBadgeDialog(Activity activity, String badgeName) {
        // With no notification, the async lookup uses badgeName and ends in the plain badge
        // dialog.
        showBadgeDialog(activity, null, badgeName);
    }

    public static void showGamificationNotification(Activity activity, StatusBarNotificationManager$GamificationNotification notification) {
        if (notification != null) {
            // Type badge takes the async path with notification.data as the badge id, and type
            // level is shown at once; other types show nothing.
            if ("badge".equals(notification.type)) {
                showBadgeDialog(activity, notification, notification.data);
            }
            if ("level".equals(notification.type)) {
                // level is parsed with Integer.valueOf and points with Double.parseDouble, then
                // truncated, so "42.9" becomes 42. Non-numeric text in either throws
                // NumberFormatException.
                String extra = activity.getString(
                        R.string.achievements_earned_levelandpoints, Integer.valueOf(notification.level),
                        (int)Double.parseDouble(notification.points));
                showLevelDialog(activity, Integer.valueOf(notification.level), extra);
            }
        }
    }

    /**
     * Dialog for showing the badge item
     * 
     * @param activity
     * @param bi to show
     */
    public static void showBadgeDialog(Activity activity, BadgeItem bi) {
        // Delegates with showPlacholder false, so the real badge image and description are used.
        showBadgeDialog(activity, bi, false);
    }

    public static void showBadgeDialog(Activity activity, BadgeItem bi, String extra,
            OnButtonClickListener listener) {
        View badgeView = LayoutInflater.from(activity).inflate(R.layout.gamification_dialog_item, null);

        ((TextView)badgeView.findViewById(R.id.gamification_item_title)).setText(bi.name);
        TextView desc = (TextView)badgeView.findViewById(R.id.gamification_item_description);
        // The extra text follows the description after a blank line; a null extra becomes empty,
        // leaving the description followed by two newlines.
        desc.setText(bi.desc + "\n\n" + (extra == null ? "" : extra));

        SmartImageView image = (SmartImageView)badgeView.findViewById(R.id.gamification_item_image);
        image.setImage(new BadgeSmartImage(bi.id));

        Dialog dialog = getDialog(activity, badgeView, listener);

        dialog.show();
    }

    /**
     * With showPlacholder true the real title is kept, but the image and description become the
     * default badge drawable and the undiscovered-achievement text.
     */
    public static void showBadgeDialog(Activity activity, BadgeItem bi, boolean showPlacholder) {
        View badgeView = LayoutInflater.from(activity).inflate(R.layout.gamification_dialog_item, null);

        ((TextView)badgeView.findViewById(R.id.gamification_item_title)).setText(bi.name);
        TextView desc = (TextView)badgeView.findViewById(R.id.gamification_item_description);
        SmartImageView image = (SmartImageView)badgeView.findViewById(R.id.gamification_item_image);

        if (showPlacholder) {
            image.setImageResource(R.drawable.achievements_my_achievements_badge_default);
            desc.setText(activity.getResources().getString(R.string.undiscovered_achievements_description));

        } else {
            image.setImage(new BadgeSmartImage(bi.id));
            desc.setText(bi.desc);

        }

        // No listener is passed, so only an OK button that dismisses is shown.
        Dialog dialog = getDialog(activity, badgeView, null);
        dialog.show();
    }

    /**
     * The title is the level heading string, a space and the number, so level 3 ends in " 3"; the
     * icon resource comes from BadgeProvider.getLevelIconResId.
     */
    public static void showLevelDialog(Activity activity, int level, String description) {

        // layout of the level dialog item
        View levelView = LayoutInflater.from(activity).inflate(R.layout.gamification_level_dialog_item, null);

        ((TextView)levelView.findViewById(R.id.gamification_item_title)).setText(activity.getResources()
                .getString(R.string.achievements_levels_levelheading)
                + " " + level);
        ((TextView)levelView.findViewById(R.id.gamification_item_description)).setText(description);
        ((ImageView)levelView.findViewById(R.id.gamification_item_image)).setImageResource(BadgeProvider
                .getLevelIconResId(activity, level));

        Dialog dialog = getDialog(activity, levelView, null);
        dialog.show();
    }

    public static void showLevelDialog(Activity activity, int level, int currentPoints) {
        // Formats the points-to-next-level text with currentPoints and level + 1, so level 4 with
        // 120 points refers to level 5.
        String desc = activity.getString(R.string.achievements_levels_pointstonextlevel, currentPoints,
                level + 1);
        showLevelDialog(activity, level, desc);
    }

    public static void showLevelDialog(Activity activity, int level) {
        // For a level not yet reached, the description is the undiscovered-level text.
        showLevelDialog(activity, level, activity.getString(R.string.achievements_levels_undiscoveredlevel));
    }

    /**
     * The Dialog is declared final so the button handlers below can dismiss it.
     */
    private static Dialog getDialog(Activity activity, View content, final OnButtonClickListener listener) {
        final Dialog dialog = new Dialog(activity);
        // Android requires window features such as no-title to be requested before content is set,
        // so this must precede setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = activity.getLayoutInflater();
        LinearLayout root = (LinearLayout)inflater.inflate(R.layout.custom_dialog_layout, null);

        ViewGroup mDialogContent = (ViewGroup)root.findViewById(R.id.content);
        View mButtonSeparator = root.findViewById(R.id.button_separator);
        DialogButton mOkButton = (DialogButton)root.findViewById(R.id.ok_button);
        DialogButton mCancelButton = (DialogButton)root.findViewById(R.id.cancel_button);

        // With a listener, OK runs it and then dismisses, while Cancel only dismisses; the
        // separator between them is shown.
        if (listener != null) {
            mOkButton.setVisibility(View.VISIBLE);
            mButtonSeparator.setVisibility(View.VISIBLE);
            mOkButton.setOnButtonClickListener(new OnButtonClickListener() {

                @Override
                public void onClick() {
                    listener.onClick();
                    dialog.dismiss();
                }
            });

            mCancelButton.setOnButtonClickListener(new OnButtonClickListener() {

                @Override
                public void onClick() {
                    dialog.dismiss();
                }
            });

        } else {
            // Without a listener, Cancel and its separator are removed from the layout and OK just
            // closes the dialog.
            mCancelButton.setVisibility(View.GONE);
            mButtonSeparator.setVisibility(View.GONE);
            mOkButton.setOnButtonClickListener(new OnButtonClickListener() {

                @Override
                public void onClick() {
                    dialog.dismiss();
                }
            });
        }

        // The caller's view goes into the frame's content container before the frame becomes the
        // dialog's content.
        mDialogContent.addView(content);

        dialog.setContentView(root);

        return dialog;

    }

}
