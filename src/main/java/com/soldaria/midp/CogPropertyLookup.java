/*
 * Keeps one shared default property for each property type, keyed by the number that property's
 * getCogType returns, so callers can fetch a default instance for a type. Each default is an
 * anonymous subclass whose hasDefaultContent returns true no matter what value it holds. The
 * string, typed-string and array defaults also replace a comparison helper, so that null and empty
 * values compare as equal. The table is filled when getInstance first creates the single instance,
 * and getDefaultCogProperty only reads it afterwards.
 */
package com.soldaria.midp;

import java.util.Vector;

/**
 * Central lookup of the default property instance for each property type.
 * 
 */
public class CogPropertyLookup {

	/**
	 * Constants
	 */
	public final static long DEFAULT_BOOL = 0L;

	/**
	 * hasDefaultContent is forced to true, so code asking this instance whether it is at its
	 * default always gets yes.
	 */
	public final static CogUIntData DEFAULT_UINT_DATA = new CogUIntData() {
		public boolean hasDefaultContent() {
			return true;
		}
	};
	public final static CogIntData DEFAULT_INT_DATA = new CogIntData() {
		public boolean hasDefaultContent() {
			return true;
		}
	};
	@SuppressWarnings("serial")
	public final static CogStringData DEFAULT_STRING_DATA = new CogStringData() {
		public boolean hasDefaultContent() {
			return true;
		}
		// Replaces the inherited helper that CogStringData.isEqualTo calls, so comparing against
		// this default treats a null string and "" as the same value.
		protected boolean areStringFieldsTheSame(String str1, String str2) {
			return utility_areStringFieldsTheSame_EquateNullWithZeroLen(str1, str2);
		}
	};
	public final static CogUIntData DEFAULT_BOOL_DATA = new CogUIntData(
			CogPropertyData.NO_PROPERTYID, DEFAULT_BOOL) {
		public boolean hasDefaultContent() {
			return true;
		}
	};
	public final static CogDateData DEFAULT_DATE_DATA = new CogDateData() {
		public boolean hasDefaultContent() {
			return true;
		}
	};
	public final static CogFilePointerData DEFAULT_FILE_POINTER_DATA = new CogFilePointerData() {
		public boolean hasDefaultContent() {
			return true;
		}
	};
	@SuppressWarnings("serial")
	public final static CogTypedStringData DEFAULT_TYPED_STRING_DATA = new CogTypedStringData() {
		public boolean hasDefaultContent() {
			return true;
		}
		protected boolean areStringFieldsTheSame(String str1, String str2) {
			return utility_areStringFieldsTheSame_EquateNullWithZeroLen(str1, str2);
		}
	};
	public final static CogArrayData DEFAULT_ARRAY_DATA = new CogArrayData() {
		public boolean hasDefaultContent() {
			return true;
		}
		// The array default compares null and zero-size vectors as equal, and does the same for
		// null and empty strings inside matching entries.
		protected boolean areCogStringDataVectorsTheSame(Vector aVector1, Vector aVector2) {
			return utility_areCogStringDataVectorsTheSame_EquateNullWithZeroSize(aVector1, aVector2);
		}
	};
	public final static CogBlobData DEFAULT_BLOB_DATA = new CogBlobData() {
		public boolean hasDefaultContent() {
			return true;
		}
	};

	/**
	 * Data members
	 */
	private static CogPropertyLookup gInstance = null;
	private static SerializableSparseArray<CogPropertyData> gDefaultProperties;

	/**
	 * Instance accessor. Creates the shared instance on first use.
	 * 
	 * @return the one and only CogPropertyLookup instance.
	 */
	public static CogPropertyLookup getInstance() {
		// The table is built only on this first call, so getDefaultCogProperty must be reached
		// through getInstance.
		if (gInstance == null) {
			gInstance = new CogPropertyLookup();
		}
		return gInstance;
	}

	private CogPropertyLookup() {
		createDefaultProperties();
	}

	private void createDefaultProperties() {
		// Each put uses the property's type narrowed to int as the key; a later put with the same
		// type replaces the earlier entry.
		gDefaultProperties = new SerializableSparseArray<CogPropertyData>();
		gDefaultProperties.put((int) DEFAULT_UINT_DATA.getCogType(),
				DEFAULT_UINT_DATA);
		gDefaultProperties.put((int) DEFAULT_INT_DATA.getCogType(),
				DEFAULT_INT_DATA);
		gDefaultProperties.put((int) DEFAULT_STRING_DATA.getCogType(),
				DEFAULT_STRING_DATA);
		gDefaultProperties.put((int) DEFAULT_BOOL_DATA.getCogType(), DEFAULT_BOOL_DATA);
		gDefaultProperties.put((int) DEFAULT_DATE_DATA.getCogType(),
				DEFAULT_DATE_DATA);
		gDefaultProperties.put(
				(int) DEFAULT_FILE_POINTER_DATA.getCogType(),
				DEFAULT_FILE_POINTER_DATA);
		gDefaultProperties.put(
				(int) DEFAULT_TYPED_STRING_DATA.getCogType(),
				DEFAULT_TYPED_STRING_DATA);
		gDefaultProperties.put((int) DEFAULT_ARRAY_DATA.getCogType(), DEFAULT_ARRAY_DATA);
		gDefaultProperties.put((int) DEFAULT_BLOB_DATA.getCogType(), DEFAULT_BLOB_DATA);	
	}

	/**
	 * Get a default instance for the specified property type.
	 * 
	 * @param propertyType
	 * @return the default property for the specified type, null if not supported
	 */
	public CogPropertyData getDefaultCogProperty(long propertyType) {
		// The type is narrowed to int the same way as in createDefaultProperties, so a long type
		// maps to the same key it was stored under.
		return gDefaultProperties.get((int) propertyType);
	}

}
