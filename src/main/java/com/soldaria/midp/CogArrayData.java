/*
 * Holds a property whose value is an ordered list of strings, with each element that equals the
 * default string stored as a null slot. An instance is built directly, from an XML element or from
 * a binary stream, and is written back as XML, as a semicolon-joined text or as Java-serialized
 * bytes. Every switch on the array type handles only the string type (2), so other types load and
 * write no element content. The static helpers matchIds, matchIdsToData and seek carry ids from
 * one array onto another by matching string values, handing out each source id at most once.
 */
package com.soldaria.midp;

import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Utils;
import com.soldaria.midp.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Vector;

public class CogArrayData extends CogPropertyData implements Serializable
{
    /**
     * The default type equals the string type, so the no-argument constructor produces a string
     * array.
     */
    public static final int DEFAULT_ARRAY_TYPE                      = 2;
    public static final int STRING_ARRAY_TYPE                       = 2;

    /**
     * Empty reference vector that hasDefaultContent compares iElements against.
     */
    public static final Vector DEFAULT_CONTENT                      = new Vector(0, 1);

    /**
     * NOT_FOUND is the no-match result of seek; UNMARKED and MARKED flag source indexes whose id
     * has already been given out in matchIdsToData, where a fresh int array starts at 0, that is
     * all UNMARKED.
     */
    private static int NOT_FOUND                                    = -1;
    private static int UNMARKED                                     =  0;
    private static int MARKED                                       =  1;        
    
    static final long serialVersionUID =
        Util.getSUID(CogArrayData.class);

    //-------------------------------------------------------------------
    // Private Data
    //-------------------------------------------------------------------
    private long iArrayType;
    /**
     * Holds CogStringData elements or null, where null stands for the default string; stays empty
     * when the XML has no el children or the stream's type is not a string array.
     */
    private Vector iElements = new Vector(0, 1);
        
    //-------------------------------------------------------------------
    // Constructors
    //-------------------------------------------------------------------
    public CogArrayData(long aPropertyID, long aArrayType, Vector aElements)
    {
        super(aPropertyID);
        iArrayType = aArrayType;
        // The caller's vector itself is kept, so later changes through either reference affect
        // both.
        iElements = aElements;
        // Cog type 8 marks array data; the blob class uses 7 and default string elements come from
        // the type 4 template.
        setCogType(8L);
        
        if (aElements.size() > 1)
        	sortElements();
    }     

    public CogArrayData()
    {
        this(-1L, DEFAULT_ARRAY_TYPE, new Vector(0, 1));
    }     
    
    public CogArrayData(long aPropertyID, long aArrayType)
    {
        this(aPropertyID, aArrayType, new Vector(0, 1));
    }

    /**
     * Reads the id child, then the array child's type and each el child's string value; an el with
     * no string child passes null on as its value.
     */
    public CogArrayData(Element aXMLNode)
    {
        super(aXMLNode.getFirstChild("id").getNumber());

        Element xArray = aXMLNode.getFirstChild("array");

        // The type must be set before the loop because the switch below reads it for every
        // element.
        setArrayType(xArray.getFirstChild("type").getNumber());
        setCogType(8L);            

        Vector xArrayElements = xArray.getChildren("el");
        if (xArrayElements != null)
        {
            int xNumberOfChildren = xArrayElements.size();
            // Capacity matches the child count so adding the elements never regrows the vector.
            iElements = new Vector(xNumberOfChildren, 1);

            for (int i = 0 ; i < xNumberOfChildren; i++)
            {
                Element xAnyXMLElement = (Element)xArrayElements.elementAt(i);
                
                switch ((int)getArrayType())
                {
                    case STRING_ARRAY_TYPE:
                    {
                        String xNewString = null;
                        Element xStringElement = xAnyXMLElement.getFirstChild("string");
                        if (null != xStringElement)
                            xNewString = xStringElement.getB64EncodedString();

                        // Values equal to the default string become null slots rather than stored
                        // objects.
                        convertAndStoreInVector(xNewString, iElements);
                        break;
                    }
                }
            }
        }
    }
    
