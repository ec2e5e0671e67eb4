/*
 * Binds inbox notification items to list rows. getView reuses a recycled row or inflates a new
 * one, caching its child views in a ViewHolder stored as the row tag. initViewHolder then clears
 * the text fields and picks one of five setup methods from the item's type string and, for
 * messages, its subtype. Each setup method fills the picture, name, body text, date and flag, and
 * applies a seen or unseen text style and background color. Link and recommendation rows read that
 * state from NotificationReadCache keyed by item id, while message rows use the item's own seen
 * flag.
 */
package com.soldaria.android.ui.inbox;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaria.android.R;
import com.soldaria.android.ui.inbox.cache.NotificationReadCache;
import com.soldaria.android.user.LinkRequestsData;
import com.soldaria.android.utils.DateUtils;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Strings;
import com.soldaria.android.utils.Utils;
import com.loopj.android.image.SmartImageView;

import java.util.Date;

import net.cp.cache.image.ConnectionImage;
import net.cp.connect.nii.Application;

/**
 * Item storage and getItem come from ArrayAdapter; only getView is overridden to build the custom
 * rows.
 */
public class NotificationAdapter extends ArrayAdapter<NotificationItem> {

    /**
     * Text view id handed to ArrayAdapter along with the layout; it is the same view that
     * ViewHolder.notificationFrom points at.
     */
    private static final int ROW_TEXT_VIEW_ID = R.id.notification_item_from;
    private static final int ROW_LAYOUT_ID = R.layout.notification_item;

    /**
     * Supplies the layout inflater and the resources for colors; NotificationReadCache is given
     * the base class getContext() instead.
     */
    private final Activity mActivity;

    /**
     * Creates an adapter using the default notification row layout.
     * @param context Required context.
     */
    public NotificationAdapter(Activity context) {
        // Delegates so both constructors pass the same text view id to the base adapter.
        this(context, ROW_LAYOUT_ID);
    }

    /**
     * rowLayoutId reaches only the base adapter constructor.
     */
    public NotificationAdapter(Activity context, int rowLayoutId) {
        super(context, rowLayoutId, ROW_TEXT_VIEW_ID);
        mActivity = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A non-null convertView is a row this method returned earlier, so its tag holds a
        // ViewHolder.
        View row = convertView;
        ViewHolder holder;
        if(row == null)
        {
            // Rows are always inflated from the default layout
            final LayoutInflater inflater = mActivity.getLayoutInflater();
            // With a null parent, the layout params on the layout's root are not applied against
            // the list.
            row = inflater.inflate(ROW_LAYOUT_ID, null);
            holder = createViewHolder(row);
            // Keeping the holder in the tag lets a recycled row skip the findViewById lookups.
            row.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)row.getTag();
        }

        // A null item leaves the row with its three text fields cleared and its other widgets as
        // last set.
        final NotificationItem currentItem = getItem(position);
        initViewHolder(currentItem, row, holder);

