/*
 * Runs one low-priority worker thread that drains a blocking queue of contact photo jobs: it
 * either uploads a device contact's photo to the server or downloads a server photo into the
 * device contact. addItem drops a job when PhotoSync is disabled or when the same pimId is already
 * waiting, and queues it otherwise. run() takes each job and dispatches it by type. Downloads go
 * one at a time. downloadOutstanding is set before a request and cleared by the HTTP callback or
 * when retries give up. While a download is in flight its job is parked in list, where applyPhoto
 * or retryPhoto later finds it by URL.
 */
package com.soldaria.midp.contacts.sync.impl;

import android.net.Uri;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.soldaria.android.configuration.Capabilities;
import com.soldaria.android.configuration.Implementations;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.MemoryUtils;
import com.soldaria.android.utils.Utils;
import com.soldaria.midp.contacts.sync.impl.parsers.BasicApplinkResponseParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.cp.contacts.abstraction.IRawContact;
import net.cp.contacts.abstraction.IRawContactId;
import net.cp.contacts.abstraction.TransactionFactoryException;
import net.cp.contacts.abstraction.datatype.IPhoto;

import org.json.JSONObject;

public class PhotoQueue extends Thread {
    private static final PhotoQueue instance = new PhotoQueue();
    /**
     * A single static timer thread runs every download retry, each delayed by retryCount times 10
     * seconds.
     */
    private static Timer timer = new Timer("Photo Download Retry Timer");
    private final BlockingQueue<PhotoQueueItem> photoItems = new LinkedBlockingQueue<PhotoQueueItem>();
    private final SyncQueue syncQueue = SyncQueue.getSyncQueue();
    /**
     * Holds the download jobs whose request has been sent but not yet resolved. The queue thread
     * adds to it, and the callback path reads it and removes matches through
     * getPhotoItemFromQueue.
     */
    private final ArrayList<PhotoQueueItem> list = new ArrayList<PhotoQueueItem>();
    private static final String DOWNLOAD_HANDLER_STRING = "/applink/pab/Downloader";
    /**
     * Volatile because the worker thread reads it while the download callback and retryPhoto write
     * it. True means a download request or a scheduled retry is still pending.
     */
    volatile boolean downloadOutstanding = false;

    public PhotoQueue() {
        super("PhotoQueue");
        this.start();
    }

    public static PhotoQueue getPhotoQueue() {
        return instance;
    }

    /**
     * Returns true when the item was queued and also when it was deliberately dropped. It returns
     * false only if put is interrupted. The queue is unbounded, so put never waits for space.
     */
    public Boolean addItem(final PhotoQueueItem item) {

        Ln.d("PhotoQueue addItem - queue size is : " + photoItems.size());
        final TableSyncChangelogItem tbR = item.getSyncChangelogItem();

        if (!checkPhotoPermission(tbR)) {
            Ln.d("We're not permissioned for photoSync, returning...");
            return true;
        }

        if (isAlreadyPresent(tbR)) {
            Ln.d("Item is already in the queue, returning...");
            return true;
        }

        try {
            photoItems.put(item);
        } catch (InterruptedException e) {
            Ln.e(e, "Error adding item to Queue %s", e);
            return false;
        }
        return true;
    }

    public void clearAllItems() {
        photoItems.clear();
    }

    /**
     * When PhotoSync is off, the changelog entry is still updated, without photo bytes, before the
     * item is refused.
     */
    private boolean checkPhotoPermission(final TableSyncChangelogItem tbR) {
        if (!Capabilities.isEnabled("PhotoSync")) {
            syncQueue.updatePhotoInChangelog(tbR);
            return false;
        }
        return true;
    }

    /**
     * Scans a toArray snapshot and compares pimIds case-insensitively. Only items still waiting in
     * the queue count. A job the worker has already taken, or a download parked in list, is not
     * seen.
     */
    private boolean isAlreadyPresent(final TableSyncChangelogItem tbr) {
        Ln.d("isAlreadyPresent - item to check is : " + tbr.getPimId());
        Object[] temp = photoItems.toArray();

        Ln.d("Have %d items", temp.length);

        for (int i = 0, n = temp.length; i < n; i++) {
            PhotoQueueItem pqItem = (PhotoQueueItem) temp[i];
            if (pqItem == null)
                continue;
            if (tbr.getPimId().equalsIgnoreCase(pqItem.getSyncChangelogItem().getPimId()))
                return true;
        }
        return false;
    }

