package com.soldaria.midp;

import android.database.Cursor;
import android.util.SparseIntArray;

import com.soldaria.android.utils.Ln;
import com.soldaria.midp.classes.MozuFeedRequestData;
import com.soldaria.midp.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Vector;

/**
 * A stored object of one class. Properties are keyed by int property ID; a property equal to its
 * type default is normally absent from the map, so absence means default (see isDefault and
 * getProperty).
 */
public class CogObjectData implements Serializable {
	/**
	 * Constant variables communicate specific constants. Here is an example of
	 * some uses of these.
	 * 
	 * CogObjectData.ACTIVE_OBJECT
	 * 
	 * CogObjectData.getObjectStatus() == CogObjectData.ACTIVE_OBJECT
	 */
	public static final long COG_FALSE = 0;
	/**
	 * COG_TRUE and ACTIVE_OBJECT share the value 1, so the convenience constructor's COG_TRUE
	 * status reads as active.
	 */
	public static final long COG_TRUE = 1;
	public static final long ACTIVE_OBJECT = 1;
	public static final long DELETED_OBJECT = 2;
	public static final long QUEUED_FOR_PURGE = 3;
	public static final long NO_OBJECTID = -1;
	public static final long OBJECTID_NOT_FOUND = -2;
	public static final long NO_DEVICE = -1;
	public static final long NO_USERID = -1;
	public static final int DEFAULT_PRIORITY = 0;
	
	private static final long DEFAULT_VERSION = 1;

	/**
	 * Serial Version UID so we can deserialize between versions.
	 */
	static final long serialVersionUID = Util.getSUID(CogObjectData.class);

	// Object state constants.
	public static long NO_OBJECT_STATE = 0x00000000;
	/**
	 * State values are single bits, but toString tests with ==, so a state combining flags does
	 * not report fire-and-forget.
	 */
	public static long FIRE_AND_FORGET = 0x00000080;
	public static long MONOGAMOUS = 0x00000200;

	//
	// Instance data.
	//

	private int priority;
	protected int priorityMode;
	private long serviceID;
	private long objectID;
	private long classID;
	private long objectStatus;
	private long objectState;
	private long timestamp;
	private long version;

	/**
	 * Property IDs to CogPropertyData
	 */
	private SerializableSparseArray<CogPropertyData> properties;
	/**
	 * Property IDs to array of source IDs (id == propertyID)
	 */
	private SerializableSparseArray<Long[]> propertySourceIds;
	/**
	 * Only affects toXML(); false keeps empty properties in the output.
	 */
	private boolean bSkipEmptyProperties = false;

	/**
	 * @param serviceID
	 * @param classID
	 * @param objectID
	 */
	public CogObjectData(final long serviceID, final long classID,
			final long objectID) {
		// Status, state, timestamp and version stay 0 here.
		this.serviceID = serviceID;
		this.classID = classID;
		this.objectID = objectID;
		setPriority(CogObjectData.DEFAULT_PRIORITY);
		setPriorityMode(0);

		properties = new SerializableSparseArray<CogPropertyData>(0);
		propertySourceIds = new SerializableSparseArray<Long[]>(0);
	}

	public CogObjectData(long serviceID, long objectID, long classID,
			long objectStatus, long objectState,
			SerializableSparseArray<CogPropertyData> serializableSparseArray,
			long version, long timestamp) {
		// Parameter order here is serviceID, objectID, classID, unlike the three-argument
		// constructor. The properties array is kept by reference.
		this.serviceID = serviceID;
		this.objectID = objectID;
		this.classID = classID;
		this.objectStatus = objectStatus;
		this.objectState = objectState;
		this.properties = serializableSparseArray;
		this.version = version;
		this.timestamp = timestamp;
		this.propertySourceIds = new SerializableSparseArray<Long[]>(0);
		setPriority(CogObjectData.DEFAULT_PRIORITY);
		setPriorityMode(0);
	}

	public int getPriority() {
		return priority;
	}

