package com.soldaria.android.ui.links;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.TextView;

import com.soldaria.android.ui.search.ProfileEntry;
import com.soldaria.android.user.RecommendedProfilesData.RecommendedProfile;

import java.util.List;

/**
 * Screen for a link (connection) between two users: sending a link request to a profile
 * ("mode-sending-request" true) or answering one received ("data-parcel-link-action" /
 * "push-user-at-domain"). Its result carries the parcel back with the chosen
 * {@link LinkUserAction} under "actionResponse".
 */
public class LinkActionActivity extends Activity {

	/** What the user did with a link. */
	public enum LinkUserAction implements Parcelable {
		ACCEPT;

		public static final Parcelable.Creator<LinkUserAction> CREATOR = new Parcelable.Creator<LinkUserAction>() {
			@Override
			public LinkUserAction createFromParcel(Parcel source) {
				return LinkUserAction.valueOf(source.readString());
			}

			@Override
			public LinkUserAction[] newArray(int size) {
				return new LinkUserAction[size];
			}
		};

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(name());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Parcelable entry = getIntent().getParcelableExtra("data-parcel-link-action");
		TextView view = new TextView(this);
		view.setText(entry != null ? entry.toString() : getIntent().getStringExtra("push-user-at-domain"));
		setContentView(view);
	}

	/**
	 * Lets the user pick one of several recommended profiles, then starts the link action
	 * <code>intent</code> for it (for a result when <code>requestCode</code> is not negative).
	 */
	public static void showRecommendationPicker(final List<RecommendedProfile> profiles, final Intent intent,
			final Context context, final int requestCode) {
		String[] names = new String[profiles.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = profiles.get(i).getUserName();
		}
		new AlertDialog.Builder(context).setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				RecommendedProfile profile = profiles.get(which);
				intent.putExtra("data-parcel-link-action",
						new ProfileEntry(profile.getUserName(), profile.getDomainName()));
				if (requestCode >= 0 && context instanceof Activity) {
					((Activity) context).startActivityForResult(intent, requestCode);
				} else {
					context.startActivity(intent);
				}
			}
		}).show();
	}
}
