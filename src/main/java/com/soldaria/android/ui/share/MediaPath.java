/*
 * Describes one shared image: its thumbnail and its original, each as a content URI and a file
 * path, plus an optional in-memory thumbnail bitmap. It is Parcelable so that arrays can travel in
 * Intents, which requires writeToParcel and the Parcel constructor to use the same field order.
 * The static factories resolve MediaStore image URIs into this form by querying the content
 * resolver for the original file path and a mini-kind thumbnail row. If no thumbnail row is found,
 * they fall back to the original.
 */
package com.soldaria.android.ui.share;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import com.soldaria.android.utils.Ln;

public class MediaPath implements Parcelable {
	/**
	 * The bitmap is not written to the parcel, so a copy restored from a Parcel always has a null
	 * bitmap.
	 */
	private Bitmap mThumbnailBitmap;
	public Uri mThumbnailUri;
	public Uri mOriginalUri;
	public String mThumbnailFilename;
	public String mOriginalFilename;
	
	/**
	 * The default has null URIs and empty file paths.
	 */
	public MediaPath() {
		this( null, "", null, "" );
	}
	
	public MediaPath( Uri thumbUri, String thumbPath, Uri originalUri, String originalPath ) {
		mThumbnailUri = thumbUri;
		mThumbnailFilename = thumbPath;
		
		mOriginalUri = originalUri;
		mOriginalFilename = originalPath;
	}
	
	/**
	 * Equality compares only the original URI, so two paths to the same original with different
	 * thumbnails are equal. A non-MediaPath argument throws ClassCastException, and a null
	 * original URI on this object throws NullPointerException.
	 */
	public boolean equals( Object o )
	{
		MediaPath m = (MediaPath)o;
		return mOriginalUri.equals( m.mOriginalUri );
	}
	
	/**
	 * Reads in the exact order writeToParcel writes: thumbnail path, original path, thumbnail URI
	 * string, original URI string. A null string restores a null URI.
	 */
	public MediaPath( Parcel in ) {
		mThumbnailFilename = in.readString();
		mOriginalFilename = in.readString();
		
		String mediaUri = in.readString();
		if( mediaUri == null )
		{
		    mThumbnailUri = null;
		}
		else
		{
		    mThumbnailUri = Uri.parse( mediaUri );
		}
		
		mediaUri = in.readString();
		if( mediaUri == null )
		{
		    mOriginalUri = null;
		}
		else
		{
		    mOriginalUri = Uri.parse( mediaUri );
		}
	}
	
