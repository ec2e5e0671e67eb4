package net.cp.contacts.impl;

import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.util.Pair;
import com.soldaria.android.configuration.Implementations;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Strings;
import com.soldaria.android.utils.Utils;
import java.util.ArrayList;
import java.util.Collection;

import net.cp.connect.nii.Application;
import net.cp.contacts.AccountInfo;
import net.cp.contacts.abstraction.IAddressbook;
import net.cp.contacts.abstraction.IContact;
import net.cp.contacts.abstraction.IContactId;
import net.cp.contacts.abstraction.IGroupId;
import net.cp.contacts.abstraction.IRawContact;
import net.cp.contacts.abstraction.IRawContactId;
import net.cp.contacts.abstraction.TransactionFactoryException;
import net.cp.contacts.abstraction.datatype.IEmail;
import net.cp.contacts.abstraction.datatype.INickname;
import net.cp.contacts.abstraction.datatype.IOrganization;
import net.cp.contacts.abstraction.datatype.IPhone;
import net.cp.contacts.abstraction.datatype.IStructuredName;

/**
 * Base class for addressbook providers.
 * Contains common methods used to get or modify contacts.
 */
public class CAddressbookBase implements IAddressbook {

	private static boolean supportsDisplayName;
	private static boolean supportsDisplayNameSource;
	private static boolean checkNonSyncableContacts = false;

	/**
	 * Device context
	 */
	protected Context iContext;
	/**
	 * Content resolver
	 */
	protected ContentResolver iResolver;

	/**
	 * Default display name
	 */
	@Override
	public String getContactDisplayableName(IContact aContact) 
	{
		String displayableName = getDisplayNameFromContactDisplayNameColumn(aContact.getId());
		if(displayableName == null || displayableName.length() < 1) {
			if(displayableName == null){
				displayableName = getBestDisplayNameFromStructuredNames(
					aContact.getDataEntriesOfType(IStructuredName.class, null));
			}
			if(displayableName == null){
				displayableName = getBestDisplayNameFromNicknames(
					aContact.getDataEntriesOfType(INickname.class, null));
			}
			if(displayableName == null){
				displayableName = getBestDisplayNameFromOrganizations(
					aContact.getDataEntriesOfType(IOrganization.class, null));
			}
			if(displayableName == null){
				displayableName = getBestDisplayNameFromPhones(
					aContact.getDataEntriesOfType(IPhone.class, null));
			}
			if(displayableName == null){
				displayableName = getBestDisplayNameFromEmails(
					aContact.getDataEntriesOfType(IEmail.class, null));
			}
		}
		if(displayableName == null || displayableName.length()<1){
			//If no name found, fall back to the default name
			displayableName = iContext.getString(R.string.no_name);
		}
		return displayableName;
	}
	
