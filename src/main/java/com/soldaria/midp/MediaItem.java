/*
 * Models one media entry with its upload state, caption, tags, thumbnail and the post commands
 * sent for it. An entry is built in one of three ways: as an image from a stored photo record,
 * from a file hashed on disk, or as a text status from a feed share. When a post command is added
 * with a send time newer than mLastUploadTime, the item moves that time forward. For image items
 * with a positive ref id, it also writes the new time back to the matching record fetched through
 * CRE.getInstance() and queues an event. Items sort newest upload first through compareTo and
 * MediaItemComparator, and getThumbnailBitmap decodes a downsampled thumbnail from mThumbnailPath.
 */
package com.soldaria.midp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.Toast;

import com.soldaria.android.R;
import com.soldaria.android.ui.share.MediaPath;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.MemoryUtils;
import com.soldaria.android.utils.Strings;
import com.soldaria.midp.classes.CogCommandData;
import com.soldaria.midp.classes.CogPhotoData;
import com.soldaria.midp.classes.MozuFeedShareData;
import com.soldaria.midp.util.FileUtil;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

public class MediaItem extends FolderItemBase implements Comparable<MediaItem> {
	//------------------------------------------------------------------------
	// Constants
	//------------------------------------------------------------------------

	public static final int LOCAL_ONLY = 0;
	/**
	 * Transfer states run from LOCAL_ONLY (0) to FAILED_MEDIA_VAULT_FULL (7); the static
	 * getTransferState yields only LOCAL_ONLY, UPLOADED, FAILED and FAILED_MEDIA_VAULT_FULL, and
	 * isFailed treats the last two as failures.
	 */
	public static final int PENDING_UPLOAD = 1;
	public static final int UPLOADING = 2;
	public static final int AWAITING_RESPONSE = 3;
	public static final int UPLOADED = 4;
	public static final int RETRYING = 5;
	public static final int FAILED = 6;
	public static final int FAILED_MEDIA_VAULT_FULL = 7;

	/**
	 * Post type codes are not contiguous (0, 1, 4, 5); getAsMediaInfo accepts only POST_TYPE_IMAGE
	 * and updateAssociatedCogObjectTime acts only for that type.
	 */
	public static final int POST_TYPE_UNKNOWN = 0;
	public static final int POST_TYPE_IMAGE = 1;
	public static final int POST_TYPE_MULTIMEDIA = 4;
	public static final int POST_TYPE_STATUS = 5;

	// Approximate desired size for blog-quality images
	public static final int kApproxBlogQualitySize = 35 * 1024;

	//------------------------------------------------------------------------
	// Members
	//------------------------------------------------------------------------
	protected long mTimeCreated;
	/**
	 * Newest known upload time; sorting, equals and hashCode all read it, and addPostCommand only
	 * ever raises it.
	 */
	protected long mLastUploadTime;
	protected boolean mBlogQuality;
	protected int mTransferState;
	protected long mTranfered;
	protected long mSize;
	/**
	 * For status items this is the caption's hash code; the store write-back in
	 * updateAssociatedCogObjectTime runs only when it is above zero.
	 */
	protected long mRefId;

	protected int mMediaType;

	protected StringBuffer mCellInfo;
	protected String mCaption;
	protected StringBuffer mTags;
	protected String mHash;

	/**
	 * Kept in insertion order; commands with the same id may both be stored, and lookups by id
	 * return the first match.
	 */
	private final List<TPostCommand> mPostCommandList;
	protected String mThumbnailPath;
	protected int mProgress;
	protected boolean mIsRemote;


	/**
	 * Defaults reached through this() by the status constructor; the base class gets an empty
	 * name.
	 */
	private MediaItem() {
		super("");
		mTimeCreated = 0;
		mLastUploadTime = 0;
		mSize = 0;
		mRefId = 0;
		mMediaType = POST_TYPE_UNKNOWN;
		mTransferState = LOCAL_ONLY;
		mBlogQuality = false;
		mPostCommandList = new Vector<TPostCommand>();
		mProgress = 0;

		mCellInfo = new StringBuffer();
		mCaption = null;
		mTags = new StringBuffer();
		mThumbnailPath = "";
		mIsRemote = false;

	}

