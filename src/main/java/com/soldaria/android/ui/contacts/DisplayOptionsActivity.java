package com.soldaria.android.ui.contacts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.soldaria.android.R;
import com.soldaria.android.configuration.Implementations;
import com.soldaria.android.ui.base.BaseActivity;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Strings;
import com.soldaria.android.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.cp.contacts.AccountInfo;
import net.cp.contacts.abstraction.IAddressbook;

/**
 * This class displays display options, and implements expandable lists
 * statically.
 */
public class DisplayOptionsActivity extends BaseActivity {
	/** Keys of the list item maps */
	final String NAME = "name";
	final String SUMMARY = "summary";
	final String ACCOUNT_NAME = "accName";
	final String ACCOUNT_TYPE = "accType";
	final String GROUP_ID = "groupId";
	/**
	 * IS_GROUP tells a group row, keyed in checkedInfo by group id, from an account's ungrouped
	 * row, keyed by account name plus account type.
	 */
	final String IS_GROUP = "isGroup";
	/** Address book instance */
	@SuppressWarnings("deprecation")
	IAddressbook addressbook;
	/** Checked state of each checkbox, by group id or by account name plus type */
	HashMap<String, Boolean> checkedInfo;
	/** The view */
	ExpandableListView listView;

	/**
	 * Check if element is checked
	 */
	final boolean isChecked(String id) {
		// Every id a row asks for is stored by addDisplayOptionsToCategory or
		// addAllContactsDisplayOptions while the adapter is built.
		return checkedInfo.get(id);
	}


	protected View createContentView() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return inflater.inflate(R.layout.how_to_display,
				null);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/** HashMap with information about the checked state for each type checkbox */
		checkedInfo = new HashMap<String, Boolean>();
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();
		addressbook = Implementations.getAddressBookV2();

