package net.cp.contacts.abstraction;

import android.net.Uri;

/**
 * Simple interface for items that can be addressed by a URI.
 */
public interface IUriable {
    /**
     * Return the <code>uri</code> representing this object.
     *
     * @return the <code>uri</code> by which this object is available in the database.
     */
    public Uri getUri();
}