	public MediaItem(CogPhotoData cogObject) {
		// The item name is the record's location and file name joined directly, with no separator
		// added between them.
		super(cogObject.getFileLocation()+cogObject.getFileName());

		this.mHash = cogObject.getFileHash();
		mSize = cogObject.getPhotoRef().getSize();
		mRefId = cogObject.getObjectID();
		mMediaType = POST_TYPE_IMAGE;
		mTransferState = getTransferState(cogObject);
		mBlogQuality = false;
		mTimeCreated = cogObject.getDateTaken().getTime();

		// Passing false sets only the field, so loading from a record does not write the same time
		// back to it.
		setLastUploadedTime(cogObject.getLastUploadedTime(), false);

		mPostCommandList = new Vector<TPostCommand>();
		mProgress = 0;

		mCellInfo = new StringBuffer();
		mCaption = cogObject.getCaption();
		mTags = new StringBuffer();
		mThumbnailPath = cogObject.getThumbnailRef().getPath();
		mIsRemote = cogObject.getRemote();
	}

	// Constructor for status message media item
	public MediaItem(MozuFeedShareData data, int state) {
		this();
		this.mCaption = data.getText();
		this.mTransferState = UPLOADED;
		this.mMediaType = POST_TYPE_STATUS;
		// Two statuses with the same text therefore share a ref id.
		this.mRefId = mCaption.hashCode();
		// Registers the share as the first post command; its time becomes mLastUploadTime when
		// greater than 0, and the write-back that triggers does nothing because the type is
		// POST_TYPE_STATUS.
		this.addPostCommand(data.getObjectID(), data.getParentId(), data.getTime(), state);
	}

	public MediaItem(String fileName) throws FileNotFoundException {
		super(fileName);

		String videoUri = fileName;
		// Hashing also serves as an existence check: a null or empty hash is reported as
		// FileNotFoundException, so no item is created.
		String hash = FileUtil.hashFile(videoUri);
		if (hash == null || hash.equals("")) {
			throw new FileNotFoundException(
					"File " + videoUri + " could not be found to create a hash");
		}
		this.mHash = hash;

		mCellInfo = new StringBuffer();
		mCaption = null;
		mTags = new StringBuffer();
		// Size, type and times start at zero or unknown and can be set afterwards through setSize,
		// setMediaType and setTimeCreated.
		mSize = 0;
		mRefId = 0;
		mMediaType = POST_TYPE_UNKNOWN;
		mTransferState = LOCAL_ONLY;
		mBlogQuality = false;
		mTimeCreated = 0;
		mLastUploadTime = 0;
		mPostCommandList = new Vector<TPostCommand>();
		mThumbnailPath = "";
		mIsRemote = false;
	}

	public MediaPath getAsMediaInfo() throws FileNotFoundException {
		// Only image items map to a MediaPath; the thumbnail path and the base-class name iName
		// are each given both as a string and as a parsed Uri, and every other type throws.
		if(POST_TYPE_IMAGE == getMediaType()) {
			MediaPath mediaInfo = new MediaPath();
			mediaInfo.mThumbnailFilename = mThumbnailPath;
			mediaInfo.mThumbnailUri = Uri.parse(mThumbnailPath);
			mediaInfo.mOriginalFilename = iName;
			mediaInfo.mOriginalUri = Uri.parse(iName);
			return mediaInfo;
		} else {
			throw new FileNotFoundException(
					"MediaItem " + this + " is not an image");
		}
	}

	private TPostCommand addPostCommand(long mCommandId, long mParentCommandId, long mTimeSent, int mPostStatus) {

		TPostCommand postCommand = new TPostCommand(mCommandId, mParentCommandId, mTimeSent, mPostStatus);
		addPostCommand(postCommand);

		return(postCommand);
	}

	public void addPostCommand(TPostCommand postCommand) {
		// Only a strictly newer send time moves mLastUploadTime, and that move writes through to
		// the stored record; no check for an existing command with the same id is made.
		if(postCommand.mTimeSent > this.mLastUploadTime) {
			setLastUploadedTime(postCommand.mTimeSent, true);
		}

		mPostCommandList.add(postCommand);
	}

	public TPostCommand addPostCommand(MozuFeedShareData dataObject, int postStatus) {
		return addPostCommand(dataObject.getObjectID(), dataObject.getParentId(), dataObject.getTime(), postStatus);
	}