    @Override
    public void run() {
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

        // The outer loop logs an InterruptedException and resumes taking items, so the worker
        // never ends.
        while (true) {
            try {
                while (true) {
                    PhotoQueueItem item = photoItems.take();
                    final int type = item.getType();

                    Ln.d("PhotoQueue Type is : %s", type == PhotoQueueItem.PHOTOTYPE_UPLOAD ? "UPLOAD"
                            : "DOWNLOAD");

                    switch (type) {
                        case PhotoQueueItem.PHOTOTYPE_UPLOAD:
                            Ln.d("PHOTOTYPE_UPLOAD in the photo queue");
                            handleUploadPhoto(item);
                            break;
                        case PhotoQueueItem.PHOTOTYPE_DOWNLOAD:
                            Ln.d("PHOTOTYPE_DOWNLOAD in the photo queue");
                            // Only one download runs at a time. While one is pending, the job goes
                            // back to the tail of the queue and the worker sleeps 500 ms. This
                            // lets uploads queued behind it proceed without the loop spinning.
                            if (!downloadOutstanding) {
                                handleDownloadPhoto(item);
                            } else {
                                photoItems.put(item);
                                Thread.sleep(500);
                                Ln.d("PHOTOTYPE_DOWNLOAD re-queued as there is downloadOutstanding");
                            }
                            break;
                        default:
                            Ln.d("Unknown type in the photo queue : %d", type);
                            break;
                    }
                }
            } catch (InterruptedException e) {
                Ln.e(e, "InterruptedException caught in PhotoQueue run");
            }
        }
    }

    /**
     * Parses pimId as a contact URI, reads that device contact, and posts its single photo to
     * pab/ImportContactPhoto along with the address book, contact and device ids. It does nothing
     * when the contact has zero or several photo entries, or an empty photo. A failed response
     * sets the sync queue's check-again flag. Success stores the uploaded bytes in the changelog.
     * Exceptions are logged and dropped.
     */
    private void handleUploadPhoto(final PhotoQueueItem item) {
        final TableSyncChangelogItem tbcl = item.getSyncChangelogItem();
        try {
            final IRawContactId rawContactId = Implementations.getTransactionFactory().createRawContactID(Uri.parse(tbcl.getPimId()));
            final IRawContact rawContact = Implementations.getAddressBookV2().read(rawContactId);
            final Collection<IPhoto> dataItems = rawContact.getDataEntriesOfType(IPhoto.class, null);
            if(dataItems.size() != 1) {
                return;
            }

            final byte[] photobyte = dataItems.iterator().next().getPhoto();

            if (photobyte == null || photobyte.length == 0) {
                return;
            }

            final Map<String, Object> params = new HashMap<String, Object>();
            params.put("importFile", photobyte);
            params.put("addressBookId", tbcl.getAddressbookId());
            params.put("contactId", tbcl.getPabId());
            params.put("pabDeviceId", SyncQueue.CLIENT_DEVICE_ID);

            final JSONObject response = syncQueue.sendToApplink("pab/ImportContactPhoto", params);

            final BasicApplinkResponseParser parser = new BasicApplinkResponseParser(response,
                    "pab/ImportContactPhoto");

            if (!parser.isSuccess()) {
                syncQueue.setCheckAgainFlag();
            } else {
                syncQueue.updatePhotoInChangelog(tbcl, photobyte);
            }
        } catch (Exception e) {
            Ln.e(e);
        }
    }