	/**
	 * 
	 * @param priority
	 */
	public void setPriority(int priority) {
		this.priority = priority;
	}

	/**
	 * Construct a CogObjectData taking the version from the class meta data.
	 * 
	 * @param serviceID
	 * @param classID
	 * @param objectID
	 * @param cogClass
	 */
	public CogObjectData(long serviceID, long classID, long objectID,
			CogObjectMetaData cogClass) {
		this(serviceID, classID, objectID);
		// Only the version is taken from the class metadata; status and state stay 0.
		this.version = cogClass.getVersion();
	}

	/**
	 * Constructs CogObjectData.
	 *
	 *@param serviceID
	 * @param objectID
	 * @param classID
	 * @param properties
	 */
	public CogObjectData(long serviceID, long objectID, long classID,
			SerializableSparseArray<CogPropertyData> properties) {
		// Status starts as COG_TRUE and the timestamp is the current time in Cog time.
		this(serviceID, objectID, classID, COG_TRUE, NO_OBJECT_STATE,
				properties, DEFAULT_VERSION, CogDateData
						.getCogTime(System.currentTimeMillis()));
	}

	/**
	 * This will set the additional name/value pairs of this object when a Cog
	 * Object is retrieved from the database.
	 * 
	 * @param timestamp
	 * @param objectState
	 * @param objectData
	 * @throws Exception 
	 */
	public void fillObject(long timestamp, long objectState, Cursor objectData, XML xml, CogObjectMetaData cCogClass) throws  Exception {
		// State and time are set before parsing, so they remain changed if parsing throws.
		this.objectState = objectState;
		this.timestamp = timestamp;
		populateProperties(objectData, xml, cCogClass);
	}

	/**
	 * Populate the properties of the object by reading the cursor properties
	 * XML.
	 * 
	 * @param objectData
	 */
	private void populateProperties(Cursor objectData, XML xml, CogObjectMetaData cCogClass)  throws  Exception{
		byte[] byteProperties = objectData.getBlob(objectData
				.getColumnIndex("properties"));
		// Decodes the blob with the platform default charset.
		String properties = new String(byteProperties);
		Element elmObject = xml.parseDoc(properties, false, false);
		fillObject(elmObject, cCogClass);
	}

	/**
	 * Fills the object's state, time and properties from an object element.
	 * 
	 * @param elmObject
	 * @param cCogClass
	 */
	public void fillObject(Element elmObject, CogObjectMetaData cCogClass) {
		fillObject(elmObject, cCogClass, false, false);
	}

	/**
	 * Similar to the existing method with an extra param fSkipSmart.
	 * 
	 * @param elmObject
	 * @param cCogClass
	 * @param fSkipSmart
	 *            used to populate Cog Object with or without Smart Properties.
	 */
	public void fillObject(Element elmObject, CogObjectMetaData cCogClass,
			boolean fSkipSmart) {
		fillObject(elmObject, cCogClass, fSkipSmart, false);
	}

