package com.soldaria.midp;

import com.soldaria.android.utils.Ln;
import com.soldaria.midp.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * {@link CogStringData} represents a CogObject data field of type {@link String}.
 * It also carries a property ID (see {@link CogPropertyData}).
 * {@link CogStringData} can have the default value.
 */
public class CogStringData extends CogPropertyData implements Serializable  {

	/**
	 * toByteArray uses Java serialization, so stored bytes stay readable only while this value
	 * stays unchanged.
	 */
	static final long serialVersionUID = Util.getSUID(CogStringData.class);
	
	/**
	 * Definition of a default {@link String} value.
	 */
	public static String DEFAULT_STRING = null;

	private String string;

	/**
	 * Default Constructor.
	 */
	public CogStringData() {
		// No property ID and a null string, which hasDefaultContent reports as default.
		this(NO_PROPERTYID, DEFAULT_STRING);
	}

	/**
	 * Constructor
	 * 
	 * @param propertyID the unique (to corresponding fields) identifier for 
	 * this property instance.
	 * @param string data field
	 */
	public CogStringData(long propertyID, String string) {
		super(propertyID);
		this.string = string;
		// Must come after super(), which leaves the type unset.
		setCogType(COG_STRING);
	}
	
	/** 
	 * Create a new {@link CogStringData} from the {@link Element} sent in.
	 * 
	 * @param	element	An {@link Element} instance containing a setting of 
	 * 					properties (propertyID and string) serialized from a 
	 * 					{@link CogStringData} instance.
	 */
	public CogStringData( Element element ) {
		// The element must have an "id" child, or this throws a NullPointerException.
		super(((Element)element.getFirstChild("id")).getNumber());
		Element aStringElement = (Element)element.getFirstChild("string");
		if ( aStringElement != null ) {
			// The encoded string is tried first. Raw bytes are used only when that gives null, and
			// they are decoded with the platform default charset.
			string = aStringElement.getB64EncodedString();
			
			// Fall back to data stored as a byte array.
			if (string == null && aStringElement.getByteArray() != null) {
				string = new String(aStringElement.getByteArray());
			}			
		}
		else {
			// With no "string" child the value is null, which counts as default content.
			string = null;
		}
		setCogType(COG_STRING);
	}
	
	/**
	 * Method for a class to create an instance of itself.
	 * 
     * @return the created {@link CogStringData} instance.
	 */
	public CogPropertyData createProperty() {
		return new CogStringData();
	}

	/**
	 * Method for a class to create an instance of itself.
	 * 
     * @return the created {@link CogStringData} instance cast to the expected class type.
	 */
	public CogPropertyData createProperty(Element element) {
		return new CogStringData(element);
	}
	
	/**
	 * Deserialize a {@link CogStringData} from a data input stream. 
	 * 
	 * @param dataInputStream	The data input stream.
	 * @throws IOException
	 */
	public CogStringData( DataInputStream dataInputStream) throws IOException {
		// Stream layout: an 8-byte property ID followed by a modified-UTF-8 string, in that order.
		// A short stream throws EOFException.
		super(dataInputStream.readLong());
		this.string = dataInputStream.readUTF();
		setCogType(COG_STRING);
	}
	
	/**
	 * Method for a class to create an instance of itself from data
	 * from the specified data input stream.
	 * 
	 * @param	dataInputStream	The data input stream.
	 * @return	the created instance, or <code>null</code> if reading failed.
	 */
	public CogPropertyData createProperty(DataInputStream dataInputStream) {
		// Any read failure is swallowed and null is returned, so callers must check for null.
		CogStringData retVal = null;
		try {
			retVal = new CogStringData(dataInputStream);
		}
		catch (Exception e) {
			
		}
		return retVal;
	}
	
	/**
	 * Returns the {@link String} value of <code>this</code>.
	 * 
	 * @return	the value of {@link #string}, or an empty {@link String} if
	 * 					{@link #string} is <code>null</code>.
	 */
	public String getString() {
		// Callers of getString never see null. isNull and toXML rely on this.
		return (string == null) ? "" : string;  // If null, return blank string
	}
	