    /* (non-Javadoc)
     * @see com.soldaria.midp.CogPropertyData#createProperty()
     */
    public CogPropertyData createProperty()
    {
        return new CogArrayData();
    }

    /* (non-Javadoc)
     * @see com.soldaria.midp.CogPropertyData#createProperty(com.soldaria.midp.Element)
     */
    public CogPropertyData createProperty(Element aXMLElement)
    {
        return new CogArrayData(aXMLElement);
    }

    /**
     * Expects a long property id and a long array type; only for string arrays does an int count
     * follow, then that many readUTF strings.
     */
    public CogArrayData(DataInputStream aDataInputStream) throws IOException
    {
        super(aDataInputStream.readLong());
        setArrayType(aDataInputStream.readLong());            
        setCogType(8L);

        switch ((int)getArrayType())
        {
            case STRING_ARRAY_TYPE:
            {
                int xNumberOfElements = aDataInputStream.readInt();
                // A negative count would make the loop read nothing while declaring a corrupt
                // stream, so it is rejected outright.
                if (xNumberOfElements < 0)
                    throw new IOException("Invalid number of array elements: " + xNumberOfElements);
                // The initial capacity is capped by available(), so a declared count of 1,000,000
                // with 40 bytes left reserves only 40 slots; the vector grows as strings are read,
                // and readUTF throws EOFException if the stream ends first.
                iElements = new Vector(Math.min(xNumberOfElements, aDataInputStream.available()), 1);
                    
                for (int i = 0; i < xNumberOfElements; i++)
                    convertAndStoreInVector(aDataInputStream.readUTF(), iElements);
                break;
            }
                
        }        
    }

    /**
     * Returns true only for a string array whose elements match the empty default; any other type
     * reports false.
     */
    public boolean hasDefaultContent()
    {
    	boolean xIsDefault = false;
    	
        switch ((int)getArrayType())
        {
            case STRING_ARRAY_TYPE:
            {
            	xIsDefault = 
            		utility_areCogStringDataVectorsTheSame_EquateNullWithZeroSize(DEFAULT_CONTENT, iElements);
                break;
            }                
        }

        return xIsDefault;
    }
    
    /**
     * Every slot holds the same Long reference; a size of 0 gives an empty array and a negative
     * size throws NegativeArraySizeException.
     */
    public static Long[] createAndFillSourceIdArray(Long aIdFiller, int aArraySize)
    {
    	Long[] xResults = new Long[aArraySize];
    	for(int i = 0; i < aArraySize; i++)
    		xResults[i] = aIdFiller;

    	return xResults;
    }
    
