package com.soldaria.android.ui.image.crop;

import de.greenrobot.event.EventBus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.soldaria.android.utils.Event;
import com.soldaria.android.utils.Ln;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crops the image given as "image-uri" (content) or "image-path" (file) to the "aspectX":"aspectY" ratio, centred,
 * stores the result as a new media item and returns its "image-uri" and "image-path".
 */
public class CropImage extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent in = getIntent();
		Uri source = in.getParcelableExtra("image-uri");
		// A content URI wins over a file path when both are given.
		Bitmap bitmap = source != null ? ImageCropUtil.readBitmap(this, source)
				: BitmapFactory.decodeFile(in.getStringExtra("image-path"));
		Uri result = null;
		if (bitmap != null) {
			int ax = in.getIntExtra("aspectX", 0);
			int ay = in.getIntExtra("aspectY", 0);
			// Unless both ratio sides are positive, the image is saved as read, uncropped.
			if (ax > 0 && ay > 0) {
				// This is the widest centred box of the ratio that fits. For example, 1000x600 at
				// 1:1 gives w = min(1000, 600) = 600 and h = 600, placed at x = 200, y = 0.
				// Integer division can round h down by a pixel.
				int w = Math.min(bitmap.getWidth(), bitmap.getHeight() * ax / ay);
				int h = w * ay / ax;
				bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - w) / 2, (bitmap.getHeight() - h) / 2, w, h);
			}
			result = ImageCropUtil.saveImageToDisk(this, bitmap);
		}
		// A failure to read or save the image ends with RESULT_FIRST_USER and no data.
		if (result == null) {
			setResult(RESULT_FIRST_USER);
		} else {
			setResult(RESULT_OK, new Intent().putExtra("image-uri", result)
					.putExtra("image-path", getPathFromContentUri(this, result)));
		}
		finish();
	}

	/** Opens the gallery to pick an image; the pick comes back to <code>activity</code> under <code>requestCode</code>. */
	public static void selectImageFromGallery(Activity activity, int requestCode) {
		activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), requestCode);
	}

	public static void selectImageFromGallery(android.support.v4.app.Fragment fragment, int requestCode) {
		fragment.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), requestCode);
	}

	/**
	 * Copies the picked media at <code>uri</code> to a new file in the background and adds it to the media store;
	 * {@link Event.MediaDuplicated} then carries the copy's content URI (null when the copy failed).
	 */
	public static void lauchMediaDuplicationTask(final Uri uri, final Context context) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The copy is named after the current time in milliseconds, in the external
				// storage root.
				File copy = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg");
				try {
					InputStream in = context.getContentResolver().openInputStream(uri);
					OutputStream out = new FileOutputStream(copy);
					try {
						byte[] buffer = new byte[8192];
						// Copying stops once read returns 0 or -1.
						for (int n; (n = in.read(buffer)) > 0;) {
							out.write(buffer, 0, n);
						}
					} finally {
						in.close();
						out.close();
					}
					new SingleMediaScanner(context).scanAfterDuplication(copy);
				} catch (IOException e) {
					// Only the failure event is posted here.
					Ln.w(e, "Could not duplicate media %s", uri);
					EventBus.getDefault().post(new Event.MediaDuplicated(null, null));
				}
			}
		}).start();
	}

	/** The file path of a media content URI (the URI's own path for a file URI), or null. */
	public static String getPathFromContentUri(Context context, Uri uri) {
		// A file URI already holds the path. Any other URI is looked up in the media store DATA
		// column, and the result is null when nothing is found.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri, new String[] {MediaStore.MediaColumns.DATA}, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}
}