	/**
	 * Reads the display name from a existing raw contact id.
	 * @param aId The Raw contact id
	 * @return The string with the display name or null if there is none
	 */
	protected String getDisplayNameFromRawContactDisplayNameColumn(IRawContactId aId) 
	{
		String displayableName = null;
		Cursor cursor = null;
		try {
			// Query the display_name column; fails if it is not available
			cursor = iResolver.query(
				aId.getUri(), 
				new String[] {RawContacts.DISPLAY_NAME_PRIMARY},
				null, 
				null,
				null);
			if (cursor != null && cursor.moveToFirst()) {
	            displayableName = cursor.getString(cursor.getColumnIndex(RawContacts.DISPLAY_NAME_PRIMARY));
			}
		
		} catch (IllegalArgumentException e) {
			// It fails, and it doesn't matter
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return displayableName;	
	}

	/**
	 * Reads the display name from a existing contact id.
	 * @param aId The contact id
	 * @return The string with the display name or null if there is none
	 */
	protected String getDisplayNameFromContactDisplayNameColumn(IContactId aId) 
	{
		String displayableName = null;
		Cursor cursor = null;
		try {
			// Query the display_name column; fails if it is not available
			cursor = iResolver.query(
				aId.getUri(), 
				new String[] {Contacts.DISPLAY_NAME},
				null, 
				null,
				null);
			if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
	            displayableName = cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME));
			}
		
		} catch (IllegalArgumentException e) {
			// It fails, and it doesn't matter
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return displayableName;	
	}

	/**
	 * @param aNames Raw structured names
	 * @return The best structured name available
	 */
	protected String getBestDisplayNameFromStructuredNames(Collection<IStructuredName> aNames) 
	{
		String displayableName = null;
		// Look for primary names
		for(IStructuredName name : aNames){
			String tmpDisplayName = name.getDisplayName();
			if(name.isPrimary() && (tmpDisplayName != null && tmpDisplayName.length() > 0)){
				displayableName = tmpDisplayName;
			}
		}
		if(displayableName==null){
			// If there is no primary names, get the first available name
			for(IStructuredName name : aNames){
				String tmpDisplayName = name.getDisplayName();
				if(tmpDisplayName != null && tmpDisplayName.length() > 0){
					displayableName = tmpDisplayName;
					break;
				}			
			}
		}	
		return displayableName;
	}
	
	/**
	 * @param aNicknames Raw nicknames
	 * @return The best nickname available
	 */
	protected String getBestDisplayNameFromNicknames(Collection<INickname> aNicknames) 
	{
		String displayableName = null;
		// Look for primary names
		for(INickname name : aNicknames){
			String nickname = name.getNickname();
			if(name.isPrimary() && (nickname != null && nickname.length() > 0)){
				displayableName = nickname;
			}
		}
		if(displayableName==null){
			// If there is no primary names, get the first available name
			for(INickname name : aNicknames){
				String nickname = name.getNickname();
				if(nickname != null && nickname.length() > 0){
					displayableName = nickname;
					break;
				}			
			}
		}	
		return displayableName;	
	}

		
	/**
	 * @param aOrganizations Raw organization
	 * @return The best organization available
	 */
	protected String getBestDisplayNameFromOrganizations(Collection<IOrganization> aOrganizations) 
	{
		String displayableName = null;
		// Look for primary organizations
		for(IOrganization org : aOrganizations){
			String orgName = org.getCompanyName();
			if(org.isPrimary() && (orgName != null && orgName.length() > 0)){
				displayableName = orgName;
			}
		}
		if(displayableName==null){
			// If there is no primary organization, get the first available
			for(IOrganization org : aOrganizations){
				String orgName = org.getCompanyName();
				if(orgName != null && orgName.length() > 0){
					displayableName = orgName;
					break;
				}			
			}
		}	
		return displayableName;	
	}

	/**
	 * @param aPhones Standard phones
	 * @return The best phone number available
	 */
	protected String getBestDisplayNameFromPhones(Collection<IPhone> aPhones) 
	{
		String displayableName = null;
		// Look for primary names
		for(IPhone phone : aPhones){
			String tmpDisplayName = phone.getNumber();
			if(phone.isPrimary() && (tmpDisplayName != null && tmpDisplayName.length() > 0)){
				displayableName = tmpDisplayName;
			}
		}
		if(displayableName==null){
			// If there is no primary names, get the first available number
			for(IPhone phone : aPhones){
				String number = phone.getNumber();
				if(number != null && number.length() > 0){
					displayableName = number;
					break;
				}			
			}
		}	
		return displayableName;	
	}


	/**
	 * @param aEmails Standard emails
	 * @return The best email available
	 */
	protected String getBestDisplayNameFromEmails(Collection<IEmail> aEmails) 
	{
		String displayableName = null;
		// Look for primary names
		for(IEmail email : aEmails){
			String address = email.getAddress();
			if(email.isPrimary() && (address != null && address.length() > 0)){
				displayableName = address;
			}
		}
		if(displayableName==null){
			// If there is no primary names, get the first available email
			for(IEmail email : aEmails){
				String address = email.getAddress();
				if(address != null && address.length() > 0){
					displayableName = address;
					break;
				}			
			}
		}	
		return displayableName;	
	}

	private boolean supportDisplayName() 
	{
		Cursor cursor = null;
		try {
			// Check if display_name column is available
			cursor = iResolver.query(
				RawContacts.CONTENT_URI, 
				new String[] {Contacts.DISPLAY_NAME, RawContacts.NAME_VERIFIED},
				null, 
				null,
				null);
			return true;
		} catch (IllegalArgumentException e) {
			Ln.w("Device doesn't support display_name column");
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private boolean supportDisplayNameSource() 
	{
		Cursor cursor = null;
        try {
            // Check if display_name_source column is available
            cursor = iResolver.query(
                Contacts.CONTENT_URI,
                new String[] {Contacts.DISPLAY_NAME_SOURCE},
                null,
                null,
                null);
            return true;
        } catch (IllegalArgumentException e) {
            Ln.w("Device doesn't support display_name_source column");
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
	}

	/**
	 * Finds out whether this device supports the display_name column in the raw contacts table.
	 */
	@Override
	public boolean supportsMarkDefaultName() 
	{
		return supportsDisplayName;
	}

	/**
	 * Finds out whether this device supports the display_name_source column in the contacts table.
	 */
	@Override
	public boolean supportsDisplayNameSource() 
	{
		return supportsDisplayNameSource;
	}

	/**
	 * Starts to consider non syncable contacts.
	 */
	@Override
	public void setCheckNonSyncableContacts() 
	{
		checkNonSyncableContacts = true;
	}

	/**
	 * Indicates if non syncable contacts should be considered or not
	 */
	@Override
	public boolean getCheckNonSyncableContacts() 
	{
		return checkNonSyncableContacts;
	}

	/**
	 * Selection restricting the queried contacts to valid ones; none in the base class.
	 * @return The selection string
	 */
	protected String validContactsSelection(){
		return null;
	}

	/**
	 * Gets a displayable name for the account.
	 * @param aAccount The account
	 * @return The displayable name for the account
	 */
	@Override
	public String getDisplayableAccountName(AccountInfo aAccount) 
	{
		String dispName = iContext.getString(R.string.no_name);
		if(isPhoneAccount(aAccount)){
			dispName = iContext.getString(R.string.phone_name);
		}else if(isSimAccount(aAccount)){
			dispName = iContext.getString(R.string.sim_name);
		}else if(aAccount.getAccountName() != null && aAccount.getAccountName().length()>0){
			dispName = aAccount.getAccountName();
		}
		return dispName;
	}

	/**
	 * Gets the account icons for every raw contact. If it is phone or SIM account, then match the correct icon
	 * @param contact The contact
	 * @return The account info and icon of each raw contact
	 */
	@Override
	public ArrayList<Pair<AccountInfo, Bitmap>> getContactsAccountIcons(IContact contact) 
	{
		ArrayList<Pair<AccountInfo, Bitmap>> list = new ArrayList<Pair<AccountInfo, Bitmap>>();
		Collection<IRawContact> collRawContacts = contact.getRawContacts();
		IAddressbook addressbook = Implementations.getAddressBookV2();
		for(IRawContact iRawContact : collRawContacts){
			// Get account info fom raw contact
			AccountInfo accountInfo = addressbook.getAccountInfo(iRawContact);
			// Get account icon from account info
			Bitmap bitmap = this.getAccountIcon(accountInfo);	
			// Append icon and account info to the list
			Pair<AccountInfo, Bitmap> pair = new Pair<AccountInfo, Bitmap>(accountInfo, bitmap);
			list.add(pair);
		}

		return list;
	}

	/**
	 * Gets a displayable icon for the account
	 * @param aAccount The account
	 * @return The displayable icon for the account
	 */
	@Override
	public Bitmap getAccountIcon(AccountInfo aAccount) 
	{
		Bitmap iconDrawable = null;

		//Check if account is phone
		if(iconDrawable == null && this.isPhoneAccount(aAccount)){
			try {
				// Get drawable resource
				int icon_id = Implementations.getTransactionFactory().getDefaultPhoneAccountPhotoResourceId();
				// convert to bitmap
				iconDrawable= ((BitmapDrawable) iContext.getResources().getDrawable(icon_id)).getBitmap();
			} catch (TransactionFactoryException e) {
				Ln.w(e, "Error getting phone account icon from: %s",aAccount);
			}
		}

		//Check if account is SIM
		if(iconDrawable == null && this.isSimAccount(aAccount)){
			try {
				// Get drawable resource
				int icon_id = Implementations.getTransactionFactory().getDefaultSimAccountPhotoResourceId();
				// convert to bitmap
				iconDrawable= ((BitmapDrawable) iContext.getResources().getDrawable(icon_id)).getBitmap();
			} catch (TransactionFactoryException e) {
				e.printStackTrace();
			}
		}

		//Check if account is google
		if(iconDrawable == null && this.isGoogleAccount(aAccount)){
			// Get bitmap for google account
			iconDrawable = BitmapFactory.decodeResource(
					Application.getInstance().getResources(), 
					R.drawable.google_icon_for_sync);
		}

		// Try get icon for other account
		AccountManager accMan = AccountManager.get(iContext);
		PackageManager packageMgr = iContext.getPackageManager();

		// Try get account icon
		if (iconDrawable == null) {
			for (AuthenticatorDescription authenDesc : accMan
					.getAuthenticatorTypes()) {
				if (authenDesc.type.equals(aAccount.getAccountType())) {
					// Match account type
					try {
						Resources resources = packageMgr.getResourcesForApplication(authenDesc.packageName);	
						Drawable drawable = resources.getDrawable(authenDesc.iconId);
						iconDrawable = ((BitmapDrawable) drawable).getBitmap();
						break;
					} catch (PackageManager.NameNotFoundException e) {
						try {
							Ln.w(e, "Error getting bitmap from id %s for %s", authenDesc.iconId, authenDesc);
							if (iconDrawable == null) {
								Drawable icon = packageMgr.getApplicationIcon(authenDesc.packageName);
								iconDrawable = ((BitmapDrawable) icon).getBitmap();
								Ln.d("Defaulting to app icon for %s", authenDesc);
							}
						} catch (PackageManager.NameNotFoundException e2) {
							Ln.w(e2, "Error getting bitmap for %s", authenDesc);
						}						
					}
				}
			}
		}

		// Use the destination icon for the connect account type
		String accountType = Utils.connectAccountType();
		if (aAccount.getAccountType() != null && 
			aAccount.getAccountType().equals(accountType)) 
		{
			iconDrawable = Utils.getDestinationIcon(aAccount, iconDrawable);
		}

		if (Strings.notEmpty(aAccount.getAccountType()) && aAccount.getAccountType().equals("com.android.huawei.mycontact")) {
			try {
				// Get drawable resource
				int icon_id = Implementations.getTransactionFactory().getDefaultPhoneAccountPhotoResourceId();
				// convert to bitmap
				iconDrawable= ((BitmapDrawable) iContext.getResources().getDrawable(icon_id)).getBitmap();
			} catch (TransactionFactoryException e) {
				Ln.w(e, "Error getting phone account icon from: %s",aAccount);
			}
		}

		if (iconDrawable== null) {
			Ln.d("Could not determine icon for contact, using default android one - acc name: %s / acc type: %s", aAccount.getAccountName(), aAccount.getAccountType());
			iconDrawable = ((BitmapDrawable) iContext.getResources().getDrawable(2130837796)).getBitmap();
		}

		return iconDrawable;
	}

	/**
	 * Checks if the account is a google one
	 * @param aAccount The account to verify
	 * @return True if the account is a google one. False if none
	 */
	private boolean isGoogleAccount(AccountInfo aAccount) 
	{
		String accountType = null;
		if(aAccount != null){
			accountType = aAccount.getAccountType();
			String[] googleAccTypes = iContext.getResources().getStringArray(R.array.google_account_types);
			if (!Strings.isEmpty(accountType)) {
				for(String type : googleAccTypes){
					if(accountType.equals(type)) {
						// Supported google account types to sync
						return true;
					}
				}
			}
		}
		return false;
	}



	/**
	 * Checks if the account is a phone account
	 * @param aAccount The account to verify
	 * @return True if the account is a phone account. False if none
	 */
	@Override
	public boolean isPhoneAccount(AccountInfo aAccount)
	{
		if(aAccount != null){
			String accountName = aAccount.getAccountName();
			String accountType = aAccount.getAccountType();	
		
			// Get phone information from transaction factory
			String phoneAccountName = Implementations.getTransactionFactory().getDefaultPhoneAccountName();
			String phoneAccountType = Implementations.getTransactionFactory().getDefaultPhoneAccountType();	

			String[] supportedNames = iContext.getResources().getStringArray(R.array.phone_account_names);
			String[] supportedTypes = iContext.getResources().getStringArray(R.array.phone_account_types);
			String[] supportedTypeNamePairs = iContext.getResources().getStringArray(R.array.phone_account_type_name_pairs);
			String[] supportedTypePatterns = iContext.getResources().getStringArray(R.array.phone_account_type_patterns);

			// Check default account info first
			boolean isValidAccount = 
					(phoneAccountName == null && accountName == null) ||
					(phoneAccountName != null && phoneAccountName.equals(accountName));

			boolean isValidAccountType = 
					(phoneAccountType == null && accountType == null) ||
					(phoneAccountType != null && phoneAccountType.equals(accountType));

			boolean isPhoneAccount = isValidAccount && isValidAccountType;

			// Check supported account names
			for(String name : supportedNames){
				if(isPhoneAccount){
					break;
				}
				if(name.equals(accountName)){
					isPhoneAccount = true;
				}	 
			}
			
			// Check supported account types
			for(String type : supportedTypes){
				if(isPhoneAccount){
					break;
				}
				if(type.equals(accountType)){
					isPhoneAccount = true;
				}	 
			}
			
			// Check supported type-name pairs
			for(String typeNamePair : supportedTypeNamePairs){
				if(isPhoneAccount){
					break;
				}
				String[] parts = typeNamePair.split(":");
				if(parts.length == 2){
					String name = parts[1];
					String type = parts[0];
					if(name.equals(accountName) && type.equals(accountType)){
						isPhoneAccount = true;
					}
				}	 
			}
			
			// Check supported type patterns (i.e: com.example.% -> com.example.phone)
			for(String typePattern : supportedTypePatterns){
				if(isPhoneAccount){
					break;
				}
				if(accountType != null){
					typePattern = typePattern.replace("%", ".*");
					if(accountType.matches(typePattern)){
						isPhoneAccount = true;
					}	
				}
			}
			
			return isPhoneAccount;
		}
		return false;
	}
	
	/**
	 * Checks if the account is a SIM account
	 * @param aAccount The account to verify
	 * @return True if the account is a SIM account. False if none
	 */
	@Override
	public boolean isSimAccount(AccountInfo aAccount)
	{
		if(aAccount != null){
			
			String accountName = aAccount.getAccountName();
			String accountType = aAccount.getAccountType();	
			
			// Get sim information from transaction factory
			String simAccountName = Implementations.getTransactionFactory().getDefaultSimAccountName();
			String simAccountType = Implementations.getTransactionFactory().getDefaultSimAccountType();	
				
			// Get supported values from resources
			String[] supportedNames = iContext.getResources().getStringArray(R.array.sim_account_names);
			String[] supportedTypes = iContext.getResources().getStringArray(R.array.sim_account_types);
			String[] supportedTypeNamePairs = iContext.getResources().getStringArray(R.array.sim_account_type_name_pairs);
			String[] supportedTypePatterns = iContext.getResources().getStringArray(R.array.sim_account_type_patterns);

			// Check default account info first
			boolean isValidAccount = 
					(simAccountName == null && accountName == null) ||
					(simAccountName != null && simAccountName.equals(accountName));
			boolean isValidAccountType = 
					(simAccountType == null && accountType == null) ||
					(simAccountType != null && simAccountType.equals(accountType));

			boolean isSimAccount = isValidAccount && isValidAccountType;
					
			// Check supported account names
			for(String name : supportedNames){
				if(isSimAccount){
					break;
				}
				if(name.equals(accountName)){
					isSimAccount = true;
				}	 
			}
			// Check supported account types
			for(String type : supportedTypes){
				if(isSimAccount){
					break;
				}
				if(type.equals(accountType)){
					isSimAccount = true;
				}	 
			}
			// Check supported type-name pairs
			for(String typeNamePair : supportedTypeNamePairs){
				if(isSimAccount){
					break;
				}
				String[] parts = typeNamePair.split(":");
				if(parts.length == 2){
					String name = parts[1];
					String type = parts[0];
					if(name.equals(accountName) && type.equals(accountType)){
						isSimAccount = true;
					}
				}	 
			}
			// Check supported type patterns (i.e: com.example.% -> com.example.sim)
			for(String typePattern : supportedTypePatterns){
				if(isSimAccount){
					break;
				}
				if(accountType != null){
					typePattern = typePattern.replace("%", ".*");
					if(accountType.matches(typePattern)){
						isSimAccount = true;
					}	
				}
			}
			return isSimAccount;
		}
		return false;
	}


	@Override
	public AccountInfo readAccountInfo(IRawContactId aRawContactId) 
	{
		AccountInfo accountInfo = null;
		Uri uri = aRawContactId.getUri();
		Cursor cursor = null;
		String accName = null;
		String accType = null;
		try {
		cursor = iResolver.query(uri,
					new String[] {	RawContacts.ACCOUNT_NAME,
									RawContacts.ACCOUNT_TYPE },
					null,
					null,
					null);

		if(cursor != null && cursor.moveToFirst()){
			accName = cursor.getString(cursor.getColumnIndex(RawContacts.ACCOUNT_NAME));
			accType = cursor.getString(cursor.getColumnIndex(RawContacts.ACCOUNT_TYPE));
			accountInfo = new AccountInfo(accName, accType);
		}
		
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return accountInfo;
	}

	/**
	 * Read account info from the given group id
	 * @param aGroupId The group id
	 * @return The account info of the group, or null if it can't be read
	 */
	@Override
	public AccountInfo readAccountInfo(IGroupId aGroupId) 
	{
		AccountInfo accountInfo = null;
		Uri uri = aGroupId.getUri();
		Cursor cursor = null;
		String accName = null;
		String accType = null;
		try {
		cursor = iResolver.query(uri,
					new String[] {	
							Groups.ACCOUNT_NAME,
							Groups.ACCOUNT_TYPE 
								},
					null,
					null,
					null);

		if(cursor != null && cursor.moveToFirst()){
			accName = cursor.getString(cursor.getColumnIndex(Groups.ACCOUNT_NAME));
			accType = cursor.getString(cursor.getColumnIndex(Groups.ACCOUNT_TYPE));
			accountInfo = new AccountInfo(accName, accType);
		}
		
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return accountInfo;
	}

	@Override
	public AccountInfo getAccountInfo(IRawContact aRawContact) 
	{
		String accName = aRawContact.getAccountName();
		String accType = aRawContact.getAccountType();
		return new AccountInfo(accName, accType);		
	}



	/**
	 * Gets the sync account identity from this raw contact id
	 * @param aRawContactId The raw contact id
	 * @return The identity as "provider-account", or null if the account info can't be read
	 */
	@Override
	public String getSyncAccountIdentity(IRawContactId aRawContactId) 
	{
		String accountIdentity = null;
		AccountInfo accInfo = this.readAccountInfo(aRawContactId); 
		if(accInfo != null){
			String provider = getProviderNameForSyncIdentity(accInfo);
			if(provider == null || provider.equals(iContext.getString(R.string.no_name))){
				provider = "null";
			}
			String accountName = getAccountNameForSyncIdentity(accInfo);
			if(accountName == null || accountName.equals(iContext.getString(R.string.no_name))){
				accountName = "null";
			}
			accountIdentity = provider + "-" + accountName;
		}	
		return accountIdentity;
	}
	
}
