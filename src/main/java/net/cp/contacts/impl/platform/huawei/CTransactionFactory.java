/*
 * Huawei transaction factory: it supplies the default Huawei phone and SIM account names and
 * types, builds CPTTNumber entries and exposes a key map that marks rows with the PTT mimetype. It
 * defines PTT types 0 and 1 with labels from string resources read through the constructor's
 * context. createPTTNumber and getPttKeyValues throw TransactionFactoryException until the base
 * class reports the factory initialised.
 */
package net.cp.contacts.impl.platform.huawei;

import android.content.Context;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.SparseArray;

import com.soldaria.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import net.cp.contacts.abstraction.TransactionFactoryException;
import net.cp.contacts.abstraction.datatype.IPTTNumber;
import net.cp.contacts.impl.CTransactionFactoryBase;
import net.cp.contacts.impl.platform.huawei.datatype.CPTTNumber;

public class CTransactionFactory extends CTransactionFactoryBase
{
	/**
	 * This static map is filled once in the static block and returned by reference, so every
	 * factory and caller sees the same instance.
	 */
	private static HashMap<String, Object>	pttKeyValues	= new HashMap<String, Object>();
	/**
	 * The context is used by getContext to load the localised PTT labels.
	 */
	private Context							context			= null;

	@Override
	protected Context getContext()
	{
		return this.context;
	}

	public CTransactionFactory(Context context)
	{
		this.context = context;
	}

	@Override
	public IPTTNumber createPTTNumber() throws TransactionFactoryException
	{
		if (!isInitialised())
		{
			throw new TransactionFactoryException("Not initialised. Need this to get resource strings.", null);
		}
		return new CPTTNumber();
	}

	static
	{
		// Phone.MIMETYPE is the generic data mimetype column, so these key values tag a row as a
		// PTT row.
		pttKeyValues.put(Phone.MIMETYPE, "vnd.android.cursor.item/ptt");
	}

	@Override
	public HashMap<String, Object> getPttKeyValues() throws TransactionFactoryException
	{
		if (!isInitialised())
		{
			throw new TransactionFactoryException("Not initialised. Need this to get resource strings." +
					" Make sure you have called the base class initialise last. it is the one which sets intialised to true...", null);
		}
		return pttKeyValues;
	}

	@Override
	public String getDefaultPhoneAccountType()
	{
		return "com.android.huawei.phone";
	}

	@Override
	public String getDefaultPhoneAccountName()
	{
		return "Phone";
	}

	@Override
	public String getDefaultSimAccountType()
	{
		return "com.android.huawei.sim";
	}

	@Override
	public String getDefaultSimAccountName()
	{
		return "USIM";
	}

	@Override
	protected ArrayList<Integer> defineSyncTypesPttNumber()
	{
		// The two sync types, 0 and 1, match the two keys given labels below.
		return new ArrayList<Integer>(Arrays.asList(0, 1));
	}

	@Override
	protected SparseArray<String> defineLocalisedTypesPttNumber()
	{
		SparseArray<String> typesAndLabels = new SparseArray<String>();
		// This needs the constructor to have received a non-null context.
		typesAndLabels.put(0, getContext().getString(R.string.type_ptt1));
		typesAndLabels.put(1, getContext().getString(R.string.type_ptt2));
		return typesAndLabels;
	}
}
