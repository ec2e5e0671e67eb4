/*
 * Specializes the generic PTT number with its own descriptor; the number text and its type are
 * handed to the generic constructor.
 */
package net.cp.ptt.groups.impl.motorola;

import net.cp.ptt.groups.IPTTType;

public class PTTNumber extends net.cp.ptt.groups.impl.generic.PTTNumber {
	public static final String DESCRIPTOR = "ptt_number";

	public PTTNumber(String data, IPTTType iptttType) {
		super(data, iptttType);
	}

	@Override
	protected String getDescriptor() {
		return DESCRIPTOR;
	}
}
