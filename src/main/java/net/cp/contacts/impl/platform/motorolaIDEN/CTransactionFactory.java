/*
 * Supplies the platform details for the shared factory base. It holds the context used to read
 * resource strings and the key-values that pick out PTT rows by their dispatch mimetype. It also
 * creates PTT numbers and gives the default phone and SIM account names and types. initialise must
 * run first, since createPTTNumber and getPttKeyValues throw TransactionFactoryException until
 * isInitialised() is true.
 */
package net.cp.contacts.impl.platform.motorolaIDEN;

import android.content.Context;

import com.soldaria.android.R;

import java.util.HashMap;

import net.cp.contacts.abstraction.TransactionFactoryException;
import net.cp.contacts.abstraction.datatype.IPTTNumber;
import net.cp.contacts.impl.CTransactionFactoryBase;
import net.cp.contacts.impl.platform.motorolaIDEN.datatype.CPTTNumber;
import net.cp.contacts.impl.platform.motorolaIDEN.datatype.CPTTNumberBase;

/**
 * Platform-specific details for interactions with the underlying addressbook.
 */
public class CTransactionFactory extends CTransactionFactoryBase
{
  /**
   * Static, so every factory shares one map, filled once by the static block with the mimetype
   * key; getPttKeyValues returns this map itself.
   */
  private static HashMap<String, Object> pttKeyValues = new HashMap<String, Object>();

  private Context                        context      = null;

  public CTransactionFactory(Context cntxt)
  {
    super();
    context = cntxt;
  }

  static
  {
    /**
     * Identifies entries specific to the PTT mimetype.
     */
    pttKeyValues.put("mimetype", CPTTNumberBase.MIMETYPE);
  }

  @Override
  protected Context getContext()
  {
    return context;
  }

  /**
   * Sets the localised custom label before the base class marks the factory
   * as initialised.
   */
  @Override
  public void initialise()
  {
    // Stores the localised "other" label that CPTTNumber.setType writes for PTT_OTHER; it is set
    // before super.initialise so it is in place once the factory reports itself initialised.
    CPTTNumber.setLocalisedLabelForOther(context.getString(R.string.type_other));

    super.initialise();
  }

  public IPTTNumber createPTTNumber() throws TransactionFactoryException
  {
    // Test if this transaction factory has been initialised.
    if (!isInitialised())
    {
      final String message = "Not initialised. Need this to get resource strings.";
      throw new TransactionFactoryException(message, null);
    }

    return new CPTTNumber();
  }

  public HashMap<String, Object> getPttKeyValues() throws TransactionFactoryException
  {
    // Test if this transaction factory has been initialised.
    if (!isInitialised())
    {
      final String message = "Not initialised. Need this to get resource strings." + " " + "Make sure you have called the base class initialise last."
          + " " + "it is the one which sets intialised to true...";

      throw new TransactionFactoryException(message, null);
    }

    return pttKeyValues;
  }

  @Override
  public String getDefaultPhoneAccountType()
  {
    // With both defaults null, CAddressbook.isPhoneAccount matches an account with a null name and
    // type whenever Implementations returns this factory.
    return null;
  }

  @Override
  public String getDefaultPhoneAccountName()
  {
    return null;
  }

  @Override
  public String getDefaultSimAccountType()
  {
    return "unknown for sim";
  }

  @Override
  public String getDefaultSimAccountName()
  {
    return "unknown for sim";
  }
}
