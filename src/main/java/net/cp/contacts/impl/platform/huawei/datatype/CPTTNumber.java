/*
 * Maps the Huawei PTT row's integer type column to one of two shared CPTTType instances and back,
 * and exposes those two instances as the supported types.
 */
package net.cp.contacts.impl.platform.huawei.datatype;

import android.net.Uri;
import android.provider.ContactsContract;

import net.cp.contacts.abstraction.datatype.IPTTType;
import net.cp.contacts.impl.datatype.CPTTType;

/**
 * IPTTNumber implementation for the huawei platform
 * 
 */
public class CPTTNumber extends
		net.cp.contacts.impl.platform.huawei.datatype.CPTTNumberBase {
	public static Uri PTT_DATA_CONTENT_URI = Uri.withAppendedPath(
			ContactsContract.Data.CONTENT_URI, "ptt");

	/**
	 * Supported PTT types for the Huawei platform.
	 */
	private static final IPTTType[] SUPPORTED_PTT_TYPES = { new CPTTType(
			CPTTNumber.TYPE_PTT1), new CPTTType(CPTTNumber.TYPE_PTT2) };

	@Override
	public IPTTType getType() {
		IPTTType type = null;
		try {
			Integer typeId = getIntegerAt(CPTTNumberBase.TYPE);
			// A missing type becomes -1, which falls to the default branch like any unrecognised
			// value. If reading throws, handleTypeException runs and null is returned.
			int typeIdValue = typeId != null ? typeId : -1;

			switch (typeIdValue) {
			case TYPE_PTT1:
				type = SUPPORTED_PTT_TYPES[0];
				break;
			case TYPE_PTT2:
				type = SUPPORTED_PTT_TYPES[1];
				break;
			// Unknown values default to the first PTT type.
			default:
				type = SUPPORTED_PTT_TYPES[0];
			}
		} catch (Exception ex) {
			handleTypeException(ex);
		}

		return type;
	}

	@Override
	public void setType(IPTTType type) {
		// Compares by reference, so only the first instance from getSupportedPTTTypes or getType
		// writes TYPE_PTT1. Any other object, including null, writes TYPE_PTT2.
		if (type == SUPPORTED_PTT_TYPES[0])
			setIntegerAt(CPTTNumberBase.TYPE, CPTTNumberBase.TYPE_PTT1);
		else
			setIntegerAt(CPTTNumberBase.TYPE, CPTTNumberBase.TYPE_PTT2);
	}

	@Override
	public IPTTType[] getSupportedPTTTypes() {
		return SUPPORTED_PTT_TYPES;
	}
}
