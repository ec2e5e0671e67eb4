/*
 * Carries one social status item so it can be passed between Android components as a Parcelable.
 * The item holds its site, account, user, photo, timestamp, reply, like and comment flags, and the
 * provider configuration it came from. All fields are final and are set either by the full
 * constructor or by reading a Parcel in the exact order writeToParcel wrote them. The icon
 * resource id is the one field not carried in the parcel; on unparceling it is recomputed from
 * providerConfigId.
 */
package net.cp.contacts;

import android.os.Parcel;
import android.os.Parcelable;

import com.soldaria.android.ui.settings.AvailableDestinations;
import com.soldaria.android.ui.settings.UserDestinationsData.UserDestination;

/**
 * This class is to encapsulate the item data needed by the latest status adapter.
 */
public class SocialInfoHolder implements Parcelable {
	private final String status;
	private final long timeStamp;
	private final String siteName;
	private final String accountName;
	private final String accountType;
	private final String userId;
	private final String givenName;
	private final byte [] photoArray;
	private final int iconDrawableResId;
	private final boolean reply;
	private final boolean like;
	private final boolean comment;
	private final String sourceId;
	private final int maxCharacters;
	private final long providerConfigId;
	private final String thumbnailUrl;
	
	/**
	 * Lets Android rebuild instances from a Parcel through the package-private Parcel constructor
	 * and allocate typed arrays of them.
	 */
	public static final Parcelable.Creator<SocialInfoHolder> CREATOR = new Creator<SocialInfoHolder>() {
		@Override
		public SocialInfoHolder createFromParcel(Parcel source) {
			return new SocialInfoHolder(source);
		}

		@Override
		public SocialInfoHolder[] newArray(int size) {
			return new SocialInfoHolder[size];
		}
	};
	
	/**
	 * Creates a holder with the given values.
	 */
	public SocialInfoHolder(
			String status, 
			String sitename,
			String userId,
			String accountType, 
			String accountName,
			String givenName,
			int iconId,
			byte [] photo,
			long timeStamp,
			boolean reply,
			boolean like,
			boolean comment,
			String sourceId,
			int maxCharacters,
			long providerConfigId, 
			String thumbnailUrl)
	{
		this.status 		= status;
		this.siteName 		= sitename;
		this.userId			= userId;
		this.accountType 	= accountType;
		this.accountName	= accountName;
		this.givenName		= givenName;
		this.iconDrawableResId 	= iconId;
		this.photoArray 	= photo;
		this.timeStamp		= timeStamp;
		this.reply = reply;
		this.like = like;
		this.comment = comment;
		this.sourceId = sourceId;
		this.maxCharacters = maxCharacters;
		this.providerConfigId = providerConfigId;
		this.thumbnailUrl = thumbnailUrl;
	}
	
	/**
	 * Provides a description of the class content.
	 */
	@Override
	public int describeContents() {
		// Returns 0, meaning the parcel content holds no file descriptors.
		return 0;
	}
	
