/*
 * Postal address entry of a contact: street, PO box, neighbourhood, city, region, postcode and
 * country, with an integer type or custom label. It also has a syncable flag and setAddressNull,
 * which acts on the whole address rather than on one field.
 */
package net.cp.contacts.abstraction.datatype;

import android.util.SparseArray;

public interface IStructuredPostal extends IDataEntry
{
	public String getCity();
	public String getCountry();
	public String getLabel();
	public SparseArray<String> getLocalisedSupportedTypes();
	public String getNeighbourhood();
	public String getPOBox();
	public String getPostcode();
	public String getRegion();
	public String getStreet();
	public int getType();
	public boolean isSyncable();
	public void setAddressNull();
	public void setCity(String city);
	public void setCountry(String country);
	public void setCustomTypeWithLabel(String label);
	public void setNeighborhood(String neighborhood);
	public void setPOBox(String poBox);
	public void setPostcode(String postcode);
	/**
	 * The parameter is named state, but it sets the value that getRegion returns.
	 */
	public void setRegion(String state);
	public void setStreet(String street);
	public void setSyncable(boolean syncable);
	public void setType(int type);
}
