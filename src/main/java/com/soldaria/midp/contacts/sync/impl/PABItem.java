/*
 * Models one address-book entry as a map from field name to a list of values and turns those
 * values into name/value pairs for requests, emitting a "del_" marker for empty fields when asked.
 * Subclasses fill the map and implement how the pair list is built and how a PIM item is handled.
 * The class also resolves which Android account an address-book item belongs to: it derives an
 * account name, returns early for the phone account, looks for a matching device account, and
 * otherwise creates a temporary sync account and makes its ungrouped contacts visible. The
 * transaction factory and address book are static and shared by every instance.
 */
package com.soldaria.midp.contacts.sync.impl;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.soldaria.android.configuration.Implementations;
import com.soldaria.android.ui.settings.UserDestinationHelper;
import com.soldaria.android.ui.settings.UserDestinationsData.UserDestination;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Strings;
import com.soldaria.android.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.cp.connect.nii.Application;
import net.cp.contacts.AccountInfo;
import net.cp.contacts.abstraction.IAddressbook;
import net.cp.contacts.abstraction.ITransactionFactory;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Subclasses must put an empty list into contactMap for every field they accept, because
 * setAttribute only appends to lists that already exist and drops values for any other name.
 */
public abstract class PABItem
{
	//operation types
	public static final int OPERATION_TYPE_ADD = 1;
	public static final int OPERATION_TYPE_MODIFY = 2;
	public static final int OPERATION_TYPE_DELETE = 3;

