/*
 * Date property that stores Java milliseconds since 1970 and converts to cog time, whole seconds
 * counted from 1990, for XML. The static and instance converters shift by the 1970-to-1990 offset
 * and scale by 1000. Each constructor tags the property as cog type 5. Properties can be built
 * empty, from an XML element, or from two longs on a DataInputStream.
 */
package com.soldaria.midp;

import com.soldaria.android.utils.Ln;
import com.soldaria.midp.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;

public class CogDateData extends CogUIntData implements Serializable {

  public static final long DEFAULT_DATE = 0;

  // corrects for mismatch between epoch and cog epoch
  private final static long MILLISECONDS_1970_1990 = 631152000000L;

  static final long serialVersionUID = Util.getSUID(CogDateData.class);

  public CogDateData() {
    this(-1L, DEFAULT_DATE);
  }

  public CogDateData(long propertyID, long propertyData) {
    super(propertyID, propertyData);
    setCogType(5L);
  }

  /**
   * The date child holds cog seconds, which setCogTime converts to milliseconds before storing.
   */
  public CogDateData(Element e) {
    super(e.getFirstChild("id").getNumber(), DEFAULT_DATE);
    setCogTime(e.getFirstChild("date").getNumber());
    setCogType(5L);
  }

  /**
   * Reads the property ID and then the date as raw longs, in that order; the date is taken as
   * milliseconds with no conversion.
   */
  public CogDateData(DataInputStream in) throws IOException {
    super(in.readLong(), in.readLong());
    setCogType(5L);
  }

  public CogPropertyData createProperty(Element e) {
    return new CogDateData(e);
  }

  /**
   * Returns null when the stream read fails, since the exception is swallowed.
   */
  public CogPropertyData createProperty(DataInputStream in) {
    CogDateData cdd = null;
	try {
	    cdd = new CogDateData(in);
	} catch (Exception e) {
	}
    return cdd;
}

  public CogPropertyData createProperty() {
    return new CogDateData();
  }

  /**
   * Integer division truncates toward zero: 631152001500 ms gives 1, and dates before 1990 give
   * negative values.
   */
  public long getCogTime() {
    return (getProperty() - MILLISECONDS_1970_1990) / 1000L;
  }

  public long getTime() {
    return getProperty();
  }

  /**
   * Inverse of getCogTime: cog time 1 becomes 631152001000 ms; a sub-second part dropped by
   * getCogTime is not restored.
   */
  public void setCogTime(long cTime) {
    long javaTime = cTime * 1000L + MILLISECONDS_1970_1990;
    setProperty(javaTime);
  }

  public static long getCogTime(long javaTime) {
    return (javaTime - MILLISECONDS_1970_1990) / 1000L;
  }

  public static long getTime(long cogTime) {
    return cogTime * 1000L + MILLISECONDS_1970_1990;
  }

  public String toString() {
    return "Date[" + getString() + "]";
  }

  /**
   * Text comes from Date.toString, which uses the default time zone.
   */
  public String getString() {
    Date date = new Date(getProperty());
    return date.toString();
  }

  /**
   * Writes the date in cog seconds, the form the Element constructor reads back.
   */
  public Element toXML() {
    Element e = new Element("property");
    e.addChild(new Element("id", null, Long.valueOf(getPropertyID()),
        null));
    e.addChild(new Element("date", null, Long.valueOf(getCogTime()), null));
    return e;
  }

  /**
   * Java serialization of the whole object; after logging an IOException it returns null.
   */
  public byte[] toByteArray() {

    byte serialized[] = null;

    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    try {
      ObjectOutputStream oos = new ObjectOutputStream(baos);
      oos.writeObject(this);
      oos.flush();
      oos.close();
      baos.flush();
      serialized = baos.toByteArray();
      baos.close();
    } catch (IOException ie) {
      Ln.w(ie, "Error converting %s to byte array: %s", this, ie);
    }

    return serialized;
  }

}