	/**
	 * State and time change only when their elements exist. With fSetMissingToDefault, any stored
	 * property not listed in the element is reset; e.g. stored IDs 3 and 7 with only 7 in the
	 * element removes 3.
	 */
	public void fillObject(Element elmObject, CogObjectMetaData cCogClass,
			boolean fSkipSmart, boolean fSetMissingToDefault) {

		// Populate the object state
		Element elmObjectState = elmObject.getFirstChild("state");
		if (elmObjectState != null)
			objectState = elmObjectState.getNumber();

		// Populate the object time
		Element elmTime = elmObject.getFirstChild("time");
		if (elmTime != null)
			timestamp = elmTime.getNumber();

		Vector<Element> vectChildProperties = elmObject
				.getChildren("property");
		SparseIntArray updatedProperties = new SparseIntArray();

		if (vectChildProperties != null) {
			int iChildCount = vectChildProperties.size();

			for (int i = 0; i < iChildCount; i++) {
				Element elmProperty = (Element) vectChildProperties
						.elementAt(i);
				// Cast to int: IDs outside the int range wrap.
				int iPropID = (int) elmProperty.getFirstChild("id").getNumber();

				// Recorded even when the property is skipped below, so a skipped smart property is
				// not reset later.
				updatedProperties.append(iPropID, iPropID);

				// Metadata is consulted only when fSkipSmart is set; properties with unknown IDs
				// reach addProperty, which logs and drops them.
				if (!fSkipSmart || cCogClass.getPropertyTypes().get(iPropID) == null
						|| cCogClass.getPropertyTypes().get(iPropID).getSmartFlag() != 4L)
					addProperty(elmProperty, cCogClass);
			}
		}

		if (true == fSetMissingToDefault) {
			// check for properties that were modified, but not
			// included in this update
			SerializableSparseArray<CogPropertyData> props = getProperties();
			if (props != null) {
				// Keys are copied first because setToDefault deletes from the array being walked.
				int[] key = new int[props.size()];
				for (int i = 0; i < props.size(); i++) {
					key[i] = props.keyAt(i);
				}
				int iPropertyCount = key.length;

				for (int i = 0; i < iPropertyCount; i++) {
					int iPropertyId = key[i];
					boolean fSkipSmartProp = fSkipSmart
							&& (cCogClass.getPropertyTypes().get(iPropertyId).getSmartFlag() == 4L);
					if (updatedProperties.indexOfKey(iPropertyId) < 0
							&& !fSkipSmartProp) {
						setToDefault(iPropertyId);
					}
				}
			}
		}
	}

	/**
	 * Adds a property to the object from an Element. A property equal to its
	 * default is removed instead.
	 * 
	 * @param elmProperty
	 * @param cCogClass
	 */
	public void addProperty(Element elmProperty, CogObjectMetaData cCogClass) {
		// Element variant: looks up the type from the class metadata, builds the value through the
		// type's default prototype, and stores it only if it differs from that default.
		if (elmProperty == null) {
			Ln
					.e("CogObjectData::AddProperty(element): No element data.");
			return;
		}

		SerializableSparseArray<CogPropMetaData> cPropertyData = cCogClass
				.getPropertyTypes();

		if (cPropertyData == null) {
			Ln
					.e("CogObjectData::AddProperty(element): No supported properties.");
			return;
		}
		int iPropertyId = (int) elmProperty.getFirstChild("id").getNumber();
		CogPropMetaData cPropMetaData = cPropertyData.get(iPropertyId);

		if (cPropMetaData == null) {
			Ln
					.e("CogObjectData::AddProperty(element): Property ID could not be found in lookup. Class version conflict?");
			return;
		}

		int cogType = (int) cPropMetaData.getCogType();

		CogPropertyData defProp = CogPropertyLookup.getInstance().getDefaultCogProperty(cogType);

		if (defProp == null) {
			Ln
					.e("CogObjectData::AddProperty(element): A default property could not be found for the COG_TYPE: "
									+ cogType);
			return;
		}

		CogPropertyData prop = defProp.createProperty(elmProperty);

		// Must run before the stored property is replaced, since it matches against the previous
		// array value.
		resolveSourceIds(prop);
		if (prop != null) {
			// A value equal to the default is deleted, keeping the map free of defaults.
			if (!defProp.isEqualTo(prop)) {
				doPutProperty(prop);
			} else {
				doDeleteProperty(prop);
			}
		} else {
			Ln
					.e("CogObjectData::AddProperty(element): Could not create property from data.");
		}
	}

