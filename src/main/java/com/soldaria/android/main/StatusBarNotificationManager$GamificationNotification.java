/*
 * Carries one decoded gamification push message as ten nullable string fields, so it can travel as
 * an Intent extra or inside an event. The Parcel constructor and writeToParcel read and write
 * those fields in one fixed order, and CREATOR gives Android that constructor for rebuilding
 * instances. The no-argument constructor leaves every field null for the decoder to fill.
 */
package com.soldaria.android.main;

import android.os.Parcel;
import android.os.Parcelable;

public class StatusBarNotificationManager$GamificationNotification implements Parcelable
{
	public String action        = null;
	// msg Type fields
	public String type        = null;
	public String data        = null;
	public String msgType     = null;
	public String msg         = null;
	public String points      = null;
	public String level       = null;
	public String nextLevelPoints = null;

	// call action
	public String callAction  = null;
	// url to be redirected to if the call action is a redirect
	public String redirect = null;

	/**
	 * Reads the fields in exactly the order writeToParcel writes them. Adding, removing or
	 * reordering a field in one place but not the other shifts every later value into the wrong
	 * field.
	 */
	public StatusBarNotificationManager$GamificationNotification(Parcel in) {
		action          	= in.readString();
		type            	= in.readString();
		data            	= in.readString();
		msgType         	= in.readString();
		msg             	= in.readString();
		points          	= in.readString();
		level           	= in.readString();
		nextLevelPoints 	= in.readString();
		callAction    		= in.readString();
		redirect          	= in.readString();
	}

	public StatusBarNotificationManager$GamificationNotification() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(action);
		dest.writeString(type);
		dest.writeString(data);
		dest.writeString(msgType);
		dest.writeString(msg);
		dest.writeString(points);
		dest.writeString(level);
		dest.writeString(nextLevelPoints);
		dest.writeString(callAction);
		dest.writeString(redirect);
	}

	public static final Parcelable.Creator<StatusBarNotificationManager$GamificationNotification> CREATOR = new Parcelable.Creator<StatusBarNotificationManager$GamificationNotification>() {
		@Override
		public StatusBarNotificationManager$GamificationNotification createFromParcel(Parcel in) {
			return new StatusBarNotificationManager$GamificationNotification(in);
		}

		@Override
		public StatusBarNotificationManager$GamificationNotification[] newArray(int size) {
			return new StatusBarNotificationManager$GamificationNotification[size];
		}
	};
}