    /**
     * On the first attempt (retryCount 0) it sets downloadOutstanding and sends the request at
     * once; a later attempt is scheduled on the timer instead. A null or empty URL returns before
     * list is touched and leaves downloadOutstanding unchanged.
     */
    private void handleDownloadPhoto(final PhotoQueueItem item) {
        final AQuery requester = new AQuery(Utils.getContext());
        final String url = generateUrl(item.getSyncChangelogItem().getPhotoUrl());

        if (url == null || url.length() == 0) {
            Ln.d("handleDownloadPhoto - have a null or empty url, returning...");
            return;
        }

        list.add(item);

        final AjaxCallback<byte[]> callback = new AjaxCallback<byte[]>() {
            @Override
            public void callback(final String url, final byte[] result, final AjaxStatus status) {
                if (status.getCode() == 200) {
                    downloadOutstanding = false;
                    applyPhoto(url, result);
                } else {
                    retryPhoto(url);
                }
            }
        };

        // With false, AQuery calls back off the UI thread, so applyPhoto's contact reads and
        // writes do not run on the main thread.
        callback.uiCallback(false);
        final int retryCount = item.getRetryCount();

        // Example: retryCount 1 waits 10 s, 2 waits 20 s and 3 waits 30 s. downloadOutstanding
        // stays true from the first attempt, so other downloads keep waiting through the retries.
        if (retryCount > 0) {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Ln.d("handleDownloadPhoto - Retrying for %d time the download url: %s", retryCount, hidePassword(url));
                    requester.ajax(url, byte[].class, callback);
                }
            }, (retryCount * 10000));
        } else {
            Ln.d("handleDownloadPhoto - trying download url: %s", hidePassword(url));
            downloadOutstanding = true;
            requester.ajax(url, byte[].class, callback);
        }
    }

    /**
     * A photoUrl starting with the Downloader path becomes a full applink URL, with user, domain
     * and password appended as query parameters. Any other value is cut after its last '|': for
     * example "a|b|c" gives "c". With no '|', lastIndexOf returns -1 and the whole string is kept.
     * Null gives null.
     */
    private String generateUrl(final String photoUrl) {
        String url = null;
        Ln.d("generateUrl : Fragment is %s", photoUrl);

        if (photoUrl != null) {
            if (photoUrl.startsWith(DOWNLOAD_HANDLER_STRING)) {
                url = Utils.getProfilePhotoAppLinkURL(photoUrl) + "&u=" + Utils.getUser() + "&d="
                        + Utils.getDomain() + "&selfAuthPassword=" + Utils.getUserPassword();
            } else {
                int sepIdx = photoUrl.lastIndexOf("|");
                url = photoUrl.substring(sepIdx + 1);
            }
            Ln.d("About to return : %s", hidePassword(url));
        }
        return url;
    }

    // masks the password parameter so urls can be logged
    private static String hidePassword(final String url) {
        return url == null ? null : url.replaceAll("selfAuthPassword=[^&]*", "selfAuthPassword=***");
    }

    /**
     * Rebuilds each parked item's URL and compares it, ignoring case, with the callback's URL. The
     * match is removed from list and returned, or null is returned if nothing matches. The rebuilt
     * URL must equal the one requested, credentials included.
     */
    private PhotoQueueItem getPhotoItemFromQueue(final String url) {
        for (int i = 0; i < list.size(); i++) {
            PhotoQueueItem item = list.get(i);
            if (url.equalsIgnoreCase(generateUrl(item.getSyncChangelogItem().getPhotoUrl()))) {
                list.remove(i);
                return item;
            }
        }
        return null;
    }

    /**
     * Trace of the counts: the first request runs at count 0. Failures raise the count to 1, 2 and
     * 3, and each of those is retried. The fourth failure makes it 4, which exceeds 3, so at most
     * four requests are made. Giving up, or not finding the item, clears downloadOutstanding so
     * the next queued download can start.
     */
    final void retryPhoto(final String url) {
        final PhotoQueueItem item = getPhotoItemFromQueue(url);
        if (item == null) {
            Ln.d("Failed to find PhotoQueueItem for url : %s", hidePassword(url));
            downloadOutstanding = false;
            return;
        }
        item.incrementRetryCount();

        if (item.getRetryCount() > 3) {
            Ln.d("Failed to get photo url after 3 attempts, failing [url : %s]", hidePassword(url));
            downloadOutstanding = false;
            return;
        }

        handleDownloadPhoto(item);
    }

    /**
     * Runs after a 200 response, with downloadOutstanding already cleared. It replaces every photo
     * entry of the device contact with the downloaded bytes and saves the contact. If the item
     * asks for a changelog update, it re-reads the contact, clears its cached image, and records
     * the bytes of the last photo entry found. An unknown URL, empty bytes or a missing contact
     * end the method quietly.
     */
    final void applyPhoto(final String url, final byte[] photobyte) {
        final PhotoQueueItem item = getPhotoItemFromQueue(url);
        byte[] photo = null;

        if (item == null) {
            Ln.d("item is null, something screwed up for url %s", hidePassword(url));
            return;
        }

        if (photobyte == null || photobyte.length == 0) {
            Ln.d("photoBytes is null or empty, something screwed up! - Url is : %s", hidePassword(url));
            return;
        }

        try {
            final String lookupForContact = item.getSyncChangelogItem().getPimId();

            final IRawContactId contactId = Implementations.getTransactionFactory().createRawContactID(Uri.parse(lookupForContact));
            final IRawContact rawContact = Implementations.getAddressBookV2().read(contactId);

            if (rawContact == null) {
                return;
            }

            // remove any existing photo entries before adding the new one
            rawContact.getDataEntries().removeAll(rawContact.getDataEntriesOfType(IPhoto.class, null));

            try {
                final IPhoto photoItem = Implementations.getTransactionFactory().createPhoto();
                photoItem.setPhoto(photobyte);
                rawContact.getDataEntries().add(photoItem);

                Implementations.getAddressBookV2().update(rawContact);

                if (item.getUpdateChangeLog()) {
                    // re-read the contact to get the photo as it was stored
                    final IRawContact refreshedRawContact = Implementations.getAddressBookV2().read(contactId);
                    final Collection<IPhoto> dataItems = refreshedRawContact.getDataEntriesOfType(IPhoto.class, null);

                    if (dataItems != null && dataItems.size() > 0 && refreshedRawContact.getId() != null) {
                        try {
                            MemoryUtils.clearContactImageCache(refreshedRawContact);
                        } catch (Exception ex) {
                            Ln.d("Error removing contact pic from cache: %s",
                                    refreshedRawContact);
                        }
                    }
                    for (IPhoto dataEntry : dataItems) {
                        photo = dataEntry.getPhoto();
                    }
                    syncQueue.updatePhotoInChangelog(item.getSyncChangelogItem(), photo);
                }
            } catch (TransactionFactoryException e) {
                Ln.e(e, "Error applying photo to contact");
            }
        } catch (Exception e) {
            Ln.e(e, "Error applying photo to contact");
        }
    }
}
