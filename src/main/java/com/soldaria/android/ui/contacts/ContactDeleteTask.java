/*
 * Deletes a contact only after the user confirms a warning dialog that depends on which of its raw
 * contacts are read-only. doInBackground reads the contact on a worker thread, sorts its raw
 * contacts into read-only and writable, and picks the warning text. It then publishes progress so
 * onProgressUpdate can build the dialog on the UI thread. If the user confirms, a second
 * background task runs deleteContact and posts a ContactDeleted event. The fields set in
 * doInBackground are read later by both the dialog and deleteContact, so doInBackground must run
 * first.
 */
package com.soldaria.android.ui.contacts;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.soldaria.android.R;
import com.soldaria.android.configuration.Implementations;
import com.soldaria.android.ui.components.SABDialogBuilder;
import com.soldaria.android.utils.Event;
import com.soldaria.android.utils.Ln;

import java.util.ArrayList;
import java.util.Collection;

import de.greenrobot.event.EventBus;
import net.cp.contacts.abstraction.AddressbookException;
import net.cp.contacts.abstraction.IAddressbook;
import net.cp.contacts.abstraction.IContact;
import net.cp.contacts.abstraction.IContactId;
import net.cp.contacts.abstraction.IRawContact;
import net.cp.contacts.abstraction.IRawContactId;

/**
 * Its result type is never used, because doInBackground returns null on every path.
 */
public class ContactDeleteTask extends AsyncTask<IContactId, Boolean, Boolean> {

    Context ctx;
    IAddressbook _addressbookV2;
    String text;
    Collection<IRawContact> _rawContacts = null;
    IContact contact;
    /**
     * This flag is static, so every instance shares it. It becomes true after a delete path
     * completes without an AddressbookException and false when one is thrown.
     */
    public static boolean fromDelete=false;
    IContactId contactId;

    public ContactDeleteTask(FragmentActivity activity) {
        ctx = activity;
    }

    @Override
    protected void onProgressUpdate(Boolean... result) {
        // The flag is true when at least one raw contact is writable, as computed in
        // doInBackground.
        final boolean unified = result[0];

        SABDialogBuilder builder = new SABDialogBuilder(ctx);

        builder.setTitle(contact.getDisplayName());
        builder.setMessage(text);
        // Only the writable case offers Yes and No. A contact made only of read-only raw contacts
        // gets a single OK button that closes the dialog without deleting anything.
        if (unified) {
            builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    // The address book calls run on a fresh background task rather than on the
                    // click thread. The event is posted whether or not deleteContact succeeded.
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            final boolean deleted = deleteContact();
                            Ln.i("Contact %s deleted: %b", contactId, deleted);
                            EventBus.getDefault().post(new Event.ContactDeleted());
                            return null;
                        }
                    }.execute();

                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                }
            });
        } else {
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                }
            });
        }
        builder.show();
    }

    @Override
    protected Boolean doInBackground(IContactId... urls) {

        _addressbookV2 = Implementations.getAddressBookV2();
        contactId = urls[0];
        // On a null id or a failed read, an error toast is shown and the task returns before
        // publishProgress, so no dialog appears.
        if (contactId == null) {
            showDeleteError();
            return null;
        }
        contact = readContact(contactId);
        if (contact == null) {
            showDeleteError();
            return null;
        }

        _rawContacts = contact.getRawContacts();
        boolean localRead = false;
        boolean localWrite = false;
        // The loop stops as soon as both kinds have been seen. For example, with [read-only,
        // writable, writable] it stops after the second entry.
        for (IRawContact rc : _rawContacts) {
            if (rc.isReadOnly())
                localRead = true;
            else
                localWrite = true;
            if (localRead && localWrite) break;
        }

        // There are three outcomes: both kinds give a mixed warning, writable only gives a local
        // warning, and read-only only gives a remote warning. The first two allow deletion.
        boolean unified = false;
        if (localWrite && localRead) {
            unified = true;
            text = ctx.getResources().getString(R.string.Warning_This_contact_is_a_local_and_a_same_entry_Usually_you_must_delete_it_locally);
        } else if (localWrite) {
            unified = true;
            text = ctx.getResources().getString(R.string.Warning_This_contact_is_a_local_contact_Deleting_it_can_be_ok_for_local_contacts_Continue_);
        } else {
            text = ctx.getResources().getString(R.string.Warning_This_contact_is_a_remote_contact_Deleting_it_is_a_bad_idea__It_will_be_recreated_at_next_sync_Continue_);
        }


        publishProgress(unified);

        return null;
    }

    // Toasts must be shown from the main thread
    private void showDeleteError() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                Toast.makeText(ctx, R.string.Contact_could_not_be_deleted, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * If any raw contact is writable, each read-only raw contact is split off in turn, and each
     * split returns the id that is passed to the next. Whatever id remains is then deleted. For
     * example, with read-only A and writable B, A is split away and the returned id is deleted.
     * With no writable raw contacts, the whole contact is only split.
     */
    final boolean deleteContact() {
        boolean success = false;
        // _rawContacts is still null if doInBackground never got past the read. In that case this
        // returns false and leaves fromDelete unchanged.
        if (_rawContacts != null) {
            ArrayList<IRawContactId> rawRo = new ArrayList<IRawContactId>();
            ArrayList<IRawContactId> rawRw = new ArrayList<IRawContactId>();

            for (IRawContact rc : _rawContacts) {
                if (rc.isReadOnly()) {
                    rawRo.add(rc.getId());
                } else {
                    rawRw.add(rc.getId());
                }
            }

            try {
                if (rawRw.size() > 0) {
                    IContactId contactId = contact.getId();
                    for (IRawContactId rawId : rawRo) {
                        contactId = _addressbookV2.splitContact(contactId, rawId);
                    }
                    // A null id from the last split skips the delete but still counts as success.
                    if (contactId != null) {
                        _addressbookV2.delete(contactId);
                    }
                } else {
                    _addressbookV2.splitContact(contact.getId());
                }
                success = true;

                fromDelete = true;
            } catch (AddressbookException e) {
                Ln.e(e, "Error deleting contact");
                fromDelete = false;
            }
        }

        return success;
    }

    /**
     * Returns null when the read throws, after logging. doInBackground treats null as an error.
     */
    private IContact readContact(IContactId contactId) {
        IContact contact = null;
        try {
            contact = _addressbookV2.read(contactId);
        } catch (AddressbookException e) {
            Ln.e(e, "Could not read contact %s", contactId);
        }
        return contact;
    }
}
