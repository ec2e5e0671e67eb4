/*
 * Supplies the icon of a contact account as a SmartImage, fetched from an address book for the
 * given account info and cached under the account's type and name.
 */
package net.cp.cache.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.soldaria.android.configuration.Implementations;
import com.loopj.android.image.cache.ImageCache;
import com.loopj.android.image.SmartImage;

import net.cp.contacts.AccountInfo;
import net.cp.contacts.abstraction.IAddressbook;

public class ContactSourceImage implements SmartImage {

    private final IAddressbook addresbook;

    private final AccountInfo accountInfo;

    public ContactSourceImage(IAddressbook addresbook, AccountInfo accountInfo) {
        this.addresbook = addresbook;
        this.accountInfo = accountInfo;
    }

    /**
     * Uses the address book returned by Implementations.getAddressBookV2 when the object is
     * constructed.
     */
    public ContactSourceImage(AccountInfo accountInfo) {
        this.addresbook = Implementations.getAddressBookV2();
        this.accountInfo = accountInfo;
    }

    @Override
    public Bitmap getBitmap(Context context, ImageCache options) {
        return this.addresbook.getAccountIcon(this.accountInfo);
    }

    @Override
    public String getKey() {
        // For example, type t and name n give the key t___n, so two accounts share a cache entry
        // only when both parts match.
        return this.accountInfo.getAccountType() + "___" + this.accountInfo.getAccountName();
    }
}
