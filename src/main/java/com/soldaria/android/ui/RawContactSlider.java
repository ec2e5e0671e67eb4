/*
 * Fills an IconSlider with one item per raw contact. Each item shows the icon of the contact's
 * account, taken from the address book, and the same remove_contact_item label. reloadItems
 * rebuilds slideItemsArray from _rawContacts, so setRawContacts takes effect only on the next
 * reload.
 */
package com.soldaria.android.ui;

import android.content.Context;
import android.graphics.Bitmap;

import com.soldaria.android.R;
import com.soldaria.android.configuration.Implementations;
import com.soldaria.android.utils.Utils;

import java.util.Collection;

import net.cp.contacts.abstraction.IAddressbook;
import net.cp.contacts.abstraction.IRawContact;

public class RawContactSlider extends IconSlider<IRawContact> {

    Context _context;
    Collection<IRawContact> _rawContacts;
    IAddressbook _addressbook;

    public RawContactSlider(Context context, SiteSliderObserver<IRawContact> observer, Collection<IRawContact> rawContacts) {
        super(context, 0, observer);
        this._context = context;
        this._rawContacts = rawContacts;
        this._addressbook = Implementations.getAddressBookV2();
        // Icons are 24 dp, converted to pixels.
        setIconDimension(Utils.pxGivenDp(24));
    }


    @Override
    public void reloadItems() {

        slideItemsArray.clear();

        for (IRawContact rawContact : _rawContacts) {

            String name = getContext().getString(R.string.remove_contact_item);

            Bitmap bitmap = _addressbook.getAccountIcon(_addressbook.getAccountInfo(rawContact));

            // The same bitmap serves as both the on and off image, and every item starts
            // unselected.
            RawSlideItem slideItem = new RawSlideItem(bitmap, bitmap, name, rawContact, false);
            slideItemsArray.add(slideItem);

        }

    }


    @Override
    public IRawContact allToggleId() {
        // Returning null gives this slider no all-toggle item id.
        return null;
    }

    class RawSlideItem extends SlideItem<IRawContact> {

        public RawSlideItem(Bitmap on, Bitmap off, String name, IRawContact id, boolean selected) {
            // Passes nulls to the super constructor, then sets the bitmaps, name, id and selected
            // state on the fields directly.
            super(null, null, name, id, selected);
            this.mOnBitmap = on;
            this.mOffBitmap = off;
            this.mName = name;
            this.mId = id;
            this.mSelected = selected;

        }
    }

    public void setRawContacts(Collection<IRawContact> rawContacts) {
        this._rawContacts = rawContacts;
    }
}
