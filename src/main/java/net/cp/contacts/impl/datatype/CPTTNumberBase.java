/*
 * Base for IPTTNumber entries. It keeps a static table of localised type labels that must be
 * installed once before use, offers the three types home, work and other, and orders entries by
 * type string and then number.
 */
package net.cp.contacts.impl.datatype;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collection;

import net.cp.contacts.abstraction.datatype.IDataEntry;
import net.cp.contacts.abstraction.datatype.IPTTNumber;
import net.cp.contacts.impl.CDataEntryBase;

public abstract class CPTTNumberBase extends CDataEntryBase implements IPTTNumber  {

	private static SparseArray<String> gLocalisedSupportedLabels;
	
	public static void setLocalisedSupportedTypes(SparseArray<String> values) {
		gLocalisedSupportedLabels = values;
	}
	
	@Override
	public SparseArray<String> getLocalisedSupportedTypes() {
		// Fails loudly instead of returning null, so setLocalisedSupportedTypes must run before
		// any list of labels is built.
		if (gLocalisedSupportedLabels == null) {
			throw new RuntimeException("CPTTNumber localised supported types not initialized!");
		}
		return gLocalisedSupportedLabels;
	}
	
	@Override
	public int[] getSupportedTypes() {
		// A fresh array on each call, in the order home (1), work (2), other (0).
		return new int[] {
				CPTTType.PTT_HOME,
				CPTTType.PTT_WORK,
				CPTTType.PTT_OTHER
		};
	}
	

	
	@Override
	public int compareTo(IDataEntry another) {
		int ret = 0;
		// Entries of any other kind compare as 0.
		if (another instanceof IPTTNumber) {
			IPTTNumber c = (IPTTNumber) another;
			Collection<String> strings1 = getStringsForComparisson(new ArrayList<String>(), this);
			Collection<String> strings2 = getStringsForComparisson(new ArrayList<String>(), c);
			
			ret = compare(strings1, strings2);
		}
		return ret;
	}
	
	protected Collection<String> getStringsForComparisson(Collection<String> into, IPTTNumber c) {
		// The type comes first, so entries sort by type code as text before by number.
		into.add(c.getType().asString());
		into.add(c.getNumber());
		
		return into;
	}
	
}
