package com.soldaria.android.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.soldaria.android.R;
import com.soldaria.android.ui.inbox.NotificationItem;
import com.soldaria.android.utils.Utils;

import java.util.Date;

/**
 * Connection (link) requests between the user and other users.
 */
public class LinkRequestsData {

	/**
	 * A connection request shown in the inbox. Its identity is the other user's name and domain
	 * only, so two requests from the same user with different status or attributes are equal.
	 */
	public static class LinkRequest extends NotificationItem {
		public String userName;
		public String domainName;
		public String displayName;
		public String photo;
		public String type;
		public LinkRequestAttributes attributes;

		public LinkRequest() {
			// Every request is tagged as a link notification, including those rebuilt from a
			// parcel, since that constructor chains here.
			setNotificationType(TYPE_LINK);
		}

		public LinkRequest(String userName, String domainName) {
			this();
			this.userName = userName;
			this.domainName = domainName;
		}

		public long getId() {
			// The id comes from userName and domainName only, so it stays the same when the status
			// or attributes change.
			return hashCode();
		}

		public String getUserName() {
			return userName;
		}

		public String getDomainName() {
			return domainName;
		}

		public String getDisplayName() {
			return displayName;
		}

		public String getPhotoURL() {
			// A blank or null photo gives null. A photo path starting with "/" becomes a full
			// AppLink URL, and any other value is returned as it is.
			return Utils.isNotBlank(photo) ? Utils.getProfilePhotoAppLinkURL(photo) : null;
		}

		public void setType(String type) {
			this.type = type;
		}

		public LinkRequestAttributes getAttributes() {
			return attributes;
		}

		public void setAttributes(LinkRequestAttributes attributes) {
			this.attributes = attributes;
		}

		public RequestedConnectionStatus getStatus() {
			// Without attributes, or with any status but "4" or "1", the result is UNKNOWN.
			String status = attributes == null ? null : attributes.inviteStatus;
			if ("4".equals(status)) {
				return RequestedConnectionStatus.PENDING;
			}
			return "1".equals(status) ? RequestedConnectionStatus.ACCEPTED : RequestedConnectionStatus.UNKNOWN;
		}

		@Override
		public boolean isEmpty() {
			// The request is empty only when both the name and the domain are blank.
			return Utils.isBlank(userName) && Utils.isBlank(domainName);
		}

		@Override
		public int getEmptyMessageResource() {
			return R.string.notification_requests_empty;
		}

		// A request is identified by the other user's name and domain
		@Override
		public boolean equals(Object o) {
			if (!(o instanceof LinkRequest)) {
				return false;
			}
			LinkRequest other = (LinkRequest) o;
			// String.valueOf turns null into "null", so two requests with null names are equal,
			// and a null name also equals the literal name "null".
			return String.valueOf(userName).equals(String.valueOf(other.userName))
					&& String.valueOf(domainName).equals(String.valueOf(other.domainName));
		}

		@Override
		public int hashCode() {
			// Concatenation also writes null as "null", which matches equals, so equal requests
			// always get the same hash.
			return (userName + "@" + domainName).hashCode();
		}

		@Override
		public String toString() {
			return "LinkRequest [" + userName + "@" + domainName + ", " + getStatus() + "]";
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// The writes must stay in the same order as the reads in createFromParcel: five
			// strings, a flag, then the attribute fields.
			dest.writeString(userName);
			dest.writeString(domainName);
			dest.writeString(displayName);
			dest.writeString(photo);
			dest.writeString(type);
			boolean hasAttributes = attributes != null;
			// This 1 or 0 flag tells the reader whether the four attribute fields follow.
			dest.writeInt(hasAttributes ? 1 : 0);
			if (hasAttributes) {
				dest.writeString(attributes.inviteStatus);
				dest.writeString(attributes.domainName);
				dest.writeString(attributes.message);
				// A missing date is written as -1. The reader turns any negative value back into
				// null, so a date before 1970 also comes back as null.
				dest.writeLong(attributes.inviteDate == null ? -1 : attributes.inviteDate.getTime());
			}
		}

		public static final Parcelable.Creator<LinkRequest> CREATOR = new Parcelable.Creator<LinkRequest>() {
			@Override
			public LinkRequest createFromParcel(Parcel source) {
				// Java evaluates arguments left to right, so the first string read is userName and
				// the second is domainName, matching the write order.
				LinkRequest request = new LinkRequest(source.readString(), source.readString());
				request.displayName = source.readString();
				request.photo = source.readString();
				request.type = source.readString();
				// Any flag value other than 1 leaves attributes null.
				if (source.readInt() == 1) {
					LinkRequestAttributes attributes = new LinkRequestAttributes();
					attributes.inviteStatus = source.readString();
					attributes.domainName = source.readString();
					attributes.message = source.readString();
					long date = source.readLong();
					attributes.inviteDate = date < 0 ? null : new Date(date);
					request.attributes = attributes;
				}
				return request;
			}

			@Override
			public LinkRequest[] newArray(int size) {
				return new LinkRequest[size];
			}
		};

		public enum RequestedConnectionStatus {
			PENDING, ACCEPTED, UNKNOWN
		}
	}

	public static class LinkRequestAttributes {
		// 4 = pending, 1 = accepted
		public String inviteStatus;
		public Date inviteDate;
		public String domainName;
		public String message;

		public void setInviteStatus(String inviteStatus) {
			this.inviteStatus = inviteStatus;
		}

		public Date getInviteDate() {
			return inviteDate;
		}

		public String getDomainName() {
			return domainName;
		}

		public String getMessage() {
			return message;
		}
	}
}
