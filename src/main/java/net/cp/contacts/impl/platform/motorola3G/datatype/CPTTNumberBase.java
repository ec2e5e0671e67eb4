/*
 * Maps a push-to-talk number onto the Android phone data row: the number sits in data1, the label
 * in data6 and the type in data2, and getMimetype reports the phone_v2 mimetype that identifies
 * such rows.
 */
package net.cp.contacts.impl.platform.motorola3G.datatype;

public abstract class CPTTNumberBase extends net.cp.contacts.impl.datatype.CPTTNumberBase
{
  public static final String MIMETYPE                     = "vnd.android.cursor.item/phone_v2";
  public static final String TYPE                         = "data2";

  public static final String NUMBER                       = "data1";
  public static final String LABEL                        = "data6";
  public static final String NORMALIZED_NUMBER            = "data4";

  /**
   * Type value that the 3G CPTTNumber constructor writes into data2 by default.
   */
  public static final int    TYPE_DC                      = 100;

  public CPTTNumberBase()
  {

  }

  @Override
  public String getNumber()
  {
    String number = null;

    try
    {
      // If this read throws, the exception goes to handleTypeException and, should that return,
      // null is returned.
      number = getStringAt(NUMBER);
    }
    catch (Exception e)
    {
      handleTypeException(e);
    }

    return number;
  }

  @Override
  public void setNumber(String phoneNumber)
  {
    setStringAt(NUMBER, phoneNumber);
  }

  @Override
  public String getMimetype()
  {
    return MIMETYPE;
  }
}
