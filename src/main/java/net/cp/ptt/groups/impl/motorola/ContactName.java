/*
 * Specializes the generic contact name by supplying its own descriptor string; the name text goes
 * to the generic constructor.
 */
package net.cp.ptt.groups.impl.motorola;

public class ContactName extends net.cp.ptt.groups.impl.generic.ContactName {
	public ContactName(String data) {
		super(data);
	}

	String data;
	public static String DESCRIPTOR = "contact_name";

	protected String getDescriptor() {
		return DESCRIPTOR;
	}
}
