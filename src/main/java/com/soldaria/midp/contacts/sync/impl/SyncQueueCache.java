package com.soldaria.midp.contacts.sync.impl;

import android.support.v4.util.LruCache;

/**
 * LRU cache of string pairs bounded by approximate bytes rather than entry count. Key "abc" with
 * value "de" counts as 10.
 */
final class SyncQueueCache extends LruCache<String, String> {
    /**
     * @param maxTotalMemory Approximate number of bytes to cache
     */
    SyncQueueCache(final int maxTotalMemory) {
        super(maxTotalMemory);
    }

    @Override
    protected int sizeOf(final String key, final String value) {
        // two bytes per char
        return (key.length() + value.length()) * 2;
    }
}
