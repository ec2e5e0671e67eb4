package com.soldaria.android.ui.contacts;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.soldaria.android.R;
import com.soldaria.android.configuration.Implementations;
import com.soldaria.android.ui.components.PTTPromptActivity;
import com.soldaria.android.ui.base.BaseActivity;
import com.soldaria.android.utils.Ln;

import java.util.ArrayList;
import java.util.Collections;

import net.cp.contacts.abstraction.IAddressbook;
import net.cp.contacts.abstraction.IRawContact;
import net.cp.contacts.abstraction.datatype.IPTTNumber;
import net.cp.contacts.basic.BasicDCNumber;
import net.cp.contacts.basic.BasicRawContact;
import net.cp.ptt.groups.IGroupId;
import net.cp.ptt.groups.IGroupInfo;
import net.cp.ptt.groups.IGroupMember;
import net.cp.ptt.groups.IPTTGroups;
import net.cp.ptt.groups.PTTGroupsException;
import net.cp.ui.selectors.SelectionMode;
import net.cp.ui.selectors.rawcontacts.RawContactSelectionAdapter;

/**
 * Shows the DC (PTT) group whose id the extra groupId holds: its name and members. The group is called (the PTT prompt
 * for all its numbers), edited ({@link DCGroupActionActivity}) or deleted; a member that is no contact is added to a
 * writable contact the user picks.
 */
public class DCGroupViewActivity extends BaseActivity {

	private static final int ID_CALL = 1;
	private static final int ID_EDIT = 2;
	private static final int ID_DELETE = 3;

	/**
	 * When loadedDisplayableRawContacts is set, the picker opens from displayableRawContactsArray
	 * without reading the contacts again.
	 */
	IAddressbook _addressbook = Implementations.getAddressBookV2();
	ArrayList<BasicRawContact> displayableRawContactsArray = new ArrayList<BasicRawContact>();
	boolean loadedDisplayableRawContacts = false;

	private final IPTTGroups mDCGroups = Implementations.getPTTGroups();
	private IGroupId mGroupId;
	private final ArrayList<BasicDCNumber> mMembers = new ArrayList<BasicDCNumber>();
	ArrayAdapter<String> mAdapter;
	private BasicDCNumber mSelectedMember;

	@Override
	protected View createContentView() {
		ListView list = new ListView(this);
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows are added in mMembers order, so the position indexes mMembers directly.
				mSelectedMember = mMembers.get(position);
				// A member already linked to a contact is not offered for adding.
				if (mSelectedMember.getContactId() != null) {
					return;
				}
				if (loadedDisplayableRawContacts) {
					launchRawContactSelectorDialog();
				} else {
					new DCGroupViewActivity$ReadRawContactsTask(DCGroupViewActivity.this).execute();
				}
			}
		});
		return list;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume shows the changes made in DCGroupActionActivity on return.
		loadMembers();
	}

	/**
	 * Reads the group and its members again; a group that is gone closes the screen.
	 */
	private void loadMembers() {
		// Both lists are cleared together because they must stay index-aligned for the click
		// handler.
		mMembers.clear();
		mAdapter.clear();
		try {
			mGroupId = mDCGroups.getParser().parseGroupId(
					Long.toString(getIntent().getLongExtra(DCGroupActionActivity.EXTRA_GROUP_ID, IGroupId.UNDEFINED)));
			IGroupInfo info = mDCGroups.getGroupInfo(mGroupId);
			// No info means the group no longer exists, so the screen closes.
			if (info == null) {
				finish();
				return;
			}
			setTitle(info.getName());
			ArrayList<IGroupMember> members = new ArrayList<IGroupMember>();
			mDCGroups.listGroupMembers(mGroupId, members);
			DCGroupHelper helper = new DCGroupHelper(this, mDCGroups);
			for (IGroupMember member : members) {
				mMembers.add(helper.process(member));
			}
		} catch (Exception e) {
			// Any failure is logged, and the list shows the members read before it.
			Ln.e(e, "Error reading DC group %s", mGroupId);
		}
		// Sorted before the rows are added, so rows and mMembers share one order.
		Collections.sort(mMembers);
		for (BasicDCNumber member : mMembers) {
			// A member without a display name shows only its number; otherwise name, then label
			// and number on a second line.
			mAdapter.add(member.getDisplayName() == null ? member.getDcNumber()
					: member.getDisplayName() + "\n" + member.getLabel() + ": " + member.getDcNumber());
		}
	}

	@Override
	protected void onCreateSecondaryMenu(Menu menu) {
		menu.add(0, ID_CALL, 0, R.string.dc_group_call);
		menu.add(0, ID_EDIT, 0, R.string.dc_group_edit);
		menu.add(0, ID_DELETE, 0, R.string.dc_group_delete);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case ID_CALL:
			// Numbers go in display order; a group with no members gives an empty array.
			String[] numbers = new String[mMembers.size()];
			for (int i = 0; i < numbers.length; i++) {
				numbers[i] = mMembers.get(i).getDcNumber();
			}
			startActivity(new Intent(this, PTTPromptActivity.class).putExtra("aNumbers", numbers));
			return true;
		case ID_EDIT:
			startActivity(new Intent(this, DCGroupActionActivity.class).putExtra(DCGroupActionActivity.EXTRA_GROUP_ID,
					mGroupId.toLong()));
			return true;
		case ID_DELETE:
			new AlertDialog.Builder(this).setMessage(R.string.dc_group_delete_warning)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								mDCGroups.delete(mGroupId);
							} catch (PTTGroupsException e) {
								Ln.e(e, "Error deleting DC group %s", mGroupId);
							}
							// The screen closes even when the delete fails; the error is only
							// logged.
							finish();
						}
					}).setNegativeButton(android.R.string.cancel, null).show();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Lets the user pick the writable contact that the selected member's number is added to.
	 */
	void launchRawContactSelectorDialog() {
		// SINGLE mode, since the number goes to exactly one contact.
		final RawContactSelectionAdapter adapter = new RawContactSelectionAdapter(this, SelectionMode.SINGLE);
		adapter.setSelectableInfo(displayableRawContactsArray);
		new AlertDialog.Builder(this).setTitle(R.string.dc_group_add_to_contact)
				.setAdapter(adapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						addToContact(adapter.getItem(which));
					}
				}).show();
	}

	private void addToContact(BasicRawContact rawContact) {
		try {
			IRawContact contact = _addressbook.read(rawContact.getRawContactId());
			IPTTNumber number = Implementations.getTransactionFactory().createPTTNumber();
			// The first PTT type the number supports is the one used.
			number.setType(number.getSupportedPTTTypes()[0]);
			number.setNumber(mSelectedMember.getDcNumber());
			contact.getDataEntries().add(number);
			_addressbook.update(contact);
		} catch (Exception e) {
			Ln.e(e, "Error adding %s to a contact", mSelectedMember);
		}
		// Reloaded even after a failed update, so the list shows what is stored.
		loadMembers();
	}
}
