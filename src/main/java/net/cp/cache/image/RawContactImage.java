/*
 * Loads the photo of one raw contact from an address book as a SmartImage, keyed by the raw
 * contact ID with a raw_contact_ prefix.
 */
package net.cp.cache.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.soldaria.android.configuration.Implementations;
import com.loopj.android.image.cache.ImageCache;
import com.loopj.android.image.SmartImage;

import net.cp.contacts.abstraction.IAddressbook;
import net.cp.contacts.abstraction.IRawContactId;

public class RawContactImage implements SmartImage {

    private final IAddressbook addresbook;

    private final IRawContactId rawContactId;

    public RawContactImage(IAddressbook addresbook, IRawContactId rawContactId) {
        this.addresbook = addresbook;
        this.rawContactId = rawContactId;
    }

    /**
     * Falls back to the address book from Implementations.getAddressBookV2.
     */
    public RawContactImage(IRawContactId rawContactId) {
        this.addresbook = Implementations.getAddressBookV2();
        this.rawContactId = rawContactId;
    }

    @Override
    public Bitmap getBitmap(Context context, ImageCache options) {
        return this.addresbook.loadRawContactPhoto(this.rawContactId);
    }

    @Override
    public String getKey() {
        // The key relies on the ID's string form, so IDs that print alike share one cache entry.
        return "raw_contact_" + this.rawContactId;
    }
}
