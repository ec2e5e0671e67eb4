/*
 * Holds an unsigned-integer property as a long next to its property ID. The value can be read from
 * a "natural" XML element or from a binary stream, and written as XML or as Java-serialized bytes.
 * Every constructor sets the value and then tags the object with cog type 2. The createProperty
 * methods let a caller get an instance without naming the class.
 */
package com.soldaria.midp;

import com.soldaria.android.utils.Ln;
import com.soldaria.midp.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class CogUIntData extends CogPropertyData implements Serializable
{
	static final long serialVersionUID = Util.getSUID(CogUIntData.class);
	public static final long DEFAULT_UINT = 0;
	
	/**
	 * The size of the unsigned integer property in bytes
	 */
	public static final int SIZE = 4;

	private long property;
	
	public CogUIntData()
	{
		// Defaults give property ID -1 and value 0, which hasDefaultContent reports as default
		// content.
		this(-1L, DEFAULT_UINT);
	}
	
	public CogUIntData(long p, long i)
	{
		super(p);
		
		property = i;

		setCogType(2L);
	}
	
	public CogUIntData(Element pdu)
	{
		super(pdu.getFirstChild("id").getNumber());
		
		setProperty(pdu.getFirstChild("natural").getNumber());
		
		setCogType(2L);
	}
	
	public CogPropertyData createProperty(Element pdu) { return new CogUIntData(pdu);}
	
	/**
	 * The stream layout is a long property ID followed by a long value.
	 */
	public CogUIntData(DataInputStream din) throws IOException
	{
		super
		(
			din.readLong()
		);
		
		setProperty(din.readLong());
		
		setCogType(2L);
	}
	
	public CogPropertyData createProperty() { return new CogUIntData();}
	
	public CogPropertyData createProperty(DataInputStream din) 
	{ 
		CogUIntData t = null;
		try
		{
			// Any read failure yields null instead of an exception.
			t = new CogUIntData(din);
		}
		catch (Exception e)
		{

		}
		
		return t;
	}

	public long getProperty()
	{
		return property;
	}
	
	public void setProperty(long property)
	{
		this.property = property;
	}
	
	public long propStreamLength()
	{
		// Reports the fixed SIZE of 4 bytes whatever value is stored.
		return SIZE;
	}
	
	public String toString()
	{
		return "UInt[" + property + "]";
	}
	
	public Element toXML()
	{
		Element e = new Element("property");
		e.addChild(new Element("id", null, getPropertyID(), null));
		e.addChild(new Element("natural", null, getProperty(), null));
		
		return e;
	}
	
	public boolean isNull(boolean includeDefaultContent)
	{
		// Never reports null, whatever the flag; a value of 0 is detected through
		// hasDefaultContent instead.
		return false;
	}
	
	public byte[] toByteArray()
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos;
		byte[] bytes = null;
		
		try
		{
			oos = new ObjectOutputStream(baos);
			oos.writeObject(this);
			oos.flush();
			oos.close();
			baos.flush();
			bytes = baos.toByteArray();
			baos.close();
		}
		catch (IOException e)
		{
			// On IOException the warning is logged and the method returns null.
			Ln.w(e, "Error converting %s to byte array: %s", this, e);
		}
		
		return bytes;
	}
	
	public boolean isEqualTo(CogPropertyData c)
	{
		boolean eq = false;
		if (super.isEqualTo(c))
		{
			// The cast relies on the base comparison having matched a CogUIntData, after which the
			// two values must be exactly equal.
			CogUIntData ts = (CogUIntData)c;
			if (this.property == ts.property)
			{
				eq = true;
			}
		}
		return eq;
	}
	
	public boolean hasDefaultContent()
	{
		return (DEFAULT_UINT == property);
	}
}
