/*
 * Specializes the generic PTT type, which holds a numeric value, with its own descriptor string.
 */
package net.cp.ptt.groups.impl.motorola;

public class PTTType extends net.cp.ptt.groups.impl.generic.PTTType {

	public static final String DESCRIPTOR = "ptt_number_type";

	public PTTType(long data) {
		super(data);
	}

	@Override
	protected String getDescriptor() {
		return DESCRIPTOR;
	}
}
