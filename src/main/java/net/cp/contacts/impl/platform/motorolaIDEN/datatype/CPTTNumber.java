package net.cp.contacts.impl.platform.motorolaIDEN.datatype;

import net.cp.contacts.abstraction.datatype.IPTTNumber;
import net.cp.contacts.abstraction.datatype.IPTTType;
import net.cp.contacts.impl.datatype.CPTTType;

/**
 * Note that, despite that this object is extending a base class with its own
 * fields, you only add the keys from the base class that you need. It makes
 * more sense to mix and match the key-values because then android handles the
 * storage in one place. If you add extra field manually in the usual Java way,
 * they will NOT be remembered.
 */
public class CPTTNumber extends CPTTNumberBase implements IPTTNumber
{
  public static String                  gCustomLabel = null;
  /**
   * The order must match PTT_OTHER, PTT_HOME and PTT_WORK (0, 1, 2), because getType and setType
   * index this array by those values. Using them before their declaration works because they are
   * compile-time constants.
   */
  private static IPTTType[]             SUPPORTED_PTT_TYPES = { new CPTTType(CPTTNumber.PTT_OTHER), new CPTTType(CPTTNumber.PTT_HOME), new CPTTType(CPTTNumber.PTT_WORK) };

  /**
   * PTT types.
   */
  public final static int PTT_OTHER = 0;
  public final static int PTT_HOME  = 1;
  public final static int PTT_WORK  = 2;

  public static void setLocalisedLabelForOther(String custom_label)
  {
    CPTTNumber.gCustomLabel = custom_label;
  }

  @Override
  public IPTTType getType()
  {
    // Stays null if reading throws and handleTypeException returns, unlike the missing-value case.
    IPTTType type = null;

    try
    {
      Integer integer = getIntegerAt(CPTTNumberBase.TYPE);

      // A missing TYPE becomes -1 and is read as home.
      int typeInt = integer != null ? integer.intValue() : -1;

      switch (typeInt)
      {
        case CPTTNumber.PTT_OTHER :
        {
          type = SUPPORTED_PTT_TYPES[CPTTNumber.PTT_OTHER];
          break;
        }

        case CPTTNumber.PTT_HOME : // Fall through.
        case CPTTNumber.PTT_WORK :
        {
          type = SUPPORTED_PTT_TYPES[typeInt];
          break;
        }

        default :
        {
          // Missing or unrecognised type; treat as home.
          type = SUPPORTED_PTT_TYPES[CPTTNumber.PTT_HOME];
          break;
        }
      }
    }
    catch (Exception e)
    {
      handleTypeException(e);
    }

    return type;
  }

  @Override
  public void setType(IPTTType type)
  {
    // Compared by reference; any object other than the supported instances, including null, is
    // stored as work.
    if (type == SUPPORTED_PTT_TYPES[CPTTNumber.PTT_OTHER])
    {
      setIntegerAt(CPTTNumberBase.TYPE, CPTTNumber.PTT_OTHER);
      setStringAt(CPTTNumberBase.LABEL, CPTTNumber.gCustomLabel
      );
    }
    else if (type == SUPPORTED_PTT_TYPES[CPTTNumber.PTT_HOME])
    {
      // Home and work write only TYPE, leaving any earlier custom label in place.
      setIntegerAt(CPTTNumberBase.TYPE, CPTTNumber.PTT_HOME);
    }
    else
    {
      // Treat everything else as work.
      setIntegerAt(CPTTNumberBase.TYPE, CPTTNumber.PTT_WORK);
    }
  }

  public IPTTType[] getSupportedPTTTypes()
  {
    return SUPPORTED_PTT_TYPES;
  }
}