    /*
     * Maps the ids of the source elements onto the target elements with the
     * same string value. Returns null if the arguments are missing or the
     * arrays are not string arrays of the same type.
     */
    public static Long[] matchIds(CogArrayData aSourceData,
    							  Long[] aSourceIds, 
    							  CogArrayData aTargetData)
    {
    	Long[] xResultIds = null;
    	
    	if (null != aSourceData &&
    		null != aSourceIds  && aSourceIds.length > 0    &&
    		null != aTargetData)
    	{
    		// Quick case: all source ids are the same, so reuse that id for every target element
    		if (Utils.areContentsTheSame(aSourceIds))
    		{
    			// When all source ids are equal, the result is the caller's own array if the
    			// lengths match, otherwise a new one of the target's length, e.g. ids {7,7,7} and
    			// 5 targets give {7,7,7,7,7}.
    			int xTargetArrayCount = aTargetData.getNumberOfElements();
    			if (xTargetArrayCount == aSourceIds.length)
	    			xResultIds = aSourceIds;
    			else
    				xResultIds = createAndFillSourceIdArray(aSourceIds[0], xTargetArrayCount);
    		}
    		else if (STRING_ARRAY_TYPE == aSourceData.getArrayType() &&
    				 aSourceData.getArrayType()  == aTargetData.getArrayType())
    		{    				
    			Vector xSourceDataElms = aSourceData.iElements;
    			Vector xTargetDataElms = aTargetData.iElements;
    					
    	    	if (null != xSourceDataElms && null != xTargetDataElms)
    	    	{
    	    		// Null slots are replaced by the default string's text on both sides, so
    	    		// default elements can still match each other.
    	    		String[] xSourceStrings = new String[xSourceDataElms.size()];
    	    		String[] xTargetStrings = new String[xTargetDataElms.size()];
    	    		
    	    		for (int i = 0; i < xSourceStrings.length; i++)
    	    			xSourceStrings[i] = (null != xSourceDataElms.elementAt(i) ? xSourceDataElms.elementAt(i) : CogPropertyLookup.DEFAULT_STRING_DATA).toString();    	    		
    	    		
    	    		for (int i = 0; i < xTargetStrings.length; i++)
    	    			xTargetStrings[i] = (null != xTargetDataElms.elementAt(i) ? xTargetDataElms.elementAt(i) : CogPropertyLookup.DEFAULT_STRING_DATA).toString();    	    		

    	    		xResultIds = matchIdsToData(xSourceStrings, aSourceIds, xTargetStrings);
    	    	}
    		}
    	}
    	return xResultIds;
    }
    
    /**
     * For each target string, assigns the id of the first source string with the same content
     * whose id is not yet taken; targets without such a source get null. Returns null unless
     * aSourceIds and aSourceData have equal length. Example: sources {"a","b","a"} with ids
     * {1,2,3} and targets {"a","a","c","b"} give {1,3,null,2}.
     */
    public static Long[] matchIdsToData(String[] aSourceData,
    									Long[] aSourceIds,
                                		String[] aTargetData)
    {
        Long[] xResultArray = null;

        if (null != aTargetData && null != aSourceIds &&
            aSourceIds.length == aSourceData.length)
        {
            // The search assumes that each piece of data corresponds to an individual id.
            xResultArray = new Long[aTargetData.length];
            // One flag per source index, so duplicate strings consume distinct ids in order.
            int[] xUnmatched = new int[aSourceData.length];
            int xTargetId;

            for (int i = 0; i < xResultArray.length; i++)
            {
            	boolean xFindTarget = true;
            	int xStartingPoint = 0;
            	
                // Assign Ids to the correct data elements.  If new pieces of data
                // were inserted, then their IDs will be null.
            	while (xFindTarget)
            	{
            		// After hitting a source whose id is already taken, the search resumes just
            		// past it, so the loop ends once seek runs off the end of the sources.
            		xTargetId = seek(aTargetData[i], aSourceData, xStartingPoint);
                    
                    if (NOT_FOUND != xTargetId)
                    {
	                	if (UNMARKED == xUnmatched[xTargetId])
	                	{
	                		xResultArray[i] = aSourceIds[xTargetId];
	                		xUnmatched[xTargetId] = MARKED;
	                		xFindTarget = false;
	                	}
	                	else
	                		xStartingPoint = xTargetId + 1;
                    }
                    else
                    {
                    	xFindTarget = false;
                    }
            	}
            }
        }
        
        return xResultArray;
    }

    /**
     * Returns the first index at or after aStartingPoint whose entry is the same reference or has
     * the same content; null entries are skipped, and a null array or a negative start gives
     * NOT_FOUND. aTargetData must not be null once a non-null entry with a different reference is
     * reached, as contentEquals then throws.
     */
    protected static int seek(String aTargetData, String[] aSource, int aStartingPoint)
    {
        int xIndex = NOT_FOUND;

        if(null != aSource && aStartingPoint > NOT_FOUND)
        {
            for(int i = aStartingPoint; (i < aSource.length) && xIndex == NOT_FOUND; i++)
            {
               String xValue = aSource[i];

               if(null != xValue)
               {
                   if(xValue == aTargetData)
                       xIndex = i;
                   else if (xValue != null && xValue.contentEquals(aTargetData))
                       xIndex = i;
               }
            }
        }

        return xIndex;
    }
    
