package net.cp.contacts.abstraction.datatype;

/**Interface for the PTT SDG number which can be associated with group.*/
public interface IPTTSDG extends IDataEntry
{
    /**Get the destination group SDG number number in this object.*/
    public String getNumber();

    /**Set the destination group SDG number to this object.*/
    public void setNumber(String number);
}