	/**
	 * Writes the content of the SocialInfoHolder object into the
	 * destination Parcel container.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The field order here is the wire format, and the Parcel constructor reads fields in this
		// same order. Adding, removing or reordering a write needs the matching change there.
		// iconDrawableResId is not written.
		dest.writeString(status);
		dest.writeString(siteName);
		dest.writeString(userId);
		dest.writeString(accountType);
		dest.writeString(accountName);
		dest.writeString(givenName);
		// writeByteArray accepts a null photo, and createByteArray on the reading side returns
		// null for it.
		dest.writeByteArray(photoArray);
		dest.writeLong(timeStamp);
		// Booleans travel as ints, 1 for true and 0 for false, and the reader treats any value
		// above 0 as true.
		dest.writeInt(reply ? 1 : 0); 
		dest.writeInt(like ? 1 : 0);
		dest.writeInt(comment ? 1 : 0);
		dest.writeString(sourceId);
		dest.writeInt(maxCharacters);
		dest.writeLong(providerConfigId);
		dest.writeString(thumbnailUrl);
	}
	
	/**
	 * Used by CREATOR to restore every field from the parcel; unlike the public constructor, it
	 * takes no icon id.
	 */
	SocialInfoHolder (Parcel parcel) {
		status			= parcel.readString();
		siteName 		= parcel.readString();
		userId			= parcel.readString();
		accountType 	= parcel.readString();
		accountName		= parcel.readString();
		givenName		= parcel.readString();
		photoArray 		= parcel.createByteArray();
		timeStamp		= parcel.readLong();
		reply			= parcel.readInt() > 0;
		like			= parcel.readInt() > 0;
		comment			= parcel.readInt() > 0;
		sourceId		= parcel.readString();
		maxCharacters	= parcel.readInt();
		// providerConfigId must be read before the icon lookup that follows uses it. thumbnailUrl
		// is still read last, to match its write position.
		providerConfigId = parcel.readLong();
		// The icon is resolved from the provider configuration id
		iconDrawableResId = AvailableDestinations.getAvailDestinationFromId((int) UserDestination.getAvailDestIdFromLongID(providerConfigId))
				.getLogoResource(true);
		thumbnailUrl = parcel.readString();
	}
	
	@Override
	public String toString() {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append("SocialInfoHolder [");
		// Only the six string fields here are printed, each only when non-null. thumbnailUrl
		// carries no trailing comma, so if givenName is set and thumbnailUrl is null the output
		// ends with ", ]".
		strBuilder.append(siteName != null ? "siteName="+siteName+", " : "");
		strBuilder.append(userId != null ? "userId="+userId+", " : "");
		strBuilder.append(accountType != null ? "accountType="+accountType+", " : "");
		strBuilder.append(accountName != null ? "accountName="+accountName+", " : "");
		strBuilder.append(givenName != null ? "givenName="+givenName+", " : "");
		strBuilder.append(thumbnailUrl != null? "thumbnailUrl="+thumbnailUrl : "");
		strBuilder.append("]");
		return strBuilder.toString();
	}
	
	/**
	 * @return the status
	 */
	public String getStatus() {
		return status;
	}
	/**
	 * @return the siteName
	 */
	public String getSiteName() {
		return siteName;
	}
	/**
	 * @return the userId
	 */
	public String getUserId() {
		return userId;
	}
	/**
	 * @return the accountType
	 */
	public String getAccountType() {
		return accountType;
	}

	/**
	 * @return the accountName
	 */
	public String getAccountName() {
		return accountName;
	}

	/**
	 * @return the givenName
	 */
	public String getGivenName() {
		return givenName;
	}

	/**
	 * Gets local icon drawable resource id.
	 * @return the icon drawable resource id
	 */
	public int getIconDrawableResource() {
		// Holds the id passed to the public constructor, or, after unparceling, the logo resource
		// looked up from providerConfigId.
		return iconDrawableResId;
	}

	/**
	 * @return the photoArray
	 */
	public byte[] getPhotoArray() {
		// Returns the stored array itself, which may be null.
		return photoArray;
	}

	/**
	 * @return the timeStamp
	 */
	public long getTimeStamp() {
		return timeStamp;
	}

	/**
	 * @return the reply
	 */
	public boolean isReply() {
		return reply;
	}

	/**
	 * @return the like
	 */
	public boolean isLike() {
		return like;
	}

	/**
	 * @return the comment
	 */
	public boolean isComment() {
		return comment;
	}

	/**
	 * @return the sourceId
	 */
	public String getSourceId() {
		return sourceId;
	}

	/**
	 * @return the maxCharacters
	 */
	public int getMaxCharacters() {
		return maxCharacters;
	}

	/**
	 * @return the providerConfigId
	 */
	public long getProviderConfigId() {
		return providerConfigId;
	}

	/**
	 * @return the thumbnailUrl
	 */
	public String getThumbnailUrl() {
		return thumbnailUrl;
	}
	
}
