/*
 * Wraps one integer type code. Equality and the hash depend only on that code, and getLabel maps 2
 * to the work string, 1 to home and every other code to other, reading the text from the
 * application's resources.
 */
package net.cp.contacts.impl.datatype;

import com.soldaria.android.R;

import net.cp.connect.nii.Application;
import net.cp.contacts.abstraction.datatype.IPTTType;

public class CPTTType implements IPTTType {

	public static final int PTT_OTHER = 0;
	public static final int PTT_HOME = 1;
	public static final int PTT_WORK = 2;
	
	int type;
	
	public CPTTType(int type) {
		this.type = type; 
	}
	
	@Override
	public String asString() {
		return Integer.toString(type);
	}

	@Override
	public Integer toInteger() {
		return type;
	}

	@Override
	public boolean isDataEqual(IPTTType another) {
		return ( another instanceof CPTTType ) && ((CPTTType)another).type == this.type ;
	}


	@Override
	public String getHashString() {
		// Widening to long gives the same digits as asString, so for example type 2 hashes the
		// string "2".
		return Long.toString(this.type);
	}
	
	@Override
	public int getHashValue() {
		return getHashString().hashCode();
	}
	@Override
	public String toString() {
		// Calls getLabel, so it needs the Application instance to be available.
		return "PTTType  " + toInteger() + " > " + getLabel();  
	}

	@Override
	public String getLabel() {
		if ( type == PTT_WORK )
			return Application.getInstance().getString(R.string.type_work);
		else if (type == PTT_HOME )
			return Application.getInstance().getString(R.string.type_home);
		else 
			return Application.getInstance().getString(R.string.type_other);
	}
}
