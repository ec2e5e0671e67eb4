package net.cp.contacts.impl.platform.motorola3G;

import android.content.Context;
import android.provider.ContactsContract;

import com.soldaria.android.R;

import java.util.HashMap;

import net.cp.contacts.abstraction.TransactionFactoryException;
import net.cp.contacts.abstraction.datatype.IPTTNumber;
import net.cp.contacts.impl.CTransactionFactoryBase;
import net.cp.contacts.impl.platform.motorola3G.datatype.CPTTNumber;

/**
 * ITransactionFactory implementation for the motorola3G platform
 * 
 */
public class CTransactionFactory extends CTransactionFactoryBase {

	private final Context context;
	/**
	 * The map is shared by all factories and returned without copying, so changing it affects
	 * every caller.
	 */
	private static HashMap<String, Object> pttKeyValues;

	static {
		pttKeyValues = new HashMap<String, Object>();
		// PTT numbers are stored as ordinary phone rows, told apart only by phone type 100.
		// CAddressbook relies on the same value.
		pttKeyValues.put(ContactsContract.Data.MIMETYPE,
				"vnd.android.cursor.item/phone_v2");
		// phone type 100 marks a PTT number
		pttKeyValues.put(ContactsContract.CommonDataKinds.Phone.TYPE, 100);
	}

	/**
	 * Constructor receives the Android runtime Context
	 * 
	 * @param context
	 *            Context
	 * @see Context
	 */
	public CTransactionFactory(Context context) {
		this.context = context;
	}

	@Override
	protected Context getContext() {
		return this.context;
	}

	/**
	 * As well as the base class initialisations the Motorola3G specific stuff
	 * is done here
	 */
	@Override
	public void initialise() {
		// localised labels for other, home and work (string resources)
		CPTTNumber.setLocalisedLabelForOther(context.getString(R.string.type_other));
		// These labels are static on CPTTNumber, so the factory that initialises last sets them
		// for everyone.
		CPTTNumber.setLocalisedLabelForHome(context.getString(R.string.type_home));
		CPTTNumber.setLocalisedLabelForWork(context.getString(R.string.type_work));
		// This must run last because it marks the factory initialised. The guarded methods then
		// only run after the labels are set.
		super.initialise();
	}

	@Override
	public IPTTNumber createPTTNumber() throws TransactionFactoryException {
		if (!isInitialised()) {
			throw new TransactionFactoryException(
					"Not initialised. Need this to get resource strings. Make sure you have called the base class initialise last. it is the one which sets intialised to true...",
					null);
		}

		return new CPTTNumber();
	}

	/**
	 * Returns the key/values that identify a PTT number row in the data table
	 */
	@Override
	public HashMap<String, Object> getPttKeyValues()
			throws TransactionFactoryException {
		if (!isInitialised()) {
			throw new TransactionFactoryException(
					"Not initialised. Need this to get resource strings. Make sure you have called the base class initialise last. it is the one which sets intialised to true...",
					null);
		}

		return pttKeyValues;
	}

	@Override
	public String getDefaultPhoneAccountType() {
		return "com.motorola.android.phone";
	}

	@Override
	public String getDefaultPhoneAccountName() {
		return "Phone";
	}

	@Override
	public String getDefaultSimAccountType() {
		return "unknown for sim";
	}

	@Override
	public String getDefaultSimAccountName() {
		return "unknown for sim";
	}
}
