/*
 * Lets the user pick a contacts account and returns that account's name and type to the calling
 * activity. Intent extras decide whether only upload-capable accounts are shown, whether the
 * account type must have a sync adapter for a given authority, whether the default phone account
 * is always listed, and what the header says. Each onResume rebuilds the shared account list from
 * the account manager, filters it, drops SIM accounts and may append the default phone account.
 * The list adapter draws its rows from that same list. Tapping a row returns the account with
 * RESULT_OK, and an empty list shows a toast and finishes with RESULT_CANCELED.
 */
package net.cp.ui.accounts.selector;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncAdapterType;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldaria.android.R;
import com.soldaria.android.configuration.Implementations;
import com.soldaria.android.ui.base.AppVisibleAwareActivity;

import java.util.ArrayList;

import net.cp.contacts.AccountInfo;
import net.cp.contacts.abstraction.IAddressbook;
import net.cp.contacts.abstraction.ITransactionFactory;

public class AccountSelector extends AppVisibleAwareActivity
{
	 //=========================================================== 
	 // Static
	 //=========================================================== 
	 public static final String INTENT_EXTRA_BOOLEAN_SHOW_EDITABLE_ONLY = "intent_extra_boolean_only_writable";
	 /**
	  * When true, the default phone account is appended even if the filters or the account manager
	  * left it out.
	  */
	 public static final String INTENT_EXTRA_BOOLEAN_ALWAYS_SHOW_DEFAULT_PHONE = "intent_extra_boolean_show_default_phone";
	 /**
	  * The sync authority the account type must serve; null or empty turns this filter off.
	  */
	 public static final String INTENT_EXTRA_STRING_AUTHORITY = "intent_extra_string_authority";
	 /**
	  * The header text; null or empty falls back to the built-in title string.
	  */
	 public static final String INTENT_EXTRA_STRING_HEADER = "intent_extra_string_header";

	 /**
	  * These result extras go on the returned intent; either one may be null when the chosen entry
	  * is a default phone account that has no name or type.
	  */
	 public static final String INTENT_RETURN_STRING_ACCOUNT_NAME = "intent_return_string_account_name";
	 public static final String INTENT_RETURN_STRING_ACCOUNT_TYPE = "intent_return_string_account_type";

	 //=========================================================== 
	 // Members
	 //=========================================================== 
	 Context _context = this;

	 // Views
	 TextView tv_title;
	 ListView lv_listView;

	 // Content
	 AccountListAdapter _adapter;
	 /**
	  * The backing list shared by onResume, the click listener and the adapter; a row position
	  * indexes straight into it.
	  */
	 ArrayList<AccountInfo> _accountInfos;
	 IAddressbook _addressbook;
	 /**
	  * Launch options are read once in onCreate and applied again on every onResume.
	  */
	 boolean _showEditableOnly;
	 boolean _alwaysShowDefaultPhone;
	 String _authority;

	 //=========================================================== 
	 // Override
	 //=========================================================== 
	 
