package com.soldaria.android.utils;

import android.os.SystemClock;
import android.support.v4.util.LruCache;

import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.AQUtility;
import com.soldaria.midp.contacts.sync.impl.SyncQueue;
import com.loopj.android.image.SmartImageView;

import java.util.HashMap;

import net.cp.connect.nii.Application;
import net.cp.contacts.abstraction.IContact;
import net.cp.contacts.abstraction.IContactId;
import net.cp.contacts.abstraction.IRawContact;
import net.cp.contacts.abstraction.IRawContactId;

/**
 * Manages images and other memory-related operations.
 */
public class MemoryUtils {

    /**
     * The cache size
     */
    private static final int CACHE_SIZE = 300;

    /**
     * The amount of time, in milliseconds, to wait for the Garbage Collector to assume its duty
     */
    private static final int GC_WAIT_TIME = 300;

    /**
     * The maximum number of attempts to handle OutOfMemoryErrors
     */
    public static final int MAX_HANDLE_OUT_OF_MEMORY = 3;
    /**
     * Generic long term cache object.
     */
    public static final LruCache<String, Object> GENERAL_CACHE = new LruCache<>(
        CACHE_SIZE);
    /**
     * Cache used to store his short urls.
     */
    public static final HashMap<String, String> SHORT_URL_CACHE = new HashMap<>();
    /**
     * Cache used to store his short urls.
     */
    public static final HashMap<String, String> SHORT_URL_CACHE_INVERSE = new HashMap<>();

    /**
     * Handles the occurrence of an OutOfMemoryError by clearing caches and calling the garbage collector.
     * The first attempt keeps the image cache, the second one clears it too, the third one gives up.
     *
     * @param whichTime The attempt number of the corresponding task, which should not exceed {@link #MAX_HANDLE_OUT_OF_MEMORY}
     * @return Whether the task should be attempted. Further exceptions might occurr if this method
     * returns false.
     */
    @SuppressWarnings("boxing")
    public static boolean handleOutOfMemory(int whichTime) {

        // Attempt 1 clears everything but images, attempt 2 also clears images, and attempt 3
        // refuses. Any other number falls through with nothing cleared and still returns true.
        boolean retry = true;

        switch (whichTime) {
            case 1:
                clearAllCachesExceptImagesAndGC(true);
                break;

            case 2:
                clearAllCachesAndGC(true);
                break;

            case 3: // If it gets here that is bad! :(
                retry = false;
                break;
        }

        return retry;
    }

    /**
     * Clears all memory caches from all over the app and asks for the GC to be called.
     *
     * @param waitForGc
     *            Whether to wait the GC - if the GC is needed, it is suggested to let it work now if possible.
     */
    public static void clearAllCachesAndGC(boolean waitForGc) {
        clearAllCaches();
        gc(waitForGc);
    }

    /**
     * Clears all memory caches except the images one and asks for the GC to be called.
     *
     * @param waitForGc
     *            Whether to wait the GC - if the GC is needed, it is suggested to let it work now if possible.
     */
    public static void clearAllCachesExceptImagesAndGC(boolean waitForGc) {
        clearAllCachesExceptImages();
        gc(waitForGc);
    }

    /**
     * Asks for the Garbage Collector and logs the request.
     *
     * @param waitForGc
     *            Whether to wait for the GC to assume its duty
     */
    public static void gc(boolean waitForGc) {

        Ln.v("Requesting GC");
        System.gc();
        // With waitForGc the calling thread sleeps GC_WAIT_TIME (300 ms), so every retry in
        // OutOfMemoryHandler blocks its caller that long.
        if (waitForGc) {
            Ln.v("Waiting %d milliseconds to wait for the GC", GC_WAIT_TIME);
            SystemClock.sleep(GC_WAIT_TIME);
        }
    }

    /**
     * Clears all caches used in all over the app.
     */
    public static void clearAllCaches() {
        // Everything clearAllCachesExceptImages drops is cleared here too; the only addition is
        // the SmartImageView cache.
        clearAllCachesExceptImages();

        Ln.v("Clearing the image memory cache");
        SmartImageView.clearCache();
    }

