/*
 * Represents one XML protocol PDU: a "shozu" root with a head, optional metadata, and either a
 * single body stream or a list of streams, ending in a CRC integrity element. Outgoing PDUs are
 * built from a type and IDs, then given an XML helper, metadata and a stream. Incoming ones are
 * parsed by the type-switching constructor, which lifts sequence, user, device, class and object
 * IDs, credentials or a reason code out of the stream into fields. toPDUString assembles the
 * document on its first call with an XML helper and rewrites that same document on later calls.
 * Fields left at -1 or null are omitted from the output.
 */
package com.soldaria.midp;

import java.util.Vector;

public class CogXMLPDUData extends CogPDU
{
	/**
	 * Constant bytes attached to the head element by every typed constructor.
	 */
	private static final byte[] HEAD = "REPLACE_WITH_KEY".getBytes();

	protected XML xml;
	/**
	 * -1 marks an unset numeric field, and toPDUString skips such fields.
	 */
	protected long time = -1;
	protected String appVerno = null;
	protected long userID = -1;
	protected long deviceID = -1;
	protected String username = null;
	protected String password = null;
	private long reasonCode = -1;
	protected Element stream;
	protected Vector<Element> streams;
	protected long seqID = -1;

	protected long classID = -1;
	protected long objectID = -1;

	protected Element pdu;

	public CogXMLPDUData()
	{
	}

	protected CogXMLPDUData(int type)
	{
		pduType = type;

		pdu = new Element("shozu");
		// Every typed constructor builds the root and head first, so pdu is non-null for them; the
		// no-argument constructor leaves it null.
		pdu.addChild(new Element("head", null, null, HEAD));
	}

	public CogXMLPDUData(int type, long sequenceID)
	{
		this(type);

		seqID = sequenceID;
	}

	public CogXMLPDUData(int type, long sequenceID, long classID, long objectID)
	{
		this(type);

		seqID = sequenceID;
		this.classID = classID;
		this.objectID = objectID;
	}

	public CogXMLPDUData(int type, Element stream)
	{
		this(type);
		this.stream = stream;

		// Types not listed below keep only the stream, and their IDs stay at -1.
		switch (type)
		{
    		// Type 4 carries login details, so seqid, userid, deviceid, username and password must
    		// all be present.
    		case 4:
    		{
    			seqID = this.stream.getFirstChild("seqid").getNumber();
    			userID = this.stream.getFirstChild("userid").getNumber();
    			deviceID = this.stream.getFirstChild("deviceid").getNumber();

    			Element usernameElement = this.stream.getFirstChild("username");
    			// An element holding binary content is read in its base64 form; otherwise its
    			// plain text is used.
    			if (usernameElement.getByteArray() != null)
    			{
    				username = usernameElement.getB64EncodedString();
    			}
    			else
    			{
    				username = usernameElement.getString();
    			}

       			Element passwordElement = this.stream.getFirstChild("password");
    			if (passwordElement.getByteArray() != null)
    			{
    				password = passwordElement.getB64EncodedString();
    			}
    			else
    			{
    				password = passwordElement.getString();
    			}
    			break;
    		}

    		// These types all require seqid, classid and objectid children.
    		case 11:
    		case 13:
    		case 14:
    		case 36:
    		{
				seqID = this.stream.getFirstChild("seqid").getNumber();
				classID = this.stream.getFirstChild("classid").getNumber();
				objectID = this.stream.getFirstChild("objectid").getNumber();
	    		break;
    		}

    		case 15:
    		case 24:
    		{
				seqID = this.stream.getFirstChild("seqid").getNumber();
    			break;
    		}

    		case 19:
    		{
				// For type 19 only seqid is optional, and seqID stays -1 when it is absent; the
				// number child is required and becomes reasonCode.
				Element e = this.stream.getFirstChild("seqid");
				if (e !=  null)
				{
    				seqID = e.getNumber();
				}
				
				reasonCode = this.stream.getFirstChild("number").getNumber();
    			break;
    		}
		}
	}

	public void setXml(XML xml)
	{
		this.xml = xml;
	}

	public void setCurrentTime()
    {
    	// Stores the current clock time after conversion by CogDateData.getCogTime.
    	time = CogDateData.getCogTime(System.currentTimeMillis());
    }

	public void setAppVerno(String s)
	{
		appVerno = s;
	}

    public void setUserID(long id)
    {
    	userID = id;
    }

    public long getUserID()
    {
    	return userID;
    }

    public void setDeviceID(long id)
    {
    	deviceID = id;
    }

    public long getDeviceID()
    {
    	return deviceID;
    }

    public String getUsername()
    {
    	return username;
    }