	//Address Book entry field types	
	public static final String ADDRESSBOOK_ID = "addressBookId";
	public static final String CPAB_INTERNAL_ID="@cpabInternalID";
	public static final String CPAB_CLIENT_PIM_ID="cpabClientPIMID";
	public static final String CPAB_DAB_PROFILE_USER="@cpabDABProfileUser";
	public static final String CPAB_CREATE_TIME="@cpabCreateTime";
	public static final String CPAB_MODIFY_TIME="@cpabModifyTime";
	public static final String CPAB_USERID="cpabUserID";
	public static final String CPAB_PIC_SMALL="cpabPicSmall";
	public static final String CPAB_PIC_BIG="cpabPicBig";
	public static final String CPAB_CATEGORY="cpabCategory";
	public static final String CPAB_STATUS="cpabStatus";
	public static final String CPAB_FULL_NAME="cpabFullName";
	public static final String CPAB_SCREEN_NAME="cpabScreenName";
	public static final String CPAB_PROFILE_WEBSITE="cpabProfileWebsite";
	public static final String CPAB_BLOG_WEBSITE="cpabBlogWebsite";
	public static final String CPAB_FTP_WEBSITE="cpabFTPWebsite";
	public static final String CPAB_IM_BUDDY="cpabIMBuddy";
	public static final String CPAB_PHOTO="cpabPhoto";
    public static final String CPAB_PHOTO_HASH="@cpabPhotoHash";
	public static final String CPAB_NOTES="cpabNotes";
	public static final String CPAB_TIMEZONE="cpabTimezone";
	public static final String CPAB_LOCATION="cpabLocation";
	public static final String CPAB_MSN="cpabMSN";
	public static final String CPAB_YAHOO="cpabYahoo";
	public static final String CPAB_AIM="cpabAIM";
	public static final String CPAB_JABBER_ID="cpabJabberID";
	public static final String CPAB_SKYPE_NAME="cpabSkypeName";
	public static final String CPAB_QQ_NUMBER="cpabQQNumber";
	public static final String CPAB_ICQ_NUMBER="cpabICQNumber";
	public static final String CPAB_FIRST_NAME="cpabFirstName";
	public static final String CPAB_MIDDLE_NAME="cpabMiddleName";
	public static final String CPAB_LAST_NAME="cpabLastName";
	public static final String CPAB_SUFFIX="cpabSuffix";
	public static final String CPAB_ENTRY_NAME="cpabEntryName";
	public static final String CPAB_TITLE="cpabTitle";
	public static final String CPAB_DEPARTMENT="cpabDepartment";
	public static final String CPAB_COMPANY_NAME="cpabCompanyName";
	public static final String CPAB_JOB_TITLE="cpabJobTitle";
	public static final String CPAB_COMPANY_MAIN_PHONE="cpabCompanyMainPhone";
	public static final String CPAB_FAX="cpabFax";
	public static final String CPAB_MAIN_PHONE="cpabMainPhone";
 	public static final String CPAB_EMAIL="cpabEmail";
 	public static final String CPAB_BUSINESS_EMAIL="cpabBusinessEmail";
	public static final String CPAB_OTHER_EMAIL="cpabOtherEmail";
	public static final String CPAB_WEBSITE="cpabWebSite";
	public static final String CPAB_HOME_WEBSITE="cpabHomeWebSite";
	public static final String CPAB_WORK_WEBSITE="cpabWorkWebSite";
	public static final String CPAB_OTHER_WEBSITE="cpabOtherWebSite";
	public static final String CPAB_WORK_PHONE="cpabWorkPhone";
	public static final String CPAB_WORK_MOBILE="cpabWorkMobile";
	public static final String CPAB_WORK_PAGER="cpabWorkPager";
	public static final String CPAB_WORK_FAX="cpabWorkFax";
	public static final String CPAB_HOME_PHONE="cpabHomePhone";
	public static final String CPAB_HOME_MOBILE="cpabHomeMobile";
	public static final String CPAB_HOME_PAGER="cpabHomePager";
	public static final String CPAB_HOME_FAX="cpabHomeFax";
	public static final String CPAB_OTHER_PHONE="cpabOtherPhone";
	public static final String CPAB_OTHER_IM="cpabOtherIM";
	public static final String CPAB_HOME_STREET="cpabHomeStreet";
	public static final String CPAB_HOME_STREET2="cpabHomeStreet2";
    public static final String CPAB_HOME_STREET3="cpabHomeStreet3";
	public static final String CPAB_HOME_CITY="cpabHomeCity";
	public static final String CPAB_HOME_STATE="cpabHomeState";
	public static final String CPAB_HOME_ZIP="cpabHomeZip";
	public static final String CPAB_HOME_COUNTRY="cpabHomeCountry";
	public static final String CPAB_WORK_STREET="cpabWorkStreet";
	public static final String CPAB_WORK_STREET2="cpabWorkStreet2";
	public static final String CPAB_WORK_STREET3="cpabWorkStreet3";
	public static final String CPAB_WORK_CITY="cpabWorkCity";
	public static final String CPAB_WORK_STATE="cpabWorkState";
	public static final String CPAB_WORK_ZIP="cpabWorkZip";
	public static final String CPAB_WORK_COUNTRY="cpabWorkCountry";
	public static final String CPAB_OTHER_STREET="cpabOtherStreet";
	public static final String CPAB_OTHER_STREET2="cpabOtherStreet2";
    public static final String CPAB_OTHER_STREET3="cpabOtherStreet3";
	public static final String CPAB_OTHER_CITY="cpabOtherCity";
	public static final String CPAB_OTHER_STATE="cpabOtherState";
	public static final String CPAB_OTHER_ZIP="cpabOtherZip";
	public static final String CPAB_OTHER_COUNTRY="cpabOtherCountry";
	public static final String CPAB_LINK_RAW_PHOTO_CONTACT="cpabLinkRawPhotoContact";
	public static final String CPAB_LINK_RAW_NAME_CONTACT="cpabLinkRawNameContact";
	public static final String CPAB_ABOUT_ME="cpabAboutMe";
	public static final String CPAB_RELATIONSHIP_STATUS="cpabRelationshipStatus";
	public static final String CPAB_BIRTHDAY="cpabBirthday";
	public static final String CPAB_ANNIVERSARY="cpabAnniversary";
	public static final String CPAB_GENDER="cpabGender";
    public static final String CPAB_LINK_TEMPLATE="@cpabLinkTemplate";
    public static final String CPAB_SYM_LINK="cpabSymLink";
    public static final String CPAB_REMOVED_BROKEN_LINK="cpabRemovedBrokenLink";
    public static final String CPAB_ADDED_BROKEN_LINK="cpabAddedBrokenLink";
    public static final String CPAB_SN_ACCOUNT="cpabSNAccount";
    public static final String CPAB_SOCIAL_NETWORK_UID="cpabSocialNetworkUID";
    public static final String CPAB_SERVICE_LINK="cpabServiceLink";
    public static final String CPAB_SERVICE_UNIQUE_ID="cpabServiceUniqueId";
    public static final String CPAB_GOOGLE_ID="cpabGoogleID";
    public static final String CPAB_GROUP_ENTRY="cpabGroupEntry";
    public static final String CPAB_MEMBER_ENTRY="cpabMemberEntry";
    //groups
    public static final String CPAB_GROUP_TYPE="cpabGroupType";
    public static final String CPAB_MEMBER_PTT="cpabMemberPTT";
    public static final String CPAB_MEMBER_TEXT="cpabMemberText";
    //phones
    public static final String CPAB_PHONE_CAR="cpabPhoneCar";
    public static final String CPAB_PHONE_ASSISTANT="cpabPhoneAssistant";
    public static final String CPAB_PHONE_TELEX="cpabPhoneTelex";
    public static final String CPAB_PHONE_RADIO="cpabPhoneRadio";
    public static final String CPAB_PHONE_CALLBACK="cpabPhoneCallback";
    public static final String CPAB_PHONE_ISDN="cpabPhoneISDN";
    public static final String CPAB_PHONE_MMS="cpabPhoneMMS";
    public static final String CPAB_PHONE_TTY="cpabPhoneTTY";
    //networks
    public static final String CPAB_NET_MEETING="cpabNetMeeting";
    //deviceContact
    public static final String CPAB_RAW_CONTACTS="cpabRawContacts";
    //talk groups	
	public static final String CPAB_PTT_SDG="cpabPTTSDG";
	public static final String CPAB_PTT_HOME="cpabPTTHome";
	public static final String CPAB_PTT_WORK="cpabPTTWork";
	public static final String CPAB_PTT_OTHER="cpabPTTOther";
	public static final String CPAB_PTT_TALK_GROUP="cpabPTTTalkGroup";

