package net.cp.ptt.groups;

/**
 * Represents the type of PTT number e,g email/SIP/MSISDN etc
 * 
 * 
 */
public interface IPTTType {
	/**
	 * Returns the string represenation of the type
	 * 
	 * @return String representation
	 */
	public String toString();

	/**
	 * Compares this type to another type
	 * 
	 * @param anotherType
	 *            IType to compare with.
	 * @return <code>true</code> if anotherType is same as this type <code>false</code> otherwise
	 */
	public boolean equals(IPTTType anotherType);

	/**
	 * Returns the long representation if it can be converted.
	 * 
	 * @return Returns numeric value of the type otherwise null if it cannot be converted
	 */
	public Long toLong();
}
