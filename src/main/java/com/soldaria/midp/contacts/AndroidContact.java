/*
 * Holds one contact as a table from integer field ids to Field objects, where each field carries
 * one or more values, each with an attribute bit mask and an optional source id. The add, merge
 * and set methods create a field the first time an id is written and after that append to it or
 * replace some of its values; the getters return "", null or -1 when an id or index is missing.
 * The get...Values methods read those fields and build ContentValues rows keyed by Android
 * contacts provider column names. The paired type-mapping helpers translate between provider type
 * codes and attribute masks, using isFlagSet for every bit test. A lazily created SourceInfo table
 * keyed by URI and a small set of photo details sit beside the field table.
 */
package com.soldaria.midp.contacts;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.provider.Contacts;

import com.soldaria.android.R;
import com.soldaria.android.addressbook.SourceInfo;
import com.soldaria.android.addressbook.sourceid.DataIdAssociation;
import com.soldaria.android.configuration.Implementations;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class AndroidContact extends Contact {

	/**
	 * Field ids for name parts; their numeric order differs from NAME_FIELDS, and NAME_FIELDS
	 * order is the one getFormattedName joins in.
	 */
	public static final int NAME_PREFIX = 1008;
	public static final int NAME_GIVEN = 1006;
	public static final int NAME_OTHER = 1007;
	public static final int NAME_FAMILY = 1005;
	public static final int NAME_SUFFIX = 1009;

	/**
	 * Returned by getChatProtocolFromAttributes when none of the chat protocol flags is set.
	 */
	protected static final int PROTOCOL_NONE = -1;
	/**
	 * getIdenValues reads the three PTT ids, and getContactMethodsValues reads CHAT_ADDRESS.
	 */
	public static final int PTT_TEL = 1001;
	public static final int PTT_SDG = 1002;
	public static final int PTT_TALKGROUP = 1003;
	public static final int CHAT_ADDRESS = 1004;

	public static final String LABEL_CHAT_ADDRESS = "CHAT_ADDRESS";

	/**
	 * Order matters: getFormattedName concatenates the parts prefix, given, other, family, suffix.
	 */
	public static final int[] NAME_FIELDS = {
			NAME_PREFIX, NAME_GIVEN, NAME_OTHER, NAME_FAMILY, NAME_SUFFIX };

	// address fields
	public static final int ADDR_HOME_STREET = 1010;
	public static final int ADDR_HOME_STREET2 = 1011;
	public static final int ADDR_HOME_STREET3 = 1012;
	public static final int ADDR_HOME_CITY = 1013;
	public static final int ADDR_HOME_STATE = 1014;
	public static final int ADDR_HOME_ZIP = 1015;
	public static final int ADDR_HOME_COUNTRY = 1016;

	public static final int ADDR_WORK_STREET = 1017;
	public static final int ADDR_WORK_STREET2 = 1018;
	public static final int ADDR_WORK_STREET3 = 1019;
	public static final int ADDR_WORK_CITY = 1020;
	public static final int ADDR_WORK_STATE = 1021;
	public static final int ADDR_WORK_ZIP = 1022;
	public static final int ADDR_WORK_COUNTRY = 1023;

	public static final int ADDR_OTHER_STREET = 1024;
	public static final int ADDR_OTHER_STREET2 = 1025;
	public static final int ADDR_OTHER_STREET3 = 1026;
	public static final int ADDR_OTHER_CITY = 1027;
	public static final int ADDR_OTHER_STATE = 1028;
	public static final int ADDR_OTHER_ZIP = 1029;
	public static final int ADDR_OTHER_COUNTRY = 1030;

	// phone fields
	public static final int TEL_HOME = 1031;
	public static final int TEL_WORK = 1032;
	public static final int TEL_OTHER = 1033;
	public static final int TEL_MOBILE_HOME = 1034;
	public static final int TEL_MOBILE_WORK = 1035;
	public static final int TEL_MOBILE_OTHER = 1036;
	public static final int TEL_FAX_HOME = 1037;
	public static final int TEL_FAX_WORK = 1038;
	public static final int TEL_FAX_OTHER = 1039;
	public static final int TEL_PTT_HOME = 1040;
	public static final int TEL_PTT_WORK = 1041;
	public static final int TEL_PTT_OTHER = 1042;

	// emails
	public static final int EMAIL_HOME = 1043;
	public static final int EMAIL_WORK = 1044;
	public static final int EMAIL_OTHER = 1045;

	// web
	public static final int WEB_HOME = 1046;
	public static final int WEB_WORK = 1047;
	public static final int WEB_OTHER = 1048;

	/**
	 * Twenty-one ids in three groups of seven (street, street2, street3, city, state, zip,
	 * country) for home, work and other.
	 */
	public static final int[] ADDR_FIELDS = { ADDR_HOME_STREET,
			ADDR_HOME_STREET2, ADDR_HOME_STREET3, ADDR_HOME_CITY,
			ADDR_HOME_STATE, ADDR_HOME_ZIP, ADDR_HOME_COUNTRY,
			ADDR_WORK_STREET, ADDR_WORK_STREET2, ADDR_WORK_STREET3,
			ADDR_WORK_CITY, ADDR_WORK_STATE, ADDR_WORK_ZIP, ADDR_WORK_COUNTRY,
			ADDR_OTHER_STREET, ADDR_OTHER_STREET2, ADDR_OTHER_STREET3,
			ADDR_OTHER_CITY, ADDR_OTHER_STATE, ADDR_OTHER_ZIP,
			ADDR_OTHER_COUNTRY };

	/**
	 * Nine ids covering the plain, mobile and fax variants; the three TEL_PTT ids are not
	 * included.
	 */
	public static final int[] TEL_FIELDS = { TEL_HOME, TEL_WORK, TEL_OTHER,
			TEL_MOBILE_HOME, TEL_MOBILE_WORK, TEL_MOBILE_OTHER, TEL_FAX_HOME,
			TEL_FAX_WORK, TEL_FAX_OTHER };

	/**
	 * Each flag is a distinct power of two from 2^11 to 2^21, above the low bits (4 through 1024)
	 * used by the type-mapping helpers, so a mask can hold one of each at once.
	 */
	public static final int ATTR_PTT = 2048;
	public static final int ATTR_SDG = 4096;
	public static final int ATTR_TALKGROUP = 8192;

	// attributes for protocols
	public static final int ATTR_WINDOWS_LIVE = 16384;
	public static final int ATTR_YAHOO = 32768;
	public static final int ATTR_SKYPE = 65536;
	public static final int ATTR_QQ = 131072;
	public static final int ATTR_GOOGLE = 262144;
	public static final int ATTR_ICQ = 524288;
	public static final int ATTR_JABBER = 1048576;
	public static final int ATTR_AIM = 2097152;

	/**
	 * Each key is a field id mapped to one Field; all values written for that id live inside that
	 * single Field object.
	 */
	private Hashtable<Integer, Field> mFieldsToValues = new Hashtable<Integer, Field>();

	public AndroidContact(ContactList contactList) {
		super(contactList);
		// Contact, the superclass, receives the list in the call above; getContactList returns
		// this field.
		this.contactList = contactList;
		Ln.d("Created new AndroidContact object");
	}

	/**
	 * True when no field is stored, so a contact that holds only source information or photo
	 * details still counts as undefined.
	 */
	public boolean isUndefined() {
		return mFieldsToValues == null || mFieldsToValues.size() <= 0;
	}

	/**
	 * put replaces any field already stored under the same id, so setUID and setRevision discard
	 * older values instead of appending.
	 */
	protected void addField(Field field) {
		mFieldsToValues.put(field.id(), field);
	}

	private Field getField(int id) {
		return (Field) mFieldsToValues.get(id);
	}

	/**
	 * Throws ClassCastException if the id holds an array or byte field.
	 */
	protected AndroidContact$StringField getStringField(int id) {
		return (AndroidContact$StringField) mFieldsToValues.get(id);
	}

	/**
	 * Returns -1 when the id is absent, which is different from 0 for a field with no values;
	 * callers that sum counts clamp with Math.max or test > 0.
	 */
	public int countValues(int id) {
		Field field = getField(id);
		return field != null ? field.getValueCount() : -1;
	}

	@Override
	public ContactList getContactList() {
		return contactList;
	}

	/**
	 * Ids come out in Hashtable enumeration order, which is neither insertion nor numeric order;
	 * the array size is taken before the enumeration, so the table must not change between the two
	 * steps.
	 */
	public int[] getFields() {
		int fields[] = new int[mFieldsToValues.size()];
		Enumeration<Integer> ids = mFieldsToValues.keys();
		for (int i = 0; ids.hasMoreElements(); i++) {
			fields[i] = ((Integer) ids.nextElement()).intValue();
		}
		return fields;
	}

	/**
	 * Unlike the value getters, there is no null check: an absent id makes get return null and the
	 * call throws NullPointerException.
	 */
	public int getAttributes(int id, int index) {
		return mFieldsToValues.get(id).getAttributes(index);
	}

	/**
	 * Dispatches on the concrete field class; a missing id or any other Field subclass gives null.
	 */
	public Object get(int id, int index) {
		Field field = mFieldsToValues.get(id);
		if (field == null) {
			return null;
		} else if (field instanceof AndroidContact$StringField) {
			return ((AndroidContact$StringField) field).getValue(index);
		} else if (field instanceof AndroidContact$StringArrayField) {
			return ((AndroidContact$StringArrayField) field).getValue(index);
		} else if (field instanceof AndroidContact$ByteArrayField) {
			return ((AndroidContact$ByteArrayField) field).getValue(index);
		} else {
			return null;
		}
	}

	public Field get(int id) {
		return mFieldsToValues.get(id);
	}

	/**
	 * Removes the whole field with all its values and source ids; removeValue drops a single entry
	 * instead.
	 */
	public void clearField(int id) {
		mFieldsToValues.remove(Integer.valueOf(id));
	}

	/**
	 * Gives "" rather than null when the id is missing or index >= count, e.g. getString(117, 1)
	 * on a contact with one UID value returns "".
	 */
	public String getString(int id, int index) {
		AndroidContact$StringField field = (AndroidContact$StringField) mFieldsToValues.get(id);
		return field != null && field.getValueCount() > index ? ((String) field
				.getValue(index)) : "";
	}

	/**
	 * Byte fields are checked first; every other field type is cast to StringField, so calling
	 * this on a StringArrayField id throws ClassCastException.
	 */
	public Long getSourceId(int id, int index) {
		Field field = mFieldsToValues.get(id);
		if (field instanceof AndroidContact$ByteArrayField) {
			AndroidContact$ByteArrayField bfield = (AndroidContact$ByteArrayField) field;
			return bfield != null && bfield.getValueCount() > index ? bfield
					.getSourceId(index) : null;
		} else {
			AndroidContact$StringField sfield = (AndroidContact$StringField) field;
			return sfield != null && sfield.getValueCount() > index ? sfield
					.getSourceId(index) : null;
		}
	}

	/**
	 * Returns the stored array at that index, or null when the id is absent or the index is out of
	 * range; a field of another type causes a cast failure.
	 */
	public String[] getStringArray(int id, int index) {
		AndroidContact$StringArrayField field = (AndroidContact$StringArrayField) mFieldsToValues.get(id);
		return field != null && field.getValueCount() > index ? (String[]) field
				.getValue(index) : null;
	}

	/**
	 * Gives the source ids stored alongside the array value at the same index, so element j pairs
	 * with element j of getStringArray.
	 */
	public Long[] getSourceIdArray(int id, int index) {
		AndroidContact$StringArrayField field = (AndroidContact$StringArrayField) mFieldsToValues.get(id);
		return field != null && field.getValueCount() > index ? (Long[]) field
				.getSourceIds(index) : null;
	}

	public Long getSourceIdByteArray(int id, int index) {
		AndroidContact$ByteArrayField field = (AndroidContact$ByteArrayField) mFieldsToValues.get(id);
		return field != null && field.getValueCount() > index ? (Long) field
				.getSourceId(index) : null;
	}

	/**
	 * null for a missing id or an index past the end, mirroring getStringArray.
	 */
	public byte[] getBinary(int id, int index) {
		AndroidContact$ByteArrayField field = (AndroidContact$ByteArrayField) mFieldsToValues.get(id);
		return field != null && field.getValueCount() > index ? (byte[]) field
				.getValue(index) : null;
	}

	/**
	 * The first call for an id creates the field with this value; later calls append, so repeated
	 * calls build a multi-valued field.
	 */
	public void addString(int id, int attributes, String value) {
		AndroidContact$StringField myField = (AndroidContact$StringField) mFieldsToValues.get(id);

		if (myField == null) {
			myField = new AndroidContact$StringField(id, value, attributes);
			mFieldsToValues.put(id, myField);
		} else {
			myField.addValue(value, attributes);
		}
	}

	public void addString(int id, int attributes, String value, Long sourceId) {
		AndroidContact$StringField myField = (AndroidContact$StringField) mFieldsToValues.get(id);

		if (myField == null) {
			myField = new AndroidContact$StringField(id, value, attributes, sourceId);
			mFieldsToValues.put(id, myField);
		} else {
			myField.addValue(value, attributes, sourceId);
		}
	}

	/**
	 * Unlike addString, an existing field first loses the values matched by these attributes, then
	 * gets the new value, so one value per attribute set is kept.
	 */
	public void mergeString(int id, int attributes, String value) {
		AndroidContact$StringField myField = (AndroidContact$StringField) mFieldsToValues.get(id);

		if (myField == null) {
			Ln.d("mergeString - myField is null, so creating and putting");
			myField = new AndroidContact$StringField(id, value, attributes);
			mFieldsToValues.put(id, myField);
		} else {
			Ln.d("mergeString - myField found, so removing all attributes and adding a value");
			// clear it and remove all the values by this type of id
			myField.removeAllValuesByAttributes(attributes);

			// now add the new value
			myField.addValue(value, attributes);
		}
	}

	/**
	 * Same as mergeString without a source id, but the removal is narrowed to values matching both
	 * the attributes and this source id, so values from other sources survive.
	 */
	public void mergeString(int id, int attributes, String value, Long sourceId) {
		AndroidContact$StringField myField = (AndroidContact$StringField) mFieldsToValues.get(id);

		if (myField == null) {
			myField = new AndroidContact$StringField(id, value, attributes, sourceId);
			mFieldsToValues.put(id, myField);
		} else {
			// clear it and remove all the values by this type of id and source
			// id
			myField.removeAllValuesBySourceIdAndAttributes(attributes, sourceId);

			// now add the new value
			myField.addValue(value, attributes, sourceId);
		}
	}

	/**
	 * Adds one copy of value per source id, e.g. sourceIds {3, 9} gives two entries carrying the
	 * same string; with null sourceIds the matching values are removed and nothing is added.
	 */
	public void mergeString(int id, int attributes, String value,
			Long[] sourceIds) {
		AndroidContact$StringField myField = (AndroidContact$StringField) mFieldsToValues.get(id);

		if (myField == null) {
			// The field is created empty so the removal and add steps below run the same way for
			// new and existing fields.
			myField = new AndroidContact$StringField(id);
			mFieldsToValues.put(id, myField);
		}

		// remove all the values by this type of id
		myField.removeAllValuesByAttributes(attributes);

		if (sourceIds != null) {
			for (int i = 0; i < sourceIds.length; i++) {
				myField.addValue(value, attributes, sourceIds[i]);
			}
		}
	}

	/**
	 * Does nothing for a null or empty array; otherwise every element is appended under the same
	 * attributes.
	 */
	public void addStrings(int id, int attributes, String[] values) {
		if (values != null && values.length > 0) {
			AndroidContact$StringField myField = (AndroidContact$StringField) mFieldsToValues.get(id);

			if (myField == null) {
				myField = new AndroidContact$StringField(id, null, attributes);
				mFieldsToValues.put(id, myField);
			}

			for (int i = 0; i < values.length; i++) {
				myField.addValue(values[i], attributes);
			}
		}
	}

	public void addStrings(int id, int attributes, String[] values,
			Long[] sourceIds) {
		// Requires sourceIds to be null or the same length as values; e.g. three values with two
		// source ids is ignored entirely, without error.
		if (values != null
				&& values.length > 0
				&& (sourceIds == null || sourceIds != null
						&& sourceIds.length == values.length)) {
			AndroidContact$StringField myField = (AndroidContact$StringField) mFieldsToValues.get(id);

			if (myField == null) {
				myField = new AndroidContact$StringField(id, null, attributes, null);
				mFieldsToValues.put(id, myField);
			}

			for (int i = 0; i < values.length; i++) {
				if (sourceIds != null) {
					myField.addValue(values[i], attributes, sourceIds[i]);
				} else {
					myField.addValue(values[i], attributes);
				}
			}
		}
	}

	/**
	 * Every value gets the same single source id, which may be null.
	 */
	public void addStrings(int id, int attributes, String[] values, Long sourceId) {
		if (values != null && values.length > 0) {
			AndroidContact$StringField myField = (AndroidContact$StringField) mFieldsToValues.get(id);

			if (myField == null) {
				myField = new AndroidContact$StringField(id, null, attributes, null);
				mFieldsToValues.put(id, myField);
			}

			for (int i = 0; i < values.length; i++) {
				myField.addValue(values[i], attributes, sourceId);
			}
		}
	}

	/**
	 * Stores the whole array as one value, unlike addStrings, which stores each element as a
	 * separate value.
	 */
	public void addStringArray(int id, int attributes, String[] value) {
		AndroidContact$StringArrayField myField = (AndroidContact$StringArrayField) mFieldsToValues.get(id);
		if (myField == null) {
			myField = new AndroidContact$StringArrayField(id, value, attributes);
			mFieldsToValues.put(id, myField);
		} else {
			myField.addValue(value, attributes);
		}
	}

	/**
	 * Replaces the values having the given attributes by the values of the
	 * given DataIdAssociation.
	 *
	 * @param id
	 *            the field id
	 * @param attributes
	 *            the attributes of the values
	 * @param dataId2ValuesAssociation
	 *            the values to add
	 */
	public void setStringArray(int id, int attributes,
			DataIdAssociation dataId2ValuesAssociation) {
		// The values are kept in a StringField, not a StringArrayField, so getStringArray on this
		// id fails the cast; read them with getString.
		AndroidContact$StringField myField = (AndroidContact$StringField) mFieldsToValues.get(id);
		if (myField == null) {
			myField = new AndroidContact$StringField(id);
			myField.addValues(attributes, dataId2ValuesAssociation);
			mFieldsToValues.put(id, myField);
		} else {
			myField.removeAllValuesHaving(attributes);
			myField.addValues(attributes, dataId2ValuesAssociation);
		}
	}

	// Lookup for sourceinfoobjects based upon sourceInformationUri
	private Hashtable<String, SourceInfo> iSourceInfoLookup;

	/**
	 * The table is created on first use, and a second SourceInfo for the same URI replaces the
	 * first.
	 */
	public void setSourceInformation(String sourceInformationURI,
			SourceInfo sourceInfo) {
		if (iSourceInfoLookup == null) {
			iSourceInfoLookup = new Hashtable<String, SourceInfo>();
		}

		iSourceInfoLookup.put(sourceInformationURI, sourceInfo);
	}

	/**
	 * Drops the whole table, so the getters return null afterwards instead of an empty result.
	 */
	public void clearSourceInformation() {
		iSourceInfoLookup = null;
	}

	/**
	 * Get the corresponding SourceInfo object for given uri
	 *
	 * @param sourceInformationURI
	 * @return SourceInfo
	 */
	public SourceInfo getSourceInformation(String sourceInformationURI) {
		return iSourceInfoLookup != null ? iSourceInfoLookup
				.get(sourceInformationURI) : null;
	}

	/**
	 * 会返回所有 sourceinfo
	 */
	public Collection<SourceInfo> getAllSourceInformation() {
		// Hashtable.values() is a view backed by the table, so later setSourceInformation calls
		// show up in a collection already returned.
		return iSourceInfoLookup != null ? iSourceInfoLookup.values() : null;
	}

	public void addStringArray(int id, int attributes, String[] value,
			Long[] sourceId) {
		AndroidContact$StringArrayField myField = (AndroidContact$StringArrayField) mFieldsToValues.get(id);
		if (myField == null) {
			myField = new AndroidContact$StringArrayField(id, value, attributes, sourceId);
			mFieldsToValues.put(id, myField);
		} else {
			myField.addValue(value, attributes, sourceId);
		}
	}

	/**
	 * For an existing field, values carrying these attributes are removed per source id before the
	 * new array is appended; with null sourceId nothing is removed and the array is simply
	 * appended.
	 */
	public void mergeStringArray(int id, int attributes, String[] value,
			Long[] sourceId) {
		AndroidContact$StringArrayField myField = (AndroidContact$StringArrayField) mFieldsToValues.get(id);
		if (myField == null) {
			myField = new AndroidContact$StringArrayField(id, value, attributes, sourceId);
			mFieldsToValues.put(id, myField);
		} else {
			// now we need to check to see if we are dealing with one source id
			// or many
			if (sourceId != null) {
				// When all source ids are the same, e.g. {5, 5, 5}, one removal pass for 5 is
				// enough; mixed ids such as {5, 7} get one pass each.
				if (Utils.areContentsTheSame(sourceId)) {
					if (sourceId.length > 0)
						myField.removeAllValuesHaving(attributes, sourceId[0]);
				} else {
					for (int i = 0; i < sourceId.length; i++) {
						myField.removeAllValuesHaving(attributes, sourceId[i]);
					}
				}
			}

			myField.addValue(value, attributes, sourceId);
		}
	}

	/**
	 * Same create-or-append pattern as addString, with no attributes kept for binary values.
	 */
	public void addBinary(int id, byte[] value) {
		AndroidContact$ByteArrayField myField = (AndroidContact$ByteArrayField) mFieldsToValues.get(id);
		if (myField == null) {
			myField = new AndroidContact$ByteArrayField(id, value);
			mFieldsToValues.put(id, myField);
		} else {
			myField.addValue(value);
		}
	}

	public void addBinary(int id, byte[] value, Long sourceId) {
		AndroidContact$ByteArrayField myField = (AndroidContact$ByteArrayField) mFieldsToValues.get(id);
		if (myField == null) {
			myField = new AndroidContact$ByteArrayField(id, value, sourceId);
			mFieldsToValues.put(id, myField);
		} else {
			myField.addValue(value, sourceId);
		}
	}

	public int getInt(int id, int index) {
		return -1;
	}

	public void addInt(int id, int attributes, int value) {

	}

	public long getDate(int id, int index) {
		return 0;
	}

	public void addDate(int id, int attributes, long value) {

	}

	/**
	 * A missing id or an index >= count leaves the contact unchanged instead of throwing.
	 */
	public void removeValue(int id, int index) {
		Field field = mFieldsToValues.get(id);
		if (field != null && field.getValueCount() > index) {
			field.removeValueByIndex(index);
		}
	}

	// this function will generate a contect value that is to be inserted into
	// the android prodier
	public ContentValues getNoteValuesAB2() {
		// Returns null when field 108 has no value, so callers must skip the row; only the first
		// value is written.
		ContentValues values = null;
		// first get the note string if any
		if (countValues(108) > 0) {
			values = new ContentValues();
			// The row is linked through the UID string from field 117; an empty UID yields "".
			values.put("raw_contact_id", getUID());
			values.put("mimetype", "vnd.android.cursor.item/note");
			String note = getString(108, 0);
			values.put("data1", note);
		}

		return values;
	}

	// this function will generate a contect value that is to be inserted into
	// the android prodier
	public ContentValues getNicknameValuesAB2() {
		// Builds the same row as getNicknameValues from the first value of field 107, or returns
		// null when it is absent.
		ContentValues values = null;
		// first check if a nickname exists
		if (countValues(107) > 0) {
			values = new ContentValues();
			values.put("raw_contact_id", getUID());
			values.put("mimetype", "vnd.android.cursor.item/nickname");
			values.put("data2", Integer.valueOf(1));
			values.put("data1", getString(107, 0));
		}

		return values;
	}

	// this function will generate a contect value that is to be inserted into
	// the android prodier
	public ContentValues getNicknameValues() {
		ContentValues values = null;
		// first check if a nickname exists
		if (countValues(107) > 0) {
			values = new ContentValues();
			values.put("raw_contact_id", getUID());
			values.put("mimetype", "vnd.android.cursor.item/nickname");
			values.put("data2", Integer.valueOf(1));
			values.put("data1", getString(107, 0));
		}

		return values;
	}

	// this function will generate a contect value that is to be inserted into
	// the android prodier
	public ContentValues getPersonValues() {
		// totalCount only decides whether a row is built: name parts, field 105, field 108 and six
		// phone ids each add at most 1.
		int totalCount = 0;
		totalCount += countNameValues() > 0 ? 1 : 0;
		// formatted name
		totalCount += countValues(105) > 0 ? 1 : 0;
		totalCount += countValues(108) > 0 ? 1 : 0;

		totalCount += countValues(TEL_HOME) > 0 ? 1 : 0;
		totalCount += countValues(TEL_WORK) > 0 ? 1 : 0;
		totalCount += countValues(TEL_OTHER) > 0 ? 1 : 0;
		totalCount += countValues(TEL_MOBILE_HOME) > 0 ? 1 : 0;
		totalCount += countValues(TEL_MOBILE_WORK) > 0 ? 1 : 0;
		totalCount += countValues(TEL_MOBILE_OTHER) > 0 ? 1 : 0;

		ContentValues values = null;
		if (totalCount > 0) {
			values = new ContentValues();
			// handle name
			String name = getFormattedName();
			// Falls back to field 105 only when the assembled name parts are empty; if both are
			// missing the column gets "".
			if (name == null || name.length() <= 0) {
				name = getString(105, 0);
			}

			values.put("name", name);
			String note = getString(108, 0);
			values.put("notes", note);

			Ln.d("adding name: " + name + " note: " + note);
		}
		return values;
	}

	// this function will generate a contect value that is to be inserted into
	// the android prodier
	public ContentValues getPhotoValues() {
		// countValues gives -1 for a missing field, so both absence and an empty first value lead
		// to null.
		int totalCount = 0;
		totalCount += countValues(110);

		ContentValues values = new ContentValues();
		if (totalCount > 0) {
			byte[] getVal = getBinary(110, 0);
			if (getVal != null && getVal.length > 0) {
				values.put("data", getVal);
				Ln.d("retreived photo of length: " + getVal.length);
			} else {
				values = null;
			}
		} else {
			values = null;
		}
		return values;
	}

	private int getWebTypeFromAttributesAB2(int attributes) {
		// Maps attribute bit 8 to 4 and bit 512 to 5, checking 8 first; anything else gives 7, the
		// reverse of getAttributesFromWebTypeAB2 for 4 and 5.
		int res = 7;
		if (isFlagSet(attributes, 8)) {
			res = 4;
		} else if (isFlagSet(attributes, 512)) {
			res = 5;
		}

		return res;
	}

	// this function will generate a contect value that is to be inserted into
	// the android Organization
	public ContentValues[] getOrganizationValues() {
		// One slot per value of field 109; a slot stays null when neither a company nor a title
		// gave it content, so callers must skip null entries.
		ContentValues[] values = null;
		int totalCount = 0;
		totalCount += countValues(109);
		if (totalCount > 0) {
			values = new ContentValues[totalCount];
			// now loop through them all
			String title = null;
			for (int i = 0; i < totalCount; i++) {
				boolean foundTitle = false;
				values[i] = null;
				ContentValues cValue = new ContentValues();
				// this is the same title so only add it once, to the first one
				if (i == 0) {
					title = getString(116, 0);
					if (title != null && title.length() > 0) {
						foundTitle = true;
						cValue.put("title", title);
					}
				}
				// now get the id and if it has a title set it all to
				String id = getString(109, i);
				// Once a title is present, the first row gets company and type even if the company
				// string is empty.
				if ((id != null && id.length() > 0) || foundTitle) {
					cValue.put("company", id);
					cValue.put("type",
							getOrgTypeFromAttributes(getAttributes(109, i)));
				}
				if (cValue.size() > 0) {
					values[i] = cValue;
				}
				Ln.d("adding organization value: " + id);
			}
		}
		return values;
	}

	public ContentValues[] getIdenValues() {

		// countValues gives -1 for missing ids, so each count is clamped to 0 before it is used to
		// size the array.
		int iden1Count = countValues(PTT_TEL);
		iden1Count = (iden1Count < 0) ? 0 : iden1Count;
		int iden2Count = countValues(PTT_SDG);
		iden2Count = (iden2Count < 0) ? 0 : iden2Count;
		int iden3Count = countValues(PTT_TALKGROUP);
		iden3Count = (iden3Count < 0) ? 0 : iden3Count;
		ContentValues[] values = null;
		int totalCount = iden1Count + iden2Count + iden3Count;
		if (totalCount > 0) {
			// Layout is tel entries first, then SDG, then talkgroup: e.g. counts 2, 1 and 1 fill
			// slots 0–1, 2 and 3 of a four-slot array.
			values = new ContentValues[totalCount];
		}

		if (iden1Count > 0) {
			for (int i = 0; i < iden1Count; i++) {
				ContentValues cValue = new ContentValues();
				String id1 = getString(PTT_TEL, i);
				cValue.put("iden_number", id1);
				int type = getIdenTypeFromAttributes(getAttributes(PTT_TEL, i));
				// top talk entries get their label from the string resources
				if (type == 0) {
					cValue.put("iden_label", Utils.getContext()
							.getString(R.string.ptt_top_talk));
				}
				cValue.put("iden_type", type);
				Ln.d("adding PTT1: " + id1 + " with type: " + type);
				values[i] = cValue;
			}
		}
		if (iden2Count > 0) {
			if (values == null)
				values = new ContentValues[iden2Count];
			for (int i = 0; i < iden2Count; i++) {
				ContentValues cValue = new ContentValues();
				String id2 = getString(PTT_SDG, i);
				cValue.put("iden_number", id2);
				int type = getIdenTypeFromAttributes(getAttributes(PTT_SDG,
						i));
				cValue.put("iden_type", type);
				values[iden1Count + i] = cValue;
				Ln.d("adding PTT SDG: " + id2 + " with type: " + type);
			}
		}

		if (iden3Count > 0) {
			if (values == null)
				values = new ContentValues[iden3Count];
			for (int i = 0; i < iden3Count; i++) {
				ContentValues cValue = new ContentValues();
				String id3 = getString(PTT_TALKGROUP, i);
				cValue.put("iden_number", id3);
				int type = getIdenTypeFromAttributes(getAttributes(PTT_TALKGROUP,
						i));
				cValue.put("iden_type", type);
				values[iden1Count + iden2Count + i] = cValue;
				Ln.d("adding PTT TALKGROUP: " + id3 + " with type: " + type);
			}
		}
		return values;
	}

	public ContentValues[] getContactMethodsValues() {
		// Rows are gathered in a Vector because the total is only known after walking the email,
		// address and chat fields.
		Vector contactMethodsValues = new Vector();
		int totalEmailCount = 0;
		int totalInstantCount = 0;
		int totalAddressesCount = 0;
		int totalContactMethodCount = 0;
		// a missing field counts as -1, so only present ones are summed
		totalEmailCount += Math.max(0, countValues(EMAIL_HOME));
		totalEmailCount += Math.max(0, countValues(EMAIL_WORK));
		totalEmailCount += Math.max(0, countValues(EMAIL_OTHER));
		totalAddressesCount += countValues(104);
		totalInstantCount += countValues(CHAT_ADDRESS);

		// worst case we just have all the emails
		if (totalEmailCount > 0) {
			if (totalAddressesCount > 0)
				totalContactMethodCount += totalEmailCount
						+ totalAddressesCount;
			// The loop bound is rechecked on each pass; a missing id gives -1, so the loop does
			// not run.
			for (int i = 0; i < countValues(EMAIL_HOME); i++) {
				ContentValues cValue = new ContentValues();
				String email = getString(EMAIL_HOME, i);
				cValue.put("kind", 1);
				cValue.put("type", 1);
				cValue.put("data", email);
				Ln.d("adding email: " + email);
				contactMethodsValues.add(cValue);
			}
			for (int i = 0; i < countValues(EMAIL_WORK); i++) {
				ContentValues cValue = new ContentValues();
				String email = getString(EMAIL_WORK, i);
				cValue.put("kind", 1);
				cValue.put("type", Contacts.ContactMethods.TYPE_WORK);
				cValue.put("data", email);
				Ln.d("adding email: " + email);
				contactMethodsValues.add(cValue);
			}
			for (int i = 0; i < countValues(EMAIL_OTHER); i++) {
				ContentValues cValue = new ContentValues();
				String email = getString(EMAIL_OTHER, i);
				cValue.put("kind", 1);
				cValue.put("type", Contacts.ContactMethods.TYPE_OTHER);
				cValue.put("data", email);
				Ln.d("adding email: " + email);
				contactMethodsValues.add(cValue);
			}
		}

		// added all the emails now add all the addresses
		if (totalAddressesCount > 0) {
			// Field 104 values become kind-2 rows whose type comes from
			// getContactMethodTypeFromAttributes.
			for (int i = 0; i < totalAddressesCount; i++) {
				ContentValues cValue = new ContentValues();
				String addr = getString(104, i);
				cValue.put("kind", 2);
				int type = getContactMethodTypeFromAttributes(getAttributes(
						104, i));
				cValue.put("type", type);
				cValue.put("data", addr);
				contactMethodsValues.add(cValue);
				Ln.d("adding address: " + addr);
			}
		}

		if (totalInstantCount > 0) {
			for (int j = 0; j < totalInstantCount; j++) {
				ContentValues cValue = new ContentValues();
				String addr = getString(CHAT_ADDRESS, j);
				int protocol = getChatProtocolFromAttributes(getAttributes(
						CHAT_ADDRESS, j));
				cValue.put("kind", 3);
				// Chat rows always use type 3; the protocol number from the attributes, possibly
				// -1, goes into aux_data through the platform encoder.
				int type = 3;
				cValue.put("type", type);
				cValue.put("aux_data",
						Contacts.ContactMethods.encodePredefinedImProtocol(protocol));
				cValue.put("data", addr);
				contactMethodsValues.add(cValue);
				Ln.d("adding chat address: " + addr);
			}
		}

		// Returns null instead of an empty array when nothing was collected.
		return (contactMethodsValues.size() <= 0) ? null
				: (ContentValues[]) contactMethodsValues
				.toArray(new ContentValues[contactMethodsValues
				                           .size()]);
	}

	/**
	 * addField replaces rather than appends, so the contact keeps exactly one UID in field 117;
	 * setRevision does the same for field 114.
	 */
	public void setUID(String uid) {
		addField(new AndroidContact$StringField(117, uid, 0));
	}

	public void setRevision(String rev) {
		addField(new AndroidContact$StringField(114, rev, 0));
	}

	public String getRevision() {
		return getString(114, 0);
	}

	public String getUID() {
		return getString(117, 0);
	}

	public String getObjectID() {
		return getString(119, 0);
	}

	// helper functions

	public int getPhoneTypeFromAttributes(int attributes) {
		// Starts at 4 and keeps it when bits 4 and 512 are both set: e.g. 516 fails the first test
		// and the second, so the result is 4; 12 gives 5; 24 gives 2 because bit 16 is tested
		// before 8.
		int res = 4;

		// first check for fax
		if (isFlagSet(attributes, 4) && isFlagSet(attributes, 8)) {
			res = 5;
		} else if (!isFlagSet(attributes, 4) || !isFlagSet(attributes, 512)) {
			// it is not a work fax so we will do the rest
			if (isFlagSet(attributes, 16)) {
				res = 2;
			} else if (isFlagSet(attributes, 8)) {
				res = 1;
			} else if (isFlagSet(attributes, 512)) {
				res = 3;
			} else if (isFlagSet(attributes, 64)) {
				res = 6;
			} else if (isFlagSet(attributes, 32)) {
				res = 7;
			} else {
				res = 7;
			}
		}

		return res;
	}

	/**
	 * Inverse of getPhoneTypeFromAttributes for types 1–7, e.g. 4 gives 516, which maps back to 4;
	 * unknown types give 0.
	 */
	protected int getAttributesFromPhoneType(int androidType) {
		int labelMask = 0;
		switch (androidType) {
			case 1:
				labelMask = 8;
				break;
			case 2:
				labelMask = 16;
				break;
			case 3:
				labelMask = 512;
				break;
			case 4:
				labelMask = 516;
				break;
			case 5:
				labelMask = 12;
				break;
			case 6:
				labelMask = 64;
				break;
			case 7:
				labelMask = 32;
				break;
			default:
				break;
		}
		return labelMask;
	}

	protected int getAttributesFromPhoneTypeAB2(int type) {
		// Like getAttributesFromPhoneType but also maps 17 and 18; types 2 and 6 get bit 8 added
		// (24 and 72), and unknown types give 1024.
		int attr = 1024; // unspecified type
		switch (type) {
			case 1:
				attr = 8;
				break;
			case 2:
				attr = 24;
				break;
			case 3:
				attr = 512;
				break;
			case 4:
				attr = 516;
				break;
			case 5:
				attr = 12;
				break;
			case 6:
				attr = 72;
				break;
			case 17:
				attr = 528;
				break;
			case 18:
				attr = 576;
				break;
			default:
				break;
		}
		return attr;
	}

	/**
	 * PTT types combine ATTR_PTT with a low bit; e.g. 0 gives ATTR_PTT | 32, which
	 * getIdenTypeFromAttributes maps back to 0.
	 */
	protected int getAttributesFromIdenType(int androidType) {
		int attr = 0;
		switch (androidType) {
			case 0:
				attr = ATTR_PTT | 32;
				break;
			case 1:
				attr = ATTR_PTT | 512;
				break;
			case 2:
				attr = ATTR_PTT | 8;
				break;
			case 100:
				attr = ATTR_TALKGROUP;
				break;
			case 200:
				attr = ATTR_SDG;
				break;
			default:
				break;
		}

		return attr;
	}

	protected int getAttributesFromOrgType(int type) {
		// Types 0 and 2 both map to 32; every other type gives no bits.
		int attr = 0;
		switch (type) {
			case 0:
				attr = 32;
				break;
			case 2:
				attr = 32;
				break;
			default:
				break;
		}
		return attr;
	}

	protected int getOrgTypeFromAttributesAB2(int attr) {
		int type = 1;
		if (!isFlagSet(attr, 512) && isFlagSet(attr, 32)) {
			type = 2;
		}

		return type;
	}

	/**
	 * A known protocol, 0 to 7, takes priority and the address type is then ignored; only for
	 * other protocol values is the type mapped (1 to 8, 2 to 512).
	 */
	protected int getAttributesFromContactMethodType(int type, int protocol) {
		int attr = 0;
		switch (protocol) {
			case 0:
				attr = ATTR_AIM;
				break;
			case 1:
				attr = ATTR_WINDOWS_LIVE;
				break;
			case 2:
				attr = ATTR_YAHOO;
				break;
			case 3:
				attr = ATTR_SKYPE;
				break;
			case 4:
				attr = ATTR_QQ;
				break;
			case 5:
				attr = ATTR_GOOGLE;
				break;
			case 6:
				attr = ATTR_ICQ;
				break;
			case 7:
				attr = ATTR_JABBER;
				break;
			default:
				// no known protocol, so map the address type
				switch (type) {
					case 1:
						attr = 8;
						break;
					case 2:
						attr = 512;
						break;
					default:
						break;
				}
				break;
		}

		return attr;
	}

	/**
	 * 根据ATTR，返回对应的ContactMethods 约束。 现在只处理 TYPE_WORK，TYPE_HOME 别的忽略。
	 */
	protected int getContactMethodTypeFromAttributes(int attr) {
		// The bit-32 branch yields the same 3 as the default; 8 is tested before 512, so a mask
		// with both gives 1.
		int type = 3;
		if (isFlagSet(attr, 8)) {
			type = 1;
		} else if (isFlagSet(attr, 512)) {
			type = 2;
		} else if (isFlagSet(attr, 32)) {
			type = 3;
		}
		return type;
	}

	/**
	 * 根据ATTR，返回对应的ContactMethods 约束。
	 */
	protected int getChatProtocolFromAttributes(int attr) {
		// Flags are tested in a fixed order, so with several set the earliest wins: a mask holding
		// the flags for protocols 2 and 0 returns 2. With none set the result is PROTOCOL_NONE.
		int protocol = PROTOCOL_NONE;
		if (isFlagSet(attr, ATTR_WINDOWS_LIVE)) {
			protocol = 1;
		} else if (isFlagSet(attr, ATTR_YAHOO)) {
			protocol = 2;
		} else if (isFlagSet(attr, ATTR_SKYPE)) {
			protocol = 3;
		} else if (isFlagSet(attr, ATTR_QQ)) {
			protocol = 4;
		} else if (isFlagSet(attr, ATTR_GOOGLE)) {
			protocol = 5;
		} else if (isFlagSet(attr, ATTR_ICQ)) {
			protocol = 6;
		} else if (isFlagSet(attr, ATTR_JABBER)) {
			protocol = 7;
		} else if (isFlagSet(attr, ATTR_AIM)) {
			protocol = 0;
		}

		return protocol;
	}

	protected int getAttributesFromEmailTypeAB2(int type) {
		// Types 1 and 2 map to bits 8 and 512; any other type gives 1024.
		int attr = 1024;
		switch (type) {
			case 1:
				attr = 8;
				break;
			case 2:
				attr = 512;
				break;
		}
		return attr;
	}

	public int getAttributesFromAddressTypeAB2(int type) {
		// Same mapping as the email helper: 1 to 8, 2 to 512, anything else to 1024.
		int attr = 1024;
		switch (type) {
			case 1:
				attr = 8;
				break;
			case 2:
				attr = 512;
				break;
		}
		return attr;
	}

	/**
	 * Casts without a type check, so an id holding a StringField throws ClassCastException.
	 */
	protected AndroidContact$StringArrayField getArrayFieldAB2(int id) {
		return (AndroidContact$StringArrayField) mFieldsToValues.get(id);
	}

	protected int getAttributesFromWebTypeAB2(int type) {
		// Reverse of getWebTypeFromAttributesAB2: 4 to 8, 5 to 512, anything else to 1024, which
		// maps back to 7.
		int attributes = 1024;
		switch (type) {
			case 4:
				attributes = 8;
				break;
			case 5:
				attributes = 512;
				break;
		}
		return attributes;
	}

	protected int getPhoneTypeFromAttributesAB2(int attr) {
		// Follows the same steps as getPhoneTypeFromAttributes except there is no bit-64 case:
		// e.g. 12 gives 5, 516 stays 4, 24 gives 2.
		int res = 4;

		// first check for fax
		if (isFlagSet(attr, 4) && isFlagSet(attr, 8)) {
			res = 5;
		} else if (!isFlagSet(attr, 4) || !isFlagSet(attr, 512)) {
			// it is not a work fax so we will do the rest
			if (isFlagSet(attr, 16)) {
				res = 2;
			} else if (isFlagSet(attr, 16) && isFlagSet(attr, 32)) {
				res = 2;
			} else if (isFlagSet(attr, 8)) {
				res = 1;
			} else if (isFlagSet(attr, 512)) {
				res = 3;
			} else if (isFlagSet(attr, 32)) {
				res = 7;
			} else {
				res = 7;
			}
		}

		return res;
	}

	public int getIdenTypeFromAttributes(int androidType) {
		// The parameter holds an attribute mask. ATTR_PTT together with 512 keeps the default 1;
		// e.g. ATTR_PTT | 8 gives 2 and ATTR_SDG alone gives 200.
		int attr = 1;
		if (!isFlagSet(androidType, ATTR_PTT)
				|| !isFlagSet(androidType, 512)) {
			if (isFlagSet(androidType, ATTR_PTT)
					&& isFlagSet(androidType, 8)) {
				attr = 2;
			} else if (isFlagSet(androidType, ATTR_PTT)
					&& isFlagSet(androidType, 32)) {
				attr = 0;
			} else if (isFlagSet(androidType, ATTR_SDG)) {
				attr = 200;
			} else if (isFlagSet(androidType, ATTR_TALKGROUP)) {
				attr = 100;
			}
		}

		return attr;
	}

	private int getOrgTypeFromAttributes(int fAttribute) {
		// Either bit 512 or bit 32 gives 2, otherwise 1; getOrganizationValues uses this for the
		// type column.
		int res = 1;
		if (isFlagSet(fAttribute, 512) || isFlagSet(fAttribute, 32)) {
			res = 2;
		}
		return res;
	}

	/**
	 * photoSize
	 */
	private long photoSize = 0;

	/**
	 * Set by updatePhotoDetails to the PNG byte length, or 0 when no bitmap was loaded.
	 */
	public void setPhotoSize(long photoSize) {
		this.photoSize = photoSize;
	}

	public long getPhotoSize() {
		return this.photoSize;
	}

	/**
	 * 部分内存数据
	 */
	private byte[] photoPartial = null;

	/**
	 * Holds the 16-byte sample from generatePhotoPartial; an array of at most 16 bytes is stored
	 * as passed.
	 */
	public void setPhotoPartial(byte[] photoPartial) {
		this.photoPartial = photoPartial;
	}

	public byte[] getPhotoPartial() {
		return this.photoPartial;
	}

	/**
	 * Records the flag last passed to updatePhotoDetails, even when the photo load then failed.
	 */
	private boolean photoUpdated = false;

	public boolean getPhotoUpdated() {
		return this.photoUpdated;
	}

	/**
	 * With false, only the flag changes and the stored size and partial are kept.
	 */
	public void updatePhotoDetails(boolean photoUpdated) {
		this.photoUpdated = photoUpdated;

		try {
			if (this.photoUpdated) {
				// The UID string must parse as a long; otherwise NumberFormatException reaches the
				// outer catch and the photo details stay unchanged.
				Bitmap bitmap = Implementations.getAddressBook().loadContactPhoto(Long.parseLong(this.getUID()));
				byte[] partial = null;
				long photoSize = 0;

				try {
					if (bitmap != null) {
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						// PNG is lossless, so the quality argument 0 is ignored and the stored
						// size is that of the full encoding.
						bitmap.compress(Bitmap.CompressFormat.PNG, 0, baos);
						byte[] image = baos.toByteArray();
						photoSize = image.length;
						partial = this.generatePhotoPartial(image);
					}
				} finally {
					// Runs even if compression throws, so size and partial are reset to 0 and null
					// before the exception reaches the outer catch.
					this.setPhotoSize(photoSize);
					this.setPhotoPartial(partial);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Longer photos are reduced to their first and last 8 bytes, e.g. a 100-byte photo keeps bytes
	 * 0–7 and 92–99; 1 to 16 bytes returns the same array, and null or empty gives null.
	 */
	private byte[] generatePhotoPartial(byte[] photo) {
		byte[] partial = null;
		if (photo != null && photo.length != 0) {
			if (photo.length > 16) {
				partial = new byte[16];
				System.arraycopy(photo, 0, partial, 0, 8);
				System.arraycopy(photo, photo.length - 8, partial, 8, 8);
			} else {
				partial = photo;
			}
		}
		return partial;
	}

	/**
	 * Writes every value of every field with its source id to the log, then each SourceInfo; a
	 * field id with -1 values is skipped by the loop.
	 */
	public static void printContact(AndroidContact contact, String logKey) {
		int[] fields = contact.getFields();
		for (int i = 0; i < fields.length; i++) {
			int field = fields[i];
			int values = contact.countValues(field);
			for (int v = 0; v < values; v++) {
				Object o = contact.get(field, v);
				String value = null;
				// Array values are printed element by element, each with the source id at the same
				// position, or "null" when the field has no source id array.
				if (o instanceof String[]) {
					String[] ss = (String[]) (String[]) o;
					value = "";
					Long[] svs = contact.getSourceIdArray(field, v);
					for (int j = 0; j < ss.length; j++) {
						Long sid = null;
						if (svs != null) {
							sid = svs[j];
						}
						value += ss[j] + "(" + sid + "), ";
					}
				} else {
					// getSourceId casts non-byte fields to StringField, so this branch relies on
					// non-array values living in string or byte fields.
					Long svs = contact.getSourceId(field, v);
					value = o.toString() + "(" + svs + ")";
				}
				Ln.d("Unit Testing - " + logKey, "FieldID=" + field
						+ " Value=" + value);
			}
		}

		Collection<SourceInfo> sis = contact.getAllSourceInformation();
		if (sis != null) {
			for (Iterator iter = sis.iterator(); iter.hasNext();) {
				SourceInfo element = (SourceInfo) iter.next();
				Ln.d(logKey, element.toString());
			}
		}
	}

	/**
	 * Non-empty parts are joined with single spaces, then trimmed, e.g. prefix "p", given "g",
	 * family "f" give "p g f"; returns "" when all are absent.
	 */
	String getFormattedName() {
		int[] fields = NAME_FIELDS;
		String name = "";
		for (int i = 0; i < fields.length; i++) {
			String str = getString(fields[i], 0);
			if (str != null && str.length() > 0) {
				name += " " + str;
			}
		}
		return name.trim();
	}

	/**
	 * Absent parts return -1, so each count is clamped to 0 before adding; getPersonValues only
	 * tests whether the sum is above 0.
	 */
	private int countNameValues() {
		int count = 0;
		count += Math.max(0, countValues(NAME_FAMILY));
		count += Math.max(0, countValues(NAME_GIVEN));
		count += Math.max(0, countValues(NAME_OTHER));
		count += Math.max(0, countValues(NAME_PREFIX));
		count += Math.max(0, countValues(NAME_SUFFIX));
		return count;
	}

	/**
	 * Linear scan of the five NAME_FIELDS ids.
	 */
	public static boolean isNameField(int id) {
		for (int i = 0; i < NAME_FIELDS.length; i++) {
			if (NAME_FIELDS[i] == id) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True only when every bit of param is set in base: e.g. base 516 with param 4 is true, but
	 * with param 12 it is false because 516 & 12 is 4.
	 */
	private boolean isFlagSet(int base, int param) {
		return ((base & param) == param);
	}
}