	/**
	 * Both are fetched once when the class is loaded and then shared by all subclasses and
	 * instances; getAccountDetails uses addressBook to recognise the phone account.
	 */
	protected static ITransactionFactory transactionFactory = Implementations.getTransactionFactory();
	protected static IAddressbook addressBook = Implementations.getAddressBookV2();
	
	/**
	 * Internal representation of address book data in the form key = field name, value = list of field values 
	 */
	protected HashMap<String, ArrayList<String>> contactMap = new HashMap<String, ArrayList<String>>();			

	/**
	 * Stays null until setItemId is called; nothing in this class reads it.
	 */
	private String itemId = null;
	private String addressBookId = null;
	/**
	 * Starts at 0, which matches none of the OPERATION_TYPE constants until setOperationType is
	 * called.
	 */
	private int operationType = 0;
	
	/**
	 * Set item id field
	 */	
	public void setItemId(String id)
	{
		itemId = id;
	}
	
	/**
	 * Get item id field
	 */	
	public String getItemId()
	{
		return itemId;
	}
	
	/**
	 * Set address book id field
	 */		
	public void setAddressBookId(String addressBookId)
	{
		this.addressBookId = addressBookId;
	}
	
	/**
	 * Get address book id field
	 */		
	public String getAddressBookId()
	{
		return addressBookId;
	}	

	/**
	 * Set operation type (add, modify, delete)
	 */		
	public void setOperationType(int operation)
	{
		operationType = operation;
	}
	
	/**
	 * Get operation type (add, modify, delete)
	 */	
	public int getOperationType()
	{
		return operationType;
	}

	/**
	 * Get an attribute value for a field with given name
	 */		
	public String getAttribute(String name)
	{		
		// A null or empty name returns null at once, so the map is never asked for such a key.
		if ((name == null) || (name.length() == 0))
		{
			return null;
		}

		ArrayList<String> values = contactMap.get(name);
		
		// Only the first value is returned, and a missing key and an empty list both give null;
		// for a list ["a", "b"] the result is "a".
		return (values == null) || (values.size() == 0) ? null : values.get(0);
	}

