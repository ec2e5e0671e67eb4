/*
 * Resolves gamification badges from two local sources and a server: badges bundled as app
 * resources (string and int arrays plus drawables, cached in a static map on first use) and badges
 * stored in a local database that server syncs fill in. Lookups by id try the resource cache
 * first, then the database, then run a blocking sync and read the database again, so a caller
 * whose badge may be missing locally must run off the UI thread. The sync request lists every
 * known badge id with its timestamp, and the server reply is written back to the database.
 */
package com.soldaria.android.ui.gamification;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.androidquery.callback.AjaxStatus;
import com.soldaria.android.R;
import com.soldaria.android.ui.gamification.BadgeDB.BadgeDatabaseItem;
import com.soldaria.android.ui.gamification.BadgeResponseData.BadgeResponseItem;
import com.soldaria.android.utils.Ln;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.cp.applink.AppLinkTask;
import net.cp.applink.AppLinkTask$Verb;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Utility class handles badges related resources accessing.
 * 
 */
public class BadgeProvider {

    // NEW BADGE SHOULD BE ADDED HERE!!!!!!
    private static int[] BADGE_ICONS = new int[] { R.drawable.ic_badge_1, R.drawable.ic_badge_2, R.drawable.ic_badge_3, R.drawable.ic_badge_4, R.drawable.ic_badge_5,
            R.drawable.ic_badge_6, R.drawable.ic_badge_7, R.drawable.ic_badge_8, R.drawable.ic_badge_9, R.drawable.ic_badge_10, R.drawable.ic_badge_11, R.drawable.ic_badge_12, R.drawable.ic_badge_13,
            R.drawable.ic_badge_14, R.drawable.ic_badge_15, R.drawable.ic_badge_16, R.drawable.ic_badge_17, R.drawable.ic_badge_18, R.drawable.ic_badge_19, R.drawable.ic_badge_20, R.drawable.ic_badge_21,
            R.drawable.ic_badge_22, R.drawable.ic_badge_23, R.drawable.ic_badge_24, R.drawable.ic_badge_25, R.drawable.ic_badge_26, R.drawable.ic_badge_27, R.drawable.ic_badge_28, R.drawable.ic_badge_29,
            R.drawable.ic_badge_30, R.drawable.ic_badge_31, R.drawable.ic_badge_32, R.drawable.ic_badge_33, R.drawable.ic_badge_34, R.drawable.ic_badge_35, R.drawable.ic_badge_36, R.drawable.ic_badge_37,
            R.drawable.ic_badge_38, R.drawable.ic_badge_39 };

    /**
     * Resource badges keyed by id, built lazily by cacheResourceBadges on the first lookup and
     * then kept for the life of the process; every reader checks for null first. Each record pairs
     * the i-th entry of the id, name, description and order arrays with BADGE_ICONS[i].
     */
    private static Map<String, BadgeRecord> mResourceBadges = null;

    /**
     * Get all badges from resource file and local database
     */
    public static List<BadgeItem> getAllBadges(Context context) {
        List<BadgeItem> badges = new ArrayList<BadgeItem>();
        // first get all badges defined in resource
        List<BadgeItem> resources = getBadgesFromResources(context);
        Ln.d("Read %d badges from resource.", resources.size());
        // BadgeItem.equals compares ids only, so the removeAll below drops each resource badge
        // whose id also appears in the database, and the database copy takes its place. Example:
        // resources A and B with database B and C give A, B (database copy) and C before sorting.
        badges.addAll(resources);

        // then add the ones defined in database.
        BadgeDB badgeDB = new BadgeDB(context);
        List<BadgeItem> databases = new ArrayList<BadgeItem>();
        // A failure opening or reading the database is logged, and the resource badges alone are
        // returned; close runs either way.
        try {
            badgeDB.open();
            databases = badgeDB.getAllBadges();
        } catch (Exception e) {
            Ln.e(e);
        } finally {
            badgeDB.close();
        }

        Ln.d("Read %d badges from database.", databases.size());

        // if database item has the same id with resource defined one, replace
        // it.
        badges.removeAll(databases);
        badges.addAll(databases);

        // sort badge by order
        Collections.sort(badges, new Comparator<BadgeProvider.BadgeItem>() {
            @Override
            public int compare(BadgeItem lhs, BadgeItem rhs) {
                // Ascending by display order; badges with equal order keep their relative order
                // because Collections.sort is stable.
                return lhs.order - rhs.order;
            }
        });
        return badges;
    }

