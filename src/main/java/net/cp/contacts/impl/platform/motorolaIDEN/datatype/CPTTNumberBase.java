/*
 * Describes the dispatch_v2 data row for push-to-talk numbers: the number is in data1, the label
 * in data3 and an integer type in data2. getNumber and setNumber read and write data1 through the
 * base class key-value store.
 */
package net.cp.contacts.impl.platform.motorolaIDEN.datatype;

public abstract class CPTTNumberBase extends net.cp.contacts.impl.datatype.CPTTNumberBase
{

  /**
   * Values 0, 1 and 2 equal PTT_OTHER, PTT_HOME and PTT_WORK in the subclass, which are the values
   * it writes to TYPE.
   */
  public final static int TYPE_CUSTOM                    = 0;
  public final static int TYPE_PTT1                      = 1;
  public final static int TYPE_PTT2                      = 2;

  public final static String TYPE                        = "data2"; // Integer data type.

  public final static String NUMBER                      = "data1";
  public final static String LABEL                       = "data3";
  public final static String NORMALIZED_NUMBER           = "data4";

  /**
   * Not final, unlike the other keys, but pttKeyValues in CTransactionFactory copies it once, when
   * that class initialises.
   */
  public static String       MIMETYPE                    = "vnd.android.cursor.item/dispatch_v2";

  public CPTTNumberBase()
  {

  }

  @Override
  public String getNumber()
  {
    String number = null;

    try
    {
      number = getStringAt(CPTTNumberBase.NUMBER);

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
    setStringAt(CPTTNumberBase.NUMBER, phoneNumber);
  }

  @Override
  public String getMimetype()
  {
    return MIMETYPE;
  }
}
