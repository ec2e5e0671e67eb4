/*
 * Holds one node of a small XML-like tree and converts whole trees to and from strings. Each node
 * has a name, optional text, optional binary content and ordered children. The parsing
 * constructors read a character array with getToken and build the tree recursively through
 * parseElement. While parsing they can rename tags through a lookup table and either decrypt CDATA
 * content through a Crypto or report each finished element to a Listener. writeElement walks the
 * tree the other way, writing binary content as Base64 inside CDATA, or as readable text with
 * indentation in formatted mode. Indentation is an instance field that tab and untab grow and
 * shrink around each element.
 */
package com.soldaria.midp;

import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Strings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 *
 *  parses the document in dom-like structure
 *
 *   supports CDATA only for String no embedded Elements
 *   ex.<b>xxxxx</b>CDATA[xxxxx<b>xxxx</b>]]>
 *
 */

public class Element {

    /**
     * Current indentation prefix during formatted output. Each writeElement call does one tab and
     * one untab, so the prefix is back to empty once a whole tree is written.
     */
    private String tabs = "";

	/**
	 * getToken recognizes the opening CDATA marker only by its second character '!' and the
	 * closing marker only by its first character ']'.
	 */
	private final static String CDATAST = "<![CDATA[";
	private final static int CDATASTLEN = CDATAST.length();
	private final static String CDATACL = "]]>";

	private final static String TAB = "    ";

	private final static int CDATACLLEN = CDATACL.length();

		
	/**
	 * Token codes returned by getToken and dispatched in parseElement.
	 */
	private final static int FINISHED = 0;//end of document
	private final static int TAG = 2;	//encountered <xxx>
	private final static int CTAG = 3;	//encountered </xxx>
	private final static int STRING = 4;
	private final static int CDATA = 5;

	/**
	 * Scanner state used only while a parsing constructor runs: docStream is the input, current is
	 * the read position, and tokenStart with tokenLength mark the text of the last TAG, STRING or
	 * CDATA token.
	 */
	private int tokenLength;
	private int tokenStart;
	private char[] docStream;
	private int current;
	
	
	private String name;
	private String string;
	/**
	 * Binary content, written as Base64 in CDATA and filled from decoded CDATA when parsing.
	 */
	private byte[] byteArray;
	private Vector children;
	
	public Element (String name) {
		this.name = name;
	}

    /**
     * Stores the value as writeUTF bytes (a two-byte length, then modified UTF-8), so it is
     * written out as CDATA rather than as text; for example "ab" becomes the four bytes 0, 2, 'a',
     * 'b'.
     */
    public Element (String name, String value) {
        this.name = name;
        this.byteArray = encode(value);
    }

	/**
	 * When number is non-null its decimal form replaces string, so new Element("n", "x", 5L, null)
	 * holds the string "5".
	 */
	public Element (String name, String string, Long number, byte[] value) {
		this.name = name;
		this.string = string;
		if (number != null) {
			this.string = number.toString();
		}
		this.byteArray = value;
	}
	
	public Element(String document, Hashtable tagTrans, Crypto crypto) throws Exception {
		docStream = document.toCharArray();
		current = 0;
		// After optional whitespace the document must begin with an opening tag. Its text becomes
		// this element's name, and everything up to the matching closing tag is parsed into this
		// instance.
		if (getToken() == TAG) {
			name = getTokenString();	
			parseElement(this, tagTrans, crypto);
		}
		else {
            // Math.min keeps the quoted excerpt within the input, so a 7-character document is
            // quoted whole.
            int length = Math.min(20, docStream.length);
			throw new Exception("Missing start tag in " + new String(docStream, 0, length));
		}
		// The character array is released after parsing, so the scanner methods cannot run on this
		// instance afterwards.
		docStream = null;
	}
	
	public Element(String document, Hashtable tagTrans, Listener listener) throws Exception {
		docStream = document.toCharArray();
		current = 0;
		if (getToken() == TAG) {
			name = getTokenString();	
			// In this variant CDATA is only Base64-decoded, never decrypted, and every element is
			// handed to listener when its closing tag or the end of input is reached, the root
			// included.
			parseElement(this, tagTrans, listener);
		}
		else {
            int length = Math.min(20, docStream.length);
			throw new Exception("Missing start tag in " + new String(docStream, 0, length));
		}
		docStream = null;
	}
	
	public String toString() {
		return writeElement(this, null, null, false);
	}
    public String toFormattedString() {
        return  writeElement(this, null, null, true);
    }
	
