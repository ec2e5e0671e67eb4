package com.soldaria.android.ui.contacts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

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
