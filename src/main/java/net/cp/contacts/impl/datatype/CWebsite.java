/*
 * Maps a website data row onto generic columns: URL in "data1", type in "data2", label in "data3",
 * using the CDataEntryBase accessors. Getters hand a failed read to handleTypeException and, if
 * that returns, return null or -1. setCustomTypeWithLabel keeps label and type consistent, and
 * compareTo orders entries by type, label and URL through the inherited compare.
 */
package net.cp.contacts.impl.datatype;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collection;

import net.cp.contacts.abstraction.datatype.IDataEntry;
import net.cp.contacts.abstraction.datatype.IWebsite;
import net.cp.contacts.impl.CDataEntryBase;

public class CWebsite extends CDataEntryBase implements IWebsite
{
	public final static String	URL	= "data1";

	public static final int	TYPE_CUSTOM	= 0;
	public static final int	TYPE_HOMEPAGE	= 1;
	public static final int	TYPE_BLOG	= 2;
	public static final int	TYPE_PROFILE	= 3;
	public static final int	TYPE_HOME	= 4;
	public static final int	TYPE_WORK	= 5;
	public static final int	TYPE_FTP	= 6;
	public static final int	TYPE_OTHER	= 7;

	public static final String	MIMETYPE	= "vnd.android.cursor.item/website";
	public static final String	TYPE		= "data2";
	public static final String	LABEL		= "data3";

	@Override
	public String getMimetype()
	{
		return MIMETYPE;
	}

	@Override
	public String getUrl()
	{
		String url = null;
		try
		{
			url = getStringAt(URL);
		}
		catch (Exception e)
		{
			handleTypeException(e);
		}

		return url;
	}

	@Override
	public void setUrl(String url)
	{
		setStringAt(URL, url);
	}

	@Override
	public int getType()
	{
		// -1 is the fallback when reading or unboxing the stored type fails and
		// handleTypeException returns.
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
		// A non-null label sets the type to TYPE_CUSTOM (0), and a null label clears the type
		// column, so the label and the custom type are always set or cleared together.
		setStringAt(LABEL, label);
		if (label != null)
			setIntegerAt(TYPE, TYPE_CUSTOM);
		else
			setIntegerAt(TYPE, null);
	}

	@Override
	public final SparseArray<String> getLocalisedSupportedTypes()
	{
		return gLocalisedSupportedLabels;
	}

	@Override
	public int compareTo(IDataEntry another)
	{
		int iRes = 0;
		// Non-website entries compare as equal (0).
		if (another instanceof IWebsite)
		{
			IWebsite that = (IWebsite)another;

			iRes = compare(getStringsForComparisson(new ArrayList<String>(), this),
					getStringsForComparisson(new ArrayList<String>(), that));
		}

		return iRes;
	}

	protected Collection<String> getStringsForComparisson(Collection<String> strings, IWebsite that)
	{
		// The type is added as a string (for example blog gives "2"), followed by label and URL;
		// the same order on both sides lets compare match the fields by position.
		strings.add(Integer.toString(that.getType()));
		strings.add(that.getLabel());
		strings.add(that.getUrl());

		return strings;
	}

	/**
	 * This static is private to this class, so website labels are kept apart from those of other
	 * data types and are null until setLocalisedTypes runs.
	 */
	private static SparseArray<String>	gLocalisedSupportedLabels;

	public static void setLocalisedTypes(SparseArray<String> localised)
	{
		gLocalisedSupportedLabels = localised;
	}
}
