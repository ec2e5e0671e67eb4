package net.cp.contacts.abstraction.datatype;

/**
 * This class represents a group membership data.
 */
public interface IGroupMembership extends IDataEntry {

	/**
	 * The group row id that can be linked to the group source id.
	 * 
	 * @return The group row id.
	 */
	public int getGroupRowId();

	/**
	 * The group source id that can be linked to the group row id.
	 * 
	 * @return The group source id.
	 */
	public String getGroupSourceId();
}