	/**
	 * Adds a property to the object from a stream. Properties equal to their
	 * default are not stored.
	 * 
	 * @param dis
	 * @throws IOException
	 */
	public void addProperty(DataInputStream dis) throws IOException {
		// Stream variant: reads an int property ID, then the property record. Unlike the element
		// variant, a default-equal value leaves any existing entry in place and source IDs are not
		// resolved.
		if (dis == null) {
			Ln.e("CogObjectData::AddProperty(stream): No Data InputStream.");
			return;
		}

		CRE cre = CRE();

		CogObjectMetaData cCogClass = cre.getClassMetaData(classID);
		if (cCogClass == null) {
			Ln
					.e("CogObjectData::AddProperty(stream): No metadata for this ClassID: "
									+ classID);
			return;
		}

		SerializableSparseArray<CogPropMetaData> cPropertyData = cCogClass
				.getPropertyTypes();
		if (cPropertyData == null) {
			Ln
					.e("CogObjectData::AddProperty(stream): No supported properties for this ClassID: "
									+ classID);
			return;
		}

		// After this read the ID bytes are consumed even when the method returns early.
		CogPropMetaData cPropMetaData = cPropertyData.get(dis.readInt());

		if (cPropMetaData == null) {
			Ln
					.e("CogObjectData::AddProperty(stream): Property ID could not be found in lookup. Class version conflict?");
			return;
		}

		int cogType = (int) cPropMetaData.getCogType();

		CogPropertyData defProp = CogPropertyLookup.getInstance()
				.getDefaultCogProperty(cogType);

		if (defProp == null) {
			Ln
					.e("CogObjectData::AddProperty(stream): A default property could not be found for the COG_TYPE: "
									+ cogType);
			return;
		}

		CogPropertyData prop = defProp.createProperty(dis);

		// createProperty(stream) returns null on any read failure.
		if (prop != null) {
			if (!defProp.isEqualTo(prop)) {
				Ln.d("CogObjectData::AddProperty(stream): "
								+ "NOT DEFAULT: Prop ID: "
								+ prop.getPropertyID()
								+ " : CogType : "
								+ cogType);

				// Stored directly, bypassing doPutProperty.
				properties.put((int) prop.getPropertyID(), prop);
			} else {
				Ln.d("CogObjectData::AddProperty(stream): "
								+ "   DEFAULT: Prop ID: "
								+ prop.getPropertyID()
								+ " : CogType : "
								+ cogType);
			}
		} else {
			Ln
					.e("CogObjectData::AddProperty(stream): Could not create property from data.");
		}
	}

	/**
	 * Resolves source Ids for Array properties (cog type 8).
	 *
	 * @param prop the array property.
	 */
	protected void resolveSourceIds(CogPropertyData prop) {
		// Cog type 8 is an array property.
		if (prop != null && prop.getCogType() == 8L) {
			resolveSourceIds((CogArrayData) prop);
		}
	}

	/**
	 * Resolves source Ids for Array properties against the previously stored
	 * array property.
	 *
	 * @param prop the array property.
	 */
	protected void resolveSourceIds(CogArrayData prop) {
		// Keeps source IDs only when source IDs and a previous array property both exist and
		// matchIds returns a result; otherwise the entry is dropped.
		if (prop != null) {
			int propertyID = (int) prop.getPropertyID();
			Long[] sourceIds = propertySourceIds.get(propertyID, null);

			Long[] matchedSourceIds = null;

			CogPropertyData prevProp;
			// prevProp is fetched only when source IDs exist.
			if (sourceIds != null && (prevProp = this.properties.get(propertyID, null)) != null && prevProp.getCogType() == 8L) {
				CogArrayData arrayProp = (CogArrayData) prevProp;

				matchedSourceIds = CogArrayData.matchIds(arrayProp, sourceIds,
						prop);
			}

			if (matchedSourceIds != null) {
				propertySourceIds.put(propertyID, matchedSourceIds);
			} else {
				propertySourceIds.delete(propertyID);
			}
		}
	}

	/**
	 * Stores the property under its property ID.
	 * 
	 * @param prop
	 */
	private void doPutProperty(CogPropertyData prop) {
		properties.put((int) prop.getPropertyID(), prop);
	}

	/**
	 * Use this method to delete the property when it is back to default
	 * 
	 * @param prop
	 */
	private void doDeleteProperty(CogPropertyData prop) {
		properties.delete((int) prop.getPropertyID());
	}

