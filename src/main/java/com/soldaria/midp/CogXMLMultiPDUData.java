/*
 * Bundles several PDUs into one outgoing PDU of type 35 whose priority follows its
 * highest-priority child. addPDU collects the children. toPDUString then writes them as one XML
 * document with shared metadata and a CRC, numbering the children from this PDU's sequence ID.
 */
package com.soldaria.midp;

import com.soldaria.android.utils.Ln;

import java.util.Vector;

public class CogXMLMultiPDUData extends CogXMLPDUData
{
	public static final int DEFAULT_PRIORITY = 100;

	protected Vector<CogXMLPDUData> pdus = new Vector<CogXMLPDUData>();


	public CogXMLMultiPDUData(long seqID)
	{
		super(
			35,
			seqID
		);

		setPriority(DEFAULT_PRIORITY);
	}


	public void addPDU(CogXMLPDUData pdu)
	{
		pdus.add(pdu);
		int priority = pdu.getPriority();
		// Priority only rises: starting from 100, a child at 150 lifts the group to 150, while a
		// child at 50 leaves it unchanged.
		if (priority > getPriority())
		{
			setPriority(priority);
		}
	}


	public int numPDUs()
	{
		return pdus.size();
	}


	/**
	 * Returns the serialized version of this multi PDU.
	 * @return the serialized version of this multi PDU.
	 */
	@Override
	public String toPDUString()
	{
		String retStr;

		if (xml == null)
		{
			retStr = getClass().getName() + "[pduType=" + pduType + " seqID=" + seqID + " prio=" + priority + "]";
		}
		else
		{
			// An existing integrity element means the document was already built, so it is written
			// out again instead of having children appended a second time.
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

				for (int i=0; i<pdus.size(); ++i)
				{
					CogXMLPDUData multiPDU = (CogXMLPDUData) pdus.get(i);
					Element stream = multiPDU.getStream();

					pdu.addChild(stream);

					if (seqID != -1)
					{
						// A child that already carries any of the three ID elements is left as it
						// is.
						if (stream.containsChild("objectid") || stream.containsChild("classid") || stream.containsChild("seqid"))
						{
							Ln.d("CogXMLMultiPDUData: child PDU already computed");
						}
						else
						{
							stream.insertChild(new Element("objectid", null, multiPDU.getObjectID(), null), 0);

							stream.insertChild(new Element("classid", null, multiPDU.getClassID(), null), 0);

							// Pre-increment gives the children consecutive numbers after seqID and
							// advances the field: with seqID 10, two children get 11 and 12.
							// Inserting each element at index 0 leaves the order seqid, classid,
							// objectid.
							stream.insertChild(new Element("seqid", null, ++seqID, null), 0);
						}
					}
				}

				// The CRC is computed over the document as written so far, before the integrity
				// element itself is added.
				pdu.addChild(new Element("integrity", null, (long) xml.getCrypto().calcCRC(xml.writeDoc(pdu, true, true)), null));

				retStr = xml.writeDoc(pdu, true, true);
			}			
		}

		return retStr;
	}
}