    /**
     * Check if there are any badges with specified ids are not defined locally.
     */
    public static boolean hasBadgeToUpdate(Context context, List<String> ids) {
        if (mResourceBadges == null) {
            cacheResourceBadges(context);
        }
        // Ids covered by bundled resources never need a server sync, so only the others are looked
        // up in the database.
        List<String> keyToQuery = new ArrayList<String>();
        for (String id : ids) {
            if (!mResourceBadges.containsKey(id)) {
                keyToQuery.add(id);
            }
        }

        // Every id is a resource badge, or the list is empty: there is nothing to fetch and the
        // database is not opened.
        if (keyToQuery.size() == 0) {
            return false;
        }

        BadgeDB badgeDB = new BadgeDB(context);
        // The loop leaves the flag false only if every remaining id is found; the first missing id
        // sets it true and stops the loop. Example: ids X and Y, with X in the database and Y not,
        // give false and then true.
        boolean hasBadgeToUpdate = true;
        try {
            badgeDB.open();
            // if any badge can not be found in database, return true.
            for (String id : keyToQuery) {
                BadgeItem item = badgeDB.getBadge(id);
                if (item == null) {
                    hasBadgeToUpdate = true;
                    break;
                } else {
                    hasBadgeToUpdate = false;
                }
            }
        } catch (Exception e) {
            Ln.e(e);
            // A database error reports that no update is needed, so callers skip the sync.
            hasBadgeToUpdate = false;
        } finally {
            badgeDB.close();
        }

        return hasBadgeToUpdate;
    }

