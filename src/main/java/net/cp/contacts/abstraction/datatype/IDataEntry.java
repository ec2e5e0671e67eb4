package net.cp.contacts.abstraction.datatype;

import net.cp.contacts.abstraction.IDataIndex;
import net.cp.contacts.abstraction.IEquable;
import net.cp.contacts.abstraction.IHashable;
import net.cp.contacts.abstraction.IRawContactId;

/**
 * This class represents a generic data entry. It is comparable to be sorted.
 */
public interface IDataEntry extends Comparable<IDataEntry>, IDataIndex, IEquable<IDataEntry>, IHashable {

	/**
	 * @return The data entry ID.
	 */
	public IDataEntryId getId();

	/**
	 * @return The raw contact ID this data entry is referencing.
	 */
	public IRawContactId getRawContactId();
        
        /**
         * Comparable is typed on IDataEntry, so each implementation must be able to order itself
         * against every other entry subtype.
         */
        public String getVersion();
        
	public boolean isSuperPrimary();
	public boolean isPrimary();
          
}
