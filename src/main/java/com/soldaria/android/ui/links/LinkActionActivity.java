package com.soldaria.android.ui.links;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.soldaria.android.R;
import com.soldaria.android.ui.search.ProfileEntry;
import com.soldaria.android.user.LinkRequestsData.LinkRequest;
import com.soldaria.android.user.PrivacyTemplateData.PrivacyTemplate;
import com.soldaria.android.user.RecommendedProfilesData.RecommendedProfile;
import com.soldaria.android.user.UserAccount;
import com.soldaria.midp.contacts.ContactsManager;

import java.util.ArrayList;
import java.util.List;

import net.cp.applink.AppLinkTask;
import net.cp.applink.AppLinkTask$Verb;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Screen for a link (connection) between two users: sending a link request to a profile
 * ("mode-sending-request" true or absent) or answering one received ("data-parcel-link-action" /
 * "push-user-at-domain"). Connecting and accepting both create the link (sab/CreateLink) with the privacy template
 * the user gives the other; declining deletes the request (sab/DeleteLink). Its result carries the parcel back, with
 * {@link LinkUserAction#ACCEPT} under "actionResponse" when the user connected or accepted.
 */
public class LinkActionActivity extends Activity {

	/** What the user did with a link. */
	public enum LinkUserAction implements Parcelable {
		/**
		 * ACCEPT is the only value. Declining and failures carry no actionResponse at all.
		 */
		ACCEPT;

		public static final Parcelable.Creator<LinkUserAction> CREATOR = new Parcelable.Creator<LinkUserAction>() {
			@Override
			public LinkUserAction createFromParcel(Parcel source) {
				// The parcel holds the constant's name. valueOf throws IllegalArgumentException
				// for a name it does not know.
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

	private Parcelable mEntry;
	private String mUserName;
	private String mDomainName;
	private Spinner mTemplates;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mEntry = getIntent().getParcelableExtra("data-parcel-link-action");
		String name;
		// The user, domain and shown name come from the parcel's type. Any other parcel, or none,
		// falls back to "push-user-at-domain", which must then be present.
		if (mEntry instanceof LinkRequest) {
			LinkRequest request = (LinkRequest) mEntry;
			mUserName = request.getUserName();
			mDomainName = request.getDomainName();
			name = request.getDisplayName();
		} else if (mEntry instanceof ProfileEntry) {
			ProfileEntry profile = (ProfileEntry) mEntry;
			mUserName = profile.getUserName();
			mDomainName = profile.getDomain();
			name = profile.getCompoundName();
		} else {
			name = getIntent().getStringExtra("push-user-at-domain");
			mUserName = name.split("@")[0];
			mDomainName = name.substring(name.indexOf('@') + 1);
		}
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView view = new TextView(this);
		view.setText(name);
		layout.addView(view);
		List<String> templates = new ArrayList<String>();
		// The spinner lists the privacy template names in account order, and the selected name is
		// sent as templateName.
		for (PrivacyTemplate template : UserAccount.get().getPrivacyTemplates()) {
			templates.add(template.getName());
		}
		mTemplates = new Spinner(this);
		mTemplates.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, templates));
		layout.addView(mTemplates);
		// Sending a request is the default when the extra is absent.
		if (getIntent().getBooleanExtra("mode-sending-request", true)) {
			addButton(layout, R.string.contact_detail_connect, "sab/CreateLink", true);
		} else {
			addButton(layout, R.string.cmd_accept, "sab/CreateLink", false);
			addButton(layout, R.string.cmd_decline, "sab/DeleteLink", false);
		}
		setContentView(layout);
	}

	private void addButton(LinearLayout layout, int text, final String command, final boolean sending) {
		Button button = new Button(this);
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send(command, sending);
			}
		});
		layout.addView(button);
	}

	/**
	 * Sends the user's answer; a link created is a request sent to be remembered, or an accepted request whose
	 * connection the contacts sync brings.
	 */
	private void send(final String command, final boolean sending) {
		// templateName is sent only for CreateLink, whether connecting or accepting. Three is the
		// most parameters ever added.
		final boolean link = "sab/CreateLink".equals(command);
		List<NameValuePair> params = new ArrayList<NameValuePair>(3);
		params.add(new BasicNameValuePair("userName", mUserName));
		params.add(new BasicNameValuePair("domainName", mDomainName));
		if (link) {
			params.add(new BasicNameValuePair("templateName", (String) mTemplates.getSelectedItem()));
		}
		AppLinkTask task = new AppLinkTask(null, AppLinkTask$Verb.POST, command, params) {
			@Override
			public void handleSuccessResponse(JSONObject response, AjaxStatus status) {
				// The result always carries the entry back, on success and on error alike.
				Intent result = new Intent().putExtra("data-parcel-link-action", mEntry);
				if (link) {
					// The cast picks the Parcelable overload. An enum is also Serializable, so
					// without the cast the call is ambiguous.
					result.putExtra("actionResponse", (Parcelable) LinkUserAction.ACCEPT);
					// A sent request is remembered as pending. An accepted one refreshes the
					// contacts, which bring the new connection.
					if (sending) {
						UserAccount.get().addPendingLinkRequest(mUserName, mDomainName);
					} else {
						ContactsManager.getInstance().manualRefresh();
					}
				}
				setResult(RESULT_OK, result);
				finish();
			}

			@Override
			public void handleErrorResponse(Throwable error, AjaxStatus status) {
				// An error returns RESULT_FIRST_USER with the entry and no actionResponse.
				setResult(RESULT_FIRST_USER, new Intent().putExtra("data-parcel-link-action", mEntry));
				finish();
			}
		};
		task.setProgressMessage(R.string.saving, this);
		task.executeAsync();
	}

	/**
	 * Lets the user pick one of several recommended profiles, then starts the link action
	 * <code>intent</code> for it (for a result when <code>requestCode</code> is not negative).
	 */
	public static void showRecommendationPicker(final List<RecommendedProfile> profiles, final Intent intent,
			final Context context, final int requestCode) {
		// Only user names are listed, not domains; the order matches profiles, so which indexes
		// it.
		String[] names = new String[profiles.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = profiles.get(i).getUserName();
		}
		new AlertDialog.Builder(context).setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				RecommendedProfile profile = profiles.get(which);
				// The caller's intent object is itself changed to carry the picked profile.
				intent.putExtra("data-parcel-link-action",
						new ProfileEntry(profile.getUserName(), profile.getDomainName()));
				// It starts for a result only with a non-negative requestCode and an Activity
				// context. Otherwise it is a plain start, and no result comes back.
				if (requestCode >= 0 && context instanceof Activity) {
					((Activity) context).startActivityForResult(intent, requestCode);
				} else {
					context.startActivity(intent);
				}
			}
		}).show();
	}
}
