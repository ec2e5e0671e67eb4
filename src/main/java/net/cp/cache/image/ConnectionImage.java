/*
 * Provides the photo of a connected contact, found by user and domain through the current user
 * account, as a SmartImage for the image cache, keyed by user@domain with a connection_ prefix.
 */
package net.cp.cache.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.soldaria.android.configuration.Implementations;
import com.soldaria.android.user.UserAccount;
import com.soldaria.android.utils.Ln;
import com.loopj.android.image.cache.ImageCache;
import com.loopj.android.image.SmartImage;

import net.cp.contacts.abstraction.AddressbookException;
import net.cp.contacts.abstraction.IContact;

public class ConnectionImage implements SmartImage {

    private final String user;

    private final String domain;

    public ConnectionImage(String user, String domain) {
        this.user = user;
        this.domain = domain;
    }

    @Override
    public Bitmap getBitmap(Context context, ImageCache options) {
        IContact contact = UserAccount.get().getConnectedContactFromSABId(this.user, this.domain);
        // A user and domain with no connected contact yields a null bitmap rather than an error.
        if (contact == null) {
            return null;
        }
        try {
            Bitmap photo = Implementations.getAddressBookV2().loadContactPhoto(contact.getId());
            return photo;
        } catch (AddressbookException e) {
            Ln.w("Error loading contact photo - %s", e.getMessage());
            return null;
        }
    }

    @Override
    public String getKey() {
        return "connection_" + this.user + "@" + this.domain;
    }
}
