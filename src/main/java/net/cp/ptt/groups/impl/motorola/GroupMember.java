/*
 * Specializes the generic group member with its own descriptor string. It can be built from a PTT
 * number alone, with a contact name added, or with a raw contact id as well.
 */
package net.cp.ptt.groups.impl.motorola;

import net.cp.ptt.groups.IContactName;
import net.cp.ptt.groups.IPTTNumber;

public class GroupMember extends net.cp.ptt.groups.impl.generic.GroupMember {
	public static final String DESCRIPTOR = "group_member";

	@Override
	protected String getDescriptor() {
		return DESCRIPTOR;
	}

	public GroupMember(IPTTNumber pttNumber) {
		super(pttNumber);
	}

	public GroupMember(IContactName contactName, IPTTNumber pttNumber) {
		super(contactName, pttNumber);
	}

	/**
	 * Here the raw contact id is passed as text, not as a number.
	 */
	public GroupMember(String rawContactId, IContactName contactName,
			IPTTNumber pttNumber) {
		super(rawContactId, contactName, pttNumber);
	}

}