    /* (non-Javadoc)
     * @see com.soldaria.midp.CogPropertyData#createProperty(java.io.DataInputStream)
     */
    public CogPropertyData createProperty(DataInputStream aDataInputStream)
    {
        // Any failure while reading the stream yields null instead of a partially built object.
        CogArrayData xCogArrayData = null;
        
        try
        {
            xCogArrayData = new CogArrayData(aDataInputStream);
        }
        catch (Exception e)
        {
        } 
        
        return xCogArrayData;
    }

    //-------------------------------------------------------------------
    // Public Methods
    //-------------------------------------------------------------------
    public void setArrayType(long aArrayType)
    {
        iArrayType = aArrayType;
    }

    public long getArrayType()
    {
        return iArrayType;
    }

    public int getNumberOfElements()
    {
        return iElements.size();
    }

    public void addElement(CogPropertyData aElementData)
    {
        // Any CogPropertyData is accepted here, but toXML and toString cast each non-null element
        // to CogStringData.
        iElements.addElement(aElementData);
    }

    public void removeElement(int aIndexOfData)
    {
        iElements.removeElementAt(aIndexOfData);
    }

    public void setElement(int aIndexOfData, CogPropertyData aData)
    {
    	iElements.setElementAt(aData, aIndexOfData);
    }

    public boolean isElementDefaultAtIndex(int aIndex)
    {
        // A null slot means the element holds the default string.
        return (null == (CogPropertyData)iElements.elementAt(aIndex));
    }

    public CogPropertyData getElement(int aIndex)
    {
    	// For a null slot a fresh default string property is returned but not stored back; it is
    	// null if the template lookup fails or the array is not a string array.
    	CogPropertyData xElementData = (CogPropertyData)iElements.elementAt(aIndex);

        if (null == xElementData)
        {
            switch ((int)iArrayType)
            {
                case STRING_ARRAY_TYPE:
                    xElementData = (CogPropertyData)createDefaultStringProperty();
                    break;
            }
        }

        return xElementData;
    }
    
    private void sortElements()
    {
    }
  
    //-------------------------------------------------------------------
    // Overriden methods
    //-------------------------------------------------------------------
    public Element toXML()
    {
        // Produces property containing id and array, where array holds type followed by one el per
        // element, each wrapping a string child.
        Element xCogNode = new Element("property");
        xCogNode.addChild(new Element("id", (String)null, getPropertyID(), (byte[])null));
        
        Element xArrayElement = new Element("array");
        xArrayElement.addChild(new Element("type", (String)null, getArrayType(), (byte[])null));
        
        // Built once before the loop and shared by every null slot.
        CogStringData xDefaultString = createDefaultStringProperty();
        
        for (int i = 0; i < iElements.size(); i++)
        {
        	Element xChild = new Element("el");
            
            switch ((int)getArrayType())
            {
                case STRING_ARRAY_TYPE:
                    CogStringData xStringData = (CogStringData)iElements.elementAt(i);
                	
                	// A null element stands for the default string value.
                	if (null == xStringData)
                		xStringData = xDefaultString;
                	
                    String xElementString = xStringData.getString();                    
                    
                    // An empty value is written as a string element with no text.
                    if(xElementString.length() > 0)
                    	xChild.addChild(new Element("string", xElementString));
                    else
                    	xChild.addChild(new Element("string"));
                    
                    break;
            }

            xArrayElement.addChild(xChild);
        }

        xCogNode.addChild(xArrayElement);
        return xCogNode;
    }
    
