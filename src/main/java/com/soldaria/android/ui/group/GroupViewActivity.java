package com.soldaria.android.ui.group;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.soldaria.android.R;
import com.soldaria.android.configuration.Implementations;
import com.soldaria.android.ui.base.BaseActivity;

import java.util.ArrayList;

import net.cp.android.ui.base.GroupViewContactsListBoxAdapter;
import net.cp.contacts.abstraction.IGroup;
import net.cp.contacts.abstraction.IRawContact;

/**
 * Shows the contact group whose id the extra groupId holds: its name and members; the group is edited with
 * {@link GroupEditActivity}.
 */
public class GroupViewActivity extends BaseActivity {

	private static final int ID_EDIT = 1;

	GroupViewContactsListBoxAdapter mAdapter;

	@Override
	protected View createContentView() {
		ListView list = new ListView(this);
		mAdapter = GroupViewContactsListBoxAdapter.getInstance(this);
		list.setAdapter(mAdapter);
		return list;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The group is read again on every resume, so changes made in GroupEditActivity show when
		// the user comes back. Without the extra the id is -1.
		IGroup group = Implementations.getAddressBookV2().read(Implementations.getTransactionFactory()
				.createGroupID(getIntent().getLongExtra(GroupEditActivity.EXTRA_GROUP_ID, -1)));
		setTitle(group.getTitle());
		// The list is cleared first. Otherwise each resume would append the members again after
		// the old ones.
		mAdapter.clear();
		mAdapter.addContactsToDisplayList(new ArrayList<IRawContact>(group.getMembers()));
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onCreateSecondaryMenu(Menu menu) {
		menu.add(0, ID_EDIT, 0, R.string.group_edit);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == ID_EDIT) {
			// The edit screen gets the same group id this screen was started with, -1 included.
			startActivity(new Intent(this, GroupEditActivity.class).putExtra(GroupEditActivity.EXTRA_GROUP_ID,
					getIntent().getLongExtra(GroupEditActivity.EXTRA_GROUP_ID, -1)));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
