/*
 * Holds a property made of a string and a numeric type tag. It can be built empty, from explicit
 * values, from an XML element or from a binary stream, and written back out as XML or as
 * Java-serialized bytes. Each constructor passes the ID and string to CogStringData, then tags the
 * object with cog type 6. The createProperty factory methods stand in for the empty, XML and
 * stream constructors, so callers can get an instance without naming the class.
 */
package com.soldaria.midp;

import com.soldaria.android.utils.Ln;
import com.soldaria.midp.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class CogTypedStringData extends CogStringData implements Serializable
{
	private static final long DEFAULT_TYPE = 0; 
	
	static final long serialVersionUID = Util.getSUID(CogTypedStringData.class);
	/**
	 * Type of the typed string
	 */
	private long type;
	
	public CogTypedStringData()
	{
		// Defaults give property ID -1, type 0 and the inherited default string.
		this(-1L, DEFAULT_TYPE, DEFAULT_STRING);
	}
	
	public CogTypedStringData(long pid, long t, String s)
	{
		super(pid, s);
		
		type = t;
		setCogType(6L);
	}
	
	public CogTypedStringData(Element pdu)
	{
		// The ID comes from the "id" child and the string from typedstring/string in its
		// base64-encoded form; a missing child fails here, before the type is read.
		super(pdu.getFirstChild("id").getNumber(), pdu.getFirstChild("typedstring").getFirstChild("string").getB64EncodedString());
		
		type   = pdu.getFirstChild("typedstring").getFirstChild("type").getNumber();
		
		setCogType(6L);
	}
	
	public CogPropertyData createProperty() { return new CogTypedStringData();}
	public CogPropertyData createProperty(Element pdu) { return new CogTypedStringData(pdu);}
    
	public CogTypedStringData(DataInputStream din) throws IOException
	{
		// The stream layout is fixed as long ID, then UTF string, then long type, and readers must
		// keep this order.
		super
		(
			din.readLong(),
			din.readUTF()
		);

		type = din.readLong();
		
		setCogType(6L);
	}
	
	public CogPropertyData createProperty(DataInputStream din) 
	{ 
		CogTypedStringData t = null;
		try
		{
			// Any failure while reading, including end of stream, leaves t null, so callers get
			// null rather than an exception.
			t = new CogTypedStringData(din);
		}
		catch (Exception e)
		{

		}
		
		return t;
	}
	
	public boolean equals(CogTypedStringData c)
	{
		return (type == c.getType() && getString().equals(c.getString()));
	}
	
	public long getType()
	{
		return type;
	}

	public void setType(long type)
	{
		this.type = type;
	}
	
	public String toString()
	{
		return "Type:" + type + " " + getString();
	}
	
	public Element toXML()
	{
		Element e = new Element("property");
		e.addChild(new Element("id", null, getPropertyID(), null));
		
		Element ts = new Element("typedstring");
		
		// Both branches emit the type; only the string child differs, carrying the text when
		// non-empty and left without content when the string is "".
		if (getString().length() > 0)
		{
			ts.addChild(new Element("type", null, getType(), null));
			ts.addChild(new Element("string", getString()));
		}
		else
		{
			ts.addChild(new Element("type", null, getType(), null));
			ts.addChild(new Element("string"));
		}
		
		e.addChild(ts);
		
		return e;
	}
	
	public boolean isNull()
	{
		// A blank string counts as null only while the property is not flagged as updated, so an
		// updated property with "" still reports as non-null.
		return getString().length() == 0 && !isUpdated();
	}
	
	public byte[] toByteArray()
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos;
		byte[] bytes = null;
		
		try
		{
			oos = new ObjectOutputStream(baos);
			// If Java serialization throws an IOException, the error is only logged and null is
			// returned.
			oos.writeObject(this);
			oos.flush();
			oos.close();
			baos.flush();
			bytes = baos.toByteArray();
			baos.close();
		}
		catch (IOException e)
		{
			Ln.w(e, "Error converting %s to byte array: %s", this, e);
		}
		
		return bytes;
	}
	
	public boolean isEqualTo(CogPropertyData c)
	{
		boolean eq = false;
		if (super.isEqualTo(c))
		{
			// The cast relies on the base comparison having matched a CogTypedStringData; the type
			// is compared only after that check passes.
			CogTypedStringData ts = (CogTypedStringData)c;
			if (type == ts.type)
			{
				eq = true;
			}
		}
		return eq;
	}
}