	/**
	 * Add a value to the field with given name. The value is only added if a value list for the field already exists.
	 */	
	public void setAttribute(String name, String value)
	{
		// A null or empty name is ignored, just as getAttribute ignores it.
		if ((name == null) || (name.length() == 0))
		{
			return;
		}
		
		ArrayList<String> values = contactMap.get(name);
		if (values != null)
		{
			// Values accumulate in call order and duplicates or null are kept, so setting a field
			// twice yields two values while getAttribute still returns the first one.
			values.add(value);
		}
	}	

	/**
	 * Generate list of name/value pairs that represent entry in a NameValue request format
	 */
	abstract public List<NameValuePair> toNameValuePairList(Boolean generateRemovals);
	
	/**
	 * Handle the PIM item with the given id, version and operation type
	 */	
	abstract public String handlePIMItem(String itemId, String version, int operation);

	/**
	 * Generate name/value pairs for the field with given name. The pairs will be created based on field's values. If there are no values and generateEmptyValue flag is set to TRUE, the function will create a single "del_<field_name>" value to indicate the need for data deletion 
	 * @param toList
	 * @param key
	 * @param generateEmptyValue
	 */
	protected void generateValues(List<NameValuePair> toList, String key, Boolean generateEmptyValue)
	{
		// A field with several values gives one pair per value, in list order; for key "cpabEmail"
		// with ["a@x", "b@x"] this adds ("cpabEmail", "a@x") then ("cpabEmail", "b@x").
		ArrayList<String> values = contactMap.get(key);

		if ((values != null) && (values.size() > 0))
		{
			Iterator<String> itValue = values.iterator();
	
			while(itValue.hasNext())
			{
				String val = itValue.next();
				toList.add(new BasicNameValuePair(key, val));
			}
		}
		else if (generateEmptyValue)
		{
			// The marker pair has an empty value and the field name with a "del_" prefix, so an
			// empty "cpabNotes" becomes ("del_cpabNotes", "").
			toList.add(new BasicNameValuePair("del_" + key, ""));
		}
	}	

	/**
	 * Builds an account name from the item's sync service name and a user name, joined by spacer.
	 * An empty service name logs an error and returns null. A stored user name is used directly.
	 * Otherwise the display user name is taken from the cached user destinations. If none is
	 * found, the result is the service name alone for a normal lookup, or the service name plus a
	 * trailing spacer for a temporary account. Example: service "Svc", spacer " - ", no user name,
	 * no matching destination, forTempAccount true gives "Svc - ".
	 */
	private String calculateAccountName(TableAddressBookItem addressBookItem, String spacer, boolean forTempAccount)
	{
		String accName = null;
		if (Strings.isEmpty(addressBookItem.getSyncAdaptorServiceName())) {
			Ln.e("SyncAdaptorServiceName for TableAddressBookItem %s in NULL", addressBookItem);
		} else if (Strings.isEmpty(addressBookItem.getSyncAdaptorUserName())) {
			String sAccName = addressBookItem.getSyncAdaptorAccountName();
			String dispUsername = null;
			//TODO: improve this so we don't have to go through all the destinations to find the one we want
			UserDestinationHelper helper = new UserDestinationHelper(Application.getInstance().getApplicationContext());
			List<UserDestination> destinations = helper.getCachedUserDestinations();
			for (UserDestination destination : destinations) {
				// The loop does not stop at a match. A destination that does not match keeps the
				// previous value, so the last destination whose id equals the account name decides
				// the display user name.
				dispUsername = destination.getId().equals(sAccName) ?  destination.getAttributes().getDisplayUsername() : dispUsername;            
			}
			if (Strings.isEmpty(dispUsername)) {
				Ln.w("Contact sync account username for %s (calculated: %s) is empty: %s", addressBookItem.getSyncAdaptorServiceName(), dispUsername, addressBookItem);
				// The spacer is added only for temporary accounts, so a regular lookup name never
				// ends with a dangling separator.
				accName = addressBookItem.getSyncAdaptorServiceName() + (!forTempAccount ? "" : spacer);
			} else {
				accName = addressBookItem.getSyncAdaptorServiceName() + spacer + dispUsername;
			}
		} else {
			// With a stored user name, service "Svc" and user "bob" give "Svc: bob" for a lookup
			// or "Svc - bob" for a temporary account.
			accName = addressBookItem.getSyncAdaptorServiceName() + spacer + addressBookItem.getSyncAdaptorUserName();
		}
		
		return accName;
	}
	
