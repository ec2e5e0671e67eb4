package com.soldaria.android.ui.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import com.soldaria.android.R;
import com.soldaria.android.configuration.Implementations;
import com.soldaria.android.ui.group.GroupEditActivity;
import com.soldaria.android.ui.group.GroupViewActivity;
import com.soldaria.android.utils.Event;

import java.util.ArrayList;

import net.cp.android.ui.base.GroupsListBoxAdapter;
import net.cp.contacts.GroupDetails;

/**
 * The groups tab: the contact groups of all accounts with their number of members (the shared
 * {@link GroupsListBoxAdapter}), read again when a group changes; a click on a group shows it, the header button
 * creates one, and a group is deleted from its context menu.
 */
public class ContactsGroupsFragment extends ContactsHomeBaseFragment {

	private static final int CONTEXT_MENU_GROUP_ID = 2;

	private GroupsListBoxAdapter mAdapter;
	private GroupDetails mSelectedGroup;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = super.onCreateView(inflater, container, savedInstanceState);
		mAdapter = GroupsListBoxAdapter.getInstance(getActivity());
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				GroupDetails group = (GroupDetails) mAdapter.getItem(position - mListView.getHeaderViewsCount());
				startActivity(new Intent(getActivity(), GroupViewActivity.class)
						.putExtra(GroupEditActivity.EXTRA_GROUP_ID, group.getGroupId().getId()));
			}
		});
		Button newGroup = new Button(getActivity());
		newGroup.setText(R.string.group_new);
		newGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), GroupEditActivity.class));
			}
		});
		mListHeaderView.addView(newGroup);
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		mAdapter.setContext(getActivity());
		loadGroups();
	}

	public void onEventMainThread(Event.GroupChanged event) {
		loadGroups();
	}

	public void onEventMainThread(Event.GroupDeleted event) {
		loadGroups();
	}

	private void loadGroups() {
		ArrayList<GroupDetails> groups = new ArrayList<GroupDetails>();
		Implementations.getAddressBookV2().readListOfGroupDetails(groups, true);
		mAdapter.clear();
		mAdapter.addAll(groups);
		mAdapter.populateGroupsMap();
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		mSelectedGroup = (GroupDetails) ((AdapterView.AdapterContextMenuInfo) menuInfo).targetView
				.getTag(R.id.groupNameTextHolder);
		menu.add(CONTEXT_MENU_GROUP_ID, 0, 0, R.string.group_delete);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (item.getGroupId() != CONTEXT_MENU_GROUP_ID) {
			return false;
		}
		new GroupDeleteTask(getActivity()).execute(mSelectedGroup.getGroupId());
		return true;
	}
}
