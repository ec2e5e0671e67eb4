/*
 * Runs off the UI thread to filter a list of friend links against the address book. It gathers the
 * contact ids stored under the connections account, reads each contact, and drops every link whose
 * username and domain pair equals that contact's SAB ID. Surviving links keep their input order,
 * and a failure reading the address book yields null instead of a list.
 */
package com.soldaria.android.ui.lifestream;

import android.os.AsyncTask;
import android.util.Pair;

import com.soldaria.android.authenticators.MozuAuthenticator;
import com.soldaria.android.configuration.Implementations;
import com.soldaria.android.ui.lifestream.pojo.SabFeedEntry.FriendLink;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.cp.contacts.abstraction.AddressbookException;
import net.cp.contacts.abstraction.IAddressbook;
import net.cp.contacts.abstraction.IContact;
import net.cp.contacts.abstraction.IContactId;

/**
 * Background task that drops the friend links whose users are already
 * contacts of the connections account in the address book.
 */
class CheckConnectAsyncTask extends
        AsyncTask<List<FriendLink>, Void, List<FriendLink>> {

    final LifestreamFeedsAdapter adapter;

    CheckConnectAsyncTask(final LifestreamFeedsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    protected List<FriendLink> doInBackground(
            final List<FriendLink>... pendingLinks) {
        // Only the first list passed to execute is processed; any further lists are ignored.
        List<FriendLink> links = pendingLinks[0];
        try {
            final String connectionsAccount = Utils
                    .getConnectionsAccountName();

            final IAddressbook adressBook = Implementations
                    .getAddressBookV2();

            // Collect the ids of all contacts of the connections account
            final HashSet<IContactId> contactSet = new HashSet<IContactId>();
            // Fills contactSet with the ids of contacts of this account type under the connections
            // account name.
            adressBook.readListOfContactIds(contactSet,
                    MozuAuthenticator.ACCOUNT_TYPE, connectionsAccount, null);
            final List<FriendLink> remoteIdsList = new ArrayList<FriendLink>();
            // Read each contact and collect the links whose user it already is
            for (IContactId contactId : contactSet) {
                IContact contact = adressBook.read(contactId);
                for (FriendLink link : links) {
                    // Pair equality needs both parts to match, so a link for (alice, example.org)
                    // matches only a contact whose SAB ID is an equal pair.
                    final Pair<String, String> remoteId = new Pair<String, String>(
                            link.getLinkedUsername(), link.getLinkedUserDomain());

                    if (remoteId.equals(contact.getSABID())) {
                        remoteIdsList.add(link);
                    }
                }
            }
            final List<FriendLink> filteredList = new ArrayList<FriendLink>();
            for (FriendLink link : links) {
                // A link matched by several contacts is still dropped just once, since contains
                // only checks presence.
                if (!remoteIdsList.contains(link)) {
                    filteredList.add(link);
                }
            }
            links = filteredList;
        } catch (AddressbookException e) {
            Ln.w("Error reading contact - %s", e.getMessage());
            // Null, rather than the unfiltered list, is what reports the failure to the code that
            // receives the result.
            links = null;
        }
        return links;
    }
}
