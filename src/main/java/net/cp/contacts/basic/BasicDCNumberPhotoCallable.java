package net.cp.contacts.basic;

import android.graphics.Bitmap;

import java.util.concurrent.Callable;

/**
 * This class is a callable to query the photo from an object that have a getPhoto function.
 */
class BasicDCNumberPhotoCallable implements Callable<Bitmap> {
    /**
     * Holds the number whose contact photo call loads.
     */
    final BasicDCNumber owner;

    BasicDCNumberPhotoCallable(BasicDCNumber owner) {
        this.owner = owner;
    }

    @Override
    public Bitmap call() {
        // getPhoto handles AddressbookException itself, so call returns null in that case.
        Bitmap bmp = owner.getPhoto();
        return bmp;
    }
}
