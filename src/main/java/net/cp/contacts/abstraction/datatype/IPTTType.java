package net.cp.contacts.abstraction.datatype;

import net.cp.contacts.abstraction.IEquable;
import net.cp.contacts.abstraction.IHashable;
import net.cp.contacts.abstraction.IStringable;

/**
 * This interface describes one type used in a IPTTNumber (IPTTTalkGroup).
 */
public interface IPTTType extends IEquable<IPTTType>, IHashable, IStringable
{
	/**
	 * Returns a boxed Integer, so compare results with equals, since == compares references.
	 */
	public Integer toInteger();
	public String getLabel();
}
