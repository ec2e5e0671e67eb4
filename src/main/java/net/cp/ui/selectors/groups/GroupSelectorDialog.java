package net.cp.ui.selectors.groups;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.soldaria.android.R;

import java.util.ArrayList;

import net.cp.contacts.GroupDetails;
import net.cp.contacts.abstraction.IContactId;

/**
 * Lets the user tick the groups a contact belongs to. OK hands the ticked groups (a list of the dialog's own) and the
 * contact to the listeners; Cancel drops the changes.
 */
public class GroupSelectorDialog extends Dialog implements GroupSelectionObservable {

	/**
	 * Passed with every notification, so listeners know which contact the groups belong to.
	 */
	private final IContactId mContactId;
	private final GroupSelectionAdapter mAdapter;
	private final ArrayList<GroupSelectionListener> mListeners = new ArrayList<GroupSelectionListener>();
	/**
	 * setSelectedGroups replaces this list; the adapter is handed the same instance.
	 */
	private ArrayList<GroupDetails> mSelectedGroups = new ArrayList<GroupDetails>();

	public GroupSelectorDialog(Context context, IContactId contactId) {
		super(context);
		mContactId = contactId;
		setTitle(R.string.associate_to_groups);
		setContentView(R.layout.select_groups);
		mAdapter = new GroupSelectionAdapter(context);
		((ListView) findViewById(R.id.select_groups_list)).setAdapter(mAdapter);
		findViewById(R.id.select_groups_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Listeners run before dismiss, with the list as it stands.
				notifyListeners();
				dismiss();
			}
		});
		findViewById(R.id.select_groups_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void setSelectedGroups(ArrayList<GroupDetails> groups) {
		// A copy, so the caller's list stays as it was passed.
		mSelectedGroups = new ArrayList<GroupDetails>(groups);
		mAdapter.setSelectedInfo(mSelectedGroups);
	}

	public void setDisplayableGroups(ArrayList<GroupDetails> groups) {
		mAdapter.setSelectableInfo(groups);
	}

	@Override
	public void addListener(GroupSelectionListener listener) {
		mListeners.add(listener);
	}

	@Override
	public void removeListener(GroupSelectionListener listener) {
		mListeners.remove(listener);
	}

	@Override
	public void notifyListeners() {
		for (GroupSelectionListener listener : mListeners) {
			// Every listener gets this same list and the same contact id.
			listener.onGroupSelectionUpdated(mSelectedGroups, mContactId);
		}
	}
}
