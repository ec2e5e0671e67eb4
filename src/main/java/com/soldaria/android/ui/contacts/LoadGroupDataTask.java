/*
 * Loads a group's members in the background and fills the activity's adapter with them. A progress
 * dialog is shown first. The worker thread then lists the group's members, converts each one with
 * the activity's helper and sorts the result. Back on the UI thread the dialog is dismissed and
 * each entry is added. The task reads and writes fields of the activity, so it relies on that
 * activity's helper, groups and adapter being set before it runs.
 */
package com.soldaria.android.ui.contacts;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.soldaria.android.R;
import com.soldaria.android.utils.Ln;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.cp.contacts.basic.BasicDCNumber;
import net.cp.ptt.groups.IGroupId;
import net.cp.ptt.groups.IGroupMember;

class LoadGroupDataTask extends AsyncTask<IGroupId, Void, List<BasicDCNumber>> {

	final DCGroupActionActivity activity;

	LoadGroupDataTask(DCGroupActionActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		activity.mProgressDialog = ProgressDialog.show(activity, "",
				activity.getString(R.string.dc_group_load_members), true);
	}

	@Override
	protected List<BasicDCNumber> doInBackground(IGroupId... params) {
		// Only the first id passed to execute is used.
		final IGroupId groupId = params[0];

		final List<IGroupMember> members = new ArrayList<IGroupMember>();
		List<BasicDCNumber> basicMembers = new ArrayList<BasicDCNumber>();

		try {
			activity.mDCGroups.listGroupMembers(groupId, members);

			for (IGroupMember member : members) {
				BasicDCNumber basicMember = activity.mDCGroupHelper.process(member);
				if (basicMember != null) basicMembers.add(basicMember);

			}
			
			// Uses the natural ordering that BasicDCNumber defines.
			Collections.sort(basicMembers);
		} catch (Exception e) {
			// a toast needs a looper, so it is shown on the UI thread
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity, R.string.dc_group_error_loading_list, Toast.LENGTH_SHORT).show();
				}
			});
			Ln.e(e, "Error loading edition DC group data for %s", activity.mGroupId);
			// On any failure an empty list is returned, so onPostExecute only dismisses the
			// dialog.
			basicMembers = new ArrayList<BasicDCNumber>();
		}
		
		return basicMembers;
	}

	@Override
	protected void onPostExecute(List<BasicDCNumber> result) {
		if (activity.mProgressDialog != null) activity.mProgressDialog.dismiss();
		
		// Entries are added one at a time to the adapter, which refreshes the list as they arrive.
		for (BasicDCNumber member : result) {
			activity.mMembersAdapter.add(member);
		}
	}
	
}