	/**
	 * Sets the value of {@link #string} to the value of the 
	 * specified {@link String}.
	 * 
	 * @param	s	The new {@link String} value to use.
	 */
	public void setString(String s) {
		this.string = s;
	}

	/**
	 * Returns the length of the string.
	 * 
	 * @return	the size of {@link #string}, or 0 if {@link #string} is <code>null</code>.
	 */
	public int getStringLength() {
		return (string == null) ? 0 : string.length();
	}

	/**
	 * Convert data to an {@link Element} instance.
	 * 
	 * @return the converted {@link Element} instance.
	 */
	public Element toXML() {
		Element element = new Element("property");
		element.addChild(new Element("id",null,this.getPropertyID(),null));
		// Null and "" both produce an empty "string" child, so toXML does not tell them apart.
		if (this.getString().length() > 0) { 
			element.addChild(new Element("string",this.getString()));
		}
		else {
			element.addChild(new Element("string"));
		}
		return element;

	}
	
	/**
	 * Overriding Object.toString() method.
	 * 
	 * @return a {@link String} representation of the object.
	 */
	public String toString() {
		return "String[" + this.getString() + "]";
	}

	/**
	 * Return <code>true</code> if the data instance has the "null"
	 * content; <code>false</code> otherwise.
 	 * <br>
 	 * This is similar to the {@link #hasDefaultContent()}, but takes into
 	 * account the update flag.  An updated field may not be the default
 	 * value, but if it is not updated it might be "null".   
	 * 
	 * @param	checkUpdated	<code>true</code> if the update flag must be 
	 * 							<code>false</code> for the field to be 
	 * 							considered "null"
	 * @return	<code>true</code> - if the data has a zero/empty value.
	 *         	<code>false</code> - the data has a non-zero/non-empty value.
	 */
	public boolean isNull(boolean checkUpdated) {
		// For example, "" with the updated flag set: isNull(false) is true, but isNull(true) is
		// false.
		return (this.getString().length() == 0) && (!checkUpdated || !this.isUpdated());
	 }

	/**
	 * Method for a class to convert itself to a byte array. Mostly for use
	 * with storing data in a serialized form or sending it out over the wire.
	 * 
	 * @return <code>byte[]</code> containing all the data members of the class.
	 */	
	public byte[] toByteArray() {  
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] data = null;
		try {
	    // Writes the whole object, including the base fields, with Java serialization. On
	    // IOException the error is logged and null is returned.
	    ObjectOutputStream oos = new ObjectOutputStream(bos);   
	    oos.writeObject(this);
	    oos.flush(); 
	    oos.close(); 
	    bos.flush();
	    data = bos.toByteArray();
	    bos.close();
	  } 
		catch(IOException e) {
			Ln.w(e, "Error converting %s to byte array: %s", new Object[]{this, e});
	  }
	  return data;
	}
	
	/**
	 * Checks if <code>this</code> is equal to <code>other</code>.
	 * 
	 * @param	other	The {@link CogPropertyData} instance to check against.
	 * @return	<code>true</code> if these classes match, <code>false</code>
	 * 					otherwise.
	 */
	public boolean isEqualTo(CogPropertyData other) {
		if (super.isEqualTo(other)) {
			// Assumes any property whose type matches in super.isEqualTo is a CogStringData;
			// anything else throws ClassCastException.
			CogStringData cog = (CogStringData) other;
			
			// Goes through the overridable hook, so plain instances treat null and "" as different
			// while the lookup default treats them as equal.
			return areStringFieldsTheSame(this.string, cog.string);
		}
		
		return false;
	}
	
	/**
	 * Returns <code>true</code> if this {@link CogStringData}'s {@link #string}
	 * field has the default (<code>null</code>) value, treating an empty
	 * string as <code>null</code>; <code>false</code> otherwise.
	 * 
	 * @return	<code>true</code> - if {@link #string} is <code>null</code> or empty.
	 *         	<code>false</code> - otherwise.
	 */
	public boolean hasDefaultContent() {
		// Use the CogPropertyData.utility_areStringFieldsTheSame_EquateNullWithZeroLen method
		// to do the work for us
		return CogStringData.utility_areStringFieldsTheSame_EquateNullWithZeroLen(DEFAULT_STRING, string);
	}

}