    public String toString()
    {
        // Elements are joined with ";" and default slots print as "null", e.g. {"a", null, "b"}
        // gives "a;null;b".
        StringBuffer xString = new StringBuffer();

        for (int i=0; i<iElements.size(); i++)
        {
            if (i > 0)
                xString.append(";");
            
            Object xElement = iElements.elementAt(i);
            if (null != xElement)
            	xString.append(((CogStringData)xElement).getString());
            else
            	xString.append("null");
        }
        
        return xString.toString();
    }
    
    public byte[] toByteArray() 
    {
         
        ByteArrayOutputStream xByteArrayOutputStream
            = new ByteArrayOutputStream();
        
        byte[] xResult = null;

        try 
        {
            ObjectOutputStream xObjectOutputStream =
                new ObjectOutputStream(xByteArrayOutputStream);
            // The whole object is written with standard Java serialization; an IOException leaves
            // the result null.
            xObjectOutputStream.writeObject(this);
            xObjectOutputStream.flush();
            xObjectOutputStream.close();
            xByteArrayOutputStream.flush();
            xResult = xByteArrayOutputStream.toByteArray();
            xByteArrayOutputStream.close();
        }
        catch (IOException e) 
        {        
        }
        
        
        return xResult;
    }
    
    /* (non-Javadoc)
     * @see com.soldaria.midp.CogPropertyData#isNull(boolean)
     */
    public boolean isNull(boolean isUpdatedOnly)
    {
        // Only an empty vector counts as null; a vector of default null slots does not. An updated
        // property is not reported as null when only updated ones are asked about.
        boolean xResult = 0 == iElements.size() && 
        				  !(isUpdatedOnly && isUpdated());
        return xResult;
    }

    /* (non-Javadoc)
     * @see com.soldaria.midp.CogPropertyData#isEqualTo(com.soldaria.midp.CogPropertyData)
     */
    public boolean isEqualTo(CogPropertyData aPropertyData)
    {
        boolean xResult = false;
        
        if (super.isEqualTo(aPropertyData))
        {
            // The cast throws ClassCastException if super.isEqualTo accepts an object of another
            // class.
            CogArrayData xCompArray = (CogArrayData)aPropertyData;

            // make sure that the number of children and the array type are the same
            if ((iElements.size() == xCompArray.getNumberOfElements()) &&
            	(this.iArrayType == xCompArray.getArrayType()))
            {
                switch ((int)xCompArray.getArrayType())
                {
                    case STRING_ARRAY_TYPE:
                        xResult =
                            areCogStringDataVectorsTheSame(iElements, xCompArray.iElements);
                        break;
                }
            }
        }

        return xResult;
    }

    //-------------------------------------------------------------------
    // Utility Methods
    //-------------------------------------------------------------------
    
    private CogStringData createDefaultStringProperty()
    {
    	CogStringData xStringElement = null;
        // Default string elements are cloned from the lookup's template for cog type 4 and take
        // this array's property id; if the template or clone is missing, an error is logged and
        // null returned.
        CogPropertyData xPropertyData = CogPropertyLookup.getInstance().getDefaultCogProperty(4L);

        if(null != xPropertyData)
        {
            xStringElement = (CogStringData)xPropertyData.createProperty();
            if (xStringElement != null)
            	xStringElement.setPropertyID(getPropertyID());
            else
            	Ln.e("CogArrayData::getElement: Default item could not be created from template : CogType : 4");
        }
        else
        {
        	Ln.e("CogArrayData::getElement: Creating item propertyTemplate property not found : CogType : 4");
        }
        
        return xStringElement;
    }
    
    private void convertAndStoreInVector(String aData, Vector aTargetVector)
    {
        // The element takes the array's property id, so comparison with the default string happens
        // with that id in place.
        CogStringData xNewArrayElement = new CogStringData(getPropertyID(), aData);
        aTargetVector.addElement(CogPropertyLookup.DEFAULT_STRING_DATA.isEqualTo(xNewArrayElement) ? null :
            xNewArrayElement);
    }
}
