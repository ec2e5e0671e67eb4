/*
 * Replaces the current raw contact's connect entry with one built for the chosen user@domain and
 * template, saves the raw contact and updates its sync changelog item. The progress dialog is
 * hidden either way; only on SUCCESS is UpdateContactTask started to save the whole contact.
 */
package net.cp.ui.contacts.editview;

import android.os.AsyncTask;

import com.soldaria.android.configuration.Implementations;
import com.soldaria.android.utils.Ln;
import com.soldaria.midp.contacts.sync.impl.SyncQueue;

import java.util.Collection;

import net.cp.contacts.abstraction.datatype.IConnect;
import net.cp.contacts.abstraction.datatype.IDataEntry;

class ContactEditActivity$UpdateRawContactTask
  extends AsyncTask<ContactEditActivity$ParamsHolder, Void, ContactEditActivity$Result>
{
  final ContactEditActivity activity;

  ContactEditActivity$UpdateRawContactTask(ContactEditActivity activity)
  {
    this.activity = activity;
  }

  @Override
  protected ContactEditActivity$Result doInBackground(ContactEditActivity$ParamsHolder[] holders)
  {
    ContactEditActivity$ParamsHolder holder = holders[0];

    Collection<IDataEntry> dataEntries = this.activity._rawContact.getDataEntries();

    dataEntries.removeAll(this.activity._rawContact.getDataEntriesOfType(IConnect.class, null));
    try
    {
      // Example: the pair ("user", "host") gives the address "user@host", which is passed with the
      // template's name to createConnect.
      IConnect connect = Implementations.getTransactionFactory().createConnect((String)holder.userAtDomain.first + "@" + (String)holder.userAtDomain.second, holder.selectedTemplate.getName());

      // When createConnect returns null nothing is saved, yet the result is still SUCCESS, so
      // UpdateContactTask still runs.
      if (connect != null) {
        dataEntries.add(connect);
        Implementations.getAddressBookV2().update(this.activity._rawContact);
        SyncQueue syncQueue = SyncQueue.getSyncQueue();
        syncQueue.updateChangelogItem(syncQueue.generateChangelogItemFromRawContact(this.activity._rawContact, null));
      }
    }
    catch (Exception e) {
      Ln.e(e, "Error updating IConnect object in table after changing the privacy template", new Object[0]);
      return ContactEditActivity$Result.FAILURE;
    }

    return ContactEditActivity$Result.SUCCESS;
  }

  @Override
  protected void onPostExecute(ContactEditActivity$Result result)
  {
    this.activity.showProgressDialog(false);
    if (result == ContactEditActivity$Result.SUCCESS)
      new ContactEditActivity$UpdateContactTask(this.activity).execute(new Void[0]);
  }
}
