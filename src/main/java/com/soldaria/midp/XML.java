package com.soldaria.midp;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The codec of the Cog protocol's XML documents (see Element for the text form: plain tags, byte values as
 * Base64 in CDATA).
 * <ul>
 * <li>Writing can shorten the tag names through the compression table (setCTrans) and crypt byte values with
 * getCrypto().</li>
 * <li>Parsing expands short tag names through the expansion table (setUTrans), so documents with short or full
 * tag names both read the same, and can decrypt byte values.</li>
 * <li>Integrity: a PDU ends with {@code <integrity>}, the CRC (Crypto.calcCRC) of the document written before it
 * was added, with compressed tags and byte values as sent (CogXMLPDUData.toPDUString). A verifying parse removes
 * that element and rejects the document if it is missing or does not match.</li>
 * </ul>
 */
public class XML {

	private final Crypto iCrypto = new Crypto();
	private Hashtable<String, String> iCTrans;
	private Hashtable<String, String> iUTrans;
	private Element iRoot;

	public void setCTrans(Hashtable<String, String> aCTrans) {
		iCTrans = aCTrans;
	}

	public void setUTrans(Hashtable<String, String> aUTrans) {
		iUTrans = aUTrans;
	}

	public Crypto getCrypto() {
		return iCrypto;
	}

	/**
	 * @return the root of the last document parsed by parseDoc(String, boolean, boolean)
	 */
	public Element getRoot() {
		return iRoot;
	}

	public void reset() {
		iRoot = null;
	}

	/**
	 * @param aRoot the document
	 * @param aCompress write the tag names through the compression table
	 * @param aCrypt crypt the byte values
	 * @return the document's text
	 */
	public String writeDoc(Element aRoot, boolean aCompress, boolean aCrypt) {
		return aRoot.toString(aCompress ? iCTrans : null, aCrypt ? iCrypto : null);
	}

	/**
	 * @param aDoc the document's text
	 * @param aCrypt the byte values are crypted
	 * @param aVerify check and remove the document's integrity element
	 * @return the root element
	 * @throws Exception if the document is malformed or fails the integrity check
	 */
	public Element parseDoc(String aDoc, boolean aCrypt, boolean aVerify) throws Exception {
		Element root = new Element(aDoc, iUTrans, aCrypt ? iCrypto : null);
		if (aVerify) {
			Vector<?> children = root.getChildren();
			// The integrity element must be the last child. A root with no children (null) fails
			// the check.
			Element integrity = children == null ? null : (Element) children.lastElement();
			// A document whose last child is not the integrity element is rejected.
			if (integrity == null || !integrity.equals("integrity")) {
				throw new Exception("Missing integrity in " + root.getName());
			}
			// Removed before the CRC is computed, because the CRC covers the document as it was
			// written without it.
			children.removeElementAt(children.size() - 1);
			// Rewritten with compressed tags and the same crypt setting, to match how the sender
			// wrote the document before adding the integrity element.
			if (integrity.getNumber() != iCrypto.calcCRC(writeDoc(root, true, aCrypt))) {
				throw new Exception("Integrity check failed for " + root.getName());
			}
		}
		// iRoot changes only after a successful parse, so a rejected document leaves the previous
		// root in place.
		iRoot = root;
		return root;
	}

	/**
	 * Parses a document element by element, handing each closed element to the listener.
	 */
	public void parseDoc(byte[] aDoc, Listener aListener) throws Exception {
		// The bytes are read as UTF-8. This form does not update getRoot.
		new Element(new String(aDoc, "UTF-8"), iUTrans, aListener);
	}
}
