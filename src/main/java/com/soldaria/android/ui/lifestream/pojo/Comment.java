package com.soldaria.android.ui.lifestream.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A comment on a feed entry.
 */
public class Comment implements Parcelable {

	private String id;
	private String author;
	private String authorAvatar;
	private String publishDate;
	private String data;

	public Comment() {
	}

	/**
	 * The fields are read in the order writeToParcel writes them; changing one side needs the
	 * other.
	 */
	Comment(Parcel in) {
		id = in.readString();
		author = in.readString();
		authorAvatar = in.readString();
		publishDate = in.readString();
		data = in.readString();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getAuthorAvatar() {
		return authorAvatar;
	}

	public void setAuthorAvatar(String authorAvatar) {
		this.authorAvatar = authorAvatar;
	}

	public String getPublishDate() {
		return publishDate;
	}

	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	@Override
	public String toString() {
		// The id and avatar are left out of the text.
		return "{author=" + author + "; publishDate=" + publishDate + "; data=" + data + ";}";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order is id, author, avatar, publish date, data, which the Parcel constructor reads
		// back.
		dest.writeString(id);
		dest.writeString(author);
		dest.writeString(authorAvatar);
		dest.writeString(publishDate);
		dest.writeString(data);
	}

	public final static Parcelable.Creator<Comment> CREATOR = new Parcelable.Creator<Comment>() {
		@Override
		public Comment createFromParcel(Parcel source) {
			return new Comment(source);
		}

		@Override
		public Comment[] newArray(int size) {
			return new Comment[size];
		}
	};
}