		// Set the view for this activity
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.dis);
		// The list is rebuilt on every resume so it shows the current group and settings rows; the
		// old view is removed first so lists do not stack up.
		if (listView != null) linearLayout.removeView(listView);
		listView = new ExpandableListView(this);
		linearLayout.addView(listView);

		SimpleExpandableListAdapter adapter = getExpandableListAdapter();
		listView.setAdapter(adapter);

		// Visibility may change here, so the contacts list is told to rebuild when it is shown
		// again.
		ContactsListFragment.rebuildListOnResume = true;

	}

	/**
	 * Returns the expandable list adapter for this view
	 */
	private SimpleExpandableListAdapter getExpandableListAdapter() {

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ArrayList<HashMap<String, ?>> categories = new ArrayList<HashMap<String, ?>>();
		AccountManager manager = (AccountManager) getApplicationContext()
				.getSystemService(Context.ACCOUNT_SERVICE);

		Account[] accountManagerAccounts = manager.getAccounts();

		// Prepare the Account Manager stuff to be able to get the account type
		// labels
		PackageManager packageManager = getApplicationContext()
				.getPackageManager();
		// Maps account type to its authenticator label; an authenticator whose package is not
		// found is logged and skipped, and accounts of that type get a null summary.
		AuthenticatorDescription[] types = manager.getAuthenticatorTypes();

		// Create map of account types and their display names
		final Map<String, String> typeToDisplayName = new HashMap<String, String>();
		for (AuthenticatorDescription type : types) {
			try {
				Resources res = packageManager.getResourcesForApplication(type.packageName);
				String label = res.getString(type.labelId);

				typeToDisplayName.put(type.type, label);
			} catch (PackageManager.NameNotFoundException e) {
				Ln.e(e, "Error getting accounts: %s", e.getMessage());
			}
		}

		// This is the list where contacts of each category will be stored
		final ArrayList<ArrayList<HashMap<String, ?>>> contacts = new ArrayList<ArrayList<HashMap<String, ?>>>();



		// The phone-only category is added only when the account manager lists no phone account
		// but the settings table holds one.
		boolean local = phoneAccountInAccountManager(accountManagerAccounts);
		AccountInfo phoneAI = phoneAccountInSettingsDatabase();

		if (!local && phoneAI != null) {
			String accountName = Utils.getContext().getString(R.string.account_phone_only);
			String accountType = Utils.getContext().getString(R.string.account_phone_only_titleBar);
			
			// This would be the category for the first view-group
			HashMap<String, String> catmap = new HashMap<String, String>();
			catmap.put(NAME, accountName);
			catmap.put(SUMMARY, accountType);
			categories.add(catmap);

			// This would be the contacts list for the first view-group
			ArrayList<HashMap<String, ?>> catcontacts = new ArrayList<HashMap<String, ?>>();
			contacts.add(catcontacts);
			
			// This category lists the phone account's options followed by those of the local
			// groups account, under a single header.
			addDisplayOptionsToCategory(phoneAI, catcontacts);
			AccountInfo gmailAI = new AccountInfo("LocalGroups", "com.motorola.contacts.LocalGroups");
			addDisplayOptionsToCategory(gmailAI, catcontacts);
		}
		
		// One category per account manager account; categories and contacts grow in step, so group
		// position i uses child list i.
		for (Account accountManagerAccount : accountManagerAccounts) {

			// The account and account type name in the Account Manager
			String accountName = accountManagerAccount.name;
			String accountType = accountManagerAccount.type;
			
			// The display name for this account type AS SHOWN BY CONTACTS IMPLEMENTATION
			String accountTypeFriendlyName = typeToDisplayName.get(accountType);

			// This would be the category for the first view-group
			HashMap<String, String> catmap = new HashMap<String, String>();
			catmap.put(NAME, accountName);
			catmap.put(SUMMARY, accountTypeFriendlyName);
			categories.add(catmap);

			// This would be the contacts list for the first view-group
			ArrayList<HashMap<String, ?>> catcontacts = new ArrayList<HashMap<String, ?>>();
			contacts.add(catcontacts);

			AccountInfo accountManagerAI = new AccountInfo(accountName, accountType);
			
			addDisplayOptionsToCategory(accountManagerAI, catcontacts);
		}

		// Create the SimpleExpandableListAdapter with an overided childView
		// method to do the checkbox stuff
		SimpleExpandableListAdapter adapter = new SimpleExpandableListAdapter(
				this, 
				categories,
				R.layout.how_to_display_account_title,
				new String[] { NAME, SUMMARY }, 
				new int[] { android.R.id.text1, android.R.id.text2 },
				contacts, 0, null, new int[] {}) {

			// Binds a child row: label, checkbox state from checkedInfo, and a click listener that
			// writes the new visibility to the contacts provider.
			@Override
			public View getChildView(int groupPosition, int childPosition,
					boolean isLastChild, View convertView, ViewGroup parent) {
				@SuppressWarnings("unchecked")
				final Map<String, Object> listItem = (Map<String, Object>) getChild(
						groupPosition, childPosition);
				final String accountName = (String) listItem.get(ACCOUNT_NAME);
				final String accountType = (String) listItem.get(ACCOUNT_TYPE);
				final String name = (String) listItem.get(NAME);
				final String groupId = (String) listItem.get(GROUP_ID);
				Boolean isGroup = (Boolean) listItem.get(IS_GROUP);

				DisplayOptionsActivity$ViewHolder holder;
				// A recycled view carries its holder in the tag; a new view gets its holder
				// attached once.
				if (convertView != null) {
					holder = (DisplayOptionsActivity$ViewHolder) convertView.getTag();
				} else {
					holder = new DisplayOptionsActivity$ViewHolder(DisplayOptionsActivity.this);
					convertView = View.inflate(Utils.getContext(),
							R.layout.how_to_display_entry, null);
					holder.groupName = (TextView) convertView
							.findViewById(R.id.groupName);
					holder.groupCheckbox = (CheckBox) convertView
							.findViewById(R.id.groupCheckbox);
					convertView.setTag(holder);
				}

				// If the name is empty, display the groupless label
				if (Strings.isEmpty(name)) {
					// Groups without a title were stored with an empty name and show the groupless
					// label.
					holder.groupName.setText(R.string.groupless);
				} else {
					holder.groupName.setText(name);
				}

				holder.groupName.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				if (isGroup) {
					holder.groupCheckbox.setChecked(isChecked(groupId));
				} else {
					holder.groupCheckbox.setChecked(isChecked(accountName + accountType));
				}

				// The listener is set again on every bind because the captured row values change
				// when a view is recycled.
				holder.groupCheckbox
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								// The following code does the checking or
								// unchecking of the specific groups
								// Hide this area from the perspective of any
								// Contacts implementation
								if (isGroup) {
									Ln.d("Changing visibility for account group %s",accountName);
									ContentValues values = new ContentValues();
									values.put(Groups.ACCOUNT_NAME, accountName);
									values.put(Groups.ACCOUNT_TYPE, accountType);
									values.put(Groups.TITLE, name);
									// The cached state decides the new value and is flipped
									// together with the write, so the next click toggles it back.
									if (!checkedInfo.get(groupId)) {
										values.put(Groups.GROUP_VISIBLE, 1);
										checkedInfo.put(groupId, true);
									} else {
										values.put(Groups.GROUP_VISIBLE, 0);
										checkedInfo.put(groupId, false);
									}
									// Updates the existing group row chosen by its id.
									getContentResolver().update(
											Groups.CONTENT_URI, values,
											Groups._ID + " = " + groupId,
											null);

								} else {
									// The following code does the checking or
									// unchecking of the ungrouped contacts
									Ln.d("Changing visibility for account %s", accountName);
									ContentValues values = new ContentValues();
									values.put(Settings.ACCOUNT_NAME, accountName);
									values.put(Settings.ACCOUNT_TYPE, accountType);
									if (!checkedInfo.get(accountName + accountType)) {
										values.put(Settings.UNGROUPED_VISIBLE, 1);
										checkedInfo.put(accountName + accountType, true);
									} else {
										values.put(Settings.UNGROUPED_VISIBLE, 0);
										checkedInfo.put(accountName + accountType, false);
									}
									// The ungrouped visibility for this account name and type is
									// written through an insert, as in
									// addAllContactsDisplayOptions.
									getContentResolver().insert(Settings.CONTENT_URI, values);
								}

							}
						});

				return convertView;

			}

			// override newChildView to return our checkbox child
			@Override
			public View newChildView(boolean isLastChild, ViewGroup parent) {
				return inflater.inflate(R.layout.how_to_display_entry, null,
						false);
			}

		};
		return adapter;
	}

	/**
	 * Adds the groups of the given account, followed by its ungrouped contacts
	 * entry, to contacts
	 * 
	 * @param accountInfo
	 * @param contacts
	 */
	private void addDisplayOptionsToCategory(AccountInfo accountInfo,
			ArrayList<HashMap<String, ?>> contacts) {

		// Arguments follow the placeholder order: account type, account name, then "0" so that
		// deleted groups are left out.
		String[] groupInfoQueryArgs = { accountInfo.getAccountType(),
				accountInfo.getAccountName(), "0" };

		Cursor cursor = null;

		try {

			cursor = getContentResolver().query(
					Groups.CONTENT_URI,
					new String[] { Groups.TITLE, Groups.GROUP_VISIBLE,
							Groups._ID },
					"account_type=? AND account_name=? AND deleted=?",
					groupInfoQueryArgs, null);
			// Each group row becomes a child with IS_GROUP true, and its visibility is cached in
			// checkedInfo under the group id.
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					do {
						String title = cursor.getString(cursor
								.getColumnIndex(Groups.TITLE));

						String groupVisible = cursor.getString(cursor
								.getColumnIndex(Groups.GROUP_VISIBLE));

						String groupId = cursor.getString(cursor
								.getColumnIndex(Groups._ID));
						HashMap<String, Object> catmap = new HashMap<String, Object>();

						// If the real group title is null, use an empty name
						// Else, just display the group title
						if (title != null) {
							catmap.put(NAME, title);
						} else {
							catmap.put(NAME, "");
						}

						// If the group row reports group_visible as 1 (true),
						// check the checkbox
						// Else, uncheck the checkbox

						if (groupVisible.equals("1")) {
							checkedInfo.put(groupId, true);
						} else {
							checkedInfo.put(groupId, false);
						}
						catmap.put(ACCOUNT_NAME, accountInfo.getAccountName());
						catmap.put(ACCOUNT_TYPE, accountInfo.getAccountType());
						catmap.put(GROUP_ID, groupId);
						catmap.put(IS_GROUP, true);

						contacts.add(catmap);
					} while (cursor.moveToNext());
				}
			}
			// The group count picks the label of the ungrouped row that follows: with 0 groups it
			// reads as all contacts, with 1 or more as groupless contacts.
			addAllContactsDisplayOptions(accountInfo, contacts, cursor.getCount());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * After we build the section that corresponds to groups for this account,
	 * we build things for the "All contacts" / "Groupless contacts" group. Here
	 * we take in numberOfGroups to determine the name of the dialog group
	 * (either "All contacts" or "Groupless") depending on whether there are any
	 * contact groups or not.
	 * 
	 * @param numberOfGroups
	 * @param accountInfo
	 * @param contacts
	 */
	private void addAllContactsDisplayOptions(AccountInfo accountInfo,
			ArrayList<HashMap<String, ?>> contacts, int numberOfGroups) {

		/** Account and account type for finding rows in the account_settings table */
		String groupQueryParameters[] = { accountInfo.getAccountType(), accountInfo.getAccountName() };
		Cursor cursor = null;

		try {

			cursor = getContentResolver().query(Settings.CONTENT_URI,
					new String[] { Settings.UNGROUPED_VISIBLE },
					"account_type=? AND account_name=?",
					groupQueryParameters, null);
			// First pass makes sure a settings row exists for the account before it is read; a new
			// row starts with ungrouped contacts hidden.
			if (cursor == null || cursor.getCount() <= 0) {

				// No settings row for this account yet: create one with
				// ungrouped contacts hidden
				ContentValues vals = new ContentValues();
				vals.put(Settings.ACCOUNT_NAME, accountInfo.getAccountName());
				vals.put(Settings.ACCOUNT_TYPE, accountInfo.getAccountType());
				vals.put(Settings.UNGROUPED_VISIBLE, 0);
				Utils.getContext().getContentResolver().insert(Settings.CONTENT_URI, vals);
				
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Second pass adds one child per matching settings row; all of them share the key account
		// name plus type, so later rows overwrite earlier ones in checkedInfo.
		try {

			cursor = getContentResolver().query(Settings.CONTENT_URI,
					new String[] { Settings.UNGROUPED_VISIBLE },
					"account_type=? AND account_name=?",
					groupQueryParameters, null);
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					do {
						String ungroupedVisible = cursor.getString(cursor.getColumnIndex(Settings.UNGROUPED_VISIBLE));

						HashMap<String, Object> catmap = new HashMap<String, Object>();

						if (numberOfGroups == 0) {
							catmap.put(NAME,Utils.getContext().getString(R.string.all_contacts));
						} else {
							catmap.put(NAME,Utils.getContext().getString(R.string.groupless_contacts));
						}

						// If the account_settings database row reports
						// groupless visible as 1 (true), check the checkbox
						// Else, uncheck the checkbox

						if (ungroupedVisible.equals("1")) {
							// The key is a plain concatenation, for example name "a" and type "bc"
							// give "abc".
							checkedInfo.put(accountInfo.getAccountName()
									+ accountInfo.getAccountType(),
									true);
						} else {
							checkedInfo.put(accountInfo.getAccountName()
									+ accountInfo.getAccountType(),
									false);
						}
						catmap.put(ACCOUNT_NAME, accountInfo.getAccountName());
						catmap.put(ACCOUNT_TYPE, accountInfo.getAccountType());
						catmap.put(IS_GROUP, false);

						contacts.add(catmap);
					} while (cursor.moveToNext());

				}

			} else {
				// Still no settings row for this account: create one with
				// ungrouped contacts hidden
				ContentValues vals = new ContentValues();
				vals.put(Settings.ACCOUNT_NAME, accountInfo.getAccountName());
				vals.put(Settings.ACCOUNT_TYPE, accountInfo.getAccountType());
				vals.put(Settings.UNGROUPED_VISIBLE, 0);
				Utils.getContext().getContentResolver().insert(Settings.CONTENT_URI, vals);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Returns if we have a phone-only account
	 */
	private boolean phoneAccountInAccountManager(Account[] accountManagerAccounts) {
		// Returns true if any account manager account is a phone account.
		boolean local = false;
		for (Account accountManagerAI : accountManagerAccounts) {
			if (addressbook.isPhoneAccount(new AccountInfo(accountManagerAI.name, accountManagerAI.type))) {
				local = true;
			}
		}
		return local;
	}

	/**
	 * Returns the phone account found in the contacts settings, or null
	 */
	private AccountInfo phoneAccountInSettingsDatabase() {
		AccountInfo phoneAI = null;
		Cursor cursor = null;
		try {

			cursor = getContentResolver().query(
					Settings.CONTENT_URI,
					new String[] { Settings.ACCOUNT_NAME, Settings.ACCOUNT_TYPE },
					null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					do {
						String accountName = cursor.getString(cursor.getColumnIndex(Settings.ACCOUNT_NAME));
						String accountType = cursor.getString(cursor.getColumnIndex(Settings.ACCOUNT_TYPE));
						// If several rows are phone accounts, the last one read is returned.
						if (addressbook.isPhoneAccount(new AccountInfo(accountName, accountType))) {
							phoneAI = new AccountInfo(accountName, accountType);
						}
					} while (cursor.moveToNext());

				}

			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return phoneAI;
	}



}