	/**
	 * tagTrans maps element names to the tag text that is written; crypto, when given, encrypts
	 * each byte array before Base64 encoding.
	 */
	public String toString(Hashtable tagTrans, Crypto crypto) {
		return writeElement(this, tagTrans, crypto,false);
	}
	
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getName() {
		return this.name;
	}
	
	public void setString(String string) {
		this.string = string;
	}
	
	public String getString() {
		return this.string;
	}
	
	public void setNumber(long num) {
		string = Long.toString(num);
	}
	
	public long getNumber() {
		// Returns 0 when Strings.notEmpty rejects the text; non-numeric text makes Long.parseLong
		// throw NumberFormatException.
		return (Strings.notEmpty(string)) ? Long.parseLong(string) : 0;
	}
	
	public void setByteArray(byte[] array) {
		this.byteArray = array;
	}
	
	public byte[] getByteArray() {
		return this.byteArray;
	}

	/**
	 * Reads the byte array back as writeUTF data, with the fallback in decode; null when there is
	 * no byte array or it is empty.
	 */
	public String getB64EncodedString() {
		return (byteArray == null) ? null : decode(byteArray);
	}
	
	/**
	 * Null children are ignored; the vector is created on first use with capacity 2 and grows by
	 * 10.
	 */
	public void addChild(Element child) {
		if (child != null){
			if (children == null) {
				children = new Vector(2, 10);
			}
			children.addElement(child);
		}
	}
	
	/**
	 * Unlike addChild this accepts null. index must lie between 0 and the current child count, or
	 * Vector throws ArrayIndexOutOfBoundsException.
	 */
	public void insertChild(Element child, int index) {
		if (children == null) {
			children = new Vector(2, 10);
		}
		children.insertElementAt(child, index);
	}

