/*
 * Feeds one file at a time to the system media scanner and reports the resulting content Uri
 * according to why the file was scanned. Each scan method stores the file and a scan type, then
 * connects. onMediaScannerConnected starts scanning the stored file, and onScanCompleted
 * disconnects. It then either posts a MediaStored or MediaDuplicated event on the default EventBus
 * or, after a move, stores the Uri and counts down the caller's latch. file, type and latch are
 * shared fields, so starting another scan before one completes overwrites them.
 */
package com.soldaria.android.ui.image.crop;

import de.greenrobot.event.EventBus;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.soldaria.android.utils.Event.MediaDuplicated;
import com.soldaria.android.utils.Event.MediaStored;
import com.soldaria.android.utils.Ln;

import java.io.File;
import java.util.concurrent.CountDownLatch;

public class SingleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

    private final MediaScannerConnection mediaScanner;

    private File file = null;
    private ScanType type = ScanType.ADD_STANDARD;
    private CountDownLatch latch;
    /**
     * Holds the Uri from the most recent move scan and stays null until one completes.
     */
    private Uri movedUri;

    public SingleMediaScanner(Context context) {
        mediaScanner = new MediaScannerConnection(context, this);
    }

    /**
     * Read this only after the latch given to scanAfterMove reaches zero; before that it is null
     * or an earlier value.
     */
    public Uri getUriAfterMove() {
        return movedUri;
    }

    public void scan(File f) {
        Ln.d("Feeding into media scanner file %s ", f.getAbsolutePath());
        this.file = f;
        type = ScanType.ADD_STANDARD;
        mediaScanner.connect();
    }

    public void scanAfterDuplication(File f) {
        Ln.d("Feeding into media scanner file %s (after dup)", f.getAbsolutePath());
        this.file = f;
        type = ScanType.ADD_AFTER_DUPLICATION;
        mediaScanner.connect();
    }

    public void scanAfterMove(File f, CountDownLatch latch) {
        Ln.d("Feeding into media scanner file %s (after move)", f.getAbsolutePath());
        this.file = f;
        type = ScanType.ADD_AFTER_MOVE;
        this.latch = latch;
        mediaScanner.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        // A null MIME type lets the scanner infer the type from the file extension.
        mediaScanner.scanFile(file.getAbsolutePath(), null);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        mediaScanner.disconnect();
        Ln.d("Image at %s added as a media item @ %s (type: %s)", path, uri, type);
        switch (type) {
            case ADD_AFTER_DUPLICATION:
                EventBus.getDefault().post(new MediaDuplicated(path, uri));
                break;
            case ADD_STANDARD:
                EventBus.getDefault().post(new MediaStored(path, uri));
                break;
            case ADD_AFTER_MOVE:
                // The Uri is stored before countDown, so a thread returning from await on the
                // latch sees the new value.
                movedUri = uri;
                if (latch != null) {
                    latch.countDown();
                }
                break;
        }
    }

    enum ScanType {
        ADD_AFTER_DUPLICATION, ADD_STANDARD, ADD_AFTER_MOVE
    }
}
