/*
 * Pairs an account name with an account type and carries two optional Boolean flags for social
 * network and connected friend status. Equality and hashing look only at name and type, so two
 * instances that differ only in their flags are equal and hash alike.
 */
package net.cp.contacts;

/**
 * Represents an account name with its corresponding account type.
 */
public class AccountInfo {
	
	private String accountName;
	private String accountType;
	/**
	 * Both flags start as null until a setter runs, so their getters can return null rather than
	 * false.
	 */
	private Boolean isSocialNetwork = null;
	private Boolean isConnectedFriendAccount = null;
	
	public AccountInfo(String accountName, String accountType) {
		this.accountName = accountName;
		this.accountType = accountType;
	}
	
	/**
	 * @return the accountName
	 */
	public String getAccountName() {
		return accountName;
	}

	/**
	 * @return the accountType
	 */
	public String getAccountType() {
		return accountType;
	}
	
	public Boolean isSocialNetwork()
	{
		return isSocialNetwork;
	}

	public void setIsSocialNetwork(Boolean isSocialNetwork) {
		this.isSocialNetwork = isSocialNetwork;
	}

	public Boolean isConnectedFriendAccount()
	{
		return isConnectedFriendAccount;
	}

	public void setIsConnectedFriendAccount(Boolean isConnectedFriendAccount) {
		this.isConnectedFriendAccount = isConnectedFriendAccount;
	}

	@Override
	public String toString() {
		// String concatenation prints a null name or type as "null", giving for example
		// "null:null".
		return accountName + ":" + accountType; //$NON-NLS-1$
	}

	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if(o instanceof AccountInfo)
		{
			AccountInfo accountinfo = (AccountInfo) o;
			// A field matches when both sides are null, or when this side's non-null value equals
			// the other's, so a null name never matches a non-null one.
			boolean nameThis = accountName == null && accountinfo.getAccountName() == null;
			boolean nameOther = accountName != null && accountName.equals(accountinfo.getAccountName());
			boolean name = nameThis || nameOther;
			boolean typeThis = accountType == null && accountinfo.getAccountType() == null;
			boolean typeOther = accountType != null && accountType.equals(accountinfo.getAccountType());
			boolean type = typeThis || typeOther;
			result = name && type;
		}
		return result;
	}

	@Override
	public int hashCode() {
		// A null name hashes as 23 and a null type as 29, so with both null the result is
		// 37*(37*17+23)+29 = 24153.
		int nameHash = accountName != null ? accountName.hashCode() : 23;
		int typeHash = accountType != null ? accountType.hashCode() : 29;
		int result = 17;
		result = 37 * result + nameHash;
		result = 37 * result + typeHash;
		return result;
	}
}