    /**
     * Only direct children are searched, and the match goes through equals, so case is ignored.
     */
    public boolean containsChild(String name) {
        boolean result = false;
        if (children != null) {
            Enumeration childEnum = children.elements();
            while (childEnum.hasMoreElements()) {
                Element child = (Element) childEnum.nextElement();
                if (child.equals(name)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }
	
	public Element getFirstChild(String name) {
		Element result = null;
		if (children != null) {
			Enumeration childEnum = children.elements();
			while (childEnum.hasMoreElements()) {
				Element child = (Element) childEnum.nextElement();
				if (child.equals(name)) {
					result = child;
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * Returns null when this element has no child vector at all, but an empty vector when children
	 * exist and none match, so callers must handle both.
	 */
	public Vector<Element> getChildren(String name) {
        Vector<Element> result = null;
        if (children == null) {
            result = null;
        } else {
            result = new Vector<Element>();
            Enumeration childEnum = children.elements();
            while (childEnum.hasMoreElements()) {
                Element child = (Element) childEnum.nextElement();
                if (child.equals(name)) {
                    result.addElement(child);
                }
            }
        }
        return result;
	}

	/**
	 * Returns the live vector, so changes made through it change this element; null until a child
	 * is added.
	 */
	public Vector getChildren() {
		return children;
	}
	
	
	/**
	 * Compares this element's name with tag, ignoring case; tag must be a String. For example, an
	 * element named "Item" equals "item".
	 */
	public boolean equals(Object tag) {
		return (name.equalsIgnoreCase((String) tag));
	}


    /**
     * Grows the indentation before returning it, so an opening tag is printed one level deeper
     * than its parent's.
     */
    private String tab(boolean tab) {
        StringBuilder builder = null;
        if(tab) {
            builder = new StringBuilder();
            builder.append(tabs).append(TAB);
            tabs = builder.toString();
        }
        return tabs;
    }
    
    /**
     * Returns the indentation before shrinking it, so a closing tag lines up with its opening tag;
     * it relies on a preceding tab(true).
     */
    private String untab(boolean tab) {
        String tabed = tabs;
        if(tab) {
        	tabs = tabs.substring(0, tabs.length() - TAB.length());
        }
        return tabed;
    }

	
	/**
	 * Writes the element's opening tag, byte content, text, children in order, and closing tag. In
	 * formatted mode a root with one child gives the root tags four spaces of indentation and the
	 * child tags eight.
	 */
	private String writeElement(Element element, Hashtable tagTrans, Crypto crypto, boolean tab) {
		StringBuffer out = new StringBuffer();
		String tagAlias = null;
		if (tagTrans != null) {
			tagAlias = (String) tagTrans.get(element.getName());
		}
		if (tagAlias == null) {
			out.append(tab(tab) + "<").append(element.getName()).append(">" + (tab ? "\n" : ""));
		}
		else {
			out.append(tab(tab) + "<").append(tagAlias).append(">" + (tab ? "\n" : ""));
		}
		// Compact mode writes the bytes Base64-encoded in CDATA. Formatted mode shows them as text
		// without CDATA markers, so formatted output would not parse back into the same bytes.
		if (element.getByteArray() != null) {
			if (crypto != null) {
				crypto.initCrypto();
				try {
					byte[] array = crypto.serverKeyCrypto(element.getByteArray(),true);
					// If encryption or encoding throws, nothing is written for the bytes and the
					// element is still closed normally.
					out.append((tab ?  tabs : ""))
							.append(tab ? "" : CDATAST)
							.append(tab ? decode(array) :  Base64.encode(array))
							.append((tab ? "" : CDATACL))
							.append(tab ? "\n" : "");
				}
				catch (Exception ex) {
					
				}
			}
			else {
				try {
					out.append(tab ? tabs : "")
							.append(tab ? "" : CDATAST)
							.append(tab ? new String(element.getByteArray()) :  Base64.encode(element.getByteArray()))
							.append((tab ? "" : CDATACL))
							.append(tab ? "\n" : "");
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}	
		// Text is appended without escaping, so a '<' in it would be read back as the start of a
		// tag.
		if (element.getString() != null) {
			out.append((tab ? tabs : "")).append(element.getString())
					.append(tab ? "\n" : "");
		}
		if (element.getChildren() != null) {
			for (int i = 0; i < element.getChildren().size(); i++) {
				out.append(writeElement((Element) element.getChildren().elementAt(i), tagTrans, crypto, tab));
			}
		}
		// The closing tag uses the same alias lookup as the opening tag, so each written pair
		// matches.
		if (tagTrans != null) {
			String endTag = (String) tagTrans.get(element.getName());
			out.append(untab(tab) + "</").append((endTag == null) ? element.getName(): endTag)
					.append( ">" + (tab ? "\n" : ""));

		}
		else {
			out.append(untab(tab) + "</")
					.append(element.getName()).append( ">" + (tab ? "\n" : ""));
		}
		return out.toString();
	}
	
	private void parseElement(Element currentTag, Hashtable tagTransTable, Crypto crypto) {
		while (true) {
			// Each call consumes tokens up to the closing tag of currentTag. A nested opening tag
			// recurses, so the child consumes its own closing tag before this loop continues.
			int token = getToken();	
			switch (token) {	
			case TAG:
			       	String tagTrans = (String) ((tagTransTable == null) ? null : tagTransTable.get(getTokenString())); 
			       	// The tag text is replaced by its entry in tagTransTable when one exists and
			       	// is kept as is otherwise.
			       	Element child = (tagTrans == null) ? new Element(getTokenString()) : new Element(tagTrans);
			       	currentTag.addChild(child);
				parseElement(child, tagTransTable, crypto );
				break;
				
				case CDATA :
					if (crypto != null) {
						crypto.initCrypto();
						// Decrypts with serverKeyCrypto(..., false), the counterpart of the true
						// passed in writeElement.
						byte[] byteString = Base64.decode(getTokenString());
						byte[] result = crypto.serverKeyCrypto( byteString, false);
						currentTag.setByteArray(result);
					}
					else {
						currentTag.setByteArray(Base64.decode(getTokenString()));
					}
				break;
				
				case STRING :
					// A later text token overwrites an earlier one, so for <r>a<c>b</c>z</r> the
					// element r keeps only "z".
					currentTag.setString(getTokenString());
				break;
				
				case FINISHED :
					return;
				
				case CTAG :
                // A closing tag ends the current element without its name being checked, so </x>
                // closes whatever element is open.
                default:
					return;
			}
		}
	}
	
	private void parseElement(Element currentTag, Hashtable tagTransTable, Listener listener) {
		while (true) {
			int token = getToken();	
			switch (token) {	
			case TAG:
				String tagTrans = (String) ((tagTransTable == null) ? null : tagTransTable.get(getTokenString())); 
				Element child = (tagTrans == null) ? new Element(getTokenString()) : new Element(tagTrans);
				currentTag.addChild(child);
				parseElement(child, tagTransTable, listener );
				break;
				
				case CDATA :
					currentTag.setByteArray( Base64.decode(getTokenString()) );
				break;
				
				case STRING :
					currentTag.setString(getTokenString());
				break;

                // End of input is treated like a closing tag, so elements left open are still
                // reported to the listener, innermost first, since each parent's next getToken
                // also returns FINISHED.
                case FINISHED :
				case CTAG :
                    // a processed element no longer needs its children in memory
                    if (listener.processed(currentTag) && currentTag.children != null) {
                        currentTag.children.removeAllElements();
                    }
                    return;
                default:
					return;
			}
		}
	}

	
	/**
	 * Returns the next token and moves current past it. Leading whitespace is skipped, so text
	 * tokens lose leading whitespace but keep trailing whitespace.
	 */
	private final int getToken() {
		//  CDATA
		// 	<![CDATA[
		//  any string ...
		//  ]]>
		
		int result = FINISHED;
		
		// empty space <xxxx><| >xxxx /></xxxx> 
		while ((current < docStream.length) && isWhite(docStream[current])) {
			current++;
		}
		if (current == docStream.length) {
			return result;

		}
		else if (docStream[current] == '<') {
			
			// Input that ends inside a tag or a CDATA section makes these unbounded scans run past
			// the array and throw ArrayIndexOutOfBoundsException.
			current++;
			if (docStream[current] == CDATAST.charAt(1)) { // !

				// Any '!' after '<' is taken as a CDATA start, and skipping CDATASTLEN - 1
				// characters assumes the full "![CDATA[" follows.
				current += CDATASTLEN - 1;
				tokenStart = current;
				// Content ends at the first ']', so CDATA text cannot contain ']'; Base64 text
				// never does.
				while (docStream[current] != CDATACL.charAt(0)) {
					current++;
				}
				tokenLength = current - tokenStart;
				result = CDATA;
				current += CDATACLLEN;
			}
			else if (docStream[current] == '/') {
				current++;
				// Skips the closing tag's name and its '>'.
				while (docStream[current++] != '>')
					;
				result = CTAG;
			}
			else {
				// Everything between '<' and '>' becomes the name, attributes and any trailing '/'
				// included: <a x="1"> yields the name a x="1".
				tokenStart = current;
				while (docStream[current] != '>') {
					current++;
				}
				tokenLength = current - tokenStart;
				result = TAG;
				current++;
			}
		}
		else {
			// Text runs to the next '<' or to the end of input, and no entities are decoded.
			tokenStart = current;
			while (current < docStream.length) {
				if (docStream[current] == '<') {
					break;
				}
				current++;
			}
			tokenLength = current - tokenStart;
			result = STRING;
		}
		return result;
	}

	private String getTokenString() {
		return new String(docStream, tokenStart, tokenLength);
	}
	
	private final boolean isWhite(char c) {
		return ((c == ' ') || (c == '\t') || (c == '\r') || (c == '\n'));
	}


    /**
     * Returns null for null input. writeUTF throws when the encoded form exceeds 65535 bytes, and
     * null is returned then too.
     */
    private byte[] encode(String data) {
        byte[] result = null;
        if (data != null) {
            DataOutputStream dos = null;
            ByteArrayOutputStream bos = null;
            try {
                bos = new ByteArrayOutputStream();
                dos = new DataOutputStream(bos);
                dos.writeUTF(data);
                result = bos.toByteArray();
            } catch (Exception e) {

            } finally {
                try {
                    if (dos != null) {
                        dos.close();
                    }

                    if (bos != null) {
                        bos.close();
                    }
                } catch (Exception e) {

                }
            }
        }
        return result;
    }

    /**
     * Returns null for null, empty or unreadable data; readUTF takes the first two bytes as the
     * length of the text.
     */
    private String decode(byte[] data) {
        String result = null;

        if ((data != null) && (data.length != 0)) {
            DataInputStream dis = null;
            ByteArrayInputStream bis = null;
            try {
                bis = new ByteArrayInputStream(data);
                dis = new DataInputStream(bis);
                result = dis.readUTF();
            } catch (EOFException e) {
                // When the data is shorter than its length prefix claims, such as plain bytes not
                // produced by encode, the raw bytes are read with the platform charset instead.
                Ln.d("EOF decoding byte string into String. Using new String(bytes) instead");
                result = new String(data);
            } catch (Exception ex) {
                Ln.w(ex, "Error decoding string element %s", ex.getMessage());
            } finally {
                try {
                    if (dis != null) {
                        dis.close();
                    }

                    if (bis != null) {
                        bis.close();
                    }
                } catch (Exception e) {

                }
            }
        }
        return result;
    }
}