    /**
     * Returns the value of the password element.
     * @return the value of the password element.
     */
    public String getPassword()
    {
    	return password;
    }

    public long getReasonCode()
    {
    	return reasonCode;
    }

    public void setStream(Element stream)
    {
    	this.stream = stream;
    }

    public Element getStream()
    {
    	return stream;
    }

    public void setStreams(Vector<Element> streams)
    {
    	this.streams = streams;
    }

    public Vector<Element> getStreams()
    {
    	return streams;
    }

    /**
     * Returns the sequence number associated with this PDU.
     *
     * @return the sequence number associated with this PDU.
     */
    public long getSeqNo()
    {
    	return seqID;
    }

    public void setClassID(long cid)
    {
    	classID = cid;
    }

    public long getClassID()
    {
    	return classID;
    }

    public void setObjectID(long oid)
    {
    	objectID = oid;
    }

    public long getObjectID()
    {
    	return objectID;
    }

	/**
	 * Returns the serialized version of this PDU.
	 * @return the serialized version of this PDU.
	 */
	public String toPDUString()
	{
		String retStr;

		if (xml == null)
		{
			retStr = getClass().getName() + "[pduType=" + pduType + " seqID=" + seqID + " prio=" + priority + "]";
		}
		else
		{
			// An integrity element means an earlier call already assembled the document, so it is
			// written out unchanged instead of having children added twice.
			if (pdu.containsChild("integrity"))
			{
				retStr = xml.writeDoc(pdu, true, true);
			}
			else
			{
				if (time != -1)
				{
					pdu.addChild(new Element("time", null, time, null));
				}

				if (appVerno != null)
				{
					pdu.addChild(new Element("version", appVerno));
				}

				if (userID != -1)
				{
					pdu.addChild(new Element("userid", null, userID, null));
				}

				if (deviceID != -1)
				{
					pdu.addChild(new Element("deviceid", null, deviceID, null));
				}

				if (reasonCode != -1)
				{
					pdu.addChild(new Element("reason-code", null, reasonCode, null));
				}

				if (stream != null)
				{
					pdu.addChild(stream);

					if (seqID != -1)
					{
						// The fixed indexes 0, 1 and 2 put seqid, classid and objectid first, in
						// that order, when all three are set.
						stream.insertChild(new Element("seqid", null, seqID, null), 0);
					}

					if (classID != -1)
					{
						stream.insertChild(new Element("classid", null, classID, null), 1);
					}

					if (objectID != -1)
					{
						stream.insertChild(new Element("objectid", null, objectID, null), 2);
					}
				}
				else
				{
					// When no single stream is set, streams must be non-null; each stream becomes
					// a child of the root.
					for (int i=0; i<streams.size(); ++i)
					{
						Element e = (Element) streams.elementAt(i);

						pdu.addChild(e);

						if (pduType != 15 && seqID != -1)
						{
							// Post-increment numbers the streams from seqID: with seqID 5 and
							// three streams they get 5, 6 and 7, and the field ends at 8. Type 15
							// streams get no seqid.
							e.insertChild(new Element("seqid", null, seqID++, null), 0);
						}
					}
				}

				// The CRC covers everything written so far; the integrity element is appended
				// last, so it is not part of its own input.
				pdu.addChild(new Element("integrity", null, (long) xml.getCrypto().calcCRC(xml.writeDoc(pdu, true, true)), null));

				retStr = xml.writeDoc(pdu, true, true);
			}			
		}

		return retStr;
	}


	/**<p>
	 * Determines whether or not this PDU is bufferable or not.</p>
	 * <p>
	 * Some PDUs can be sent to the CRE at a later time if they were not delivered, while
	 * others can only be sent if the CRE is reachable.</p>
	 * @return true if this PDU is bufferable, false otherwise
	 */
	public boolean isBufferable()
	{
		// The class ID is boxed to a Long for the set lookup, so an unset ID of -1 counts as
		// bufferable only if -1 is in the set.
		return CRE.BUFFERABLE_CLASSES.contains(getClassID());
	}

	/**
	 * Returns a short String representation of this object.
	 *
	 * @return a short String representation of this object.
	 */
	public String toString()
	{
		StringBuffer buf = new StringBuffer();

		buf.append("CogXMLPDU");

		buf.append(" type=");
		buf.append(pduType);

		buf.append(" prio=");
		buf.append(priority);

		buf.append(" mode=");
		buf.append(priorityMode);

		// A reasonCode of 0, or the unset -1, is left out of the text.
		if (reasonCode > 0)
		{
			buf.append(" reasonCode=");
			buf.append(reasonCode);
		}

		return buf.toString();
	}
}
