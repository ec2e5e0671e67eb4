/*
 * Tailors the addressbook queries for this platform. Two methods find the Data rows whose mimetype
 * is the dc_group_mimetype resource string and whose type column is "200". They gather the contact
 * or raw contact ids of those rows into a set and turn it into an "_id NOT IN (...)" selection
 * that leaves those contacts out. isPhoneAccount compares an account with the transaction
 * factory's default phone account, and createPTTNumber builds this platform's dispatch-type PTT
 * number.
 */
package net.cp.contacts.impl.platform.motorolaIDEN;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.soldaria.android.R;
import com.soldaria.android.configuration.Implementations;
import com.soldaria.midp.ServiceProperties;

import java.util.HashSet;
import java.util.Iterator;

import net.cp.contacts.AccountInfo;
import net.cp.contacts.abstraction.datatype.IPTTNumber;
import net.cp.contacts.impl.CAddressbookBase;
import net.cp.contacts.impl.datatype.CPTTType;
import net.cp.contacts.impl.platform.motorolaIDEN.datatype.CPTTNumber;

public class CAddressbook extends CAddressbookBase
{

  public CAddressbook(Context context)
  {
    super(context);
  }

  /**
   * Builds a selection that excludes every contact holding a DC group entry.
   */
  @Override
  protected String validContactsSelection()
  {
    Uri uri = ContactsContract.Data.CONTENT_URI;

    String projection[] = { ContactsContract.Data.CONTACT_ID };

    final String selection = ContactsContract.Data.MIMETYPE + "=? AND " + CPTTNumber.TYPE + "=?";

    String[] selectionArgs = {

    ServiceProperties.getInstance().getResources().getString(R.string.dc_group_mimetype), "200" };

    // A set, so a contact with several matching rows appears once in the clause.
    HashSet<Long> dc_ids = new HashSet<Long>();

    // Always close the cursor when done.
    //
    Cursor cur = null;

    // The finally block closes the cursor even when the query or a read throws; a null cursor or
    // one with no rows leaves the set empty.
    try
    {
      cur = iResolver.query(uri, projection, selection, selectionArgs, null);

      if (cur != null && cur.moveToFirst())
      {
        final int contactIdIndex = cur.getColumnIndex(ContactsContract.Data.CONTACT_ID);

        do
        {
          Long contactId = cur.getLong(contactIdIndex);

          if (contactId != null)
          {
            dc_ids.add(contactId);
          }
        }
        while (cur.moveToNext());
      }
    }
    finally
    {
      if (cur != null)
      {
        cur.close();
      }
    }

    // Each id is appended with a trailing comma and the last comma is then dropped: ids 5 and 9
    // give "_id NOT IN (5,9," and then "_id NOT IN (5,9)". The set's iteration order decides the
    // order of the ids.
    StringBuilder selectionBuilderBuilder = new StringBuilder("_id NOT IN (");

    for (Iterator<Long> it = dc_ids.iterator(); it.hasNext();)
    {
      Long contactId = it.next();

      selectionBuilderBuilder.append(Long.toString(contactId) + ",");
    }

    // Trim only when an id was appended; with an empty set the last character is "(" and deleting
    // it would break the clause, so the result stays "_id NOT IN ()".
    if (dc_ids.size() > 0)
    {
      selectionBuilderBuilder.deleteCharAt(selectionBuilderBuilder.length() - 1);
    }

    selectionBuilderBuilder.append(")");

    return selectionBuilderBuilder.toString();
  }

  /**
   * Builds a selection that excludes every raw contact holding a DC group
   * entry.
   */
  @Override
  protected String rawContactsSelectionExcludeDCGroups()
  {
    Uri uri = ContactsContract.Data.CONTENT_URI;

    String projection[] = { ContactsContract.Data.RAW_CONTACT_ID };

    final String selection = ContactsContract.Data.MIMETYPE + "=? AND " + CPTTNumber.TYPE + "=?";

    String[] selectionArgs = {

    ServiceProperties.getInstance().getResources().getString(R.string.dc_group_mimetype), "200" };

    // Holds raw contact ids, so the returned clause suits a query over rows whose _id is a raw
    // contact id rather than a contact id.
    HashSet<Long> dc_rawContactIds = new HashSet<Long>();

    /**
     * Always close the cursor when done.
     */
    Cursor cur = null;

    try
    {
      cur = iResolver.query(uri, projection, selection, selectionArgs, null);

      if (cur != null && cur.moveToFirst())
      {
        final int contactIdIndex = cur.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID);

        do
        {
          Long rawContactId = cur.getLong(contactIdIndex);

          if (rawContactId != null)
          {
            dc_rawContactIds.add(rawContactId);
          }
        }
        while (cur.moveToNext());
      }
    }
    finally
    {
      if (cur != null)
      {
        cur.close();
      }
    }

    StringBuilder selectionBuilderBuilder = new StringBuilder("_id NOT IN ("); // Opens Bracket

    for (Iterator<Long> it = dc_rawContactIds.iterator(); it.hasNext();)
    {
      Long contactId = it.next();

      selectionBuilderBuilder.append(Long.toString(contactId) + ",");
    }

    if (dc_rawContactIds.size() > 0)
    {
      selectionBuilderBuilder.deleteCharAt(selectionBuilderBuilder.length() - 1);
    }

    selectionBuilderBuilder.append(")"); // Closes Bracket

    return selectionBuilderBuilder.toString();
  }

  /**
   * An account is a phone account if it matches the factory's default phone
   * account name and type, or if the base class treats it as one.
   */
  @Override
  public boolean isPhoneAccount(AccountInfo accountInfo)
  {
    boolean phoneAccount = false;

    // A null account is never a phone account, and the base class check is skipped.
    if (accountInfo != null)
    {
      String phoneAccountNameDefault = Implementations.getTransactionFactory().getDefaultPhoneAccountName();

      String phoneAccountTypeDefault = Implementations.getTransactionFactory().getDefaultPhoneAccountType();

      boolean isPhoneAccountDefault = false;

      // Names match when both are null or both are equal; with a null default name, only an
      // account with a null name matches.
      if ((phoneAccountNameDefault == null && accountInfo.getAccountName() == null)
          || (phoneAccountNameDefault != null && phoneAccountNameDefault.equals(accountInfo.getAccountName())))
      {
        isPhoneAccountDefault = true;
      }

      boolean isPhoneAccountDefault2 = false;

      if ((phoneAccountTypeDefault == null && accountInfo.getAccountType() == null)
          || (phoneAccountTypeDefault != null && phoneAccountTypeDefault.equals(accountInfo.getAccountType())))
      {
        isPhoneAccountDefault2 = true;
      }

      // The base class is asked only when the name and the type do not both match the defaults.
      if ((isPhoneAccountDefault && isPhoneAccountDefault2) || super.isPhoneAccount(accountInfo))
      {
        phoneAccount = true;
      }
    }

    return phoneAccount;
  }

  @Override
  public IPTTNumber createPTTNumber(String number, int PTTNumberType)
  {
    // The number is stored in data1 first, and then the type is set from a new CPTTType built from
    // PTTNumberType.
    CPTTNumber pttNumber = new CPTTNumber();

    pttNumber.setNumber(number);
    pttNumber.setType(new CPTTType(PTTNumberType));

    return pttNumber;
  }
}
