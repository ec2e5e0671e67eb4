package net.cp.ptt.groups;

/**
 * A Push to talk number is any number that is used for doing PTT like communications. This can be any of the following:
 * <ul>
 * <li>MDN/MSISDN</li>
 * <li>SIP URI</li>
 * <li>USER@DOMAIN.COM</li>
 * <li>etc</li>
 * </ul>
 * 
 * 
 */
public interface IPTTNumber {
	/**
	 * Returns the string representation of the Push to talk number. This is the raw representation and includes any
	 * protocol schemes if any.
	 * 
	 * @return String representation of push to talk number
	 */
	public String toString();

	/**
	 * Returns the type of PTT number.
	 * 
	 * @return Returns the type of PTT number
	 */
	public IPTTType getType();

	
	/**
	 * Sets and modifies the type of PTT number to the new value
	 *
	 * @param pttType New PTT type otherwise null
	 */
	public void setType(IPTTType pttType);
	/**
	 * Compares this number against another PTT number.
	 * 
	 * @return <code>true</code> if and only if the string represetations are same otherwise <code>false</code>.
	 */
	public boolean equals(IPTTNumber anotherPTTNumber);
}
