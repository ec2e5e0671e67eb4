/*
 * Holds what is known about one raw contact behind a contact: its ID, whether the client owns it,
 * a version, its account name and type, and a read-only flag, each with a plain getter and setter.
 * Two static helpers flatten either SourceInfo objects or boxed IDs into a primitive long array of
 * raw contact IDs.
 */
package com.soldaria.android.addressbook;

import java.util.Collection;
import java.util.Vector;

public class SourceInfo  
{
	private long rawContactId;
	private boolean isOwnedByClient;
	private long version;
	private String accountName;
	private String accountType;
	private boolean readonly;

	
	public SourceInfo() {
		// Defaults to ID 0, owned by the client, version 0, no account and writable, so
		// hasAssociatedAccount returns false.
		this(0, true, 0, null, null, false);
	}

	public SourceInfo(long rawContactId, boolean isOwnedByClient, long version, String accountName, String accountType, boolean readonly) 
	{
		super();
		this.rawContactId = rawContactId;
		this.isOwnedByClient = isOwnedByClient;
		this.version = version;
		this.accountName = accountName;
		this.accountType = accountType;
		this.readonly = readonly;
	}
	
	/**
	 * Return true if this source information object is associated 
	 * with an account
	 * 
	 * @return true if this source information object is associated 
	 * with an account
	 */
	public boolean hasAssociatedAccount() {
		// Both name and type must be set; a source with only one of them counts as having no
		// account, which RankingPolicy.getValue scores one point higher.
		return accountName != null && accountType != null;
	}
	
	public long getRawContactId() {
		return rawContactId;
	}
	public void setRawContactId(long rawContactId) {
		this.rawContactId = rawContactId;
	}
	public boolean isOwnedByClient() {
		return isOwnedByClient;
	}
	public void setOwnedByClient(boolean isOwnedByClient) {
		this.isOwnedByClient = isOwnedByClient;
	}
	public long getVersion() {
		return version;
	}
	public void setVersion(long version) {
		this.version = version;
	}
	public String getAccountName() {
		return accountName;
	}
	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}
	public String getAccountType() {
		return accountType;
	}
	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}
	
	public void setReadonly(boolean isReadonly) {
		this.readonly = isReadonly;
	}
	
	public boolean isReadonly() {
		return this.readonly;
	}
	
    @Override
    public String toString() 
    {
    	String out = "rawContactId: " + rawContactId + "\n";
      out += "isOwnedByClient: " + isOwnedByClient + "\n";
      out += "version: " + version + "\n";
      out += "accountName: " + accountName + "\n";
      out += "accountType: " + accountType + "\n";
      out += "readonly: " + readonly + "\n";
      return out;
    }
    
    public static long[] toSourceIds(SourceInfo[] srcInfos) {
    	// A null array gives null, but an empty array gives an empty result; null entries are
    	// skipped, so {a, null, b} yields two IDs.
    	long[] out = null;
    	if (srcInfos != null) {
	    	Vector<Long> sourceIds = new Vector<Long>();
	    	for (int i = 0; i < srcInfos.length; i++) {
	    		SourceInfo srcInfo = srcInfos[i];
	    		if (srcInfo != null) {
	    			sourceIds.add(srcInfo.getRawContactId());
	    		}
	    	}
	    	
	    	// Copying after the collection pass sizes the array to the non-null count and unboxes
	    	// each Long.
	    	int size = sourceIds.size();
	    	out = new long[size];
	    	for (int i = 0; i < size; i++) {
	    		out[i] = sourceIds.elementAt(i);
	    	}
    	}
    	
    	return out;
    }
    
    public static long[] toSourceIds(Collection<Long> sourceIdCollection) {
    	// Same rules as the array form: a null collection gives null and null elements are
    	// dropped.
    	long[] out = null;
    	if (sourceIdCollection != null) {
	    	Vector<Long> sourceIds = new Vector<Long>();
	    	for (Long id : sourceIdCollection) {
	    		if (id != null) {
	    			sourceIds.add(id);
	    		}
	    	}
	    	
	    	int size = sourceIds.size();
	    	out = new long[size];
	    	for (int i = 0; i < size; i++) {
	    		out[i] = sourceIds.elementAt(i);
	    	}
    	}
    	
    	return out;
    }
}
