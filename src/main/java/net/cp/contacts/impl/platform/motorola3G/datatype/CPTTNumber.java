package net.cp.contacts.impl.platform.motorola3G.datatype;

import net.cp.contacts.abstraction.datatype.IPTTNumber;
import net.cp.contacts.abstraction.datatype.IPTTType;
import net.cp.contacts.impl.datatype.CPTTType;

/**
 * Note that, despite that this object is extending a base class with its own
 * fields, you only add the keys from the base class that you need. It makes
 * more sense to mix and match the key-values because then android handles the
 * storage. If you add extra field manually in the usual Java way, they will
 * NOT be remembered.
 */
public class CPTTNumber extends CPTTNumberBase implements IPTTNumber
{
  //
  public static String                  gLabelOther = null;
  public static String                  gLabelWork  = null;
  public static String                  gLabelHome  = null;

  //
  private final static IPTTType[] SUPPORTED_PTT_TYPES = { new CPTTType(0), new CPTTType(1), new CPTTType(2) };

  //
  private static IPTTType         DEFAULT_TYPE        = SUPPORTED_PTT_TYPES[1];

  /**
   * The labels are shared by every instance; set all three before any getType or setType, so the
   * stored label matches the text getType compares against.
   */
  public static void setLocalisedLabelForOther(String other)
  {
    CPTTNumber.gLabelOther = other;
  }

  public static void setLocalisedLabelForWork(String work)
  {
    CPTTNumber.gLabelWork = work;
  }

  public static void setLocalisedLabelForHome(String home)
  {
    CPTTNumber.gLabelHome = home;
  }

  public static String getLocalisedLabelForOther()
  {
    return gLabelOther;
  }

  public static String getLocalisedLabelForWork()
  {
    return gLabelWork;
  }

  public static String getLocalisedLabelForHome()
  {
    return gLabelHome;
  }

  /**
   * A new entry starts with TYPE set to TYPE_DC (100); setType only writes LABEL, so TYPE keeps
   * that value.
   */
  public CPTTNumber()
  {
    super();
    //
    // Explicitly ensure the DC type is there by default.
    //
    setIntegerAt(TYPE, this.TYPE_DC);
  };

  /**
   * Maps the label stored on the entry to one of the supported PTT types,
   * falling back to the default type.
   */
  @Override
  public IPTTType getType()
  {
    /**
     * First get the value stored in the entry label field. The value you find
     * here is one of the string labels assigned on the device (and maybe
     * customised or localised as a result).
     */
    IPTTType type = DEFAULT_TYPE;
    String   label_string = null;

    try
    {
      label_string = getStringAt(CPTTNumberBase.LABEL);
    }
    catch (Exception e)
    {
      // If handleTypeException returns, label_string stays null and the default type (index 1,
      // matched by the home label) is returned.
      handleTypeException(e);
    }

    /**
     * Compare the label against the localised labels of the standard PTT
     * types. Anything else keeps the default type.
     */
    if (label_string != null)
    {
      // Matching is by exact text, so a label saved under another localisation falls back to the
      // default.
      if (label_string.contentEquals(gLabelHome))
      {
        type = SUPPORTED_PTT_TYPES[1];
      }
      else if (label_string.contentEquals(gLabelWork))
      {
        type = SUPPORTED_PTT_TYPES[2];
      }
      else if (label_string.contentEquals(gLabelOther))
      {
        type = SUPPORTED_PTT_TYPES[0];
      }
    }

    return type;
  }

  @Override
  public void setType(IPTTType type)
  {
    // Types are compared by reference: only the instances from getSupportedPTTTypes select other
    // or home; any other object, including null, is stored as work.
    if (type == SUPPORTED_PTT_TYPES[0])
    {
      this.setStringAt(LABEL, gLabelOther);
    }
    else if (type == SUPPORTED_PTT_TYPES[1])
    {
      this.setStringAt(LABEL, gLabelHome);
    }
    else
    {
      // Treat anything else as work.
      this.setStringAt(LABEL, gLabelWork);
    }

  }

  public IPTTType[] getSupportedPTTTypes()
  {
    return SUPPORTED_PTT_TYPES;
  }
}
