/*
 * Shows another user's gamification profile: points, level icon, name, avatar and the badges they
 * hold. onCreate checks the user and domain extras, then an asynchronous ReadProfile request feeds
 * updateView. updateView fills the header views at once and resolves badges in a background task,
 * which may sync badge resources from the server before listing them in the grid. The views bound
 * in createContentView must exist before updateView runs. When the requested user is the signed-in
 * account, the header uses the self profile's label and photo instead of contact data.
 */
package com.soldaria.android.ui.gamification;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.soldaria.android.R;
import com.soldaria.android.ui.base.BaseActivity;
import com.soldaria.android.ui.gamification.BadgeProvider.BadgeItem;
import com.soldaria.android.user.SelfProfileData;
import com.soldaria.android.user.SelfProfileData.Profile;
import com.soldaria.android.user.SelfProfileData.ProfileAttributes;
import com.soldaria.android.user.SelfProfileDataParser;
import com.soldaria.android.user.UserAccount;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Utils;
import com.soldaria.android.utils.WeakAsyncTask;
import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.cp.applink.AppLinkTask;
import net.cp.applink.AppLinkTask$Verb;
import net.cp.cache.image.ConnectionImage;
import net.cp.contacts.abstraction.IContact;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FriendsGamificationDetailActivity extends BaseActivity {
    public static final String EXTRA_USER_NAME = "extra_user_name";
    public static final String EXTRA_USER_DOMAIN = "extra_user_domain";

    private String mUser;
    private String mDomain;

    GridView mBadgesGrid;
    private TextView mUserName, mUserPoints;
    private ImageView mUserLevel;
    private SmartImageView mAvatar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUser = getIntent().getStringExtra(EXTRA_USER_NAME);
        mDomain = getIntent().getStringExtra(EXTRA_USER_DOMAIN);
        // Without both extras there is no one to look up, so the activity closes before any
        // request is made.
        if (TextUtils.isEmpty(mUser) || TextUtils.isEmpty(mDomain)) {
            Ln.w("user name and domain should not be empty.");
            finish();
            return;
        }
        requestUserGamificationData(mUser, mDomain);
    }

    private void requestUserGamificationData(String user, String domain) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userName", user));
        params.add(new BasicNameValuePair("domainName", domain));
        params.add(new BasicNameValuePair("gamification", "true"));

        final AppLinkTask applinkTask = new AppLinkTask(AppLinkTask$Verb.GET, "sab/ReadProfile", params) {
            @Override
            public void handleSuccessResponse(Object data, AjaxStatus response) {
                SelfProfileData profileData = (SelfProfileData) data;
                Ln.d("ReadProfile read from server %s", profileData.getProfile());
                updateView(profileData.getProfile());
            }

            @Override
            public void handleErrorResponse(Throwable throwable, AjaxStatus response) {
                Ln.w(throwable, "ReadProfile error %s", throwable);
                // On failure the screen keeps its empty views and only a short toast is shown.
                Toast.makeText(Utils.getContext(), R.string.settings_profile_unavaialble, Toast.LENGTH_SHORT).show();
            }
        };
        // The success handler casts the reply to SelfProfileData, which this parser produces.
        applinkTask.setParser(new SelfProfileDataParser());
        applinkTask.setProgressMessage(R.string.popup_loading_search, this);
        applinkTask.executeAsync();
    }

    final void updateView(Profile profile) {
        // Badge ids the server reports for this user; a null list leaves the grid with an empty
        // list.
        final List<String> badges = profile.attributes.badges;
        new WeakAsyncTask<Void, Void, List<BadgeProvider.BadgeItem>, Context>(this) {
            @Override
            protected List<BadgeProvider.BadgeItem> doInBackground(Context weakReferencedOwner, Void... param) {
                List<BadgeItem> lst = new ArrayList<BadgeItem>();
                if (badges != null) {
                    // Runs on a worker thread because the database reads and a possible blocking
                    // sync both happen here.
                    if (BadgeProvider.hasBadgeToUpdate(weakReferencedOwner, badges)) {
                        Ln.d("There are new badges which are not locally stored, try to update badges resource...");
                        // there are new badges returned from server which are
                        // not defined locally, update badges resources.
                        BadgeProvider.syncBadgeResources(weakReferencedOwner);
                    }

                    for (BadgeItem i : BadgeProvider.getAllBadges(FriendsGamificationDetailActivity.this)) {
                        // Keeps only badges whose id is in the profile list; ids still unknown
                        // after the sync are left out.
                        if (badges.contains(i.id)) {
                            lst.add(i);
                        }
                    }
                    // Sorted ascending by display order for the grid.
                    Collections.sort(lst, new Comparator<BadgeProvider.BadgeItem>() {
                        @Override
                        public int compare(BadgeItem lhs, BadgeItem rhs) {
                            return lhs.order - rhs.order;
                        }
                    });
                }
                return lst;
            }

            @Override
            protected void onPostExecute(Context weakOwner, List<BadgeItem> result) {
                // Runs on the UI thread after the background work; the grid gets a new adapter
                // each time updateView runs.
                RewardsFragment.BadgesGridAdapter adapter = new RewardsFragment.BadgesGridAdapter(FriendsGamificationDetailActivity.this);
                for (BadgeItem item : result) {
                    adapter.add(item);
                }
                mBadgesGrid.setAdapter(adapter);
            }
        }.execute();

        // update points
        if (profile.attributes.pts != null && !"".equals(profile.attributes.pts)) {
            // Points arrive as a decimal string and are truncated toward zero, so "12.7" shows as
            // 12; an empty or null value leaves the text unchanged.
            mUserPoints.setText(String.valueOf((int) Double.parseDouble(profile.attributes.pts)));
        }
        // The level is parsed from the profile string; levels outside 1 to 3 get the fallback
        // icon.
        mUserLevel.setImageResource(BadgeProvider.getLevelIconResId(this, Integer.valueOf(profile.attributes.lvl)));

        // Built as user@domain to match the format of the self profile id it is compared with.
        String uid = mUser + '@' + mDomain;
        String selfAccountID = UserAccount.get().getSelfProfile().getId();
        Ln.d("UID: %s Self account ID: %s", uid, selfAccountID);
        if (selfAccountID != null && selfAccountID.equals(uid)) {
            ProfileAttributes att = UserAccount.get().getSelfProfile().attributes;
            mUserName.setText(R.string.badges_my_points);
            String filePath = null;
            if (!Utils.isEmptyList(att.getCpabPhoto())) {
                // The first stored photo reference gets the current user and domain appended as
                // query parameters before it becomes an AppLink URL; with no photo the placeholder
                // is shown.
                filePath = att.getCpabPhoto().get(0) + String.format("&userName=%s&domainName=%s", Utils.getUser(), Utils.getDomain());
                filePath = Utils.getProfilePhotoAppLinkURL(filePath);
            }

            if (filePath != null) {
                mAvatar.setImageUrl(filePath, Integer.valueOf(R.drawable.no_picture));
            } else {
                mAvatar.setImageResource(R.drawable.no_picture);
            }

        } else {
            // set name and avatar
            IContact contact = UserAccount.get().getConnectedContactFromSABId(mUser, mDomain);
            // With no matching connected contact the name is left blank, but the avatar is still
            // requested by user and domain.
            if (contact != null) {
                mUserName.setText(contact.getDisplayName());
            } else {
                Ln.w("Could not find connect contact for id: %s@%s", mUser, mDomain);
                mUserName.setText("");
            }
            mAvatar.setImage(new ConnectionImage(mUser, mDomain), R.drawable.no_picture);
        }
    }

    @Override
    protected View createContentView() {
        // Binds the fields that updateView writes to, so this must run before any profile reply is
        // handled.
        View v = LayoutInflater.from(this).inflate(R.layout.activity_friends_gamification_detail, null);
        mBadgesGrid = (GridView) v.findViewById(R.id.badges_grid);

        mUserName = (TextView) v.findViewById(R.id.user_name);
        mUserPoints = (TextView) v.findViewById(R.id.user_points);
        mUserLevel = (ImageView) v.findViewById(R.id.user_level);
        mAvatar = (SmartImageView) v.findViewById(R.id.avartar);
        return v;
    }
}
