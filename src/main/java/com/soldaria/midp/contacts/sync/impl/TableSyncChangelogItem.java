/*
 * Holds one sync changelog row. PhotoQueue uses its pimId, parsed as a device contact URI and also
 * used as the duplicate key, plus photoUrl, pabId and addressbookId. Every string field starts as
 * "" and photoPartial starts as null. Only the addressbookId accessors do more than store or
 * return a value.
 */
package com.soldaria.midp.contacts.sync.impl;

import com.soldaria.android.utils.Ln;

public class TableSyncChangelogItem {

    private int type;
    private String pimId;
    private String pabId;
    private String version;
    private int hash;
    private String photoSize;
    private byte[] photoPartial;
    private String photoUrl;
    private String addressbookId;
    private String lookupUri;
    /**
     * A counter separate from PhotoQueueItem's retryCount. PhotoQueue's download retries raise
     * only the item's counter, not this one.
     */
    private int retryCount;
    private boolean checkForPhoto;

    public TableSyncChangelogItem() {
        type = 0;
        pimId = "";
        pabId = "";
        version = "";
        hash = 0;
        photoSize = "";
        photoPartial = null;
        photoUrl = "";
        addressbookId = "";
        lookupUri = "";
        retryCount = 0;
        checkForPhoto = false;
    }

    public void setType(final int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setPimId(final String pimId) {
        this.pimId = pimId;
    }

    public String getPimId() {
        return pimId;
    }

    public void setPabId(final String pabId) {
        this.pabId = pabId;
    }

    public String getPabId() {
        return pabId;
    }

    public void setVersion(final String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }

    public void setHash(final int hash) {
        this.hash = hash;
    }

    public int getHash() {
        return hash;
    }

    public void setPhotoSize(final String photoSize) {
        this.photoSize = photoSize;
    }

    public String getPhotoSize() {
        return photoSize;
    }

    public void setPhotoPartial(final byte[] photoPartial) {
        this.photoPartial = photoPartial;
    }

    public byte[] getPhotoPartial() {
        return photoPartial;
    }

    public void setPhotoUrl(final String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    /**
     * With debug logging on, a null argument is logged with a stack trace showing the caller. The
     * null is still stored.
     */
    public void setAddressbookId(final String addressbookId) {
        if (Ln.isDebugEnabled() && addressbookId == null) {
            Ln.d(new RuntimeException("Setting null AddressbookId"),
                    "Setting null AddressbookId: printing trace to know what is calling it");
        }
        this.addressbookId = addressbookId;
    }

    /**
     * Logs the same kind of trace when the stored value is null and debug logging is on, then
     * returns the value unchanged.
     */
    public String getAddressbookId() {
        if (Ln.isDebugEnabled()) {
            if (addressbookId == null) {
                Ln.d(new RuntimeException("Retrieving null AddressbookId"),
                        "Retrieving null AddressbookId: printing trace to know what is calling it");
            }
        }
        return addressbookId;
    }

    public void setLookupUri(final String lookupUri) {
        this.lookupUri = lookupUri;
    }

    public String getLookupUri() {
        return lookupUri;
    }

    public void setRetryCount(final int retryCount) {
        this.retryCount = retryCount;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void incrementRetryCount() {
        retryCount++;
    }

    public void setCheckForPhoto(final boolean value) {
        checkForPhoto = value;
    }

    public boolean getCheckForPhoto() {
        return checkForPhoto;
    }
}
