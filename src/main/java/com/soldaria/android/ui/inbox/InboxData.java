package com.soldaria.android.ui.inbox;

import android.os.Parcel;
import android.os.Parcelable;

import com.soldaria.android.R;

import java.util.Date;

/**
 * Inbox messages: marketing messages (type 20), accepted or denied connection requests (3) and
 * profile updates (4).
 */
public class InboxData {

	/**
	 * Messages are equal only when both have the same non-null id; the other fields are ignored.
	 */
	public static class InboxMessage extends NotificationItem {
		public String id;
		public int messageType;
		public Date sentDate;
		public boolean seen;
		/**
		 * Attributes and content start non-null, so the subject and originator can be read and
		 * unparcelled into directly.
		 */
		public InboxMessageAttributes attributes = new InboxMessageAttributes();
		public InboxMessageContent messageContent = new InboxMessageContent();

		public InboxMessage() {
			setNotificationType(TYPE_MESSAGE);
		}

		public int getMessageType() {
			return messageType;
		}

		public Date getSentDate() {
			return sentDate;
		}

		public boolean isSeen() {
			return seen;
		}

		public void setSeen(boolean seen) {
			this.seen = seen;
		}

		public InboxMessageAttributes getAttributes() {
			return attributes;
		}

		public String getSubject() {
			return attributes.subject;
		}

		public InboxMessageContent getMessageContent() {
			return messageContent;
		}

		/**
		 * A message without an id stands for the empty list, whose text is
		 * notification_messages_empty.
		 */
		@Override
		public boolean isEmpty() {
			return id == null;
		}

		@Override
		public int getEmptyMessageResource() {
			return R.string.notification_messages_empty;
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof InboxMessage && id != null && id.equals(((InboxMessage) o).id);
		}

		@Override
		public int hashCode() {
			return id == null ? 0 : id.hashCode();
		}

		@Override
		public String toString() {
			return "InboxMessage [id=" + id + ", type=" + messageType + ", subject=" + attributes.subject + "]";
		}

		@Override
		public int describeContents() {
			return 0;
		}

		/**
		 * Only these fields travel in a parcel, in this order, which createFromParcel must read
		 * back the same way. Booleans go as 1 or 0.
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(id);
			dest.writeInt(messageType);
			// -1 marks a missing date. Since any negative value reads back as null, a date before
			// 1970 is lost too.
			dest.writeLong(sentDate == null ? -1 : sentDate.getTime());
			dest.writeInt(seen ? 1 : 0);
			dest.writeString(attributes.subject);
			dest.writeString(messageContent.originatorLocal);
			dest.writeString(messageContent.originatorDomain);
			dest.writeString(messageContent.displayName);
			dest.writeInt(messageContent.accepted ? 1 : 0);
		}

		/**
		 * The fields are read in exactly the order writeToParcel writes them.
		 */
		public static final Parcelable.Creator<InboxMessage> CREATOR = new Parcelable.Creator<InboxMessage>() {
			@Override
			public InboxMessage createFromParcel(Parcel source) {
				InboxMessage message = new InboxMessage();
				message.id = source.readString();
				message.messageType = source.readInt();
				long sent = source.readLong();
				message.sentDate = sent < 0 ? null : new Date(sent);
				message.seen = source.readInt() == 1;
				message.attributes.subject = source.readString();
				message.messageContent.originatorLocal = source.readString();
				message.messageContent.originatorDomain = source.readString();
				message.messageContent.displayName = source.readString();
				message.messageContent.accepted = source.readInt() == 1;
				return message;
			}

			@Override
			public InboxMessage[] newArray(int size) {
				return new InboxMessage[size];
			}
		};
	}

	public static class InboxMessageAttributes {
		public String subject;

		public String getSubject() {
			return subject;
		}
	}

	/**
	 * Who the message is about, and for a connection request whether it was accepted.
	 */
	public static class InboxMessageContent {
		public String originatorLocal;
		public String originatorDomain;
		public String displayName;
		public boolean accepted;

		public String getOriginatorLocal() {
			return originatorLocal;
		}

		public String getOriginatorDomain() {
			return originatorDomain;
		}

		public String getDisplayName() {
			return displayName;
		}

		public boolean isAccepted() {
			return accepted;
		}
	}
}