    /**
     * Clears all caches except the images used in all over the app.
     */
    public static void clearAllCachesExceptImages() {
        Ln.v("Clearing all memory caches except the images one!");
        BitmapAjaxCallback.clearCache();

        // Both size limits are 0, which the following log treats as removing the AQuery disk
        // cache, so this touches files and not only memory.
        AQUtility.cleanCache(AQUtility.getCacheDir(Application.getInstance().getApplicationContext()), 0L, 0L);
        Ln.d("Removal of aquery disk cache requested");

        SyncQueue.idMap.evictAll();

        //clear general cache
        GENERAL_CACHE.evictAll();
    }

    /**
     * Clears the image cache of the specified contact.
     * @param rawContact the rawContact that image you want to clear.
     */
    public static void clearContactImageCache(IRawContact rawContact) {
        // The raw-contact entry is removed before the aggregate id is read, so it stays cleared
        // even if that read throws. Any exception is only logged.
        try {
            if (rawContact != null) {
                //clear for the single contact
                clearContactImageCache(rawContact.getId());

                //clear for the aggregate contact
                IContactId aggregatedContactId = rawContact.getAggregatedContactId();
                // Throughout this class the second keyOf argument is true for raw-contact ids and
                // false for aggregate ids; pairing them the other way removes the wrong entry.
                String key = com.loopj.android.image.ContactImage.keyOf(aggregatedContactId.getId(), false);
                SmartImageView.removeFromCache(key);
            }
        } catch (Exception e) {
            Ln.d("Error removing contact avatar from cache for %s", rawContact);
        }
    }

    /**
     * Clears the image cache of the specified contact.
     *
     * @param rawContactId The rawContact Id
     */
    public static void clearContactImageCache(IRawContactId rawContactId) {
        // A null id is a no-op and failures are swallowed, so callers never see an exception from
        // cache eviction.
        try {
            if (rawContactId != null) {
                String key = com.loopj.android.image.ContactImage.keyOf(rawContactId.getId(), true);
                SmartImageView.removeFromCache(key);
            }
        } catch (Exception e) {
            Ln.d("Error removing contact avatar from cache for %s", rawContactId);
        }
    }

    /**
     * Clears the image cache of the specified contact.
     *
     * @param contact The contact to have the image removed
     */
    public static void clearContactImageCache(IContact contact) {
        try {
            if (contact != null) {
                clearContactImageCache(contact.getId());
            }
        } catch (Exception e) {
            Ln.d("Error removing contact avatar from cache for %s", contact);
        }
    }

    /**
     * Clears the image cache of the specified contact.
     *
     * @param contactId The contactId
     */
    public static void clearContactImageCache(IContactId contactId) {
        try {
            if (contactId != null) {
                String key = com.loopj.android.image.ContactImage.keyOf(contactId.getId(), false);
                SmartImageView.removeFromCache(key);
            }
        } catch (Exception e) {
            Ln.d("Error removing contact avatar from cache for %s", contactId);
        }
    }

    /**
     * Attempts to execute an action that might raise OutOfMemory errors, by calling the GC and tries again up to the
     * specified amount of times.
     *
     * @param <T> The data type that the method will return.
     */
    public static abstract class OutOfMemoryHandler<T> {

        /**
         * What should be run
         *
         * @return The returned object (can be null)
         */
        public abstract T task();

        /**
         * Executes the specified action. In case of an OutOfMemoryError raised by the task, clears caches and calls
         * the Garbage Collector before trying again, up to {@link #MAX_HANDLE_OUT_OF_MEMORY} times.
         *
         * @return The value returned by the task
         */
        public T execute() {
            // i counts attempts from 1. After a first or second OutOfMemoryError the caches are
            // cleared and the task reruns; the third is rethrown, so the task runs at most three
            // times.
            int i = 1;
            T toReturn = null;
            while (true) {
                // Because handleOutOfMemory refuses at 3, this bound is reached only if
                // MAX_HANDLE_OUT_OF_MEMORY is below 3. With 2, two failures exit the loop and null
                // is returned.
                if (i > MAX_HANDLE_OUT_OF_MEMORY)
                    break;
                try {
                    toReturn = task();
                    break;
                } catch (OutOfMemoryError e) { // Out of memory
                    Ln.e("Not enough memory to realize the task!");
                    if (!handleOutOfMemory(i)) {
                        throw e;
                    } else {
                        i++;
                    }
                }
            }
            // Null here means either that the task returned null or that the attempts ran out as
            // above.
            return toReturn;
        }
    }
}
