/*
 * Maps the fields of a postal-address data row onto generic column keys ("data1" to "data10", plus
 * "data14") held in the CDataEntryBase storage, reading through getStringAt/getIntegerAt and
 * writing through setStringAt/setIntegerAt. Each getter passes a failed read to
 * handleTypeException and, if that returns, returns its fallback value of null or -1. Type and
 * label are linked, because setting a custom label also rewrites the type column. Comparison
 * builds an ordered list of field strings for each of the two entries and hands both lists to the
 * inherited compare. Localised type names live in a static that all instances share, filled by
 * setLocalisedTypes.
 */
package net.cp.contacts.impl.datatype;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collection;

import net.cp.contacts.abstraction.datatype.DataTypeException;
import net.cp.contacts.abstraction.datatype.IDataEntry;
import net.cp.contacts.abstraction.datatype.IStructuredPostal;
import net.cp.contacts.impl.CDataEntryBase;

public class CStructuredPostal extends CDataEntryBase implements IStructuredPostal
{
	public final static String	ADDRESS_DATA	= "data1";
	public final static String	TYPE			= "data2";
	public final static String	LABEL			= "data3";
	public final static String	STREET			= "data4";
	public final static String	POBOX			= "data5";
	public final static String	NEIGHBORHOOD	= "data6";
	public final static String	CITY			= "data7";
	public final static String	REGION			= "data8";
	public final static String	POSTCODE		= "data9";
	public final static String	COUNTRY			= "data10";
	public static final int		TYPE_CUSTOM		= 0;
	public static final int		TYPE_HOME		= 1;
	public static final int		TYPE_WORK		= 2;
	public static final int		TYPE_OTHER		= 3;
	public static final int		DEFAULT_TYPE	= TYPE_HOME;
	public static final String	MIMETYPE		= "vnd.android.cursor.item/postal-address_v2";
	public final static String	SYNCABLE		= "data14";

	@Override
	public String getMimetype()
	{
		return MIMETYPE;
	}

	@Override
	public int getType()
	{
		// -1 is returned only when the read fails and handleTypeException returns; the broad catch
		// also covers a null stored value, which cannot be unboxed into an int.
		int type = -1;
		try
		{
			type = getIntegerAt(TYPE);
		}
		catch (Exception e)
		{
			handleTypeException(e);
		}

		return type;
	}

	@Override
	public void setType(int type)
	{
		setIntegerAt(TYPE, type);
	}

	@Override
	public String getLabel()
	{
		String label = null;
		try
		{
			label = getStringAt(LABEL);
		}
		catch (Exception e)
		{
			handleTypeException(e);
		}

		return label;
	}

	@Override
	public void setCustomTypeWithLabel(String label)
	{
		// The label is written first, and then the type follows it: a non-null label forces
		// TYPE_CUSTOM (0), and a null label clears the type column to null, so the two columns
		// never disagree about a custom type.
		setStringAt(LABEL, label);
		if (label != null)
			setIntegerAt(TYPE, TYPE_CUSTOM);
		else
			setIntegerAt(TYPE, null);
	}

	@Override
	public final SparseArray<String> getLocalisedSupportedTypes()
	{
		// This is the static array shared by every instance, and it stays null until
		// setLocalisedTypes has been called.
		return gLocalisedSupportedLabels;
	}

	@Override
	public String getStreet()
	{
		String street = null;
		try
		{
			street = getStringAt(STREET);
		}
		catch (Exception e)
		{
			handleTypeException(e);
		}

		return street;
	}

	@Override
	public void setStreet(String street)
	{
		setStringAt(STREET, street);
	}

	@Override
	public String getPOBox()
	{
		String poBox = null;
		try
		{
			poBox = getStringAt(POBOX);
		}
		catch (Exception e)
		{
			handleTypeException(e);
		}

		return poBox;
	}

	@Override
	public void setPOBox(String poBox)
	{
		setStringAt(POBOX, poBox);
	}

