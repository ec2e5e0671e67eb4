/*
 * Holds one property of cog type 1 on top of CogUIntData. A default instance acts as a factory
 * whose createProperty overloads build new instances empty, from an XML element or from a stream.
 * toXML writes the id and integer children that the element constructor reads back.
 */
package com.soldaria.midp;

import com.soldaria.android.utils.Ln;
import com.soldaria.midp.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class CogIntData extends CogUIntData implements Serializable
{
	public static final int DEFAULT_INT = 0;
	
	/** Serial Version UID so we can deserialize between versions. **/
	static final long serialVersionUID = Util.getSUID(CogIntData.class);
	
	public CogIntData()
	{
		// Property ID -1 and version 0 tie the instance to no property.
		this(-1, 0);
	}
	
	public CogIntData(long lPropID, long lVersion)
	{
		super(lPropID, lVersion);
		
		setCogType(1L);
	}

	public CogIntData(Element element)
	{
		super(element.getFirstChild("id").getNumber(), 0);
		Element elmInt = element.getFirstChild("integer");
		setProperty(elmInt.getNumber());
		
		setCogType(1L);
	}
	
	public CogIntData(DataInputStream dis) throws IOException
	{
		// Arguments are evaluated left to right, so the stream must hold the property ID before
		// the version.
		super(dis.readLong(), dis.readLong());
		setCogType(1L);
	}

	@Override
	public CogPropertyData createProperty()
	{
		return new CogIntData();
	}
	
	@Override
	public CogPropertyData createProperty(Element element)
	{
		return new CogIntData(element);
	}
	
	@Override
	public CogPropertyData createProperty(DataInputStream dis)
	{
		// Read failures are swallowed, so callers get null, not an exception.
		CogIntData cogData = null;
		
		try
		{
			cogData = new CogIntData(dis);
		}
		catch(Exception e)
		{
		}
		
		return cogData;
	}
	
	@Override
	public Element toXML()
	{
		Element elmProperty = new Element("property");
		
		elmProperty.addChild(new Element("id", null, getPropertyID(), null));
		elmProperty.addChild(new Element("integer", null, getProperty(), null));
		
		return elmProperty;
	}

	@Override
	public byte[] toByteArray()
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = null;
		byte[] result = null;

		try
		{
			oos = new ObjectOutputStream(baos);
			oos.writeObject(this);
			oos.flush();
			oos.close();
			baos.flush();
			// On IOException the error is only logged and null is returned.
			result = baos.toByteArray();
			baos.close();
		}
		catch(IOException e)
		{
			Ln.w(e, "Error converting %s to byte array: %s", this, e);
		}

		return result;
	}
}
