/*
 * Keeps an in-memory list of feed items built from objects fetched through the replication engine.
 * It keeps the list in reverse SABFeedComparator order and passes add, update, remove and refresh
 * events to registered listeners through a notifier collection. New feed items also overwrite
 * matching, older social rows in the contacts provider. A requested flag, the last completion time
 * and a back-off period, read in minutes from a resource, decide whether a new feed request may be
 * sent. initialise must run first, because it creates the list that every feed-item method reads.
 */
package com.soldaria.midp;

import android.content.ContentValues;
import android.provider.ContactsContract;

import com.soldaria.android.ui.settings.AvailableDestinations;
import com.soldaria.android.ui.settings.UserDestinationHelper;
import com.soldaria.android.ui.settings.UserDestinationsData;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Utils;
import com.soldaria.midp.classes.MozuFeedCommentData;
import com.soldaria.midp.classes.MozuFeedItemData;
import com.soldaria.midp.lifestream.MMediaChannelsServiceEngineNotifier;
import com.soldaria.midp.lifestream.SABFeedItem;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import net.cp.connect.nii.Application;

public class MediaChannelsServiceEngine extends ServiceEngine {
    /**
     * Null until initialise runs. The list is re-sorted after each add and remove, but not after
     * UpdateFeedItem.
     */
    private Vector<SABFeedItem> mFeedItems;//all feed items, kept sorted

    /**
     * A collection of listeners are notified when updates got added/deleted/updated
     */

    private final MediaChannelsServiceEngineNotifierCollection iNotifiers = new MediaChannelsServiceEngineNotifierCollection(this);
    /**
     * Stored in milliseconds. A value of zero or less means the back-off never counts as reached,
     * so only forced requests pass isOkToRequestFeed.
     */
    private long refreshBackOff;//min time we should wait before refreshing the lifestream
    /**
     * Set when a refresh completes. Zero means no refresh has completed yet, which
     * timeSinceLastRefresh reports as Long.MAX_VALUE.
     */
    long lastUpdateRequest;
    /**
     * True from refreshStarted until refreshComplete, and it blocks new feed requests in between.
     */
    private boolean updateRequested=false;