	public TPostCommand addPostCommand(CogCommandData commandObject, long parentCommandId, int postStatus) {
		return addPostCommand(commandObject.getObjectID(), parentCommandId, commandObject.getUploadedTime(), postStatus);
	}

	public TPostCommand getPostCommand(long commandId) {
		TPostCommand postCommand = null;

		// Linear search by id; returns the first match, or null when none exists.
		for (int i=0;i<mPostCommandList.size();i++) {
			if(mPostCommandList.get(i).mCommandId == commandId) {
				postCommand = mPostCommandList.get(i);
				break;
			}
		}

		return (postCommand);
	}

	public void updatePostCommand(MozuFeedShareData dataObject, int postStatus) {
		TPostCommand postCommand = getPostCommand(dataObject.getObjectID());
		// An unknown id is ignored silently, and changing a command's state leaves mLastUploadTime
		// untouched.
		if(postCommand != null) {
			postCommand.mState = postStatus;
		}
	}

	public void updatePostCommand(CogCommandData commandObject, int postStatus) {
		TPostCommand postCommand = getPostCommand(commandObject.getObjectID());
		if(postCommand != null) {
			postCommand.mState = postStatus;
		}
	}

	public void removePostCommand(long commandId) {
		// Removes only the first command with this id and leaves mLastUploadTime as it was, even
		// if that command set it.
		for (int i=0;i<mPostCommandList.size();i++) {
			if(mPostCommandList.get(i).mCommandId == commandId) {
				mPostCommandList.remove(i);
				break;
			}
		}
	}

	//------------------------------------------------------------------------
	// Methods
	//------------------------------------------------------------------------


	public long getTranfered() {
		return mTranfered;
	}

	public void setTranfered(long tranfered) {
		mTranfered = tranfered;
	}

	/**
	 * Set the media type for this item
	 * @param mediaType the media type of this item (eg. POST_TYPE_IMAGE)
	 */
	public void setMediaType(int mediaType) {
		mMediaType = mediaType;
	}

	public int getMediaType() {
		return mMediaType;
	}

	public void setSize(long size) {
		mSize = size;
	}

	@Override
	public int getType() {
		// Returns POST_TYPE_IMAGE whatever mMediaType holds; getMediaType gives the stored type.
		return POST_TYPE_IMAGE;
	}

	public long size() {
		return mSize;
	}





	//------------------------------------------------------------------------
	// Methods
	//------------------------------------------------------------------------

	public void setBlogQuality(boolean blogQuality) {
		mBlogQuality = blogQuality;
	}

	/**
	 * @return a value indicating whether this item is small/low resolution enough
	 *  for posting to a blog
	 */
	public boolean blogQuality() {
		return mBlogQuality;
	}

	void setRefId(long refId) {
		mRefId = refId;
	}

	long refId() { return mRefId; }

	public void setTransferState(int aTransferState) {
		mTransferState = aTransferState;
	}

	public static int getTransferState(CogPhotoData photoData) {
		int state = 0;
		// Failure takes precedence over status: a failed record with upload status -2 becomes
		// FAILED_MEDIA_VAULT_FULL and any other failure FAILED; a non-failed record with status 0
		// is LOCAL_ONLY and every other status counts as UPLOADED.
		if(photoData.isFailed()) {
			if(photoData.getUploadStatus() == -2) {
				state = FAILED_MEDIA_VAULT_FULL;
			} else {
				state = FAILED;
			}
		} else if (photoData.getUploadStatus() == 0) {
			state = LOCAL_ONLY;
		} else {
			state = UPLOADED;
		}
		return state;
	}

	public int getTransferState() {
		return mTransferState;
	}

	public boolean isFailed() {
		return (mTransferState == FAILED || mTransferState == FAILED_MEDIA_VAULT_FULL);
	}

	public int getProgressPercentage() {
		return mProgress;
	}

	public void setCellInfo(String aCellInfo) {
		// Reuses the same buffer; StringBuffer.append(null) stores the four characters "null".
		mCellInfo.setLength(0);
		mCellInfo.append(aCellInfo);
	}

	public String cellInfo() { return mCellInfo.toString(); }

	public void setCaption(String aCaption) {
		mCaption = aCaption;
	}

	public void setTags(String aTags) {
		mTags.setLength(0);
		mTags.append(aTags);
	}

