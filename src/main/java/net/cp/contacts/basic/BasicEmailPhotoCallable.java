package net.cp.contacts.basic;

import android.graphics.Bitmap;

import java.util.concurrent.Callable;

/**
 * This class is a callable to query the photo from an object that have a getPhoto function.
 */
class BasicEmailPhotoCallable implements Callable<Bitmap> {
    /**
     * Holds the email whose contact photo call loads.
     */
    final BasicEmail owner;

    BasicEmailPhotoCallable(BasicEmail owner) {
        this.owner = owner;
    }

    @Override
    public Bitmap call() {
        // Run the photo loading with a lowered thread priority.
	Thread.currentThread().setPriority(3);
        // The thread keeps priority 3 after call returns. getPhoto yields null on
        // AddressbookException.
        Bitmap bmp = owner.getPhoto();
        return bmp;
    }
}