	/**
	 * Sets the CogObjectData exists status.
	 * 
	 * @param status
	 *            the new status
	 */
	public void setObjectStatus(long status) {
		objectStatus = status;
	}

	/**
	 * Sets the CogObjectData state.
	 * 
	 * @param state
	 *            the new state
	 */
	public void setObjectState(long state) {
		objectState = state;
	}

	/**
	 * Gets the CogObjectData version.
	 * 
	 * @return the version
	 */
	public long getVersion() {
		return version;
	}

	/**
	 * Sets the version
	 * 
	 * @param version
	 */
	public void setVersion(long version) {
		this.version = version;
	}

	/**
	 * Gets the CogObjectData exists status.
	 * 
	 * @return Exists status
	 */
	public long getObjectStatus() {
		return objectStatus;
	}

	/**
	 * Gets the CogObjectData state.
	 * 
	 * @return state
	 */
	public long getObjectState() {
		return objectState;
	}

	/**
	 * Sets the CogObjectData cog objectID.
	 * 
	 * @param cogObjectID
	 *            the new cog objectID
	 */
	public void setObjectID(long cogObjectID) {
		objectID = cogObjectID;
	}

	/**
	 * Gets the CogObjectData cog objectID.
	 * 
	 * @return the cog objectID
	 */
	public long getObjectID() {
		return objectID;
	}

	/**
	 * Sets the CogObjectData class objectID.
	 * 
	 * @param classObjectID
	 *            the new class cog objectID
	 */
	public void setClassID(long classObjectID) {
		classID = classObjectID;
	}

	/**
	 * Gets the CogObjectData class objectID.
	 * 
	 * @return the class cog objectID
	 */
	public long getClassID() {
		return classID;
	}

	/**
	 * Set the timestamp. The timestamp will be converted to a CogDateTime
	 * timestamp. Date needs to be in epoch format.
	 * 
	 * @param date
	 */
	public void setTimestamp(long date) {

		this.timestamp = CogDateData.getCogTime(date);
	}

	/**
	 * Get a timestamp in epoch format.
	 * 
	 * @return epoch
	 */
	public long getTimestamp() {
		return CogDateData.getTime(timestamp);
	}

	/**
	 * Get the timestamp in CogDateTime format
	 * 
	 * @return cogdate
	 */
	public long getCogTimestamp() {
		return timestamp;
	}

	/**
	 * Sets the properties of this CogObjectData.
	 * 
	 * @param _properties
	 *            the properties
	 */
	public void setProperties(
			SerializableSparseArray<CogPropertyData> _properties) {
		this.properties = _properties;
	}

	/**
	 * Sets the service identifier.
	 * 
	 * @param serviceID
	 *            the new service identifier
	 */
	public void setServiceID(long serviceID) {
		this.serviceID = serviceID;
	}

	/**
	 * Retrieve the properties collection. Please do not alter the properties
	 * collection. Use the exposed methods to setProperty.
	 * 
	 * @return
	 */
	public SerializableSparseArray<CogPropertyData> getProperties() {
		return properties;
	}

	/**
	 * Gets the service identifier.
	 * 
	 * @return the service identifier
	 */
	public long getServiceID() {
		return serviceID;
	}

	/**
	 * Clears the updated flag of one property, not all.
	 * 
	 * @param iPropID
	 */
	public void resetUpdated(int iPropID) {
		CogPropertyData cProperty = properties.get(iPropID);

		if (cProperty != null) {
			cProperty.resetUpdated();
		}
	}

	/**
	 * Resets all properties in this object to not be updated
	 */
	public void resetUpdated() {
		final int size = properties.size();
		for (int i = 0; i < size; i++) {
			// Fetches by key so null values are skipped.
			final CogPropertyData prop = properties
					.get(properties.keyAt(i));
			if (prop != null)
				prop.resetUpdated();
		}
	}

	public void setUpdated() {
		final int size = properties.size();
		for (int i = 0; i < size; i++) {
			final CogPropertyData prop = properties
					.get(properties.keyAt(i));
			if (prop != null)
				prop.setUpdated();
		}
	}

