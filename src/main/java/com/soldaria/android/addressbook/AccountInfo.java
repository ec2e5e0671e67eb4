package com.soldaria.android.addressbook;

/**
 * Information about an Android account.
 *
 */
class AccountInfo {

	/**
	 * Constructor
	 * 
	 * @param accountType account type
	 * @param providerName provider name
	 * @param readonly readonly flag
	 */
	public AccountInfo(
			String accountType,
			String providerName,
			boolean readonly) {
		// Only the implicit Object constructor runs here, so all state comes from the three
		// assignments below.
		super();
		
		// Fields are public and mutable, so any holder can change them after construction.
		this.accountType = accountType;
		this.providerName = providerName;
		this.readonly = readonly;
	}
	
	/**
	 * Constructor
	 * 
	 * @param accountType account type
	 */
	public AccountInfo(String accountType) {
		// Leaves providerName null and readonly false, so the account is treated as writable.
		this(accountType, null, false);
	}

	/**
	 * Account type
	 */
	public String accountType;
	
	/**
	 * Provider name
	 */
	public String providerName;
	
	/**
	 * Whether the account is read only
	 */
	public boolean readonly;
}
