package com.soldaria.android.ui.contacts;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.soldaria.android.R;
import com.soldaria.android.configuration.Implementations;
import com.soldaria.android.ui.DCGroupAddNumberActivity;
import com.soldaria.android.ui.base.BaseActivity;
import com.soldaria.android.utils.Ln;

import java.util.ArrayList;

import net.cp.contacts.basic.BasicDCNumber;
import net.cp.ptt.groups.IGroupId;
import net.cp.ptt.groups.IGroupInfo;
import net.cp.ptt.groups.IGroupMember;
import net.cp.ptt.groups.IPTTGroups;
import net.cp.ptt.groups.PTTGroupsException;

/**
 * Creates a DC (PTT) group, or edits the one whose id the extra groupId holds: its name and its members, to which
 * numbers are added ({@link DCGroupAddNumberActivity}) and from which they are removed; Save stores them.
 */
public class DCGroupActionActivity extends BaseActivity {

	/**
	 * DCGroupViewActivity and DCGroupAddNumberActivity use the same key.
	 */
	static final String EXTRA_GROUP_ID = "groupId";

	private static final int ID_ADD_NUMBER = 1;
	private static final int ID_SAVE = 2;
	/**
	 * Same value as ID_ADD_NUMBER, but request codes and menu ids are separate, so they cannot
	 * clash.
	 */
	private static final int REQUEST_ADD_NUMBER = 1;

	ProgressDialog mProgressDialog;
	IPTTGroups mDCGroups;
	DCGroupHelper mDCGroupHelper;
	IGroupId mGroupId;
	DCMemberArrayAdapter mMembersAdapter;
	private EditText mName;

	@Override
	protected View createContentView() {
		View root = getLayoutInflater().inflate(R.layout.dc_group_action, null);
		mName = (EditText) root.findViewById(R.id.dc_group_name);
		mMembersAdapter = new DCMemberArrayAdapter(this, this);
		((ListView) root.findViewById(R.id.dc_group_members)).setAdapter(mMembersAdapter);
		return root;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDCGroups = Implementations.getPTTGroups();
		mDCGroupHelper = new DCGroupHelper(this, mDCGroups);
		// Without the extra the id is UNDEFINED, mGroupId stays null and Save creates a new group.
		long id = getIntent().getLongExtra(EXTRA_GROUP_ID, IGroupId.UNDEFINED);
		if (id != IGroupId.UNDEFINED) {
			try {
				mGroupId = mDCGroups.getParser().parseGroupId(Long.toString(id));
				mName.setText(mDCGroups.getGroupInfo(mGroupId).getName());
			} catch (PTTGroupsException e) {
				// A failed read is only logged; the screen stays open.
				Ln.e(e, "Error reading DC group %s", id);
			}
			// The members are loaded off the main thread by the task.
			new LoadGroupDataTask(this).execute(mGroupId);
		}
	}

	@Override
	protected void onCreateSecondaryMenu(Menu menu) {
		menu.add(0, ID_ADD_NUMBER, 0, R.string.dc_group_add_number);
		menu.add(0, ID_SAVE, 0, R.string.dc_group_save);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case ID_ADD_NUMBER:
			// A group not yet saved has no id, so UNDEFINED is passed; the title carries the name
			// typed so far.
			startActivityForResult(new Intent(this, DCGroupAddNumberActivity.class)
					.putExtra("groupTitle", mName.getText().toString())
					.putExtra(EXTRA_GROUP_ID, mGroupId == null ? IGroupId.UNDEFINED : mGroupId.toLong()), REQUEST_ADD_NUMBER);
			return true;
		case ID_SAVE:
			save();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_ADD_NUMBER && resultCode == RESULT_OK) {
			// Only the number comes back; the other fields stay null until DCGroupHelper.process
			// runs at save.
			mMembersAdapter.add(new BasicDCNumber(null, data.getStringExtra("number"), null, null, null));
		}
	}

	private void save() {
		String name = mName.getText().toString();
		ArrayList<IGroupMember> members = new ArrayList<IGroupMember>();
		// Each member passes through the helper in the order the list shows it.
		for (int i = 0; i < mMembersAdapter.getCount(); i++) {
			members.add(mDCGroupHelper.process(mMembersAdapter.getItem(i)));
		}
		try {
			// No id means the group does not exist yet and is created; otherwise members are set
			// before the name, from group info read again.
			if (mGroupId == null) {
				mDCGroups.create(name, members);
			} else {
				mDCGroups.setMembers(mGroupId, members);
				IGroupInfo info = mDCGroups.getGroupInfo(mGroupId);
				info.setName(name);
				mDCGroups.setGroupInfo(info);
			}
			// Only a successful save closes the screen; on failure the edits stay for another try.
			finish();
		} catch (PTTGroupsException e) {
			Ln.e(e, "Error saving DC group %s", name);
			Toast.makeText(this, R.string.dc_group_error_saving, Toast.LENGTH_SHORT).show();
		}
	}
}