	/**
	 * Determines whether at least one of the properties in this objext
	 * have been updated
	 */
	public boolean isUpdated() {
		final int size = properties.size();
		for (int i = 0; i < size; i++) {
			final CogPropertyData prop = properties
					.get(properties.keyAt(i));
			if (prop == null)
				continue;
			if (prop.isUpdated())
				return true;
		}
		return false;
	}

	/**
	 * Sets a property and marks it as updated.
	 * 
	 * @param cdata
	 */
	public void setProperty(CogPropertyData cdata) {
		// Unlike addProperty, this stores the value even if it equals the default, and marks it
		// updated.
		properties.put((int) cdata.getPropertyID(), cdata);
		cdata.setUpdated();
	}

	/**
	 * Set the property
	 * 
	 * @param data
	 * @param sourceIds
	 */
	public void setProperty(CogPropertyData data, Long[] sourceIds) {
		setProperty(data);
		// A null sourceIds is stored as a null entry, whereas setSourceIds deletes on null.
		propertySourceIds.put((int) data.getPropertyID(), sourceIds);
	}

	/**
	 * Checks if the property is set to its default value
	 * 
	 * @param propertyId
	 * @return
	 */
	public boolean isDefault(long propertyId) {
		// A null map also counts as default.
		return (properties == null) || (properties.get((int) propertyId) == null);
	}
	
	/**
	 * Set a property to the default value
	 * 
	 * @param propertyId
	 */
	public void setToDefault(long propertyId) {
		// Deleting the entry is how default is represented; source IDs are left unchanged.
		properties.delete((int) propertyId);
	}
	
	/**
	 * Set a property to the default value
	 * 
	 * @param propertyId
	 */
	public void setToDefault(long propertyId, Long[] sourceIds) {
		setToDefault(propertyId);
		if(sourceIds != null) {
			propertySourceIds.put((int) propertyId, sourceIds);
		} else {
			propertySourceIds.delete((int)propertyId);
		}
	}
	
	/**
	 * Get a property's sourceIds
	 * 
	 * @param propertyId
	 * @return
	 */
	public Long[] getSourceIds(long propertyId) {
		return propertySourceIds.get((int)propertyId, null);
	}
	
	/**
	 * Set a property's sourceIds
	 * 
	 * @param propertyId
	 */
	public void setSourceIds(long propertyId, Long[] sourceIds) {
		if(sourceIds != null) {
			propertySourceIds.put((int) propertyId, sourceIds);
		} else {
			propertySourceIds.delete((int)propertyId);
		}
	}
	
	public SerializableSparseArray<Long[]> getSourceIds() {
		return propertySourceIds;
	}
	
	public void setSourceIds(SerializableSparseArray<Long[]> sourceIds) {
		propertySourceIds = sourceIds;
	}
	
	/**
	 * Gets the specified property, if it doesn't exist then get the default
	 * value from the CRE
	 * 
	 * @param propertyId
	 * @return
	 */
	public CogPropertyData getProperty(long propertyId) {
		// Falls back to the CRE default for the class; that fallback is not stored in the map, and
		// the result is null if the CRE throws.
		CogPropertyData data = null;
		if (properties != null)
			data = properties.get((int) propertyId);

		if (data == null) {
			try {
				data = CRE().createDefaultPropertyFromClassID(classID,
						(int) propertyId);
			} catch (Exception e) {
				data = null;
			}
		}
		return data;
	}

	/**
	 * Converts the object to its XML element.
	 * 
	 * It skips the empty properties per how it is set.
	 * 
	 * @return
	 */
	public Element toXML() {
		// Properties with smart flag 4 are never written, and empty ones are skipped when
		// bSkipEmptyProperties is set.
		Element element = new Element("object");
		element.addChild(new Element("state", null, getObjectState(), null));
		element.addChild(new Element("time", null, getCogTimestamp(), null));

		int size = properties.size();
		for (int i = 0; i < size; i++) {
			// Breaking out of this labelled block moves on to the next property, like continue.
			out: {
				CogPropertyData data = getProperty(properties.keyAt(i));

				// Don't send empty properties
				if (bSkipEmptyProperties && data.isNull(false)) {
					break out;
				}

				// don't send the smart properties
				if (data.getSmartFlag() != 4L) {
					element.addChild(data.toXML());
				}
			}
		}

		return element;
	}

