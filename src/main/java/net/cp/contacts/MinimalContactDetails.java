package net.cp.contacts;

import com.soldaria.android.configuration.Capabilities;

import java.util.BitSet;

import net.cp.contacts.abstraction.IContactId;

/**
 * Class to consolidate the minimal information of a contact.
 * From "equals" considerations, two objects are equal if the contactID is the same.
 * Two objects are different if the contactID is different.
 * 
 */
public class MinimalContactDetails implements Comparable<MinimalContactDetails> {
	private IContactId contactId;
	private String displayName;
	private boolean hasPhoto;
	/**
	 * Read once when the class loads, so filter bit positions don't change while the process runs.
	 */
	private static final boolean PTT_ENABLED = Capabilities.isEnabled("PTTCalling");

	
	/** The filter bits */
	private BitSet filterBits;
	
	/**
	 * Creates an instance with a null display name.
	 */
	public MinimalContactDetails() {
		super();
		displayName = null;
	}
	
	public MinimalContactDetails(IContactId contactId, String displayName)
	{
		this.displayName = displayName;
		this.contactId = contactId;
	}
	
	/**
	 * Creates an instance with the contact's display name.
	 * @param displayName
	 */
	public MinimalContactDetails(String displayName) {
		this();
		this.displayName = displayName;
	}
	

	/**
	 * @return the contactID
	 */
	public IContactId getContactId() {
		return contactId;
	}
	
	/**
	 * The contact id must be set. The default and display-name-only constructors leave it null.
	 */
	public long getContactIDAsLong() {
		return contactId.getId();
	}
	
	public String getContactIDAsString() {
		return Long.toString(contactId.getId());
	}

	/**
	 * @param contactId the contactID to set
	 */
	public void setContactId(IContactId contactId) {
		this.contactId = contactId;
	}
	/**
	 * @return the displayName
	 */
	public String getDisplayName() {
		return displayName;
	}
	/**
	 * @param displayName the displayName to set
	 */
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	
	/**
	 * Photo
	 * @return the hasPhoto
	 */
	public boolean hasPhoto() {
		return hasPhoto;
	}

	/**
	 * @param hasPhoto the hasPhoto to set
	 */
	public void setHasPhoto(boolean hasPhoto) {
		this.hasPhoto = hasPhoto;
	}

	// Filter bit positions shift by one when PTT calling is enabled
	public boolean isConnectedContact()
	{
		return PTT_ENABLED ? getFilterBits().get(2) : 
			getFilterBits().get(1);
	}

	/**
	 * With PTT calling disabled, bit 2 means recommended. With it enabled, bit 2 means connected
	 * instead, so callers setting bits must use the same capability.
	 */
	public boolean isRecommendedContact()
	{
		return PTT_ENABLED ? getFilterBits().get(3) : 
			getFilterBits().get(2);
	}
	
	/**
	 * Returns the filter bits used for filtering the address book data,
	 * creating them on first access.
	 */
	public BitSet getFilterBits() {
		if(filterBits == null)
		{
			// Created lazily, so the bit queries never see null. On a fresh set every bit reads
			// false, which makes the contact deletable.
			filterBits = new BitSet();
		}
		return filterBits;
	}
	
	/**
	 * Connected contacts are not deletable.
	 */
	public boolean isDeletable() {
		return !isConnectedContact();
	}

	
	@Override
	public String toString() 
	{
		return "MinimalContactDetails [contactID=" + contactId + ", displayName=" + displayName +
			   ", hasPhoto=" + hasPhoto + ", filterBits=" + (filterBits != null ? toString(filterBits) : "NULL") + "]";
	}

	/**
	 * Print to string the filter bits with the positions and the corresponding
	 * values set/not set
	 * @param filterBits2
	 * @return String
	 */
	private String toString(BitSet filterBits2) {
		StringBuilder filterBitsString = new StringBuilder("[");
		// length() is one past the highest set bit, so trailing clear bits aren't printed and an
		// empty set prints "[]".
		for (int i = 0; i < filterBits2.length(); i++)  {
			filterBitsString.append(" "+i+":"+filterBits2.get(i)+" ");
	    }
		filterBitsString.append("]"); 
		return filterBitsString.toString();
	}

	@Override
	public int compareTo(MinimalContactDetails otherObject) 
	{
		// Returns -1 when the other object or its id is null. This object's own id must be set.
		int result = -1;
		
		if(otherObject != null && otherObject.contactId != null)
		{
			result = contactId.compareTo(otherObject.contactId);
		}
		return result;
	}
	
	@Override
	public boolean equals(Object comparedTo) {
		boolean result = false;
		if(comparedTo != null && comparedTo instanceof MinimalContactDetails) 
		{
			MinimalContactDetails otherMinimalContactDetail = (MinimalContactDetails)comparedTo;
			
			// Compares ids by getId(), so both objects need a contact id.
			if(otherMinimalContactDetail != null && otherMinimalContactDetail.getContactIDAsLong() == this.getContactIDAsLong())
			{
				result = true;
			}
		}

		return result;
	}
}
