/*
 * Starts the platform crop activity on an image and returns the file Uri the cropped result will
 * be written to. It also reads a content Uri as a downsampled bitmap and inserts a bitmap into the
 * media store. Each doCrop overload first creates a timestamp-named file in external storage
 * through getTempUri, then builds the crop intent with its output aimed at that file and starts it
 * with the caller's request code. The caller keeps the returned Uri and reads the file when the
 * result arrives. saveUriToMediaContent chains readBitmap into saveImageToDisk.
 */
package com.soldaria.android.ui.image.crop;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.soldaria.android.R;
import com.soldaria.android.utils.Ln;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Util which starts Android image cropping intent
 */

public class ImageCropUtil {

    /**
     * Passing 0 for both sizes leaves the output size to the crop activity, because getCropIntent
     * sets outputX and outputY only when both are non-zero.
     */
    public static Uri doCrop(Activity activity, Uri data, int req, boolean equalRatio) {
        return doCrop(activity, data, req, equalRatio, 0, 0);
    }

    /**
     * The Uri is returned before the crop runs, so the file stays empty until the crop activity
     * writes to it.
     */
    public static Uri doCrop(Activity activity, Uri data, int req, boolean equalRatio, int outputX, int outputY) {
        Uri tempUri = getTempUri();
        activity.startActivityForResult(getCropIntent(data, req, equalRatio, tempUri, outputX, outputY), req);
        return tempUri;
    }

    /**
     * Works like the Activity variant, but the result is delivered to the fragment's
     * onActivityResult with the same request code.
     */
    public static Uri doCrop(Fragment fragment, Uri data, int req, boolean equalRatio, int outputX, int outputY) {
        Uri tempUri = getTempUri();
        fragment.startActivityForResult(getCropIntent(data, req, equalRatio, tempUri, outputX, outputY), req);
        return tempUri;
    }

    public static Uri doCrop(Fragment fragment, Uri data, int req, boolean equalRatio) {
        return doCrop(fragment, data, req, equalRatio, 0, 0);
    }

    private static Intent getCropIntent(Uri data, int req, boolean equalRatio, Uri output, int outputX, int outputY) {

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(data, "image/*");

        // The size extras are added only when both are non-zero; for example, 300 and 0 sets
        // neither.
        if (!(outputX == 0 || outputY == 0)) {
            intent.putExtra("outputX", outputX);
            intent.putExtra("outputY", outputY);
        }
        // A 1:1 aspect locks the crop box to a square; without it the user can pick any shape.
        if (equalRatio) {
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
        }
        intent.putExtra("scale", true);
        // With return-data false the bitmap is not put in the result intent, so the image is read
        // from the EXTRA_OUTPUT Uri instead.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        return intent;
    }

    /**
     * Uses the current millisecond time as both title and description, and returns the inserted
     * item's content Uri, or null after showing a toast if the insert failed.
     */
    public static Uri saveImageToDisk(Context context, Bitmap image) {
        Uri newUri = null;
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("mime_type", "image/jpeg");
        String imageTitle = Long.toString(System.currentTimeMillis());
        String savedImage = MediaStore.Images.Media.insertImage(contentResolver, image, imageTitle, imageTitle);
        if (savedImage == null) {
            Toast.makeText(context, R.string.unsuccessfull_saved_image, Toast.LENGTH_LONG).show();
        } else {
                newUri = Uri.parse(savedImage);
        }
        return newUri;
    }

    @Deprecated
    public static Uri saveUriToMediaContent(Context context, Uri imageFromGallery) {
        Uri newUri = null;

        // A bitmap that cannot be read only produces a log entry, and the method returns null.
        Bitmap thumbnail = readBitmap(context, imageFromGallery);
        if (thumbnail != null) {
            newUri = saveImageToDisk(context, thumbnail);
        } else {
            Ln.e("CROPPING: Error while cropping");
        }
        return newUri;
    }

    public static Bitmap readBitmap(final Context c, final Uri uri) {
        Bitmap bitmap = null;
        // Decode the image at reduced resolution
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Requests downsampling by 5 in each dimension so that large photos decode with much less
        // memory.
        o.inSampleSize = 5;

        AssetFileDescriptor afd = null;
        try {
            afd = c.getContentResolver().openAssetFileDescriptor(uri, "r");
        } catch (FileNotFoundException e) {
            Ln.e(e, "Error reading bimap: file not found %s", uri);
        } finally {
            // Decoding sits in finally but runs only when the open succeeded; a missing file
            // leaves afd null and the method returns null.
            if (afd != null) {
                try {
                    // decodeFileDescriptor returns null for data it cannot decode, so callers must
                    // handle null in both failure paths.
                    bitmap = BitmapFactory.decodeFileDescriptor(afd.getFileDescriptor(), null, o);
                    afd.close();
                } catch (IOException e) {
                    Ln.e(e, "Error reading bimap from file descriptor");
                }
            }
        }
        return bitmap;
    }

    public static Uri getTempUri() {
        return Uri.fromFile(getTempFile());
    }

    private static File getTempFile() {
        String imageTitle = Long.toString(System.currentTimeMillis());
        // The file is named with the current millisecond time and placed in the root of external
        // storage.
        File file = new File(Environment.getExternalStorageDirectory(), imageTitle);
        try {
            file.createNewFile();
        } catch (IOException e) {
            // the file is returned even if it could not be created
        }
        return file;
    }
}