        return row;
    }


    /**
     * Clears the "From", "Text" and "Date" fields, then sets widget values and visibility
     * according to the type of the given notification.
     */
    private void initViewHolder(NotificationItem notification, View row, ViewHolder holder) {
        // Clear the fields
        holder.notificationFrom.setText("");
        holder.notificationText.setText("");
        holder.notificationDate.setText("");

        // Check to see which information we have, and populate the adapter
        if (notification != null)
        {
            // Initialize the views based on the item type
            holder.notificationDate.setVisibility(View.VISIBLE);

            // Hidden by default, and shown again only for recommendation and link rows, so message
            // rows never show it.
            holder.plusButton.setVisibility(View.GONE);

            // The comparisons call equals on the constants, so a null type matches no branch and
            // the row keeps only the cleared defaults.
            final String notificationType = notification.getNotificationType();
            // Each cast assumes the type string is set only by the matching subclass; a mismatch
            // throws ClassCastException.
            if (RecommendationsData.Recommendation.TYPE_RECOMMENDATION.equals(notificationType))
            {
                setupRecommendationView(row, holder, (RecommendationsData.Recommendation) notification);
                // Shown as a marker only: disabled and not clickable, so it does not handle clicks
                // itself.
                holder.plusButton.setVisibility(View.VISIBLE);
                holder.plusButton.setEnabled(false);
                holder.plusButton.setClickable(false);
                // Recommendation rows hide the date, even though setupRecommendationView fills it
                // in.
                holder.notificationDate.setVisibility(View.GONE);
            }
            else if (NotificationItem.TYPE_LINK.equals(notificationType))
            {
                setupLinkNotificationView(row, holder, (LinkRequestsData.LinkRequest) notification);
                holder.plusButton.setVisibility(View.VISIBLE);
                holder.plusButton.setEnabled(false);
                holder.plusButton.setClickable(false);
            }
            else if (NotificationItem.TYPE_MESSAGE.equals(notificationType))
            {
                InboxData.InboxMessage im = (InboxData.InboxMessage) notification;
                // Any subtype other than the three handled leaves the row with cleared text and
                // whatever picture, flag and colors the recycled row last had.
                int time = im.getMessageType();
                // 20: marketing, 3: request accepted, 4: profile update
                if (time == 20)
                    setupMarketingView(row, holder, (InboxData.InboxMessage) notification);
                else if (time == 3)
                    setupRequestAcceptedView(row, holder, (InboxData.InboxMessage) notification);
                else if (time == 4)
                    setupProfileUpdateView(row, holder, (InboxData.InboxMessage) notification);

                // Runs for every message subtype, including unhandled ones, so the row itself does
                // not consume clicks.
                row.setClickable(false);
            }
        }
    }

    /**
     * Body text depends on the accepted flag in the message content: true shows request_confirmed,
     * false shows request_denied.
     */
    private void setupRequestAcceptedView(View rootView, ViewHolder holder, InboxData.InboxMessage notification) {

        Ln.d("Setting InboxMessage (RequestAccepted) view for  %s", notification);

        final InboxData.InboxMessageContent imc = notification.getMessageContent();
        final String userLocal = imc.getOriginatorLocal();
        final String userDomain = imc.getOriginatorDomain();
        // The avatar loads only when both address parts are present; otherwise the picture keeps
        // whatever the recycled row last showed.
        if (TextUtils.isEmpty(userLocal) || TextUtils.isEmpty(userDomain)) {
            Ln.w("user name or domain not found from inbox message!");
        } else {
            holder.notificationPicture.setImage(new ConnectionImage(userLocal, userDomain), R.drawable.profile_default);
        }

        // Set name
        final String name = notification.getMessageContent().getDisplayName();
        // A blank name leaves the From field empty, because initViewHolder has already cleared it.
        if (Utils.isNotBlank(name)) {
            holder.notificationFrom.setText(name);
        }

        // Set up the body/excerpt
        if (notification.getMessageContent().isAccepted()) {
            holder.notificationText.setText(
                    R.string.request_confirmed);
        } else {
            holder.notificationText.setText(
                    R.string.request_denied);
        }

        // Set the date
        if (notification.getSentDate() != null) {
            // The Date is converted to epoch milliseconds before it is formatted for display.
            holder.notificationDate.setText(DateUtils.getDateDisplayString(notification.getSentDate().getTime()));
        } else {
            holder.notificationDate.setText("");
        }

        // Set the flag
        if (Strings.isEmpty(notification.getMessageContent().getOriginatorDomain())) {
            // An empty domain skips the lookup and shows the unknown flag directly; profile update
            // rows call the lookup without this check.
            holder.notificationFlag.setImageResource(R.drawable.flag_unknown_medium);
        } else {
            int resId = Utils
                    .getFlagResourceFromDomain(notification.getMessageContent().getOriginatorDomain());
            // A lookup result of zero or below counts as no flag; for example, 0 falls back to
            // flag_unknown_medium.
            if (resId > 0) {
                holder.notificationFlag.setImageResource(resId);
            } else {
                holder.notificationFlag.setImageResource(R.drawable.flag_unknown_medium);
            }
        }

        if (notification.isSeen()) {
            // setTextAppearance resets the From style, so each branch must set it, since a
            // recycled row may carry the other style.
            holder.notificationFrom.setTextAppearance(
                    Application.getInstance().getApplicationContext(), R.style.VersoTextAppearance_NotificationListFrom);
            rootView.setBackgroundColor(mActivity.getResources().getColor(R.color.notification_seen));
        } else {
            holder.notificationFrom.setTextAppearance(
                    Application.getInstance().getApplicationContext(), R.style.VersoTextAppearance_NotificationListFromUnread);
            rootView.setBackgroundColor(mActivity.getResources().getColor(R.color.notification_unseen));
        }

    }

    /**
     * Follows the same steps as setupRequestAcceptedView, with a fixed body string in place of the
     * accepted or denied text.
     */
    private void setupProfileUpdateView(View rootView, ViewHolder holder, InboxData.InboxMessage notification) {

        Ln.d("Setting InboxMessage (ProfileUpdate) view for  %s", notification);

        final InboxData.InboxMessageContent imc = notification.getMessageContent();
        final String userLocal = imc.getOriginatorLocal();
        final String userDomain = imc.getOriginatorDomain();
        if (TextUtils.isEmpty(userLocal) || TextUtils.isEmpty(userDomain)) {
            Ln.w("user name or domain not found from inbox message!");
        } else {
            holder.notificationPicture.setImage(new ConnectionImage(userLocal, userDomain), R.drawable.profile_default);
        }

        //Set name
        final String name = notification.getMessageContent().getDisplayName();
        if(Utils.isNotBlank(name)){
            holder.notificationFrom.setText(name);
        }

        // Set up the body/excerpt
        holder.notificationText.setText(R.string.profile_update_made);

        // Set the date
        if (notification.getSentDate() != null) {
            holder.notificationDate.setText(DateUtils.getDateDisplayString(notification.getSentDate().getTime()));
        } else {
            holder.notificationDate.setText("");
        }

        // Set the flag
        int resId = Utils
                .getFlagResourceFromDomain(notification.getMessageContent().getOriginatorDomain());
        // The domain goes to the lookup unchecked, even when empty; only a result above zero is
        // used as the flag.
        if (resId > 0) {
            holder.notificationFlag.setImageResource(resId);
        } else {
            holder.notificationFlag.setImageResource(R.drawable.flag_unknown_medium);
        }

        // Seen state comes from the message itself, not from NotificationReadCache.
        if (notification.isSeen()) {
            holder.notificationFrom.setTextAppearance(
                    Application.getInstance().getApplicationContext(), R.style.VersoTextAppearance_NotificationListFrom);
            rootView.setBackgroundColor(mActivity.getResources().getColor(R.color.notification_seen));
        } else {
            holder.notificationFrom.setTextAppearance(
                    Application.getInstance().getApplicationContext(), R.style.VersoTextAppearance_NotificationListFromUnread);
            rootView.setBackgroundColor(mActivity.getResources().getColor(R.color.notification_unseen));
        }
    }

    /**
     * Marketing rows use a fixed picture, flag and body string; only the subject, date and seen
     * state come from the message.
     */
    private void setupMarketingView(View v, ViewHolder holder, InboxData.InboxMessage message) {

        Ln.d("About to set Marketing notification view for %s...", message);

        // Set unconditionally, so a recycled row's country flag is not carried over.
        holder.notificationFlag.setImageResource(R.drawable.flag_unknown_medium);
        if (message.getSentDate() != null) {
            holder.notificationDate.setText(DateUtils.getDateDisplayString(message.getSentDate().getTime()));
        } else {
            holder.notificationDate.setText("");
        }

        holder.notificationPicture.setImageResource(R.drawable.event_default);
        // The attribute subject becomes the headline in the From field; a null subject shows as
        // empty text.
        holder.notificationFrom.setText(message.getAttributes().getSubject());
        holder.notificationText.setText(R.string.default_marketing_body);

        // Set the read/unread appearance
        if (message.isSeen()) {
            holder.notificationFrom.setTextAppearance(
                    Application.getInstance().getApplicationContext(), R.style.VersoTextAppearance_NotificationListFrom);
            v.setBackgroundColor(mActivity.getResources().getColor(R.color.notification_seen));
        } else {
            holder.notificationFrom.setTextAppearance(
                    Application.getInstance().getApplicationContext(), R.style.VersoTextAppearance_NotificationListFromUnread);
            v.setBackgroundColor(mActivity.getResources().getColor(R.color.notification_unseen));
        }

    }

    /**
     * The seen state is looked up in NotificationReadCache using the id converted to a string; for
     * example, id 42 checks the key "42".
     */
    private void setupLinkNotificationView(View v, ViewHolder holder, LinkRequestsData.LinkRequest linkNotification)
    {
        Ln.d("About to set Request notification view for %s...", linkNotification);
        // Set image
        final String imageUrl = linkNotification.getPhotoURL();
        // profile_default is passed as the fallback image for this URL load.
        holder.notificationPicture.setImageUrl(imageUrl, R.drawable.profile_default);

        // Set the read/unread appearance
        if (NotificationReadCache.get(getContext()).isRead(String.valueOf(linkNotification.getId()))) {
            holder.notificationFrom.setTextAppearance(
                    Application.getInstance().getApplicationContext(), R.style.VersoTextAppearance_NotificationListFrom);
            v.setBackgroundColor(mActivity.getResources().getColor(R.color.notification_seen));
        } else {
            holder.notificationFrom.setTextAppearance(
                    Application.getInstance().getApplicationContext(), R.style.VersoTextAppearance_NotificationListFromUnread);
            v.setBackgroundColor(mActivity.getResources().getColor(R.color.notification_unseen));
        }

        // Set the date
        Date date = linkNotification.getAttributes().getInviteDate();
        // A missing invite date leaves the date blank rather than keeping the recycled row's date.
        if (date == null) {
            holder.notificationDate.setText("");
        } else {
            holder.notificationDate.setText(DateUtils.getDateDisplayString(date.getTime()));
        }

        // Set the flag
        final int ResId = Utils.getFlagResourceFromDomain(linkNotification.getAttributes().getDomainName());
        // A result of zero or below falls back to the unknown flag.
        if (ResId > 0) {
            holder.notificationFlag.setImageResource(ResId);
        } else {
            holder.notificationFlag.setImageResource(R.drawable.flag_unknown_medium);
        }

        // Set the display name
        holder.notificationFrom.setText(linkNotification.getDisplayName());

        // Set the request text
        holder.notificationText.setText(R.string.notification_requests_multiple_text);
    }

    /**
     * Follows the link-row steps, but uses the creation date and the recommendation's own domain
     * and id.
     */
    private void setupRecommendationView(View v, ViewHolder holder, RecommendationsData.Recommendation recommendationNotification)
    {
        Ln.d("About to set Recommendation notification view for %s...", recommendationNotification);
        // Set image
        String imageUrl = recommendationNotification.getPhotoURL();
        holder.notificationPicture.setImageUrl(imageUrl, R.drawable.profile_default);

        // Set the date
        Date date = recommendationNotification.getCreationDate();
        if (date == null) {
            holder.notificationDate.setText("");
        } else {
            holder.notificationDate.setText(DateUtils.getDateDisplayString(date.getTime()));
        }

        // Set the flag
        final int ResId = Utils.getFlagResourceFromDomain(recommendationNotification.getDomainName());
        if (ResId > 0) {
            holder.notificationFlag.setImageResource(ResId);
        } else {
            holder.notificationFlag.setImageResource(R.drawable.flag_unknown_medium);
        }

        // Set the read/unread appearance
        if (NotificationReadCache.get(getContext()).isRead(String.valueOf(recommendationNotification.getId()))) {
            // Uses the same cache lookup as link rows, so the ids of both kinds share one key
            // space.
            holder.notificationFrom.setTextAppearance(Application.getInstance().getApplicationContext(), R.style.VersoTextAppearance_NotificationListFrom);
            v.setBackgroundColor(mActivity.getResources()
                    .getColor(R.color.notification_seen));
        } else {
            holder.notificationFrom.setTextAppearance(Application.getInstance().getApplicationContext(), R.style.VersoTextAppearance_NotificationListFromUnread);
            v.setBackgroundColor(mActivity.getResources()
                    .getColor(R.color.notification_unseen));
        }

        // Set the display name
        holder.notificationFrom.setText(recommendationNotification.getDisplayName());

        // Set the request text
        holder.notificationText.setText(R.string.notification_recommendations_single_text);
    }

    /**
     * Each child is looked up once per inflated row; the casts assume the layout holds views of
     * these types at these ids.
     */
    private ViewHolder createViewHolder(View rootView) {
        ViewHolder viewHolder = new ViewHolder();

        viewHolder.notificationFlag = (ImageView) rootView
                .findViewById(R.id.notification_from_flag);
        viewHolder.notificationFrom = (TextView) rootView
                .findViewById(R.id.notification_item_from);
        viewHolder.notificationText = (TextView) rootView
                .findViewById(R.id.notification_item_text);
        viewHolder.notificationDate = (TextView) rootView
                .findViewById(R.id.notification_item_date);
        viewHolder.notificationPicture = (SmartImageView) rootView
                .findViewById(R.id.notification_picture);
        viewHolder.plusButton = (ImageView) rootView.findViewById(R.id.notification_item_type_button_plus);

        return viewHolder;

    }

    /**
     * Per-row cache of child views, kept in the row tag and reused each time the row is bound
     * again.
     */
    static class ViewHolder {
        TextView notificationDate;
        TextView notificationFrom;
        TextView notificationText;
        ImageView notificationFlag;
        SmartImageView notificationPicture;
        ImageView plusButton;
    }
}