    /**
     * Fans each notifier call out to every registered listener. Each call is caught and printed on
     * its own, so a listener that throws does not stop the listeners after it.
     */
    private class MediaChannelsServiceEngineNotifierCollection extends Vector<MMediaChannelsServiceEngineNotifier>
            implements MMediaChannelsServiceEngineNotifier {
        final MediaChannelsServiceEngine owner;

        // --------------------------------------------------------------------------------
        /**
         * Normal constructor
         * @param owner
         */
        //lint -e1526
        MediaChannelsServiceEngineNotifierCollection(MediaChannelsServiceEngine owner) {
            this.owner = owner;
        }
        //lint +e1526

        // --------------------------------------------------------------------------------
        @Override
        public synchronized void siteAdded(UserDestinationsData.UserDestination site) {
            // The size is read under the collection's own lock. Vector mutators from other threads
            // wait on that same monitor, so the count stays valid for the whole loop.
            int count = this.size();
            for (int i = 0; i < count; i++) {
                try {
                    this.elementAt(i).siteAdded(site);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }


        // --------------------------------------------------------------------------------
        @Override
        public synchronized void siteUpdated(UserDestinationsData.UserDestination site) {
            int count = this.size();
            for (int i = 0; i < count; i++) {
                try {
                    this.elementAt(i).siteUpdated(site);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        // --------------------------------------------------------------------------------
        @Override
        public synchronized void siteRemoved(UserDestinationsData.UserDestination site) {
            int count = this.size();
            for (int i = 0; i < count; i++) {
                try {
                    this.elementAt(i).siteRemoved(site);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        /**
         * Same per-listener dispatch as siteAdded, used by AddFeedItem.
         */
        @Override
        public synchronized void siteFeedItemAdded(SABFeedItem site) {
            int count = this.size();
            for (int i = 0; i < count; i++) {
                try {
                    this.elementAt(i).siteFeedItemAdded(site);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        @Override
        public synchronized void siteFeedItemUpdated(SABFeedItem site) {
            int count = this.size();
            for (int i = 0; i < count; i++) {
                try {
                    this.elementAt(i).siteFeedItemUpdated(site);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        @Override
        public synchronized void siteFeedItemRemoved(SABFeedItem site) {
            int count = this.size();
            for (int i = 0; i < count; i++) {
                try {
                    this.elementAt(i).siteFeedItemRemoved(site);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        /**
         * Sent from the engine's refreshStarted, before the requested flag is cleared by a
         * completion.
         */
        @Override
        public synchronized void refreshStarted() {
            int count = this.size();
            for (int i = 0; i < count; i++) {
                try {
                    this.elementAt(i).refreshStarted();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        @Override
        public synchronized void refreshComplete() {
            int count = this.size();
            for (int i = 0; i < count; i++) {
                try {
                    this.elementAt(i).refreshComplete();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        @Override
        public synchronized void siteFeedCommentItemAdded(MozuFeedCommentData site) {
            int count = this.size();
            for (int i = 0; i < count; i++) {
                try {
                    this.elementAt(i).siteFeedCommentItemAdded(site);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * The feed list is not created here, so initialise must be called before any feed-item method.
     */
    MediaChannelsServiceEngine(ReplicationEngine re, ShoZuService service) {
        super(re, service);
    }

    // --------------------------------------------------------------------------------
    public void initialise() {
        mFeedItems = new Vector<SABFeedItem>();

        // buildFeedsList appends to the list, so running it again without a new list would
        // duplicate every item.
        buildFeedsList();

        // The resource is in minutes, so a value of 15 gives 15*60*1000 = 900000 ms.
        refreshBackOff=ServiceProperties.getInstance().getResInteger("lifestreamRefreshBackoff")*60*1000;
    }

    // --------------------------------------------------------------------------------
    public void buildFeedsList() {
        Ln.d("MediaChannelsServiceEngine - buildFeedsList()");
        // cre is inherited from ServiceEngine. A null result leaves the list as it is.
        CogObjectData[] feeds = cre.getObjects(5004L);

        if (feeds!=null) {
            for (CogObjectData cogFeed : feeds) {
                MozuFeedItemData feedData = new MozuFeedItemData(cogFeed);
                SABFeedItem feed = new SABFeedItem(feedData);
                mFeedItems.add(feed);
            }
        }

        // Sorted once after all items are appended, rather than after each one.
        sort();
    }

    // --------------------------------------------------------------------------------
    /**
     * Installs an MMediaChannelsServiceEngineNotifier instance to do something with us, when we're done.
     *
     * @param notifier    an instance of MediaChannelsServiceEngineNotifier
     */
    // --------------------------------------------------------------------------------
    public void installNotifier(MMediaChannelsServiceEngineNotifier notifier) {
        // Duplicates are detected with equals and ignored, so a listener is notified at most once
        // per event.
        if (this.iNotifiers.contains(notifier) == false) {
            this.iNotifiers.addElement(notifier);
        }
    }
    /**
     * Sorts the mFeedItems
     */
    private void sort(){
        //sort in reverse comparator order
        Comparator<SABFeedItem> comparator = Collections.reverseOrder(new SABFeedItem.SABFeedComparator());
        // The reversed comparator puts the items that SABFeedComparator ranks highest first.
        // Collections.sort is stable, so equal items keep their insertion order.
        Collections.sort(mFeedItems,comparator);
    }

    public void AddFeedItem(MozuFeedItemData feed) {
        Ln.d("MediaChannelsServiceEngine - AddFeedItem()");

        // The contact rows are written before the item joins the list, so an exception from the
        // resolver leaves the list and the listeners untouched.
        updateSocials(feed);
        SABFeedItem feedItem = new SABFeedItem(feed);

        mFeedItems.add(feedItem);
        sort();

        if (this.iNotifiers != null) {
            this.iNotifiers.siteFeedItemAdded(feedItem);
        }
    }

    private void updateSocials(MozuFeedItemData feed){
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Data.DATA3,feed.getText());
        values.put(ContactsContract.Data.DATA4,feed.getTimeStamp());
        // Matches rows with the social mimetype, the feed's site id in DATA10 and its contact id
        // in DATA1, whose DATA4 timestamp is below the feed's. For example, a stored 100 is
        // overwritten by a feed at 150 but not by one at 90.
        String whereClause = ContactsContract.Data.MIMETYPE + "=? AND "+ContactsContract.Data.DATA10+"=? AND "+
                ContactsContract.Data.DATA1+"=? AND "+ContactsContract.Data.DATA4+"<?";
        String[] whereArgs = new String[]{"vnd.android.cursor.item/vnd.soldaria.connectsocial.android.social", ""+feed.getSiteId(), feed.getContactId(),""+feed.getTimeStamp()};

        int i = Utils.getContext().getContentResolver().update(ContactsContract.Data.CONTENT_URI,values,whereClause,
                whereArgs);

        // i is the number of rows changed. It is only logged, and zero is not treated as an error.
        Ln.d("updateSocials: " + i);
    }

    // --------------------------------------------------------------------------------
    public Vector<SABFeedItem> feedItems() {
        // A new Vector holding the same item objects. Callers can reorder or resize it without
        // touching the engine's list, but changes to the items themselves are shared.
        Vector<SABFeedItem> clone = new Vector<SABFeedItem>();
        for (int i = 0; i < mFeedItems.size(); i++) {
            clone.add(mFeedItems.elementAt(i));
        }
        return clone;
    }

    // --------------------------------------------------------------------------------
    public void UpdateFeedItem(MozuFeedItemData feed) {
        SABFeedItem feedItem = findFeedItem(feed.getObjectID());
        if (feedItem != null) {
            // The item is mutated in place and the list is not re-sorted. A changed sort key
            // therefore keeps its old position until the next add or remove.
            feedItem.set(feed);

            // Listeners are told only when the id is found; an unknown id is silently ignored.
            this.iNotifiers.siteFeedItemUpdated(feedItem);
        }
    }

    // --------------------------------------------------------------------------------
    private SABFeedItem findFeedItem(long id) {
        // Linear scan that returns the first item with a matching id.
        for (int i = 0; i < mFeedItems.size(); i++) {
            SABFeedItem feedItem = mFeedItems.get(i);
            if (feedItem.mObjectId == id) {
                return feedItem;
            }
        }
        return null;
    }

    public void RemoveFeedItem(MozuFeedItemData feed) {
        Ln.d("MediaChannelsServiceEngine - RemoveFeedItem()");

        SABFeedItem feedItem;
        // Removes only the first item with the matching id. The break after the removal keeps the
        // shifted indices from being read.
        for (int i = 0; i < mFeedItems.size(); i++) {
            feedItem = mFeedItems.get(i);

            if (feed.getObjectID() == feedItem.mObjectId) {
                // Found - remove it
                mFeedItems.remove(i);
                if (this.iNotifiers != null) {
                    this.iNotifiers.siteFeedItemRemoved(feedItem);
                }
                break;
            }
        }
        sort();
    }

    public void deleteFeedItem(MozuFeedItemData feedItem){
        // The object is deleted from the replication store first, then dropped from the local list
        // and announced to listeners.
        cre.deleteObject(feedItem.getCogObject());
        RemoveFeedItem(feedItem);
    }

    public static ThumbnailInfo getAvatarThumbnailInfo(SABFeedItem feed, ReplicationEngine re){
        ThumbnailInfo myInfo = new ThumbnailInfo();
        String siteUserId = null;
        // The source id is narrowed to int for the lookup. A null result leaves siteUserId null
        // and is only logged.
        AvailableDestinations.AvailDestination avail = AvailableDestinations.getAvailDestinationFromId((int) feed.mSourceId);

        if (avail != null) {
            // For example, a destination named "X" and a site user id "42" give "X|42".
            siteUserId = avail.getName()+"|"+feed.mSiteUserId;
        }
        else{
            Ln.e("getAvatarThumbnailInfo() - cannot get destination for provider with config ID: "+ feed.mSourceId);
        }

        // No bitmap is attached and no scaling is requested; only the avatar path is passed on.
        myInfo.mBitmap = null;
        myInfo.mMediaPath = feed.mAvatarIconPath;
        myInfo.mNeedsScaling = false;
        myInfo.mSiteUserId = siteUserId;
        return myInfo;
    }

    public void refreshStarted(){
        updateRequested=true;
        if (iNotifiers!=null) {
            iNotifiers.refreshStarted();
        }
    }

    synchronized public void refreshComplete(){
        // Records the completion time, which starts the back-off window checked by
        // isOkToRequestFeed.
        lastUpdateRequest=System.currentTimeMillis();
        updateRequested=false;
        if (iNotifiers!=null) {
            iNotifiers.refreshComplete();
        }
    }

    public void AddFeedCommentItem(MozuFeedCommentData feedCommentItem){
        if (this.iNotifiers != null) {
            this.iNotifiers.siteFeedCommentItemAdded(feedCommentItem);
        }
    }

    /**
     * Deliberately a no-op; listeners are not told about new destinations.
     */
    public void newFeedEnabledUserDestinationAdded(UserDestinationsData.UserDestination userDestination) {
        //do nothing
    }

    public void feedEnabledUserDestinationUpdated(UserDestinationsData.UserDestination userDestination) {
        if (this.iNotifiers != null)
        {
            this.iNotifiers.siteUpdated(userDestination);
        }
    }

    public boolean updateRequested(){
        return updateRequested;
    }

    /**
     * Returns the same flag as updateRequested, and logs when a refresh was still pending.
     */
    public boolean resumeInterruptedRefresh(){
        if (updateRequested){
            Ln.d("resuming lifestream");
        }
        return updateRequested;
    }

    /**
     *
     * @return true if there are one or more availableDestinations that can be used for feed aggregation
     */
    public boolean isFeedDestinationsAvailable(){
        // Returns true at the first cached destination whose available destination is
        // feed-enabled. A null list, or none that qualify, gives false.
        List<UserDestinationsData.UserDestination> destinations = new UserDestinationHelper(
                Application.getInstance().getApplicationContext()).getCachedUserDestinations();
        if (destinations != null) {

            for (UserDestinationsData.UserDestination dest : destinations) {
                AvailableDestinations.AvailDestination available = dest.getAvailDestination();
                if (available != null && available.isFeedEnabled()){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * checks several things to determine if a backend request should be made.
     * @return true if conditions are met that a request to aggregate a feed data should be sent to the backend.
     */
    public boolean isOkToRequestFeed(boolean force){
        boolean otherRequestActive = updateRequested();

        long backOffTime=timeSinceLastRefresh();
        // With a back-off of 900000 ms, a last refresh 1000000 ms ago counts as reached. With a
        // back-off of 0 it never does.
        boolean backOffTimeReached= refreshBackOff > 0 && backOffTime > refreshBackOff;

        // force bypasses only the back-off. It never overrides a missing feed destination or a
        // refresh already in progress.
        return isFeedDestinationsAvailable() && !otherRequestActive && (backOffTimeReached || force);
    }

    /**
     *
     * @return long time since lastRefresh
     */
    public long timeSinceLastRefresh(){
        // A completion time of zero or less yields Long.MAX_VALUE, so any positive back-off counts
        // as reached.
        if (lastUpdateRequest <=0)
        {
            return Long.MAX_VALUE;//this method is to force refresh.
        }

        return System.currentTimeMillis() - lastUpdateRequest;
    }


}
