/*
 * Carries one PhotoQueue job: the changelog row it concerns, whether to upload or download,
 * whether applyPhoto should update the changelog afterwards, and a retry counter.
 */
package com.soldaria.midp.contacts.sync.impl;

public class PhotoQueueItem {
    public static final int PHOTOTYPE_UPLOAD = 1;
    public static final int PHOTOTYPE_DOWNLOAD = 2;

    private TableSyncChangelogItem syncItem;
    private int type;
    /**
     * Starts at 0 and rises only through incrementRetryCount. PhotoQueue delays a retry by this
     * count times 10 s and gives up once the count passes 3.
     */
    private int retryCount;
    private boolean updateChangelog;

    public PhotoQueueItem(final TableSyncChangelogItem syncItem, final int type, final boolean updateChangelog) {
        this.type = type;
        this.syncItem = syncItem;
        this.retryCount = 0;
        this.updateChangelog = updateChangelog;
    }

    public void setType(final int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setSyncChangelogItem(final TableSyncChangelogItem syncItem) {
        this.syncItem = syncItem;
    }

    public TableSyncChangelogItem getSyncChangelogItem() {
        return syncItem;
    }

    public void incrementRetryCount() {
        retryCount++;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setUpdateChangeLog(final boolean updateChangelog) {
        this.updateChangelog = updateChangelog;
    }

    public boolean getUpdateChangeLog() {
        return updateChangelog;
    }
}
