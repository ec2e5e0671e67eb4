package com.soldaria.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.soldaria.android.R;

import net.cp.connect.nii.Application;

public class BitmapUtils {
	
	/**
	 * Load a <code>Bitmap</code> making use of the 
	 * {@link BitmapFactory#decodeFile(String, BitmapFactory.Options)}.
	 * 
	 * @param path The path to a JPEG or PNG file.
	 * @param inSampleSize If <code>true</code> </code> then Bitmap is shrunk by 4 times (imageSize 16th).
	 * 
	 * @return A newly created <code>Bitmap</code>
	 */
	public static Bitmap loadBitmapFromFactory(String path, boolean inSampleSize) {
		Bitmap bitmap = null;
		
		if (null != path && path.length() > 0) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			if (inSampleSize) {
				// 1:16 scale
				options.inSampleSize = 4;
			}
			
			// Returns null for a null or empty path, and when the file cannot be decoded.
			bitmap = BitmapFactory.decodeFile(path, options);			
		}
		
		return bitmap;
	}

	/**
	 * Shrink a <code>Bitmap</code> to match a given height and viewWidth.
	 * 
	 * @param bitmap The bitmap which should be shrunk if it is raster than the dimension.
	 * 
	 * @return A <code>Bitmap</code> which is either the original bitmap or little than it (if required).
	 */
	public static Bitmap shrinkAvatarToDefaultPhoto( Bitmap bitmap ) {
		try {
			BitmapFactory.Options ops = new BitmapFactory.Options();
			// With inJustDecodeBounds only outWidth and outHeight are filled in; no pixels are
			// allocated.
			ops.inJustDecodeBounds = true; // only receive max size
			BitmapFactory.decodeResource( Application.getInstance().getResources(), R.drawable.avatar_default_big, ops );
			Bitmap b1 = shrinkBitmap(bitmap, ops.outWidth, ops.outHeight);
			// shrinkBitmap returns null when the image already fits, so the original is kept.
			if ( b1 != null ) {
				bitmap = b1;
			}
		} catch ( Exception e ) {
			// Any failure also keeps the original bitmap.
			Ln.d(e,  "Shrinig of image failed - using full size image" );
		}
		return bitmap;
	}

	/**
	 * Shrink a <code>Bitmap</code> to match a given height and viewWidth.
	 * 
	 * @param bitmap The bitmap which should be shrunk if it is raster than the dimension.
	 * @param targetWidth The image's targetWidth.
	 * @param targetHeight The imaga's targetHeight.
	 * 
	 * @return A <code>Bitmap</code> which is either the original bitmap or little than it (if required).
	 */
	private static Bitmap shrinkBitmap(Bitmap bitmap, int targetWidth, int targetHeight) {

		// Stays null when both sides already fit.
		Bitmap newBitmap = null;

		int originalBitmapWidth = bitmap.getWidth();
		int originalBitmapHeight = bitmap.getHeight();
		float scale = 1;
		float widthScale = 1;
		float heightScale = 1;

		// Check whether it is required to shrink the image.
		if (originalBitmapWidth > targetWidth	|| originalBitmapHeight > targetHeight) {

			// Calculate the scale of the original bitmap in which to create the scaled bitmap.
			if (originalBitmapWidth > targetWidth) {
				widthScale = (float) targetWidth / originalBitmapWidth;
			}
			if (originalBitmapHeight > targetHeight) {
				heightScale = (float) targetHeight / originalBitmapHeight;
			}
			// The smaller ratio keeps the aspect and fits both sides. For example, 400x300 into
			// 200x200 gives 0.5 and 0.667, so the result is 200x150.
			scale = widthScale < heightScale ? widthScale : heightScale;

			// The (int) cast truncates, so a side may come out one pixel short.
			newBitmap = Bitmap.createScaledBitmap(bitmap,
					(int) (originalBitmapWidth * scale),
					(int) (originalBitmapHeight * scale), true);
		}

		return newBitmap;
	}
}