	/**
	 * Convert the object meta data to an element.
	 * 
	 * @return
	 */
	public Element metaDataToXML() {
		Element element = new Element("class");
		element.addChild(new Element("classid", null, getClassID(), null));
		element.addChild(new Element("version", null, getVersion(), null));

		int size = properties.size();

		for (int i = 0; i < size; i++) {
			CogPropertyData data = getProperty(properties.keyAt(i));
			long smart_flag = data.getSmartFlag();

			// Only smart flags other than 0 and 4 are described.
			if ((smart_flag == 0L)
					|| (smart_flag == 4L))
				continue;

			Element smartProperty = new Element("smart-property");

			// The map key, not the property's own ID, is written as the id.
			smartProperty.addChild(new Element("id", null, (long) properties.keyAt(i), null));
			smartProperty.addChild(new Element("type", null, smart_flag, null));

			smartProperty.addChild(new Element("size", null, data
					.getMetaData().getSmartSize(), null));

			element.addChild(smartProperty);
		}
		return element;
	}

	/**
	 * Returns a <code>String</code> object representing this
	 * <code>CogObjectData</code>'s value.
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("CogObject classID:" + this.classID + " objectID:"
				+ this.objectID + "\n");
		// Catches Throwable so toString never throws.
		try {
			int size = properties.size();
			for (int i = 0; i < size; i++) {
				CogPropertyData cProp = properties.get(properties.keyAt(i));
				sb.append((cProp != null ? cProp.toString() : "<null>") + "\n");
			}
			sb.append("Fire and Forget: "
					+ (getObjectState() == FIRE_AND_FORGET) + "\n");
			sb.append("Object active: "
					+ (getObjectStatus() == ACTIVE_OBJECT) + "\n");
		} catch (Throwable e) {
			sb.append("\nException in toString: " + e);
		}
		return sb.toString();
	}

	/**
	 * This serializes the object to a byte array
	 * 
	 * @return
	 */
	public byte[] toByteArray() {
		// Returns null if serialization fails; all property values and source IDs must be
		// serializable.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = null;
		byte[] result = null;

		try {
			oos = new ObjectOutputStream(baos);
			oos.writeObject(this);
			oos.flush();
			oos.close();
			baos.flush();
			result = baos.toByteArray();
			baos.close();
		} catch (IOException e) {
			Ln
					.e("IOException serializing CogObject: ClassID: "
							+ classID + " ObjectID: " + objectID
							+ " Stack Trace Follows:");
		}

		return result;
	}

	/**
	 * Getter method that returns the CRE
	 * 
	 * @return
	 */
	private CRE CRE() {
		return CRE.getInstance();
	}

	/**
	 * Determines whether the object's class is one of the bufferable classes.
	 *
	 * @return
	 */
	public boolean isBufferable() {
		return CRE.BUFFERABLE_CLASSES.contains(classID);
	}

	public void setPriorityMode(int priorityMode) {
		this.priorityMode = priorityMode;
	}

	public int getPriorityMode() {
		return this.priorityMode;
	}

	/**
	 * && binds tighter than ||, so MozuFeedRequestData is only built for class 5005.
	 */
	public boolean isDePrioritized() {
		// class 5000, or class 5005 with a feed request of type 3
		return
			this.classID == 5000L
			|| this.classID == 5005L && new MozuFeedRequestData(this).getType() == 3L
			;
	}

	public void setSkipEmptyProperties(boolean bSkipEmptyProperties) {
		this.bSkipEmptyProperties = bSkipEmptyProperties;
	}
}
