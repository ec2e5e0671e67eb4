package com.soldaria.android.addressbook.map;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An implementation of {@link ObjectIdPimIdMapInterface}.
 * <p>
 * The internal container used is a {@link LinkedHashMap}.
 * </p>
 * 
 * Maps key/value pairs derived from Object Id and its corresponding PIM Id.
 * 
 * <p>
 * This is an in-memory one that has limited entries. Further additions erase
 * older entries once the maximum is reached.
 * </p>
 * 
 * Specified by {@link ObjectIdPimIdMapInterface}.
 */
public class ObjectIdPimIdMap_LinkedHashMap extends ObjectIdPimIdMapBase {

    /**
     * This counts pairs. Each pair takes two container entries, so the size check uses twice this
     * value.
     */
    private int iMaxEntries = 0;

    // Dual map: object id -> pim id and pim id -> object id
    private LinkedHashMap<String, String> iContainer = null;

    /**
     *
     * Unbounded, default one.
     */
    public ObjectIdPimIdMap_LinkedHashMap() {
        // iMaxEntries stays 0 here, so put never evicts anything.
        iContainer = new LinkedHashMap<String, String>();
    }

    /**
     * Constructor. the supplied size is the number of longs that we'll keep
     * in memory, but each needs a record in the map.
     * 
     * @param maxEntries
     *            The maximum number of entries to keep in the map.<br>
     *            0 means unbounded.
     */
    public ObjectIdPimIdMap_LinkedHashMap(int maxEntries) {

        iMaxEntries = maxEntries;
        //TODO Could be synchronized map as well.
        iContainer = new LinkedHashMap<String, String>();
    }

    @Override
    public boolean contains(Long objectId) {
        boolean contains = false;
        // Object ids and PIM ids share one key space, with object ids stored as decimal strings. A
        // PIM id "5" would therefore collide with object id 5.
        String test = objectId.toString();
        contains = iContainer.containsKey(test);
        return contains;

    }

    @Override
    public boolean contains(String pimId) {

        return iContainer.containsKey(pimId);
    }

    @Override
    public String getPIMId(Long objectId) {
        String returnvalue = null;
        String test = Long.toString(objectId.longValue());
        returnvalue = iContainer.get(test);
        return returnvalue;
    }

    @Override
    public Long getObjectId(String pimId) {
        String objectId = iContainer.get(pimId);
        return objectId != null ? Long.valueOf(objectId) : null;
    }

    // We could enforce the case when a mapping exists, to update each side (k-v)!
    @Override
    /**
     * This one will try to handle exceptional state! that may be thrown by the
     * internal hash-maps regarding the capacity.<br>
     * This is especially needed for the cases when the Long version of the object id, or its 
     * actual version gets relocated.
     */
    public void put(Long objectId, String pimId) {
        
        // Both old pairs are removed first so the two directions stay consistent. For example,
        // put(5,"a") after (5,"b") also drops "b" -> "5".
        try{
            remove(objectId);
            remove(pimId);
            iContainer.put(objectId.toString(), pimId);
            iContainer.put(pimId, objectId.toString());
        }
        catch(Exception ex){
            // On any failure the whole container is dropped. Under ObjectIdPimIdMap_Cached this
            // loses only cached copies, and lookups fall back to the database.
            iContainer.clear();

        }

        if (iMaxEntries > 0) {
            // Insertion order makes the first two values the keys of the oldest pair. One pair is
            // evicted per put, so with max 8 the map goes from 18 entries back to 16.
            if (iContainer.size() > iMaxEntries * 2) {
                // The two oldest values are the keys of the oldest pair
                Iterator<String> iter = iContainer.values().iterator();
                String oldKey1 = iter.next();
                String oldKey2 = iter.next();
                iContainer.remove(oldKey1);
                iContainer.remove(oldKey2);
            }
        }
    }

    @Override
    public void put(Long[] objectId, String[] pimIds) {

        throw new UnsupportedOperationException(
        "We really should try to implement this, but no time now!");
        }

    @Override
    public void remove(Long objectId) {
        String key = objectId.toString();
        String rev = iContainer.get(key);
        iContainer.remove(key);
        // if it's not null
        if(rev != null){
            iContainer.remove(rev);
        }

    }

    @Override
    public void remove(String pimId) {
        String rev = iContainer.get(pimId);
        iContainer.remove(pimId);
        if(rev != null){
            iContainer.remove(rev);
        }
    }

    @Override
    public void removeAll() {
        iContainer.clear();

    }

    /**
     * Returns the number of unique entries.
     * <p>
     * Since we're inserting 2 entries per
     * {@link #put(Long, String)} call, we have to count different.
     * 
     * @see com.soldaria.android.addressbook.map.ObjectIdPimIdMapInterface#count()
     */
    public long count() {
        // The halving is exact because entries are always added and removed two at a time.
        return iContainer.size() / 2;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        Iterator<Map.Entry<String, String>> iter = iContainer.entrySet().iterator();
        int i = 0;
        while(iter.hasNext()) {
            Map.Entry<String, String> e = iter.next();
            sb.append(Integer.toString(i));
            sb.append(" : ");
            sb.append(e.getKey());
            sb.append(" : ");
            sb.append(e.getValue());
            if(iter.hasNext()) sb.append("\n");
            i++;
        }
        return sb.toString();
    }

        
}
