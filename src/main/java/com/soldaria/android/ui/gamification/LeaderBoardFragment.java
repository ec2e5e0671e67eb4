package com.soldaria.android.ui.gamification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.androidquery.callback.AjaxStatus;
import com.soldaria.android.R;
import com.soldaria.android.ui.search.ProfileEntry;
import com.soldaria.android.user.LinksData;
import com.soldaria.android.user.SelfProfileData;
import com.soldaria.android.user.UserAccount;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.cp.applink.AppLinkTask;
import net.cp.applink.AppLinkTask$Verb;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The leader board of the profile: the user and the user's connections, by gamification points.
 * The points of the connections come with their attributes in sab/ListLinks; a row opens that user's details.
 */
public class LeaderBoardFragment extends Fragment {
	private Context mContext;
	private ArrayAdapter<String> mAdapter;
	/** The rows shown: name, points, user and domain */
	private List<Object[]> mRanking = new ArrayList<Object[]>();

	/**
	 * Create a new instance of fragment
	 */
	public static LeaderBoardFragment newInstance(Context context) {
		LeaderBoardFragment fragment = new LeaderBoardFragment();
		// Lets the context be used before attach; onAttach replaces it with the activity.
		fragment.mContext = context;
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		mContext = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = new ListView(mContext);
		mAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows are added in mRanking order, so the position indexes it directly.
				Object[] row = mRanking.get(position);
				startActivity(new Intent(mContext, FriendsGamificationDetailActivity.class)
						.putExtra(FriendsGamificationDetailActivity.EXTRA_USER_NAME, (String) row[2])
						.putExtra(FriendsGamificationDetailActivity.EXTRA_USER_DOMAIN, (String) row[3]));
			}
		});
		return listView;
	}

	/**
	 * Reads the points of the user's connections and shows them ranked with the user's own.
	 */
	public void refresh() {
		// showAttributes "y" makes each link carry the attributes that hold its pts.
		List<NameValuePair> params = new ArrayList<NameValuePair>(6);
		params.add(new BasicNameValuePair("options", "0"));
		params.add(new BasicNameValuePair("userName", Utils.getUser()));
		params.add(new BasicNameValuePair("domainName", Utils.getDomain()));
		params.add(new BasicNameValuePair("showAttributes", "y"));
		params.add(new BasicNameValuePair("selectedAttributes", ""));
		params.add(new BasicNameValuePair("showConnectionInfo", "n"));
		AppLinkTask task = new AppLinkTask(LinksData.class, AppLinkTask$Verb.GET, "sab/ListLinks", params) {
			@Override
			public void handleSuccessResponse(Object result, AjaxStatus response) {
				List<Object[]> ranking = new ArrayList<Object[]>();
				SelfProfileData.Profile self = UserAccount.get().getSelfProfile();
				// The user's own row is added only once the profile and its attributes are loaded;
				// otherwise only connections are ranked.
				if (self != null && self.getAttributes() != null) {
					ranking.add(new Object[] { mContext.getString(R.string.badges_my_points), points(self.getAttributes().getPts()),
							Utils.getUser(), Utils.getDomain() });
				}
				for (ProfileEntry entry : ((LinksData) result).getLinks()) {
					ranking.add(new Object[] { entry.getCompoundName(), points(entry.getAttributes().pts), entry.getUserName(),
							entry.getDomain() });
				}
				// Highest points first; Collections.sort is stable, so on a tie the user's row
				// stays above connections.
				Collections.sort(ranking, new Comparator<Object[]>() {
					@Override
					public int compare(Object[] lhs, Object[] rhs) {
						return (Integer) rhs[1] - (Integer) lhs[1];
					}
				});
				// Before onCreateView there is no adapter; the result is dropped and mRanking left
				// alone, so rows and mRanking stay in step.
				if (mAdapter != null) {
					mRanking = ranking;
					mAdapter.clear();
					for (int i = 0; i < ranking.size(); i++) {
						// Rows read like "1. Name  120", the rank counting from 1.
						mAdapter.add((i + 1) + ". " + ranking.get(i)[0] + "  " + ranking.get(i)[1]);
					}
				}
			}

			@Override
			public void handleErrorResponse(Throwable error, AjaxStatus response) {
				Ln.w(error, "Leader board: ListLinks error %s", error);
			}
		};
		task.executeAsync();
	}

	private static Integer points(String pts) {
		// Parsed as a double and truncated: "12.7" gives 12, and null or "" gives 0.
		return pts == null || pts.length() == 0 ? 0 : (int) Double.parseDouble(pts);
	}
}
