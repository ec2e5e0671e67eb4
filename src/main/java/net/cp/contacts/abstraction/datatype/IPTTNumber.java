package net.cp.contacts.abstraction.datatype;

import android.util.SparseArray;

/**
 * Interface for the PTTNumbers. A PTTNumber is implementation specific.
 * The implementation could only support one type of PTT number.
 */
public interface IPTTNumber extends IDataEntry
{
    /**
     * Types are offered both as raw ints and as IPTTType objects. getType and setType use the
     * objects, not ints as IPhone does.
     */
    public int[] getSupportedTypes();
    public SparseArray<String> getLocalisedSupportedTypes();
    public IPTTType[] getSupportedPTTTypes();
    public IPTTType getType();
    public String getNumber();
    public void setNumber(String number);
    public void setType(IPTTType type);
}