    /**
     * find out a bitmap represents the badge defined by id by searching local
     * resource and database.
     */
    public static Bitmap getBadgeIcon(Context context, String id) {
        Ln.d("get badge icon with name: %s", id);
        // The resource lookup runs outside the lock because it reads only the cached map and the
        // app's drawables.
        Bitmap bitmap = getBadgeIconFromResource(context, id);
        if (bitmap != null) {
            return bitmap;
        }
        // The class lock spans the database check, the sync and the second check. Concurrent
        // callers missing badges therefore run one sync at a time, and a caller waiting on the
        // lock can find its badge already written by the one before it. The sync blocks this
        // thread on the network.
        synchronized (BadgeProvider.class) {
            Ln.d("badge [%s] is not found from resource, try to find from database.", id);
            bitmap = getBadgeIconFromDataBase(context, id);

            if (bitmap != null) {
                return bitmap;
            }

            Ln.d("badge [%s] s is not found in database. try to sync badge resource from server.", id);

            // try to read badge resource from server, if still not read, return
            // not-yet-updated icon.
            syncBadgeResources(context);

            bitmap = getBadgeIconFromDataBase(context, id);
        }

        if (bitmap == null) {
            Ln.d("Badge[%s] still not got after sync from server", id);
            // Placeholder shown when the badge is in neither source, even after syncing.
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_badgeinprogress);
        }
        return bitmap;
    }

    /**
     * Get badge item from id.
     */
    public static BadgeItem getBadgeItem(Context context, String id) {
        Ln.d("get badge item with id: %s", id);
        // Uses the same resource, database, sync, database order and locking as getBadgeIcon, but
        // with no placeholder: null means the id is still unknown after the sync.
        BadgeItem badgeItem = getBadgeItemFromResource(context, id);
        if (badgeItem != null) {
            return badgeItem;
        }
        synchronized (BadgeProvider.class) {
            Ln.d("badge [%s] is not found from resource, try to find from database.", id);
            badgeItem = getBadgeItemFromDataBase(context, id);

            if (badgeItem != null) {
                return badgeItem;
            }

            Ln.d("badge [%s] s is not found from database. try to sync badge resource from server.", id);

            // try to read badge resource from server, if still not read, return
            // null.
            syncBadgeResources(context);

            badgeItem = getBadgeItemFromDataBase(context, id);
        }

        if (badgeItem == null) {
            Ln.w("Badge[%s] still not got after sync from server", id);
            badgeItem = null;
        }
        return badgeItem;
    }

    private static BadgeItem getBadgeItemFromResource(Context context, String id) {
        if (mResourceBadges == null) {
            cacheResourceBadges(context);
        }

        BadgeItem badgeItem = null;
        if (mResourceBadges.containsKey(id)) {
            BadgeRecord record = mResourceBadges.get(id);
            // A fresh BadgeItem is built on each call from the cached record; the record's icon
            // resource id is not carried over.
            badgeItem = new BadgeItem(record.id, record.name, record.desc, record.ts, record.order);
        }
        return badgeItem;
    }

    private static BadgeItem getBadgeItemFromDataBase(Context context, String id) {
        BadgeDB badgeDB = new BadgeDB(context);
        BadgeItem badgeItem = null;
        try {
            badgeDB.open();
            // Null means the id is absent or opening or reading the database failed; a failure is
            // only logged.
            badgeItem = badgeDB.getBadge(id);
        } catch (Exception e) {
            Ln.e(e);
        } finally {
            badgeDB.close();
        }

        return badgeItem;
    }

    public static int getLevelIconResId(Context context, int level) {
        // Levels 1 to 3 map to their point icons; any other level, including 0 or a negative
        // value, falls back to avatar1.
        int resId = R.drawable.avatar1;
        switch (level) {
        case 1:
            resId = R.drawable.ic_gpoints1;
            break;
        case 2:
            resId = R.drawable.ic_gpoints2;
            break;
        case 3:
            resId = R.drawable.ic_gpoints3;
            break;
        default:
            break;
        }
        return resId;
    }

    /**
     * Read badge resources from server, this method should not be run on UI
     * thread.
     */
    public static void syncBadgeResources(final Context context) {
        // The single "badges" field carries the JSON built by getSyncBadgesParam, which reads both
        // resources and the database before the request goes out.
        List<NameValuePair> params = new ArrayList<NameValuePair>(1);
        params.add(new BasicNameValuePair("badges", getSyncBadgesParam(context)));
        AppLinkTask task = new AppLinkTask(BadgeResponseData.class, AppLinkTask$Verb.POST, "nextel/sab/UpdateBadgeResources", params) {

            @Override
            public void handleSuccessResponse(Object data, AjaxStatus response) {
                BadgeResponseData badgesData = (BadgeResponseData) data;
                // A missing body or badge list leaves the database untouched.
                if (badgesData == null || badgesData.getBadges() == null) {
                    return;
                }
                Ln.d("Badges data: %s", badgesData);
                List<BadgeResponseItem> items = badgesData.getBadges();
                if (items.size() == 0) {
                    return;
                }
                Iterator<BadgeResponseItem> it = items.iterator();
                while (it.hasNext()) {
                    BadgeResponseItem item = it.next();
                    // Entries whose timestamp is -1 are removed from the reply list, so they are
                    // only left out of the write that follows.
                    if (item.getTs() == -1) {
                        Ln.d("Found badge to be deleted: %s", item.getName());
                        it.remove();
                    }
                }
                writeBadges(context, items);
            }

            @Override
            public void handleErrorResponse(Throwable throwable, AjaxStatus response) {
                Ln.e(throwable, "UpdateBadgeResources failed (code: %s): %s", response.getCode(), throwable.getMessage());
            }
        };
        // Turns off AQuery's file cache for this call, so each sync reaches the server instead of
        // reusing a stored reply.
        task.getCallback().fileCache(false);
        try {
            // Blocks the calling thread; any throwable it raises is logged and swallowed, so
            // callers go on to read the database again.
            task.executeSync();
        } catch (Throwable e) {
            Ln.e(e, "Error sync badges resource.");
        }
    }

    @SuppressLint("NewApi")
    static void writeBadges(final Context context, List<BadgeResponseItem> badgeResponseItems) {
        Ln.d("Ready to write badges to database");
        List<BadgeDatabaseItem> items = new ArrayList<BadgeDatabaseItem>();
        for (BadgeResponseItem ki : badgeResponseItems) {
            BadgeDatabaseItem dbItem = new BadgeDatabaseItem();
            dbItem.setId(ki.getId());
            dbItem.setName(ki.getName());
            dbItem.setDescription(ki.getDescription());
            dbItem.setTs(ki.getTs());
            // Icons arrive Base64-encoded and are stored as raw bytes, which
            // getBadgeIconFromDataBase later decodes with BitmapFactory.
            dbItem.setIcon(Base64.decode(ki.getIcon(), Base64.DEFAULT));
            dbItem.setOrder(ki.getOrder());
            items.add(dbItem);
        }

        BadgeDB badgeDB = new BadgeDB(context);
        try {
            // Insert errors are logged and not rethrown, so to callers a failed write looks like a
            // badge that is still missing.
            badgeDB.open();
            badgeDB.insertBadges(items);

        } catch (Exception e) {
            Ln.e(e);
        } finally {
            badgeDB.close();
        }
        Ln.d("write badges to database complete.");
    }

    private static String getSyncBadgesParam(Context context) {
        StringBuffer param = new StringBuffer();
        // Includes the resource badges, which all share the one resource timestamp, plus database
        // badges with their own timestamps.
        List<BadgeItem> badges = getAllBadges(context);
        param.append("{\"badges\": [");
        // Example: badges A (ts 5) and B (ts 7) give {"badges": [{"id":"A", "ts":5},{"id":"B",
        // "ts":7}]}.
        for (BadgeItem item : badges) {
            param.append("{\"id\":\"");
            param.append(item.id);
            param.append("\", \"ts\":");
            param.append(item.timestamp);
            param.append("},");
        }

        // remove last "," param is not empty.
        if (param.lastIndexOf(",") == param.length() - 1) {
            // Drops the comma after the last entry. With no badges the buffer ends in "[" and
            // stays as it is, giving {"badges": []}.
            param.deleteCharAt(param.length() - 1);
        }
        param.append("]}");
        String paramString = param.toString();
        Ln.d("update badge param: %s", paramString);
        return paramString;
    }

    private static Bitmap getBadgeIconFromResource(Context context, String id) {
        if (mResourceBadges == null) {
            cacheResourceBadges(context);
        }
        BadgeRecord badgeRecord = mResourceBadges.get(id);
        Bitmap bitmap = null;
        if (badgeRecord != null) {
            // The bundled drawable is decoded again on every call; this class keeps no bitmap.
            bitmap = BitmapFactory.decodeResource(context.getResources(), badgeRecord.iconResId);
        }
        return bitmap;
    }

    private static Bitmap getBadgeIconFromDataBase(Context context, String id) {
        BadgeDB badgeDB = new BadgeDB(context);
        byte[] bicon = null;
        try {
            badgeDB.open();
            bicon = badgeDB.getBadgeIcon(id);
        } catch (Exception e) {
            Ln.e(e);
        } finally {
            badgeDB.close();
        }

        Bitmap bitmap = null;
        // A null icon blob, or one BitmapFactory cannot decode, yields null, which callers treat
        // as not found.
        if (bicon != null) {
            bitmap = BitmapFactory.decodeByteArray(bicon, 0, bicon.length);
        }
        return bitmap;
    }

    /**
     * Get all badges defined in resources.
     */
    private static List<BadgeItem> getBadgesFromResources(Context context) {
        if (mResourceBadges == null) {
            cacheResourceBadges(context);
        }
        List<BadgeItem> badges = new ArrayList<BadgeProvider.BadgeItem>();
        // The list follows HashMap iteration order, not resource order; getAllBadges sorts it
        // afterwards.
        for (BadgeRecord recond : mResourceBadges.values()) {
            badges.add(new BadgeItem(recond.id, recond.name, recond.desc, recond.ts, recond.order));
        }
        return badges;
    }

    private static void cacheResourceBadges(Context context) {
        Resources resources = context.getResources();
        String[] badgeIds = resources.getStringArray(R.array.gamification_badges_ids);
        String[] badgeNames = resources.getStringArray(R.array.gamification_badges_names);
        String[] bageDescs = resources.getStringArray(R.array.gamification_badges_descriptions);
        int[] badgeOrder = resources.getIntArray(R.array.gamification_badges_order);
        String timeStampString = resources.getString(R.string.gamification_badges_ts);
        // Every resource badge gets this one timestamp; Long.valueOf throws NumberFormatException
        // if the string is not a number.
        long timeStamp = Long.valueOf(timeStampString);

        // A length mismatch is only logged; the map is still built by indexing every array at
        // positions 0 to BADGE_ICONS.length - 1.
        if (BADGE_ICONS.length != badgeNames.length || BADGE_ICONS.length != bageDescs.length
                || BADGE_ICONS.length != badgeIds.length || BADGE_ICONS.length != badgeOrder.length) {
            Ln.e("Badges ids, names, icons or descriptions may not be correctly defined");
        }
        // get all badges from resource
        mResourceBadges = new HashMap<String, BadgeProvider.BadgeRecord>();
        for (int i = 0; i < BADGE_ICONS.length; i++) {
            // A repeated id overwrites the earlier entry.
            mResourceBadges.put(badgeIds[i], new BadgeRecord(badgeIds[i], badgeNames[i], bageDescs[i],
                    BADGE_ICONS[i], timeStamp, badgeOrder[i]));
        }
    }

    /**
     * Read-only view of a badge handed to UI code; identity, both for equals and for the replace
     * step in getAllBadges, is the id alone.
     */
    public static class BadgeItem {
        /**
         * badge id
         */
        public final String id;

        /**
         * badge name
         */
        public final String name;

        /**
         * badge description
         */
        public final String desc;

        /**
         * last modified timestamp
         */
        public final long timestamp;

        /**
         * order for display
         */
        public final int order;

        public BadgeItem(String id, String name, String desc, long timestamp, int order) {
            this.id = id;
            this.name = name;
            this.desc = desc;
            this.timestamp = timestamp;
            this.order = order;
        }

        @Override
        public boolean equals(Object o) {
            // Two items are equal when both ids are null or the id strings match; name, timestamp
            // and order are ignored.
            boolean rst = false;
            if (this == o) {
                rst = true;
            } else if (o != null && o instanceof BadgeItem) {
                BadgeItem another = (BadgeItem) o;
                if (this.id == null) {
                    return another.id == null;
                } else if (another.id == null) {
                    return false;
                } else {
                    rst = this.id.equals(another.id);
                }
            }
            return rst;
        }

        @Override
        public String toString() {
            // A null id prints as an empty string.
            return id == null ? "" : id;
        }
    }

    /**
     * Mutable record for a bundled badge, holding the drawable id that BadgeItem lacks.
     */
    static class BadgeRecord {
        public String id;
        public String name;
        public String desc;
        public int iconResId;
        public long ts;
        public int order;

        public BadgeRecord(String id, String name, String desc, int iconResId, long ts, int order) {
            this.id = id;
            this.name = name;
            this.desc = desc;
            this.iconResId = iconResId;
            this.ts = ts;
            this.order = order;

        }
    }
}
