package net.cp.ptt.groups.impl.generic;

import java.util.HashMap;

import net.cp.ptt.groups.IPTTNumber;
import net.cp.ptt.groups.IPTTType;

/**
 * PTTNumber provides an encapsulation of the PTT number and PTT number type.
 * 
 * Note that this is a generic object; a specialized subclass supplies the
 * descriptor used when converting it to a HashMap.
 */
public class PTTNumber implements IPTTNumber {

    /**
     * Package-private fields. toString returns data unchanged, and GroupMemberTable stores and
     * matches on that value.
     */
    String             data = null;
    IPTTType           type = null;

    /**
     * Constructor
     * 
     * @param aData    - String representation of the ptt number
     * @param aType    - The ptt number type
     */
    public PTTNumber(String aData, IPTTType aType) {
        this.data = aData;
        this.type = aType;
    }

    @Override
    public String toString() {
        return data;
    }

    /** {@inheritDoc} */
    @Override
    public IPTTType getType() {
        return this.type;
    }

    /** {@inheritDoc} */
    @Override
    public void setType(IPTTType aType) {
        this.type = aType;
    }

    /** {@inheritDoc} */
    @Override
    public boolean equals(IPTTNumber aPttNumber) {
        // Overload, not Object.equals, so hash-based collections do not use it. Null gives false,
        // and a non-PTTNumber throws.
        boolean result = false;
        final PTTNumber dummy;

        if (aPttNumber != null) {
            result = true;
            if (!(aPttNumber instanceof PTTNumber)) {
                throw new UnsupportedOperationException("Expected type of PTTType_TitanImpl");
            } else {
                dummy = (PTTNumber)aPttNumber;
            }
            // Types must both be null or be equal. Data is compared only when the types matched.
            result &= (type != null ? (dummy.type != null && type.equals(dummy.type)) : dummy.type == null);
            result &= (result ? (data != null ? data.equals(dummy.data) : dummy.data == null) : false);
        }

        return result;
    }

    /** Fills a HashMap with key-value pair data that represents the ptt 
     *  number.
     */
    public void toHashMap(HashMap<String, Object> aMap) {
        // getDescriptor throws here, so this works only in a subclass that overrides it.
        aMap.put(getDescriptor(), this.data);

        // The type is added only when it is the PTTType class from the other implementation
        // package.
        if ((type != null) && (type instanceof net.cp.ptt.groups.impl.huawei.PTTType)){
            ((net.cp.ptt.groups.impl.huawei.PTTType)this.type).toHashMap(aMap);
        }
    }

    /** Override this method and return the specialized descriptor value for the ptt number.
     * 
     * For example, a vendor-specific implementation returns its own
     * descriptor value for a member.
     *
     * Assumption is that the number should be represented within the hashmap.
     */
    protected String getDescriptor() {
        throw new UnsupportedOperationException("Can not invoke this method in generic package!");
    }
}