	 /* (non-Javadoc)
	 * @see com.soldaria.android.ui.base.AppVisibleAwareActivity#onCreate(android.os.Bundle)
	 */
	@Override
	 public void onCreate(Bundle savedInstanceState)
	 {
		 super.onCreate(savedInstanceState);
		 // This must come before setContentView, or the platform throws.
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 setContentView(R.layout.account_selector);

		 // Initialize businesslogic
		 _addressbook = Implementations.getAddressBookV2();

		 // Initialize view
		 tv_title = (TextView)findViewById(R.id.account_selector_title);
		 lv_listView = (ListView)findViewById(R.id.account_selector_listview);

		 // Created empty here so the adapter has a list to read; it is filled in onResume.
		 _accountInfos = new ArrayList<AccountInfo>();

		 // Reading parameters
		 Intent intent = getIntent();
		 _showEditableOnly = intent.getBooleanExtra(INTENT_EXTRA_BOOLEAN_SHOW_EDITABLE_ONLY, false);
		 _alwaysShowDefaultPhone = intent.getBooleanExtra(INTENT_EXTRA_BOOLEAN_ALWAYS_SHOW_DEFAULT_PHONE, false);
		 _authority = intent.getStringExtra(INTENT_EXTRA_STRING_AUTHORITY);
		 String title = intent.getStringExtra(INTENT_EXTRA_STRING_HEADER);

		 if ((title != null) && (title.length() > 0))
		 {
			 tv_title.setText(title);
		 }
		 else
		 {
			 tv_title.setText(R.string.chooseContactAccount);
		 }

		 // Setup listeners
		 _adapter = new AccountListAdapter(this);
		 lv_listView.setAdapter(_adapter);
		 lv_listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The position indexes the same list the adapter draws, so the tapped row and the
				// returned account match.
				AccountInfo accountInfo = _accountInfos.get(position);

				// Return the selected account
				Intent intent = new Intent();
				intent.putExtra(INTENT_RETURN_STRING_ACCOUNT_NAME, accountInfo.getAccountName());
				intent.putExtra(INTENT_RETURN_STRING_ACCOUNT_TYPE, accountInfo.getAccountType());
				// The result is set before finish so the caller receives it.
				setResult(RESULT_OK, intent);

				finish();
			}
		});
	 }

	 @Override
	 public void onResume()
	 {
		super.onResume();

		// Fill contactable accounts
		_accountInfos.clear();
		// Clearing the list just above stops repeated resumes from adding duplicates, and reading
		// accounts again on each resume picks up ones added meanwhile.
		AccountManager manager = AccountManager.get(getApplicationContext());
		Account[] accounts = manager.getAccounts();
		// An account is kept when editable-only is off or its type has an upload-capable adapter,
		// and when no authority is given or its type serves that authority. For example, with
		// editable-only on and no authority, an account whose type has no sync adapter is dropped
		// because isReadOnly returns true.
		for (int i = 0; i < accounts.length; i++)
		{
			// Check that it isn't read-only (if enabled)
			// and that the account has the requested authority (if any)
			if ((!_showEditableOnly || (_showEditableOnly && !isReadOnly(accounts[i].type)))
					&& ((_authority == null || _authority.length() == 0) || isAuthorityAdapter(accounts[i].type, _authority)))
			{
				_accountInfos.add(new AccountInfo(accounts[i].name, accounts[i].type));
			}
		}

		// Remove SIM accounts			
        ArrayList<AccountInfo> removeCache = new ArrayList<AccountInfo>();
		// SIM accounts are collected first and removed after the loop, because removing inside a
		// for-each loop would throw ConcurrentModificationException.
		for (AccountInfo name : _accountInfos)
		{
	        if (_addressbook.isSimAccount(name))
	        {
	        	removeCache.add(name);
	        }
		}
        _accountInfos.removeAll(removeCache);

        // Add default account
        if (_alwaysShowDefaultPhone)
        {
            // Name and type are compared null-safely, so a default account with a null name only
            // matches an entry whose name is also null.
            ITransactionFactory transactionFactory = Implementations.getTransactionFactory();
            String defaultPhoneName = transactionFactory.getDefaultPhoneAccountName();
            String defaultPhoneType = transactionFactory.getDefaultPhoneAccountType();

            boolean isDefaultAccountAlreadyPresent = false;
            for (AccountInfo item : _accountInfos)
            {
                boolean isDefaultPhoneNameItem = false;
                if ((defaultPhoneName == null) && (item.getAccountName() == null))
                {
                	isDefaultPhoneNameItem = true;
                }
                else if ((defaultPhoneName != null) && (defaultPhoneName.equals(item.getAccountName())))
                {
                	isDefaultPhoneNameItem = true;
                }

                boolean isDefaultPhoneTypeItem = false;
                if ((defaultPhoneType == null) && (item.getAccountType() == null))
                {
                	isDefaultPhoneTypeItem = true;
                }
                else if ((defaultPhoneType != null) && (defaultPhoneType.equals(item.getAccountType())))
                {
                	isDefaultPhoneTypeItem = true;
                }

                // Only a match on both name and type counts; the same name with a different type
                // does not.
                if (isDefaultPhoneNameItem && isDefaultPhoneTypeItem)
                {
                    isDefaultAccountAlreadyPresent = true;
                    break;
                }
            }

            // Add the default account if not already present
            if (!isDefaultAccountAlreadyPresent)
            {
                // This runs after the read-only, authority and SIM filters, so the default account
                // is listed even if one of them removed it.
                _accountInfos.add(new AccountInfo(defaultPhoneName, defaultPhoneType));
            }
        }

		// An empty list ends the activity at once, and the toast tells the user why nothing was
		// offered.
		if (_accountInfos.size() > 0)
		{
			_adapter.notifyDataSetChanged();
		}
		else
		{
			Toast.makeText(_context, R.string.noAccountsAvailable, Toast.LENGTH_SHORT).show();
			// RESULT_CANCELED tells the caller that no account was chosen.
			setResult(RESULT_CANCELED);
			finish();
		}
	 }
	 
	 //=========================================================== 
	 // Methods
	 //=========================================================== 
	 private boolean isReadOnly(String id)
	 {
		 // Read-only unless the first sync adapter of this account type supports uploading
		 SyncAdapterType[] adapters = ContentResolver.getSyncAdapterTypes();
		 for (int i = 0; i < adapters.length; i++)
		 {
			 // Get the type
			 SyncAdapterType type = adapters[i];
			 // Adapters with a null account type are skipped.
			 if ((type.accountType != null) && (type.accountType.equals(id)))
			 {
				 // Only the first adapter matching this account type decides; later adapters of
				 // the same type are never checked.
				 return !adapters[i].supportsUploading();
			 }
		 }
		 // An account type with no sync adapter counts as read-only, so its accounts are hidden
		 // when editable-only is on.
		 return true;
	 }

	 /**
	  * Returns true when any sync adapter pairs this account type with exactly this authority,
	  * using a case-sensitive match; adapters with a null field never match, and the found flag
	  * stops the loop at the first hit.
	  */
	 private boolean isAuthorityAdapter(String accountId, String authority)
	 {
		 // Check whether a sync adapter of this account type serves the authority
		boolean found = false;
		 SyncAdapterType[] adapters = ContentResolver.getSyncAdapterTypes();
		 for (int i = 0; (i < adapters.length) && !found; i++)
		 {
			 // Get the type
			 SyncAdapterType type = adapters[i];
			 if ((type.authority != null) && (type.accountType != null)
					 && (type.accountType.equals(accountId))
					 && (type.authority.equals(authority)))
			 {
				 found = true;
			 }
		 }
		 return found;
	 }

	 //=========================================================== 
	 // Inner and Anonymous Classes
	 //=========================================================== 

	 public class AccountListAdapter extends BaseAdapter
	 {
	    /**
	     * The context is kept only for inflating row layouts; the row data comes from the
	     * enclosing activity's list.
	     */
	    public AccountListAdapter(Context context)
	    {
			this.context = context;
		}

	    Context context;

		public int getCount()
	    {
	        return _accountInfos.size();
	    }

	    public Object getItem(int index)
	    {
	        return _accountInfos.get(index);
	    }

	    /**
	     * Row ids are just positions, so they change whenever the list is rebuilt.
	     */
	    public long getItemId (int index)
	    {
	        return index;
	    }

	    public View getView(int index, View convertView, ViewGroup parent)
	    {
	    	// Create or get holder
	    	ViewHolder viewHolder = null;
			// A recycled row carries its holder in the view tag, so the child lookups run only
			// when a row is first inflated.
			if (convertView == null)
			{
				viewHolder = new ViewHolder();
	            convertView = View.inflate(context, R.layout.account_selector_item, null);
				viewHolder.accountName = (TextView)convertView.findViewById(R.id.account_selector_item_name);
				viewHolder.accountType = (TextView)convertView.findViewById(R.id.account_selector_item_type);
				viewHolder.accountIcon = (ImageView)convertView.findViewById(R.id.account_selector_icon);
				convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ViewHolder)convertView.getTag();
			}

			// Fill holder
			AccountInfo accountInfo = _accountInfos.get(index);
			// All three row values come from the address book, which turns the account into a
			// display name, a provider name and an icon bitmap.
			viewHolder.accountName.setText(_addressbook.getDisplayableAccountName(accountInfo));
			viewHolder.accountType.setText(_addressbook.getProviderName(accountInfo));
			viewHolder.accountIcon.setImageBitmap(_addressbook.getAccountIcon(accountInfo));

			return convertView;
	    }

		/**
		 * Caches one row's child views and is stored as that row's tag.
		 */
		class ViewHolder
		{
			ImageView accountIcon;
			TextView accountName;
			TextView accountType;
		}
	 }
}
