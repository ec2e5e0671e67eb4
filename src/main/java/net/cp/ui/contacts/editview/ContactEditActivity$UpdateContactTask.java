/*
 * Saves the edited contact in the background and then closes the editor. Raw contacts for which
 * clearEmptyEntries returns true are dropped; if any remain the contact is written to the address
 * book, otherwise it is deleted. The saved id reaches the UI thread through publishProgress and is
 * returned in the activity result. New Google-account contacts are added to the my-contacts group,
 * and raw contacts whose first social entry has a thumbnail URL are put on the sync photo queue.
 * An AddressbookException yields FAILURE and a toast.
 */
package net.cp.ui.contacts.editview;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.soldaria.android.R;
import com.soldaria.android.configuration.Implementations;
import com.soldaria.android.utils.Ln;
import com.soldaria.midp.contacts.sync.impl.SyncQueue;
import com.soldaria.midp.contacts.sync.impl.TableSyncChangelogItem;

import java.util.ArrayList;
import java.util.Collection;

import net.cp.contacts.abstraction.AddressbookException;
import net.cp.contacts.abstraction.IContactId;
import net.cp.contacts.abstraction.IContactMetadata;
import net.cp.contacts.abstraction.IRawContact;
import net.cp.contacts.abstraction.datatype.ISocial;

class ContactEditActivity$UpdateContactTask extends AsyncTask<Void, IContactId, ContactEditActivity$Result>
{
  final ContactEditActivity activity;
  /**
   * Set on the UI thread by onProgressUpdate; stays null when the contact is deleted or the save
   * fails before publishing.
   */
  IContactId mContactId = null;

  ContactEditActivity$UpdateContactTask(ContactEditActivity activity)
  {
    this.activity = activity;
  }

  @Override
  protected ContactEditActivity$Result doInBackground(Void[] params)
  {
    try
    {
      // Removals are gathered and applied after the loop, because removing from the collection
      // while iterating it would disturb the iteration.
      Collection removeableRawContacts = new ArrayList();

      for (IRawContact rawContact : this.activity._contact.getRawContacts()) {
        if (this.activity.clearEmptyEntries(rawContact)) {
          removeableRawContacts.add(rawContact);
        }
      }

      this.activity._contact.getRawContacts().removeAll(removeableRawContacts);

      // Example: with three raw contacts of which two are removable, one remains and the contact
      // is updated; if all three are removable, the else branch deletes the contact.
      if (this.activity._contact.getRawContacts().size() > 0)
      {
        IContactId contactId;
        if (this.activity._contact.getId() != null)
        {
          // Metadata is read before the update so its name and photo sources can be copied onto
          // the metadata read afterwards, keeping those choices across the write.
          IContactMetadata metadata = this.activity._addressbook.readMetaData(this.activity._contact.getId());

          this.activity._addressbook.update(this.activity._contact);

          IContactMetadata newMetadata = this.activity._addressbook.readMetaData(this.activity._contact.getId());

          newMetadata.setNameSource(metadata.getNameSource());
          newMetadata.setPhotoSource(metadata.getPhotoSource());

          this.activity._addressbook.updateMetadata(newMetadata);

          contactId = newMetadata.getId();
        }
        else
        {
          this.activity._addressbook.update(this.activity._contact);
          contactId = this.activity._contact.getId();
        }

        // The id goes to onProgressUpdate on the UI thread, posted ahead of the result, so
        // mContactId is set by the time onPostExecute reads it.
        publishProgress(new IContactId[] { contactId });

        for (IRawContact rawContact : this.activity._contact.getRawContacts())
        {
          // Only new contacts whose account type is exactly "com.google" are added; the null check
          // keeps equals from being called on a missing type.
          if ((this.activity.isNewContact()) && (this.activity.getAccountType() != null) && (this.activity.getAccountType().equals("com.google"))) {
            Implementations.getAddressBookV2().addGmailContactToMyContactsGroup(rawContact.getId(), this.activity.getAccountName());
          }

          Collection socialEntries = rawContact.getDataEntriesOfType(ISocial.class, null);

          // Only the first social entry is checked, and its thumbnail URL becomes the queued
          // item's photo URL.
          if ((socialEntries.size() > 0) && (((ISocial)socialEntries.iterator().next()).getThumbnailUrl() != null))
          {
            TableSyncChangelogItem item = SyncQueue.getSyncQueue().generateChangelogItemFromRawContact(rawContact, "");
            item.setPhotoUrl(((ISocial)socialEntries.iterator().next()).getThumbnailUrl());
            SyncQueue.getSyncQueue().addToPhotoQueue(item);
          }
        }

        this.activity.saved = true;
      }
      else {
        this.activity._addressbook.delete(this.activity._contact.getId());

        this.activity.deleted = true;
      }
    }
    catch (AddressbookException e) {
      Ln.w(e, "Error saving contact %s", new Object[] { e.getMessage() });
      return ContactEditActivity$Result.FAILURE;
    }

    return ContactEditActivity$Result.SUCCESS;
  }

  @Override
  protected void onProgressUpdate(IContactId[] contactIds)
  {
    this.mContactId = contactIds[0];
  }

  @Override
  protected void onPreExecute()
  {
    // Any dialog already showing is closed first, leaving only the saving dialog.
    this.activity.showProgressDialog(false);
    this.activity.showProgressDialog(this.activity.getString(R.string.saving_contact));
  }

  @Override
  protected void onPostExecute(ContactEditActivity$Result result)
  {
    Ln.d("Saving contacts successfully, result contact id: %s", new Object[] { this.mContactId == null ? "" : this.mContactId.asString() });

    this.activity.showProgressDialog(false);

    if (result == ContactEditActivity$Result.FAILURE) {
      Toast.makeText(this.activity._context, R.string.error_saving_contact, Toast.LENGTH_SHORT).show();
    }

    if (result == ContactEditActivity$Result.SUCCESS) {
      Intent intent = new Intent();
      intent.putExtra("intent_extra_contact_id", this.mContactId);

      // Returns result code -1 with the id under intent_extra_contact_id and closes the editor;
      // after a delete that extra is null.
      this.activity.setResult(-1, intent);
      this.activity.finish();
    }
  }
}
