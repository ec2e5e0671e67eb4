package com.soldaria.android.addressbook.map;

import android.content.Context;

import com.soldaria.android.configuration.Implementations;

/**
 * The abstraction to hold the {@link ObjectIdPimIdMap_DB non-volatile} and
 * {@link ObjectIdPimIdMap_LinkedHashMap volatile} table.
 * 
 * <p>
 * The default storage mechanism is an Android DB table. Therefore,
 * in order to use this class, it must be constructed with a valid
 * android context.
 * </p>
 */
public class ObjectIdPimIdMap_Cached extends ObjectIdPimIdMapBase {

    /**
     * Default cache size.
     */
    public static  int DEFAULT_MAX_CACHE_ENTRIES = 8;

    /**
     * The default name for storing the id mapping.
     */
    public static final String DEFAULT_STORAGE_NAME = "com.soldaria.android.ui.objpimidlookup";

    private static final ObjectIdPimIdMap_Cached instance = new ObjectIdPimIdMap_Cached();

    private ObjectIdPimIdMap_LinkedHashMap iCache = null;
    private ObjectIdPimIdMap_DB iStorage = null;

    /**
     * Constructor.
     * 
     * @param context
     *            The app context from the active app.
     * @param storageName
     *            The name of the storage. If null,
     *            {@link #DEFAULT_STORAGE_NAME} will be used as name.
     * @param maxCacheEntries
     *            The maximum number of entries to keep in the cache. If <=0,
     *            the cache is unbounded.
     */
    public ObjectIdPimIdMap_Cached(Context context, String storageName, int maxCacheEntries) {
        iCache = new ObjectIdPimIdMap_LinkedHashMap(maxCacheEntries);
        iStorage = new ObjectIdPimIdMap_DB(context, storageName);
    }

    public ObjectIdPimIdMap_Cached(Context context){
        this(context, DEFAULT_STORAGE_NAME, DEFAULT_MAX_CACHE_ENTRIES);
    }

    // The shared instance is created without a cache or storage.
    private ObjectIdPimIdMap_Cached() {
    }

    /**
     * Returns the shared instance: the app's map, which has a cache and storage.
     * 
     * @return The mapping object
     */
    public static ObjectIdPimIdMap_Cached getInstance(){
        return (ObjectIdPimIdMap_Cached) Implementations.getObjectIdPimIdMap();
    }

    /**
     * Check if the object Id is there in the map.
     * 
     * @param objectId
     *            The object Id whose mapping needs to be checked
     * @return True, if present, false otherwise.
     */
    public synchronized boolean contains(Long objectId) {
        boolean contains = false;
        // Assume that if the parameter is -1, it means that it wouldn't be there in
        // the table.
        if (objectId >= 0) {
            contains = iCache.contains(objectId);
            if (contains == false){
                contains = iStorage.contains(objectId);
            } // else already found in volatile
        } // else -1
        return contains;
    }

    /**
     * Check if the PIM Id is there in the map.
     * 
     * @param pimId
     *            The PIM Id whose mapping needs to be checked
     * @return True, if present, false otherwise.
     */
    public synchronized boolean contains(String pimId) {
        boolean contains = iCache.contains(pimId);
        if (contains == false){
            contains = iStorage.contains(pimId.toString());
        } // else already found in volatile
        return contains;
    }

    /**
     * Get the corresponding PIM Id.
     * 
     * @param objectId
     *            The object Id whose corresponding PIM Id is required.
     * @return The corresponding PIM Id.
     */
    public synchronized String getPIMId(Long objectId) {
        String pimId = null;
        if (objectId >= 0) {
            pimId = iCache.getPIMId(objectId);
            if (pimId == null) {
                pimId = iStorage.getPIMId(objectId);
                // Put on cache. use the raw params.
                if (pimId != null) {
                    iCache.put(objectId, pimId);
                }
            } // else already found in volatile
        } // else -1 case is not worth searching for.
        return pimId;
    }

    /**
     * Get the corresponding object Id.
     * 
     * @param pimId
     *            the PIM is whose corresponding object Id is required.
     * @return The corresponding object Id.
     */
    public synchronized Long getObjectId(String pimId) {
        Long objId = iCache.getObjectId(pimId);
        if (objId == null) {
            objId = iStorage.getObjectId(pimId);
            // Put on cache. use the raw params.
            if (objId != null) {
                iCache.put(objId, pimId);
            }
        } // else already found in volatile
        return objId;
    }

    /**
     * Adds an Object Id / PIM Id mapping to the map.
     * 
     * @param objectId
     *            The Object Id. Use -1 for pure PIM Ids.
     * @param pimId
     *            The PIM Id
     */
    public synchronized void put(Long objectId, String pimId) {
        iCache.remove(objectId);
        iStorage.put(objectId, pimId);
    }

    /**
     * Adds an Object Id / PIM Id to the map.
     * 
     * @param objectIdArray
     *            The Object Id array, can be null if they just fill an array
     *            slot.
     * @param pimIdArray
     *            The PIM Id array.<br>
     *            Entries will be added as long as the arrays returns non-null
     *            entries.
     * 
     */
    public synchronized void put(Long[] objectIdArray, String[] pimIdArray) {

        throw new UnsupportedOperationException(
                "We really should try to implement this, but no time now!");
    }

    /**
     * Removes an object Id / PIM Id mapping.
     * 
     * @param objectId
     *            The object Id whose mapping needs to be removed.
     */
    public synchronized void remove(Long objectId) {
        iCache.remove(objectId);
        iStorage.remove(objectId);
    }

    /**
     * Removes a PIM Id / object Id mapping.
     * 
     * @param pimId
     *            The pim Id whose mapping needs to be removed.
     */
    public synchronized void remove(String pimId) {
        iCache.remove(pimId);
        iStorage.remove(pimId);
    }

    /**
     * Removes all mappings.
     */
    public synchronized void removeAll() {
        iCache.removeAll();
        iStorage.removeAll();
    }

    /**
     * Streams out the current contents of this lookup table.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append("Cache:\n");
        sb.append(iCache.toString());
        sb.append("\n");
        sb.append("Storage:\n");
        sb.append(iStorage.toString());

        return sb.toString();
    }

    /**
     * Returns the number of entries in the lookup table.
     * @return Long Number of entries
     */
    public synchronized long count()
        {
            return iStorage.count();
        }

}
