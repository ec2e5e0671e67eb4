package com.soldaria.midp;

import com.soldaria.midp.util.Util;

import java.io.Serializable;

/**
 * Holds a single serializable setting of settings to represent arbitrary keys and values data
 * 
 */
public class CogSettingData implements Serializable{
	
	/**
	 * Setting IDs understood by this class.
	 */
	protected final static int POLLING_TIMES = 4;
	protected final static int CURRENT_LANGUAGE = 5;
	protected final static int MAX_UPLOAD_SIZE = 6;
	

	
	/**
	 * Serialized settings stay readable only while this value stays unchanged.
	 */
	static final long serialVersionUID = Util.getSUID(CogSettingData.class);
	
	
	private long id;
	private String value;
	private long timestamp;
	
	protected CogSettingData(long setting_id, String setting_value) {
		this.id = setting_id;
		this.value = setting_value;	
	}
	
	/**
	 * Creates a new <code>CogSettingData</code> from the Element sent
	 * in, reading its id, time and value children where present.
	 * 
	 * @param element the element the setting fields are read from.
	 */
	protected CogSettingData(Element element) {
		super();
		// A missing child leaves its field at the Java default: id 0, timestamp 0, value null.
		Element setting_id = element.getFirstChild("id");
		if (setting_id!=null) {
			this.id = setting_id.getNumber();
		}
		
		
		Element setting_timestamp = element.getFirstChild("time");
		if (setting_timestamp != null) {
			this.timestamp = setting_timestamp.getNumber();
		}

		Element settingValue = element.getFirstChild("vl");
		if (settingValue != null) {
			this.value = settingValue.getB64EncodedString();
		}
		
	}
	
	/**
	 * This is a reverse method for the <code>CogSettingData(Element element)</code> constructor.
	 * Puts the fields of the setting into an <code>Element</code> object, using the
	 * current time as the timestamp.
	 * 
	 * @return an {@link Element} containing the fields for the Setting
	 */
	protected Element toXML() {
		// The time written is the current time, not the stored timestamp, so a read-and-write
		// round trip does not keep the original time.
		Element retVal = new Element("setting");
		// Time
		retVal.addChild(new Element("time", null, 
				CogDateData.getCogTime(System.currentTimeMillis()), null));
		// ID
		retVal.addChild(new Element("id", null, this.getId(), null));
		//Value
		retVal.addChild(new Element("vl", getValue()));		
		
		return retVal;
	}
	
	/**
	 * Setter for the id field
	 * 
	 * @param id, the id of the field
	 */
	public void setId(long id) {
		this.id = id;		
	}

	/**
	 * Accessor for the id field
	 * 
	 * @return the id of this <code>CogSettingData</code>object
	 */
	public long getId() {
		return this.id;
	}	
	
	/**
	 * Setter for the value field
	 * 
	 * @param value, the value of the field
	 */
	public void setValue(String value) {
		this.value = value;		
	}

	/**
	 * Accessor for the value field
	 * 
	 * @return the value of this <code>CogSettingData</code>object
	 */
	public String getValue() {
		return this.value;
	}
	
	/**
	 * The method is used for printing the class's fields.
	 */
	public String toString(){
		// The value is included in full.
		return "CogSettingData[id=" + id + 
				";value=" + value + ";time=" + timestamp + "]";
	}

}
