/*
 * Holds a property whose value is a byte array (cog type 7), built directly, from an XML element
 * or from a stream of a long id, an int length and that many bytes. Null and empty arrays both
 * count as no content in isNull and hasDefaultContent, and equality compares byte by byte.
 */
package com.soldaria.midp;

import com.soldaria.midp.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.Serializable;

/******************************************************
 * Stores binary data of a property.
 ******************************************************/
public class CogBlobData extends CogPropertyData implements Serializable
{
    static final long serialVersionUID =
        Util.getSUID(CogBlobData.class);
        
    /**
     * Shared empty array used for the default check; every constructor path assigns blob, so the
     * no-argument constructor ends up holding null, not this array.
     */
    private static final byte[] DEFAULT_CONTENT = new byte[0];
        
    //--------------------------------------
    // Class Members
    private byte[] blob = DEFAULT_CONTENT;

    //--------------------------------------
    // Constructors
    public CogBlobData(long aPropertyID, byte[] aBlob)
    {
        super(aPropertyID);
        // Stores the caller's array itself, not a copy.
        blob = aBlob;
        setCogType(7L);
    }
    
    public CogBlobData(Element aXMLNode)
    {
        super(aXMLNode.getFirstChild("id").getNumber());

        Element xValue = aXMLNode.getFirstChild("blob");

        // A missing blob child leaves the value null.
        if(null != xValue)
           blob = xValue.getByteArray();
        else
            blob = null;

        setCogType(7L);
    }
    
    public CogBlobData(DataInputStream aDataInputStream) throws IOException
    {
        super(aDataInputStream.readLong());
        int xLength = aDataInputStream.readInt();
        blob = readBlob(aDataInputStream, xLength);
        setCogType(7L);
    }

    /**
     * Copies exactly aLength bytes in chunks of at most 8192, so a large declared length does not
     * allocate its full size before the bytes arrive; readFully throws EOFException if the stream
     * ends early. Example: 20000 bytes are read as 8192, 8192 and 3616, and a length of 0 returns
     * an empty array.
     */
    private static byte[] readBlob(DataInputStream aDataInputStream, int aLength) throws IOException
    {
        if (aLength < 0)
            throw new IOException("Invalid blob length: " + aLength);

        int xChunkSize = Math.min(aLength, 8192);
        ByteArrayOutputStream xOutput = new ByteArrayOutputStream(xChunkSize);
        byte[] xBuffer = new byte[xChunkSize];
        int xRemaining = aLength;

        while (xRemaining > 0)
        {
            int xCount = Math.min(xRemaining, xBuffer.length);
            aDataInputStream.readFully(xBuffer, 0, xCount);
            xOutput.write(xBuffer, 0, xCount);
            xRemaining -= xCount;
        }

        return xOutput.toByteArray();
    }
    public CogBlobData()
    {
        this(-1L);
    }

    public CogBlobData(long aPropertyID)
    {
        this(aPropertyID, (byte[])null);            
    }

    /* (non-Javadoc)
     * @see com.soldaria.midp.CogPropertyData#createProperty()
     */
    public CogPropertyData createProperty()
    {
        return new CogBlobData();
    }

    public CogPropertyData createProperty(DataInputStream aDataInputStream)
    {
        // Any failure while reading the stream yields null.
        CogBlobData xCogBlobData = null;
        
        try
        {
            xCogBlobData = new CogBlobData(aDataInputStream);
        }
        catch (Exception e)
        {
        } 
        
        return xCogBlobData;
    }
    
    /* (non-Javadoc)
     * @see com.soldaria.midp.CogPropertyData#createProperty(com.soldaria.midp.Element)
     */
    public CogPropertyData createProperty(Element aXMLElement)
    {
        return new CogBlobData(aXMLElement);
    }
    
    //--------------------------------------
    // Class Methods
    public long getBlobLength()
    {
        return (null == blob) ? 0 : blob.length;
    }
    public byte[] getBlob()
    {
        return blob;
    }
    public void setBlob(byte[] aBlob)
    {
        blob = aBlob;
    }
    public String toString()
    {
        // Prints the array's identity from Object.toString, not its bytes.
        return (null != blob) ? "CogBlob\t: " + blob.toString() : "null";
    }
    public byte[] toByteArray()
    {
        // Returns the raw value itself, which may be null.
        return blob;
    }
    
    public Element toXML()
    {
        Element xCogNode = new Element("property");
        xCogNode.addChild(new Element("id", (String)null, getPropertyID(), (byte[])null));

        // A null or empty value is written as an empty blob element.
        if(null != blob && blob.length > 0)
            xCogNode.addChild(new Element("blob", (String)null, null, blob));
        else
            xCogNode.addChild(new Element("blob"));
        
        return xCogNode;
    }
    
    /* (non-Javadoc)
     * @see com.soldaria.midp.CogPropertyData#isNull(boolean)
     */
    public boolean isNull(boolean isUpdatedOnly)
    {
        // True for a null or empty value, unless only updated properties are asked about and this
        // one is updated.
        boolean xResult = (null == blob || 0 == blob.length) &&
        				   !(isUpdatedOnly && isUpdated());

        return xResult;
    }
    
    /* (non-Javadoc)
     * @see com.soldaria.midp.CogPropertyData#isEqualTo(com.soldaria.midp.CogPropertyData)
     */
    public boolean isEqualTo(CogPropertyData aPropertyData)
    {
        boolean        xResult = false;

        if (super.isEqualTo(aPropertyData))
        {
            CogBlobData xBlob = (CogBlobData)aPropertyData;

            // The same array (or both null) is equal without comparing bytes.
            if(this.blob == xBlob.blob)
                xResult = true;
            else if(null != this.blob && null != xBlob.blob && this.blob.length == xBlob.blob.length)
            {
                // Returns false at the first differing byte; equal lengths are checked before the
                // loop.
                for(int i=0; i < this.blob.length; i++)
                {
                    if(this.blob[i] != xBlob.blob[i])
                        return xResult;
                }

                xResult = true;
            }
        }

        return xResult;
    }
    
    public boolean hasDefaultContent()
    {
    	return utility_areBlobsTheSame_EquateNullWithZeroLen(DEFAULT_CONTENT, blob);
    }
}