	public String getCaption() {
		return mCaption;
	}

	public String getTags() {
		if (mTags == null)
			return null;
		return mTags.toString();
	}


	public void setTimeCreated(long aTimeCreated) {
		mTimeCreated = aTimeCreated;
	}

	long getTimeCreated() {
		return mTimeCreated;
	}

	public void setLastUploadedTime(long aTimeUploaded, boolean updateCogObject) {
		mLastUploadTime = aTimeUploaded;
		// true pushes the time to the associated record through updateAssociatedCogObjectTime;
		// false changes only this object.
		if(updateCogObject)
			updateAssociatedCogObjectTime(mLastUploadTime);
	}

	public long getLastUploadedTime() {
		return mLastUploadTime;
	}

	public List<TPostCommand> getPostCommandList() {
		if(mPostCommandList == null)
			return new ArrayList<TPostCommand>(0);
		return mPostCommandList;
	}

	public void getDate(int year, int month, int day, int week_day) {
	}

	public boolean captionChanged() {
		return false;
	}

	@Override
	public int compareTo(MediaItem other) {
		// Compares the other item's time to this one's, so newer items sort first: this at 100 and
		// other at 200 gives 1, placing this after other.
		Long me = this.mLastUploadTime;
		Long it = other.getLastUploadedTime();
		return it != null ? it.compareTo(me) : -1;
	}

	public String getThumbnailPath() {
		return mThumbnailPath;
	}

	/**
	 * Convenience method to extract the last segment (the basename) from the
	 * thumbnail path.
	 * @return the last segment (basename) of the thumbnail path (or null)
	 */
	public String getThumbnailBasename() {
		String basename = null;
		// Returns null for an empty path, and also when parsing throws, after logging a warning.
		if (!Strings.isEmpty(mThumbnailPath)) {
			try {
				Uri uri = Uri.parse(mThumbnailPath);
				basename = uri.getLastPathSegment();
			} catch (Exception e) {
				Ln.w(e, "Error getting basename from path %s", mThumbnailPath);
			}
		}
		return basename;
	}

	public long getRefId() {
		return mRefId;
	}

	/**
	 * It is the caller's responsibility to recycle() the bitmap when done with
	 * it.
	 * @param context
	 * @return a smallish bitmap
	 */
	public Bitmap getThumbnailBitmap(Context context) {
		Bitmap bitmap = null;
		if (!Strings.isEmpty(mThumbnailPath)) {
			try {
				MemoryUtils.OutOfMemoryHandler<Bitmap> getter =
						new MemoryUtils.OutOfMemoryHandler<Bitmap>() {
					@Override
					public Bitmap task() {
						// load size only
						final BitmapFactory.Options options = new BitmapFactory.Options();
						// First pass reads only the dimensions into options, without allocating
						// pixels.
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(mThumbnailPath, options);

						// calculate sample size & re-read bitmap at reduced resolution
						final int reqWidth = 120;
						final int reqHeight = 120;
						// Second pass decodes with a sample size aimed at about 120x120; the same
						// options object carries the measured bounds into calculateInSampleSize.
						options.inJustDecodeBounds = false;
						options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
						return BitmapFactory.decodeFile(mThumbnailPath, options);
					}

				};
				bitmap = getter.execute();
			} catch (OutOfMemoryError oome) {
				Ln.e(oome, "OutOfMemoryError on save: %s", oome);
				Toast toast = Toast.makeText(context, R.string.error_out_of_memory_try_again, Toast.LENGTH_LONG);
				toast.show();
			}
		} else {
			Ln.w("Thumbnail path is empty - MeidaItem unavailable");
		}
		return bitmap;
	}