	/**
	 * Android requires this static CREATOR field to rebuild parcelled instances and arrays of
	 * them.
	 */
	public static final Parcelable.Creator<MediaPath> CREATOR = new Parcelable.Creator<MediaPath>() {

		public MediaPath createFromParcel(Parcel in) {
			return new MediaPath(in);
		}

		public MediaPath[] newArray(int size) {
			return new MediaPath[size];
		}

	};

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mThumbnailFilename);
		dest.writeString(mOriginalFilename);
		// URIs are written as strings, with null for an absent URI, so the reader can restore
		// null.
		if( mThumbnailUri != null )
		{
		    dest.writeString( mThumbnailUri.toString() );
		}
		else
		{
		    dest.writeString( null );
		}
        if( mOriginalUri != null )
        {
            dest.writeString( mOriginalUri.toString() );
        }
        else
        {
            dest.writeString( null );
        }
	}
	
		
	/**
	 * Converts each URI in order, so index i of the result matches index i of the input; the first
	 * failure throws and no array is returned.
	 */
	public static MediaPath[] createMediaInfoFromImageUris( Uri[] imageUris, Activity activity ) throws Exception {

		MediaPath[] mediaPaths = new MediaPath[imageUris.length];
		for (int i = 0; i < mediaPaths.length; i++) {
			mediaPaths[i] = createMediaInfoFromImageUri(imageUris[i], activity);
		}

		return mediaPaths;
	}
	
	public static MediaPath createMediaInfoFromImageUri(Uri imageUri, Activity activity) throws Exception {
		
		Ln.d("MediaInfo::createMediaInfoFromImageURI %s", imageUri);
		MediaPath mediaInfo = null;
		
		// The image ID is taken from the last path segment: for ".../images/media/42" it is 42. A
		// non-numeric last segment throws NumberFormatException.
		int imageId = Integer.parseInt(imageUri.toString().substring(imageUri.toString().lastIndexOf("/")+1));
		// Fetches a mini-kind thumbnail bitmap by image ID; it is attached to the result at the
		// end.
		Bitmap thumbnailBitmap = MediaStore.Images.Thumbnails.getThumbnail(
                activity.getContentResolver(), imageId, MediaStore.Images.Thumbnails.MINI_KIND,
                null);
		
		String[] projection = { BaseColumns._ID, MediaStore.MediaColumns.DATA };
		Cursor cursor = activity.getContentResolver().query( imageUri, projection, null, null, null );
		if( cursor == null )
		{
			throw new Exception("unable to find uri provided in intent");
		}
		int column_index = 0;

		// The DATA column of the first row is read as the original file's path.
		cursor.moveToFirst();
		column_index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
		String originalFilename = cursor.getString(column_index);

		cursor.close();
		

		Uri thumbnailsUri = MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI;
		String[] thumbnailProjection = new String[] {
			MediaStore.Images.Thumbnails._ID, MediaStore.Images.Thumbnails.IMAGE_ID,
			MediaStore.Images.Thumbnails.KIND, MediaStore.Images.Thumbnails.DATA };
		// For image 42 this selects rows where the thumbnail kind is the mini kind and the image
		// ID equals 42.
		String thumbnailSelection = MediaStore.Images.Thumbnails.KIND + " = " +
				MediaStore.Images.Thumbnails.MINI_KIND + " AND " + MediaStore.Images.Thumbnails.IMAGE_ID + " = " + imageId;
		
		cursor = activity.getContentResolver().query(
				thumbnailsUri, thumbnailProjection, thumbnailSelection, null, null);
		
		if( cursor == null ) {
			throw new Exception( "Unable to find thumbnail for image provided in intent " + imageUri);
		}
		
		String thumbnailFilename;
        Uri thumbnailUri;
		
		// A freshly returned cursor reports isAfterLast as true only when it has no rows, so this
		// branch runs when a thumbnail row exists.
		if( cursor.isAfterLast() == false ) {
			cursor.moveToFirst();
			if (cursor.getColumnCount() < 1) {
				throw new Exception( "Unable to find thumbnail for image provided in intent " + imageUri);
			}
			
			// Find the thumnail id, using it to create a new uri off the main images thumnail uri
			column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Thumbnails._ID);
	        long imageThumbnailId = cursor.getLong(column_index);
	        
	        // The thumbnail URI is the thumbnails content URI with the thumbnail row's ID
	        // appended, for example ".../thumbnails/7".
	        thumbnailUri = thumbnailUri = Uri.withAppendedPath(
	        		MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, "" + imageThumbnailId);
			
			column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Thumbnails.DATA);
			thumbnailFilename = cursor.getString(column_index);
			
			Ln.d("Thumbnail for %s -> %s", imageUri, thumbnailUri );
		}
		else //if thumbnail doesn't then use original uri
		{
			// With no thumbnail row, the original URI and file stand in for the thumbnail, so the
			// gallery shows the full image.
			thumbnailUri = imageUri;
			thumbnailFilename = originalFilename;
		}
		

        cursor.close();

    
        mediaInfo = new MediaPath( thumbnailUri, thumbnailFilename, imageUri, originalFilename );
        mediaInfo.setThumbnailBitmap( thumbnailBitmap );
        
		return mediaInfo;
	}
	
	public void setThumbnailBitmap( Bitmap bitmap )
	{
	    mThumbnailBitmap = bitmap;
	}
	
	public Bitmap getThumbnailBitmap()
	{
	    return mThumbnailBitmap;
	}
	
	public static final String MEDIA_FILES = "media_files";

    @Override
    public String toString() {
        return "MediaPath [mThumbnailUri=" + mThumbnailUri + ", mThumbnailFilename="
                + mThumbnailFilename + ", mOriginalUri=" + mOriginalUri + ", mOriginalFilename="
                + mOriginalFilename + "]";
    }
}
