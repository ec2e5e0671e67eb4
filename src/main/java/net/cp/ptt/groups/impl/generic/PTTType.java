package net.cp.ptt.groups.impl.generic;

import java.util.HashMap;

import net.cp.ptt.groups.IPTTType;

/**
 * PTTType : Provides the ability to encapsulate the type of ptt number identifier.
 */
public class PTTType implements IPTTType {
    protected long type = 0;

    public PTTType(long aType) {
        this.type = aType;
    }

    @Override
    public String toString() {
        return Long.toString(type);
    }

    @Override
    public Long toLong() {
        // Autoboxed, so the result is never null.
        return type;
    }

    @Override
    public boolean equals(IPTTType aType) {
        // Overload of equals, not Object.equals. A null argument also fails instanceof and throws.
        if (!(aType instanceof PTTType)) {
            throw new UnsupportedOperationException("Expected type of PTTType_TitanImpl");
        }

        final PTTType dummy = (PTTType)aType;
        return (dummy.type == this.type);
    }

    public void toHashMap(HashMap<String, Object> aMap) {
        // The type goes in as a Long. getDescriptor throws unless a subclass overrides it.
        aMap.put(getDescriptor(), this.type);
    }

    /** Override this method and return the specialized descriptor value for the ptt number type.
     * 
     * For example, a vendor-specific implementation returns its own
     * descriptor value for a group member type.
     *
     * Assumption is that the number should be represented within the hashmap.
     */
    protected String getDescriptor() {
        throw new UnsupportedOperationException("Can not invoke this method in generic package!");
    }
}
