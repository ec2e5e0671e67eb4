package net.cp.contacts.abstraction.datatype;

/**
 * This class represents the connect social data.
 */
public interface IConnect extends IDataEntry {

	/**
	 * @return The link template for this connect.
	 */
	public String getLinkTemplate();

	/**
	 * @return The profile social id for this connect.
	 */
	public String getProfileSID();

}