	/**
	 * Returns null only when addressBookItem is null; otherwise it always returns an AccountInfo.
	 * The steps run in a fixed order: name derivation, phone-account check, device-account scan,
	 * and then temporary-account creation only if no device account matched.
	 */
	protected AccountInfo getAccountDetails(TableAddressBookItem addressBookItem)
	{
		// GET THE ACCOUNT MANAGER
        AccountManager accountManager = AccountManager.get(Utils.getContext());  
        AccountInfo accountInformation = null;

        String accName = "";
        String accType = "";

        if (addressBookItem != null)
        {
        	// GET there ALL the accounts
            Account[] accounts = accountManager.getAccounts();  
            
            // THIS is just for debugging, dump out all the accounts in the device
            Ln.d("Have addressBookItem, read all accounts %s", Arrays.toString(accounts));

    		// Only type 4 derives the name from service and user name with a ": " spacer; every
    		// other type uses the account name stored on the item.
    		if (addressBookItem.getAddressBookType() == 4) {
    			accName = calculateAccountName(addressBookItem, ": ", false);
    		} else {
    			accName = addressBookItem.getSyncAdaptorAccountName();
    		}
			accType = addressBookItem.getSyncAdaptorAccountType();

			Ln.d("accName is now : %s", accName);
			Ln.d("accType is now : %s", accType); 

    		// CREATE AN ACCOUNT INFO OBJECT
			accountInformation = new AccountInfo(accName, accType);

    		// This check comes before the device scan, so the phone account is returned even when
    		// the device has no account with that name and type, and no temporary account is
    		// created for it.
    		if (addressBook.isPhoneAccount(accountInformation)) {
    			//We will force a phone account if it has the same name/type so just return the object now. 
    			Ln.d("This is the PhoneAccount, but there may not be a SyncAccount for this, so just return details");
    			return accountInformation;
    		}  		

            // a new account is needed unless a matching one is found below
            Boolean createNewAccount = true;
            // With no device accounts, createNewAccount stays true and a temporary account is
            // attempted.
            if (accounts != null && accounts.length > 0) 
            {
                for (int i=0; i < accounts.length; i++) 
                {
                	Account account = accounts[i];
                    Ln.d("Found account %d", i);
               	 	Ln.d("name : %s", accounts[i].name);
	                Ln.d("type : %s", accounts[i].type);
	                // Name and type are compared ignoring case, and the returned AccountInfo uses
	                // the device's own spelling rather than the derived name.
	                if ((accounts[i].name.equalsIgnoreCase(accName)) && (accounts[i].type.equalsIgnoreCase(accType))) 
	                {
	                	// we have looked up this new AccountInfo in our accounts, so we have a match, lets tell the caller
	                	Ln.d("Found a matching account for %s:%s", accounts[i].name, accounts[i].type);
	                    accountInformation = new AccountInfo(account.name, account.type);
	                    createNewAccount = false;
	                    break;
                	}
	            }
            }
            
            // may need to add an account based on the results, so lets try
	        if (createNewAccount) 
	        {
	        	// Create a temporary sync account
	        	
				if ((Strings.isEmpty(addressBookItem.getSyncAdaptorUserName())))
				{
					// The missing user name is only logged. Creation still goes ahead, using a
					// display name from the destinations or just the service name plus " - ".
					Ln.w("Temp sync account username for %s is empty: %s", addressBookItem.getSyncAdaptorServiceName(), addressBookItem);
				}
	        	
				// The temporary name uses " - " rather than ": ", and its type comes from
				// Utils.connectAccountType() rather than the item. So it can differ from the name
				// and type that were just looked for.
				String tempAccName = calculateAccountName(addressBookItem, " - ", true);
				String type = Utils.connectAccountType();

				Ln.d("About to create a Temp Sync Account - Name : %s, Type : %s", tempAccName, type);

				// create the account
				Account newAccount = new Account(tempAccName, type);
				// The result is set before any creation attempt, so callers get the temporary name
				// and type even when the account already exists or adding it fails.
				accountInformation = new AccountInfo (tempAccName, type);
				boolean accountCreated = false;
				// if the account isn't null and isn't already there, add it!
				if ((tempAccName != null) && !Utils.accountExists(newAccount))
				{
					Ln.d("[addAccountExplicitly] About to add Account %s in PABItem", newAccount.name);
					// The account is added with a null password and null user data; a false result
					// is logged and leaves accountCreated false.
					boolean accountAddedSuccessfully = accountManager.addAccountExplicitly(newAccount,null,null);
					if (!accountAddedSuccessfully)
					{
						Ln.e("Failed to explicitly add Mozu account");
					}
					else 
					{
						accountCreated = true;
						Ln.i("Added contact account %s based on item: %s", tempAccName, addressBookItem);
					}
					// Destinations are reloaded after every add attempt, whether it succeeded or
					// not, so later calculateAccountName calls can see the new destination.
					UserDestinationHelper helper = new UserDestinationHelper(Application.getInstance().getApplicationContext());
					helper.reloadUserDestinations(true, true);
					Ln.d("Reload destinations: sent...");
				}
				else
				{
					// This branch is also taken when tempAccName is null, which happens when the
					// service name is empty.
					Ln.d("Account %s already exsist or is invalid - not created", tempAccName);
				}

				// Make the ungrouped contacts of the new account visible
				if (accountCreated)
				{
					// Contacts Settings gets a row for the new account with UNGROUPED_VISIBLE set
					// to 1, so its contacts with no group are shown.
					ContentValues values = new ContentValues();
					values.put(ContactsContract.Settings.ACCOUNT_NAME, newAccount.name);
					values.put(ContactsContract.Settings.ACCOUNT_TYPE, newAccount.type);
					values.put(ContactsContract.Settings.UNGROUPED_VISIBLE, 1);
					Utils.getContext().getContentResolver().insert(ContactsContract.Settings.CONTENT_URI, values);
					Ln.i("Successfully added Mozu account '" + newAccount + "'");
					// The Settings rows for this exact type and name are read back, and for any
					// row still reporting 0 the visibility row is inserted again.
					Cursor c = null;
					try {
						String selection = ContactsContract.Settings.ACCOUNT_TYPE + "=? AND " + ContactsContract.Settings.ACCOUNT_NAME + "=?"; 
						String[] selectionArgs = new String[] { newAccount.type, newAccount.name };
						c = Utils.getContext().getContentResolver().query(ContactsContract.Settings.CONTENT_URI, new String[] { ContactsContract.Settings.UNGROUPED_VISIBLE }, selection, selectionArgs, null);
						if (c != null && c.getCount() > 0) {
							if (c.moveToFirst()) {
								do {
									// Just checking if desired column is already in state of "1"
									if (c.getInt(c.getColumnIndex(ContactsContract.Settings.UNGROUPED_VISIBLE)) == 0) {
										ContentValues values2 = new ContentValues();
										values2.put(ContactsContract.Settings.ACCOUNT_NAME, newAccount.name);
										values2.put(ContactsContract.Settings.ACCOUNT_TYPE, newAccount.type);
										values2.put(ContactsContract.Settings.UNGROUPED_VISIBLE, 1);
										Utils.getContext().getContentResolver().insert(ContactsContract.Settings.CONTENT_URI, values2);
									}
								} while (c.moveToNext());
							}
						}
					} finally {
						// The cursor is closed in finally, so it is released even if reading the
						// rows throws.
						if (c != null) {
							c.close();
						}
					}
				}
	        }
        }
    	// For a matched device account this holds the device's name and type; otherwise it holds
    	// the derived phone-account or temporary-account details.
    	return accountInformation;
    }
}
