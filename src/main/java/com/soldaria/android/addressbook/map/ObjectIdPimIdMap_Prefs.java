/*
 * Keeps a two-way id mapping in a private SharedPreferences store. Each put writes the object id's
 * decimal string as a key holding the PIM id, and the PIM id as a key holding the object id
 * string, so lookups in both directions are direct key reads in one flat key space. The removals
 * first read the partner key so both entries go in one editor commit. put, remove and removeAll
 * commit synchronously and turn a failed commit into a MapException. count halves the entry total
 * because each pair takes two keys.
 */
package com.soldaria.android.addressbook.map;

import android.content.Context;
import android.content.SharedPreferences;

import com.soldaria.android.utils.Ln;

import java.util.Iterator;
import java.util.Map;

/**
 * An implementation of {@link ObjectIdPimIdMapInterface}.
 * <p>
 * The internal storage used is a regular Android
 * {@link Context#getSharedPreferences(String, int)}.
 * </p>
 * 
 * Maps key/value pairs derived from Long Id and its corresponding PIM Id.
 * 
 * Specified by {@link ObjectIdPimIdMapInterface}.
 */
public class ObjectIdPimIdMap_Prefs extends ObjectIdPimIdMapBase {

    private static String WRITE_FAIL_MESSAGE = "Write Failure!";

    private static String STORENAME = "LOOKUPSTORE";

    private SharedPreferences iStorage = null;

    /**
     * Constructor.
     */
    public ObjectIdPimIdMap_Prefs(Context ctx) {

        // If opening the store throws, the error is only logged and iStorage stays null; the
        // constructor does not rethrow.
        try {
            // Open/create a single global instance (shared between activities
            // hence same across any activity)
            iStorage = ctx.getSharedPreferences(STORENAME, ctx.MODE_PRIVATE);
        }
        catch(Exception ex){
            Ln.e(ex, "ObjectIdPimIdMap_Cached constructor::ERROR getting storage");
        }
    }

    @Override
    public boolean contains(Long aobjectId) {
        boolean bContains = false;
        // Negative object ids, such as the -1 used for pure PIM ids, are never looked up and
        // report false.
        if (aobjectId >= 0){
            String test = aobjectId.toString();
            bContains = iStorage.contains(test);
        }
        return bContains;
    }

    @Override
    public boolean contains(String pimId) {

        // Both directions share one key space, so a PIM id equal to an object id's decimal string,
        // e.g. "42", also matches the key written for object id 42.
        return iStorage.contains(pimId.toString());
    }

    @Override
    public Long getObjectId(String pimId) {
        
        String objectId = iStorage.getString(pimId, null);
        // The reverse entry holds the object id as text, e.g. "42" parses to 42L; a missing key
        // gives null.
        return objectId != null ? Long.valueOf(objectId) : null;

    }

    @Override
    public String getPIMId(Long objectId) {
        
        // As in contains(Long), negative ids return null without reading the store.
        return (objectId.longValue() >= 0) ? iStorage.getString(Long.toString(objectId.longValue()), null) : null;
    }

    @Override
    public void put(Long objectId, String pimId) throws MapException {
        boolean bWriteFailure = false;
        SharedPreferences.Editor edit = iStorage.edit();
        String oldPimId = iStorage.getString(objectId.toString(), null);
        // Drops the reverse key of the PIM id this object id pointed to before. For example, after
        // put(42,"a"), put(42,"b") removes key "a" and writes 42->"b" and "b"->"42".
        if (oldPimId != null && !oldPimId.equals(pimId)) edit.remove(oldPimId);
        edit.putString(objectId.toString(), pimId);
        edit.putString(pimId, objectId.toString());

        // commit writes synchronously and returns false on failure; that result is what becomes
        // the MapException below.
        if (edit.commit() == false) {
            bWriteFailure = true;
        }
        if (bWriteFailure) {
            throw new MapException(WRITE_FAIL_MESSAGE);
        }

    }

    @Override
    public void put(Long[] objectId, String[] pimIds) {
        throw new UnsupportedOperationException(
        "We really should try to implement this, but no time now!");

    }

    @Override
    public void remove(Long objectId) throws MapException {
        boolean bWriteFailure = false;
        SharedPreferences.Editor edit = iStorage.edit();
        // The partner PIM id is read before any removal so that both directions are deleted in the
        // same commit.
        String ret = iStorage.getString(objectId.toString(), null);
        edit.remove(objectId.toString());
        if(ret != null) edit.remove(ret);
        // Alway commit, uniformly with put/write operations!
        if (edit.commit() == false) {
            bWriteFailure = true;
        }
        if (bWriteFailure) {
            throw new MapException(WRITE_FAIL_MESSAGE);
        }

    }

    @Override
    public void remove(String pimId) throws MapException {
        boolean bWriteFailure = false;
        SharedPreferences.Editor edit = iStorage.edit();
        // Mirror of remove(Long): the stored object id string is read first, then both keys are
        // removed together.
        String ret = iStorage.getString(pimId, null);
        edit.remove(pimId);
        if(ret != null) edit.remove(ret);
        // Alway commit, uniformly with put/write operations!
        if (edit.commit() == false) {
            bWriteFailure = true;
        }
        if (bWriteFailure) {
            throw new MapException(WRITE_FAIL_MESSAGE);
        }

    }

    @Override
    public void removeAll() throws MapException {
        boolean bWriteFailure = false;
        SharedPreferences.Editor edit = iStorage.edit();
        // clear drops every key in the store, which covers both directions of every pair.
        edit.clear();
        // Alway commit, uniformly with put/write operations!
        if (edit.commit() == false) {
            bWriteFailure = true;
        }
        if (bWriteFailure) {
            throw new MapException(WRITE_FAIL_MESSAGE);
        }

    }

    public long count() {


        // With three pairs the store holds six keys, giving 6 / 2 = 3.
        return iStorage.getAll().size() / 2;


        }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(toString(iStorage));
        return sb.toString();
    }

    /**
     * Helper to provide a string representation of the table information.<br>
     * <p>All stored values are expected to be {@link String}s.</p>
     * @param sharedPreferences
     *            The preferences to print the contents of.
     * @return The printed data.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })

    protected static String toString(SharedPreferences sharedPreferences) {
        StringBuffer sb = new StringBuffer();
        Iterator<? extends Map.Entry<String, ?>> i = sharedPreferences.getAll().entrySet().iterator();
        int cnt = 0;
        // Builds one "index : key : value" line per stored key, with a newline between lines but
        // none after the last.
        while (i.hasNext() ) {
            Map.Entry<String, String> entry = (Map.Entry) i.next();
            sb.append(Integer.toString(cnt));
            sb.append(" : ");
            sb.append(entry.getKey());
            sb.append(" : ");
            sb.append(entry.getValue());
            if (i.hasNext())
                sb.append("\n");
            cnt++;
        }
        return sb.toString();
    }

}
