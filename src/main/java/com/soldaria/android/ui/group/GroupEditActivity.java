package com.soldaria.android.ui.group;

import de.greenrobot.event.EventBus;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.soldaria.android.R;
import com.soldaria.android.configuration.Implementations;
import com.soldaria.android.ui.base.BaseActivity;
import com.soldaria.android.utils.Event;

import java.util.ArrayList;
import java.util.List;

import net.cp.android.ui.base.GroupEditContactsListBoxAdapter;
import net.cp.contacts.MinimalContactDetails;
import net.cp.contacts.abstraction.IAddressbook;
import net.cp.contacts.abstraction.IGroup;
import net.cp.contacts.abstraction.IRawContact;

/**
 * Creates a contact group, or edits the one whose id the extra groupId holds: its name and its members, picked from
 * the phone's contacts ({@link GroupContactsListAdapter}) and removed with a tap on their row; Save stores them.
 */
public class GroupEditActivity extends BaseActivity {

	/**
	 * -1 marks a new group.
	 */
	public static final String EXTRA_GROUP_ID = "groupId";

	private static final int ID_ADD_MEMBERS = 1;
	private static final int ID_SAVE = 2;

	private final IAddressbook mAddressbook = Implementations.getAddressBookV2();
	private IGroup mGroup;
	private final List<MinimalContactDetails> mSavedMembers = new ArrayList<MinimalContactDetails>();
	GroupEditContactsListBoxAdapter mMembersAdapter;
	private EditText mName;

	@Override
	protected View createContentView() {
		View root = getLayoutInflater().inflate(R.layout.group_edit, null);
		mName = (EditText) root.findViewById(R.id.group_name);
		// The adapter is a shared instance; clearing it keeps members from an earlier edit out.
		mMembersAdapter = GroupEditContactsListBoxAdapter.getInstance(this,
				getResources().getDrawable(android.R.drawable.ic_delete));
		mMembersAdapter.clear();
		long id = getIntent().getLongExtra(EXTRA_GROUP_ID, -1);
		if (id != -1) {
			mGroup = mAddressbook.read(Implementations.getTransactionFactory().createGroupID(id));
			mName.setText(mGroup.getTitle());
			mMembersAdapter.addContactsToDisplayList(new ArrayList<IRawContact>(mGroup.getMembers()));
			// A snapshot of the members as loaded; save compares against it to find what changed.
			mSavedMembers.addAll(mMembersAdapter.getDisplayedContacts());
		}
		ListView members = (ListView) root.findViewById(R.id.group_members);
		members.setAdapter(mMembersAdapter);
		members.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
				// Removed by contact id, then redrawn.
				mMembersAdapter.removeById(((MinimalContactDetails) mMembersAdapter.getItem(position)).getContactId());
				mMembersAdapter.notifyDataSetChanged();
			}
		});
		return root;
	}

	@Override
	protected void onCreateSecondaryMenu(Menu menu) {
		menu.add(0, ID_ADD_MEMBERS, 0, R.string.group_add_members);
		menu.add(0, ID_SAVE, 0, R.string.group_save);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case ID_ADD_MEMBERS:
			pickMembers();
			return true;
		case ID_SAVE:
			save();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Lets the user tick the members among the phone's contacts, found by name.
	 */
	private void pickMembers() {
		// A copy, so Cancel leaves the members as they were; OK replaces them with it.
		final List<MinimalContactDetails> selected = new ArrayList<MinimalContactDetails>(mMembersAdapter.getDisplayedContacts());
		final GroupContactsListAdapter adapter = new GroupContactsListAdapter(this, mAddressbook.readPhoneContacts(), selected);
		LinearLayout content = new LinearLayout(this);
		content.setOrientation(LinearLayout.VERTICAL);
		EditText search = new EditText(this);
		search.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				adapter.getFilter().filter(s);
			}
		});
		content.addView(search);
		ListView list = new ListView(this);
		list.setAdapter(adapter);
		content.addView(list);
		// A null term shows every contact when the dialog opens.
		adapter.getFilter().filter(null);
		new AlertDialog.Builder(this).setTitle(R.string.group_add_members).setView(content)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mMembersAdapter.clear();
						mMembersAdapter.addAll(selected);
						mMembersAdapter.notifyDataSetChanged();
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	private void save() {
		List<MinimalContactDetails> members = mMembersAdapter.getDisplayedContacts();
		if (mGroup == null) {
			mAddressbook.createGroup(mName.getText().toString(), members);
		} else {
			// With {A, B} saved and {B, C} shown, added is {C} and removed is {A}; this relies on
			// MinimalContactDetails equality.
			List<MinimalContactDetails> added = new ArrayList<MinimalContactDetails>(members);
			added.removeAll(mSavedMembers);
			List<MinimalContactDetails> removed = new ArrayList<MinimalContactDetails>(mSavedMembers);
			removed.removeAll(members);
			mGroup.setTitle(mName.getText().toString());
			mAddressbook.updateGroup(mGroup, added, removed);
		}
		// Posted after both create and update, so screens listening for group changes can reload.
		EventBus.getDefault().post(new Event.GroupChanged());
		finish();
	}
}
