/*
 * Loads the catalogue of destinations that can be added from the avail_destinations XML resource,
 * keeps it in the shared memory cache, and answers lookups on it. Lookups go by numeric id, by
 * "prefix:id" string and by Type, and the catalogue can be split into entries the user has and has
 * not added by comparing with cached user destinations. AvailDestination holds one entry's feature
 * flags and maps its id to logo resources and server-side description strings. Type maps the five
 * known services to the same ids the logo lookup uses.
 */
package com.soldaria.android.ui.settings;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.soldaria.android.R;
import com.soldaria.android.ui.settings.UserDestinationsData.UserDestination;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.MemoryUtils;
import com.soldaria.android.utils.Strings;
import com.soldaria.midp.ServiceProperties;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.cp.connect.nii.Application;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AvailableDestinations {

    /**
     * Key under which the parsed set is stored in MemoryUtils.GENERAL_CACHE.
     */
    private static final String AVAIL_DESTS_CACHE_KEY = "AVAIL_DESTS_CACHE_KEY";

    /**
     * Ids of the five services that have built-in logos; they equal the ids in Type and must stay
     * in step with it.
     */
    private static final int ID_LINKEDIN = 106;
    private static final int ID_FACEBOOK = 125;
    private static final int ID_TWITTER = 172;
    private static final int ID_ORKUT = 104;
    private static final int ID_WINDOWSLIVE = 102;

    /**
     * Parses the XML only when the cache has no entry; if the entry later leaves the cache, the
     * next call parses again and returns a new set, so callers should not rely on getting the same
     * instance.
     */
    public static Set<AvailDestination> getAvailDestinations() {
        Object cached = MemoryUtils.GENERAL_CACHE.get(AVAIL_DESTS_CACHE_KEY);
        Set<AvailDestination> availDests;
        if (cached == null) {
            availDests = readAvailDestinations(Application.getInstance().getApplicationContext());
            MemoryUtils.GENERAL_CACHE.put(AVAIL_DESTS_CACHE_KEY, availDests);
            Ln.i("Returning read avail dests: %s", availDests);
        } else {
            availDests = (Set<AvailDestination>) cached;
            Ln.d("Returning LRU cached avail dests: %s", availDests);
        }
        return availDests;
    }

    /**
     * Packs the destination id into the upper bits and adds the external id; for example, 125 and
     * 3 give 125 * 65536 + 3 = 8192003, and the two parts can be told apart only while the
     * external id stays within 0..65535.
     */
    public static long generateActionId(final long availDestId, final long externalDestinationId) {
        return (availDestId << 16) + externalDestinationId;
    }

    /**
     * Walks the pull parser one event at a time. Each start tag named destination, in any letter
     * case, becomes one AvailDestination, the resources wrapper is passed over, and any other tag
     * is logged.
     */
    private static Set<AvailDestination> readAvailDestinations(Context ctx) {
        // The set compares entries by id and name, so a repeated entry with the same id and name
        // is stored once, while the same id with a different name is kept twice.
        Set<AvailDestination> availDestinations = new HashSet<AvailDestination>();
        try {
            XmlResourceParser xpp = ctx.getResources().getXml(R.xml.avail_destinations);

            while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
                if (xpp.getEventType() == XmlPullParser.START_TAG) {
                    String tag = xpp.getName();
                    if (tag.equalsIgnoreCase("destination")) {
                        AvailDestination destination = new AvailDestination();

                        String name = xpp.getAttributeValue(null, "name");
                        if (name != null) {
                            destination.setName(name);
                        }

                        // The id attribute is required: a missing or non-numeric value makes
                        // parseInt throw NumberFormatException, which the catches below do not
                        // handle, so the whole load is aborted.
                        destination.setId(Integer.parseInt(xpp.getAttributeValue(null, "id")));

                        // Boolean.parseBoolean yields false for a missing attribute, so each flag
                        // is off unless the XML sets it to true.
                        destination.setSupportsPictures(
                                Boolean.parseBoolean(
                                        xpp.getAttributeValue(
                                                null, "supportsPictures")));

                        // The XML must spell the attribute name exactly as written here, or this
                        // flag stays false.
                        destination.setSupportsStatusUpdates(
                                Boolean.parseBoolean(
                                        xpp.getAttributeValue(
                                                null, "supporstStatusUpates")));

                        String statusMaxLen = xpp.getAttributeValue(null, "statusMaxLength");
                        // A missing or empty length is stored as 0.
                        if (Strings.isEmpty(statusMaxLen)) {
                            destination.setStatusMaxLength(0);
                        } else {
                            destination.setStatusMaxLength(
                                    Integer.parseInt(statusMaxLen));
                        }

                        destination.setSupportsFriends(
                                Boolean.parseBoolean(
                                        xpp.getAttributeValue(
                                                null, "supportsFriends")));

                        destination.setReplyComments(
                                Boolean.parseBoolean(
                                        xpp.getAttributeValue(
                                                null, "replyComments")));

                        destination.setLikesEnabled(
                                Boolean.parseBoolean(
                                        xpp.getAttributeValue(
                                                null, "likesEnabled")));

                        destination.setCommentsEnabled(
                                Boolean.parseBoolean(
                                        xpp.getAttributeValue(
                                                null, "commentsEnabled")));

                        destination.setFeedEnabled(
                                Boolean.parseBoolean(
                                        xpp.getAttributeValue(
                                                null, "feedEnabled")));

                        destination.setOffersProfileAvatar(
                                Boolean.parseBoolean(
                                        xpp.getAttributeValue(
                                                null, "offersProfileAvatar")));

                        availDestinations.add(destination);
                    } else if (tag.equalsIgnoreCase("resources")) {
                        // skip - it's just the wrapper
                    } else {
                        Ln.w("Unknown tag %s in avail_destinations file!", tag);
                    }
                } else if (xpp.getEventType() == XmlPullParser.END_TAG) {
                    // skip
                } else if (xpp.getEventType() == XmlPullParser.TEXT) {
                    // skip
                }

                // Advancing is needed on every pass; without it getEventType would keep returning
                // the same event and the loop would never end.
                xpp.next();
            }
            xpp.close();
        } catch (XmlPullParserException e) {
            // Parse and read failures become unchecked exceptions, so getAvailDestinations throws
            // instead of returning a partial set.
            throw new RuntimeException("Error parsing avail_destinations file, "
                    + "probably bad file format!", e);
        } catch (IOException e) {
            throw new RuntimeException("Error reading avail_destinations file!", e);
        }
        Ln.i("Loaded %d available destinations", availDestinations.size());
        Ln.d("Loaded available destinations -> %s", availDestinations);
        return availDestinations;
    }

    /**
     * Keeps each available destination whose id matches no cached user destination's
     * avail-destination id. The scan is nested, with one pass over the user destinations for each
     * available one, and the result order follows set iteration.
     */
    public static List<AvailDestination> getNotAddedDestinations() {
        UserDestinationHelper destHelper = new UserDestinationHelper(Application.getInstance()
                .getApplicationContext());
        List<UserDestination> userDests = destHelper.getCachedUserDestinations();
        Set<AvailDestination> availableDests = getAvailDestinations();

        List<AvailDestination> notAddedDests = new ArrayList<AvailDestination>();
        for (AvailDestination availableDest : availableDests) {
            boolean match = false;
            for (UserDestination userDest : userDests) {
                if (availableDest.getId() == userDest.getAvailDestId()) {
                    match = true;
                    break;
                }
            }
            if (!match) {
                notAddedDests.add(availableDest);
            }
        }

        return notAddedDests;
    }

    /**
     * Mirror of getNotAddedDestinations with the match test inverted; a destination the user added
     * several times still appears only once.
     */
    public static List<AvailDestination> getAddedDestinations() {
        UserDestinationHelper destHelper = new UserDestinationHelper(Application.getInstance()
                .getApplicationContext());
        List<UserDestination> userDests = destHelper.getCachedUserDestinations();
        Set<AvailDestination> availableDests = getAvailDestinations();

        List<AvailDestination> addedDestinations = new ArrayList<AvailDestination>();
        for (AvailDestination availableDest : availableDests) {
            boolean match = false;
            for (UserDestination userDest : userDests) {
                if (availableDest.getId() == userDest.getAvailDestId()) {
                    match = true;
                    break;
                }
            }
            if (match) {
                addedDestinations.add(availableDest);
            }
        }

        return addedDestinations;
    }

    /**
     * Gets the available destination for the given id.
     *
     * @param id the id to lookup
     * @return null if not found
     */
    public static AvailDestination getAvailDestinationFromId(int id) {
        // Scans the cached set linearly and returns the first entry whose id matches.
        Set<AvailDestination> avalDests = AvailableDestinations.getAvailDestinations();

        AvailDestination resultDest = null;
        for (AvailDestination availDest : avalDests) {
            if (id == availDest.getId()) {
                resultDest = availDest;
                break;
            }
        }

        return resultDest;
    }

    /**
     * Expects the "prefix:id" form that getIdTupple builds, so "5025:125" resolves id 125. A bare
     * "125" with no colon returns null, and a non-numeric part after the colon throws
     * NumberFormatException.
     */
    public static AvailDestination getAvailDestinationFromId(String destinationId) {
        if (Strings.isEmpty(destinationId)) {
            return null;
        }

        if (!destinationId.contains(":")) {
            return null;
        }

        // Only the part after the first colon is used, so "a:125:x" also resolves 125.
        String[] serviceIdParts = destinationId.split(":");

        final int availDestId = Integer.valueOf(serviceIdParts[1]).intValue();
        return getAvailDestinationFromId(availDestId);
    }


    /**
     * Returns null for a null type, and also when the XML holds no entry with that service's id.
     */
    public static AvailDestination getAvailDestinationFromType(Type type) {
        AvailDestination dst = null;
        if (type != null) {
            switch (type) {
                case TWITTER:
                    dst = getAvailDestinationFromId(ID_TWITTER);
                    break;
                case ORKUT:
                    dst = getAvailDestinationFromId(ID_ORKUT);
                    break;
                case WINDOWSLIVE:
                    dst = getAvailDestinationFromId(ID_WINDOWSLIVE);
                    break;
                case FACEBOOK:
                    dst = getAvailDestinationFromId(ID_FACEBOOK);
                    break;
                case LINKEDIN:
                    dst = getAvailDestinationFromId(ID_LINKEDIN);
                    break;
            }
        }

        return dst;
    }

    /**
     * One entry of the XML file; equality and hashing use only id and name, so two entries that
     * differ only in their flags are equal.
     */
    public static class AvailDestination {

        private String name;
        private int id;

        private boolean supportsPictures;
        private boolean supportsStatusUpdates;
        /**
         * Holds 0 when the XML gives no length.
         */
        private int statusMaxLength;
        private boolean supportsFriends;
        private boolean replyComments;
        private boolean likesEnabled;
        private boolean commentsEnabled;
        private boolean feedEnabled;
        private boolean offersProfileAvatar;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getIdAsString() {
            return String.valueOf(id);
        }

        /**
         * For example, id 125 gives "5025:125", the form that getAvailDestinationFromId(String)
         * and Type.getType parse back.
         */
        public String getIdTupple() {
            return "5025:" + id;
        }

        /**
         * Uses 0 as the external part, so id 125 gives 8192000.
         */
        public long getActionId() {
            return AvailableDestinations.generateActionId(this.id, 0);
        }

        public boolean isSupportsPictures() {
            return supportsPictures;
        }

        public void setSupportsPictures(boolean supportsPictures) {
            this.supportsPictures = supportsPictures;
        }

        public boolean isSupportsStatusUpdates() {
            return supportsStatusUpdates;
        }

        public void setSupportsStatusUpdates(boolean supportsStatusUpdates) {
            this.supportsStatusUpdates = supportsStatusUpdates;
        }

        public int getStatusMaxLength() {
            return statusMaxLength;
        }

        public void setStatusMaxLength(int statusMaxLength) {
            this.statusMaxLength = statusMaxLength;
        }

        public boolean isSupportsFriends() {
            return supportsFriends;
        }

        public void setSupportsFriends(boolean supportsFriends) {
            this.supportsFriends = supportsFriends;
        }

        public boolean isReplyComments() {
            return replyComments;
        }

        public void setReplyComments(boolean replyComments) {
            this.replyComments = replyComments;
        }

        public boolean isLikesEnabled() {
            return likesEnabled;
        }

        public void setLikesEnabled(boolean likesEnabled) {
            this.likesEnabled = likesEnabled;
        }

        public boolean isCommentsEnabled() {
            return commentsEnabled;
        }

        public void setCommentsEnabled(boolean commentsEnabled) {
            this.commentsEnabled = commentsEnabled;
        }

        public boolean isFeedEnabled() {
            return feedEnabled;
        }

        public void setFeedEnabled(boolean feedEnabled) {
            this.feedEnabled = feedEnabled;
        }

        public boolean isOffersProfileAvatar() {
            return offersProfileAvatar;
        }

        public void setOffersProfileAvatar(boolean offersProfileAvatar) {
            this.offersProfileAvatar = offersProfileAvatar;
        }

        /**
         * Gets the short description on the avail. dest.
         *
         * @return the short description of the avail dest
         */
        public String getShortDescription() {
            // For example, id 125 looks up the key "avail_dest_short_desc_125".
            return ServiceProperties.getInstance().getDynamicString("avail_dest_short_desc_" + this.getId());
        }

        /**
         * Gets the long description on the avail. dest.
         *
         * @return the long description of the avail dest
         */
        public String getDescription() {
            return ServiceProperties.getInstance().getDynamicString("avail_dest_long_desc_" + this.getId());
        }

        /**
         * Returns null when getLogoResource has no logo for this id; otherwise loads the "on"
         * variant from the application resources.
         */
        public Drawable getLogoDrawableOn() {
            int drawableResource = getLogoResource(true);

            if (drawableResource < 0) {
                return null;
            } else {
                Resources resources = Application.getInstance().getResources();
                return resources.getDrawable(drawableResource);
            }
        }

        /**
         * Same as getLogoDrawableOn, but loads the "off" variant.
         */
        public Drawable getLogoDrawableOff() {
            int drawableResource = getLogoResource(false);

            if (drawableResource < 0) {
                return null;
            } else {
                Resources resources = Application.getInstance().getResources();
                return resources.getDrawable(drawableResource);
            }
        }

        /**
         * Returns -1 as the no-logo sentinel for any id other than the five known services.
         */
        public int getLogoResource(boolean on) {
            int drawableResource = -1;

            switch (getId()) {
                case ID_TWITTER:
                    drawableResource = on ? R.drawable.logo_twitter_on : R.drawable.logo_twitter_off;
                    break;
                case ID_FACEBOOK:
                    drawableResource = on ? R.drawable.logo_facebook_on : R.drawable.logo_facebook_off;
                    break;
                case ID_LINKEDIN:
                    drawableResource = on ? R.drawable.logo_linkedin_on : R.drawable.logo_linkedin_off;
                    break;
                case ID_ORKUT:
                    drawableResource = on ? R.drawable.logo_orkut_on : R.drawable.logo_orkut_off;
                    break;
                case ID_WINDOWSLIVE:
                    drawableResource = on ? R.drawable.logo_windowslive_on : R.drawable.logo_windowslive_off;
            }
            return drawableResource;
        }

        /**
         * Rebuilds the whole not-added list, including the read of cached user destinations, on
         * every call; contains relies on equals, so both id and name must match.
         */
        public boolean isAdded() {
            return !AvailableDestinations.getNotAddedDestinations().contains(this);
        }

        /**
         * Uses the same fields as equals, so the HashSet in readAvailDestinations removes
         * duplicates consistently; change both methods together.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + id;
            result = prime * result + ((name == null) ? 0 : name.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            AvailDestination other = (AvailDestination) obj;
            if (id != other.id)
                return false;
            if (name == null) {
                if (other.name != null)
                    return false;
            } else if (!name.equals(other.name))
                return false;
            return true;
        }

        /**
         * Can return null when the XML entry had no name attribute; this is the text the log calls
         * print.
         */
        public String toString() {
            return this.name;
        }

        public Bitmap getLogoBitmap(boolean on) {
            int drawableResource = getLogoResource(on);
            Bitmap logoBitmap = null;

            // The -1 sentinel fails this test, so nothing is decoded and null is returned.
            if (drawableResource > 0) {
                logoBitmap = BitmapFactory.decodeResource(Application.getInstance().getResources(),
                        drawableResource);
            }

            return logoBitmap;
        }
    }

    /**
     * Maps the five known services to the same ids as the constants above.
     */
    public enum Type {

        TWITTER(172),
        FACEBOOK(125),
        LINKEDIN(106),
        ORKUT(104),
        WINDOWSLIVE(102);

        private final int id;

        Type(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        /**
         * Accepts either "prefix:id" or a bare id, so "5025:172" and "172" both give TWITTER.
         * Null, empty or unknown ids give null, and non-numeric text throws NumberFormatException.
         */
        public static Type getType(String dstId) {
            int id = 0;
            if (!Strings.isEmpty(dstId)) {
                if (dstId.contains(":")) {
                    String serviceIdParts[] = dstId.split(":");
                    id = Integer.valueOf(serviceIdParts[1]).intValue();
                } else {
                    id = Integer.valueOf(dstId).intValue();
                }
                for (Type srvcType : values()) {
                    if (srvcType.id == id) {
                        return srvcType;
                    }
                }
            }
            return null;
        }

        public static Type getType(AvailDestination destination) {
            // Passes through the string form of the id, so it returns null for a null destination
            // or for an id outside the five services.
            return destination == null ? null :
                    getType(String.valueOf(destination.getId()));
        }
    }
}
