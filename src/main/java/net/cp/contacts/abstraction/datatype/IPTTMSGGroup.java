package net.cp.contacts.abstraction.datatype;

/**Interface for the Structures Data Group of MSG (t3gpp) which can be associated with group.*/
public interface IPTTMSGGroup extends IDataEntry
{
    /**Get the destination group MSG number in this object.*/
    public String getNumber();

    /**Set the destination group MSG number to this object.*/
    public void setNumber(String number);
}