	@Override
	public String getNeighbourhood()
	{
		String neighbourhood = null;
		try
		{
			neighbourhood = getStringAt(NEIGHBORHOOD);
		}
		catch (Exception e)
		{
			handleTypeException(e);
		}

		return neighbourhood;
	}

	@Override
	public void setNeighborhood(String neighbourhood)
	{
		setStringAt(NEIGHBORHOOD, neighbourhood);
	}

	@Override
	public String getCity()
	{
		String city = null;
		try
		{
			city = getStringAt(CITY);
		}
		catch (Exception e)
		{
			handleTypeException(e);
		}

		return city;
	}

	@Override
	public void setCity(String city)
	{
		setStringAt(CITY, city);
	}

	@Override
	public String getRegion()
	{
		String region = null;
		try
		{
			region = getStringAt(REGION);
		}
		catch (Exception e)
		{
			handleTypeException(e);
		}

		return region;
	}

	@Override
	public void setRegion(String region)
	{
		setStringAt(REGION, region);
	}

	@Override
	public String getPostcode()
	{
		String postcode = null;
		try
		{
			postcode = getStringAt(POSTCODE);
		}
		catch (Exception e)
		{
			handleTypeException(e);
		}

		return postcode;
	}

	@Override
	public void setPostcode(String postcode)
	{
		setStringAt(POSTCODE, postcode);
	}

	@Override
	public String getCountry()
	{
		String country = null;
		try
		{
			country = getStringAt(COUNTRY);
		}
		catch (Exception e)
		{
			handleTypeException(e);
		}

		return country;
	}

	@Override
	public void setCountry(String country)
	{
		setStringAt(COUNTRY, country);
	}

	@Override
	public int compareTo(IDataEntry another)
	{
		int iRes = 0;
		// Entries of any other kind compare as equal (0).
		if (another instanceof IStructuredPostal)
		{
			IStructuredPostal that = (IStructuredPostal) another;

			// Both lists are filled by the same method in the same order, so position i in each
			// list holds the same field for the two addresses.
			iRes = compare(getStringsForComparisson(new ArrayList<String>(), this), getStringsForComparisson(new ArrayList<String>(),
					that));
		}

		return iRes;
	}

	protected Collection<String> getStringsForComparisson(Collection<String> strings, IStructuredPostal that)
	{
		// The order is type, label, street, neighbourhood, city, region, postcode and country. The
		// PO box is not included, so it has no effect on the result. The type becomes a string,
		// for example home gives "1" and a failed read gives "-1". The label and fields may be
		// added as null.
		strings.add(Integer.toString(that.getType()));
		strings.add(that.getLabel());
		strings.add(that.getStreet());
		strings.add(that.getNeighbourhood());
		strings.add(that.getCity());
		strings.add(that.getRegion());
		strings.add(that.getPostcode());
		strings.add(that.getCountry());

		return strings;
	}

	/**
	 * The field is static, so one set of labels serves every postal entry, separately from the
	 * labels kept by other data types.
	 */
	private static SparseArray<String>	gLocalisedSupportedLabels;

	public static void setLocalisedTypes(SparseArray<String> localised)
	{
		gLocalisedSupportedLabels = localised;
	}

	@Override
	public boolean isSyncable()
	{
		// A missing or null flag stays 0 and reads as false. Only positive values count, so a
		// stored 1 gives true and 0 gives false. Unlike the other getters, this catch handles only
		// DataTypeException.
		int value = 0;
		try
		{
			Integer isSyncable = getIntegerAt(SYNCABLE);
			if (isSyncable != null)
				value = isSyncable.intValue();
		}
		catch (DataTypeException e)
		{
			handleTypeException(e);
		}

		return (value > 0);
	}

	@Override
	public void setSyncable(boolean syncable)
	{
		// The flag is stored as the integer 1 or 0, which isSyncable reads back with its "> 0"
		// test.
		setIntegerAt(SYNCABLE, syncable ? 1 : 0);
	}

	@Override
	public void setAddressNull()
	{
		// The "data1" column is cleared through the integer setter, which leaves the individual
		// address fields in place.
		setIntegerAt(ADDRESS_DATA, null);
	}
}