	/**
	 * <p>
	 * Calculates a sample size that scales the bounds in options down toward
	 * the requested width and height.
	 * </p>
	 * <p/>
	 * <p>
	 * This should be used as a guess, final bitmap size will not be exact.
	 * </p>
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// Images already inside the box keep 1. Example: 480x360 against 120x120 gives ratios 4
		// and 3, so 3 is used and the decode is 160x120; 100x300 gives 1 and 3 (2.5 rounds up), so
		// 1; a 50-wide image rounds to 0, which BitmapFactory treats as 1.
		if (height > reqHeight || width > reqWidth) {
			// Calculate ratios of height and width to requested height and width
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			final int heightRatio = Math.round((float) height / (float) reqHeight);

			// Choose the smallest ratio as inSampleSize value
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}

	public void setThumbnailPath(String path) {
		mThumbnailPath = path;
	}

	private void updateAssociatedCogObjectTime(long lastUploadTime) {
		boolean updated = false;
		// Only positive ref ids and image items are written back; for other types obj stays null
		// and no event is queued.
		if (mRefId > 0) {
			CogObjectData obj = null;
			switch (mMediaType) {
				case POST_TYPE_IMAGE:
					obj = CRE.getInstance().getObject(113L, mRefId);
					if (obj != null) {
						CogPhotoData data = new CogPhotoData(obj);
						// Compares first, so an unchanged time neither rewrites the record nor
						// queues an event.
						updated = data.getLastUploadedTime() != lastUploadTime;
						if(updated)
							data.setLastUploadedTime(lastUploadTime);
					}
					break;
			}
			if (obj != null && updated) {
				CRE.getInstance().queueEvent(new CREEvent(15, obj));
			}
		}
	}

	public TPostCommand mostRecentCommand() {
		TPostCommand candidate = null;
		for (TPostCommand eachCommand : this.mPostCommandList) {
			// Keeps the command with the largest mTimeSent; on ties the earlier one in the list
			// stays because the test is strict, and an empty list gives null.
			candidate = candidate == null || candidate.mTimeSent < eachCommand.mTimeSent ? eachCommand : candidate;
		}
		return candidate;
	}

	static class MediaItemComparator implements Comparator<MediaItem> {

		@Override
		public int compare(MediaItem e1, MediaItem e2) {
			// Delegates to compareTo, so it gives the same newest-upload-first order.
			return e1.compareTo(e2);
		}
	}

	public void setRemote(boolean iIsRemote) {
		this.mIsRemote = iIsRemote;
	}

	public boolean isRemote() {
		return mIsRemote;
	}

	public void setFileHash(String tHash) {
		this.mHash = tHash;
	}

	public String getFileHash() {
		return mHash;
	}

	@Override
	public String toString() {
		return "MediaItem [mTransferState=" + mTransferState + ", mTimeCreated=" + mTimeCreated + ", mBlogQuality="
				+ mBlogQuality + ", mSize=" + mSize + ", mRefId=" + mRefId + ", mMediaType=" + mMediaType
				+ ", mCellInfo=" + mCellInfo + ", mCaption=" + mCaption + ", mTags=" + mTags + ", mLastUploadTime="
				+ mLastUploadTime + ", mPostCommandList=" + mPostCommandList + ", mThumbnailPath=" + mThumbnailPath
				+ ", mProgress=" + mProgress + ", mIsRemote=" + mIsRemote + ", mHash=" + mHash + "]";
	}


	@Override
	public int hashCode() {
		// Mixes caption, type, size, thumbnail path and last-upload time; the last step adds a
		// long, so the sum is computed as long and cast back to int.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((mCaption == null) ? 0 : mCaption.hashCode());
		result = prime * result + mMediaType;
		result = prime * result + (int) (mSize ^ (mSize >>> 32));
		result = prime * result
				+ ((mThumbnailPath == null) ? 0 : mThumbnailPath.hashCode());
		result = (int) (prime * result + mLastUploadTime);
		return result;
	}


	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		MediaItem other = (MediaItem) obj;
		// Equality covers caption, file hash, ref id, size, last-upload time and thumbnail path;
		// transfer state, type, tags and post commands are not compared.
		if (mCaption == null) {
			if (other.mCaption != null)
				return false;
		} else if (!mCaption.equals(other.mCaption))
			return false;
		
		if (mHash == null) {
			if (other.mHash != null)
				return false;
		} else if (!mHash.equals(other.mHash))
			return false;
		
		if (mRefId != other.mRefId)
			return false;
		if (mSize != other.mSize)
			return false;
		if (mLastUploadTime != other.mLastUploadTime)
			return false;
		if (mThumbnailPath == null) {
			if (other.mThumbnailPath != null)
				return false;
		} else if (!mThumbnailPath.equals(other.mThumbnailPath))
			return false;
		return true;
	}

	public String getDisplayName() {
		return iDisplayName;
	}
}
