package com.soldaria.android.ui.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;

import com.soldaria.android.R;
import com.soldaria.android.configuration.Implementations;
import com.soldaria.android.utils.Ln;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.cp.ptt.groups.IGroupInfo;
import net.cp.ptt.groups.IPTTGroups;
import net.cp.ptt.groups.IPTTGroupsObserver;
import net.cp.ptt.groups.PTTGroupsException;

/**
 * The Direct Connect (PTT) groups tab: the PTT groups with their number of members, read again when they change.
 */
public class ContactsDCGroupsFragment extends ContactsHomeBaseFragment implements IPTTGroupsObserver {

	private final IPTTGroups mGroups = Implementations.getPTTGroups();
	private ArrayAdapter<String> mAdapter;
	private List<IGroupInfo> mGroupInfos;

	private final Runnable mLoadGroups = new Runnable() {
		@Override
		public void run() {
			List<IGroupInfo> groups = new ArrayList<IGroupInfo>();
			try {
				mGroups.listGroups(groups);
			} catch (PTTGroupsException e) {
				Ln.e(e, "Error listing the PTT groups");
			}
			Collections.sort(groups);
			mGroupInfos = groups;
			mAdapter.clear();
			for (IGroupInfo group : groups) {
				mAdapter.add(group.getName() + " (" + group.getNumMembers() + ")");
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = super.onCreateView(inflater, container, savedInstanceState);
		mAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
		mListView.setAdapter(mAdapter);
		// a click on a group shows it; the header button creates one
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				IGroupInfo group = mGroupInfos.get(position - mListView.getHeaderViewsCount());
				startActivity(new Intent(getActivity(), DCGroupViewActivity.class)
						.putExtra(DCGroupActionActivity.EXTRA_GROUP_ID, group.getId().toLong()));
			}
		});
		Button newGroup = new Button(getActivity());
		newGroup.setText(R.string.dc_group_new);
		newGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), DCGroupActionActivity.class));
			}
		});
		mListHeaderView.addView(newGroup);
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		mGroups.addObserver(this);
		mLoadGroups.run();
	}

	@Override
	public void onPause() {
		mGroups.removeObserver(this);
		super.onPause();
	}

	@Override
	public void notifyChange(Scope scope) {
		mListView.post(mLoadGroups);
	}
}
