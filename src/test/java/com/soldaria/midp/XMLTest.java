package com.soldaria.midp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Hashtable;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class XMLTest {

	/**
	 * A fresh codec per call. ctrans shortens tag names on writing and utrans restores them on
	 * parsing, so both must hold the same pairs; "activate" has no pair and is written as is.
	 */
	private static XML codec() {
		Hashtable<String, String> ctrans = new Hashtable<String, String>();
		Hashtable<String, String> utrans = new Hashtable<String, String>();
		for (String[] tag : new String[][] {{"shozu", "s"}, {"username", "un"}, {"seqid", "q"}, {"integrity", "i"}}) {
			ctrans.put(tag[0], tag[1]);
			utrans.put(tag[1], tag[0]);
		}
		XML xml = new XML();
		xml.setCTrans(ctrans);
		xml.setUTrans(utrans);
		return xml;
	}

	/** A PDU as CogXMLPDUData.toPDUString writes it: the CRC of the document, then the document with it. */
	private static String pdu(XML xml, String username) {
		Element pdu = new Element("shozu");
		Element activate = new Element("activate");
		// A number child: 7 is written as <q>7</q>.
		activate.addChild(new Element("seqid", null, 7L, null));
		activate.addChild(new Element("username", username));
		pdu.addChild(activate);
		// The CRC covers the document without the integrity element; the element is then added and
		// the whole written again.
		pdu.addChild(new Element("integrity", null, (long) xml.getCrypto().calcCRC(xml.writeDoc(pdu, true, true)), null));
		return xml.writeDoc(pdu, true, true);
	}

	@Test
	public void writtenDocumentParsesBack() throws Exception {
		String text = pdu(codec(), "alice");
		assertTrue(text, text.startsWith("<s><activate><q>7</q><un><![CDATA["));
		// The CDATA content is not the plain Base64 of the name's bytes.
		assertFalse(text, text.contains(Base64.encode(new Element("x", "alice").getByteArray())));

		Element root = codec().parseDoc(text, true, true);
		// Only "activate" is left: parsing checks and drops the integrity element.
		assertEquals(1, root.getChildren().size());
		Element activate = root.getFirstChild("activate");
		assertEquals(7, activate.getFirstChild("seqid").getNumber());
		// Returns the name as written, "alice".
		assertEquals("alice", activate.getFirstChild("username").getB64EncodedString());
	}

	@Test
	public void documentFailingItsIntegrityIsRejected() {
		String text = pdu(codec(), "alice");
		// Changing seqid after the CRC breaks the check; dropping the integrity element is refused
		// too. Any exception counts.
		String tampered = text.replace("<q>7</q>", "<q>8</q>");
		String unsigned = text.substring(0, text.indexOf("<i>")) + "</s>";
		for (String document : new String[] {tampered, unsigned}) {
			try {
				codec().parseDoc(document, true, true);
				fail("accepted " + document);
			} catch (Exception expected) {
			}
		}
	}
}
