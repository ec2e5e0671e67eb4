/*
 * Scans the device address book against the sync changelog and turns each difference it finds into
 * an item on a shared SyncQueue. It also tracks a session state and three flags that decide what
 * runs after a sync ends. startPIMSync moves the state from SESSION_START through
 * SESSION_CALC_AND_SENDING_CHANGES back to SESSION_END, queueing a leading item, then the contact
 * and group changes, then a trailing item that carries the full-sync flag. There are two scanning
 * strategies: a map-based one that diffs id-to-version maps, and a list-based one that reads each
 * contact and group and compares version and hash. startServerSync queues a server-fetch item only
 * in SESSION_END; otherwise it records a request that onSyncEnd acts on later from a background
 * thread.
 */
package com.soldaria.midp.contacts.sync.impl;

import de.greenrobot.event.EventBus;

import android.net.Uri;

import com.soldaria.android.R;
import com.soldaria.android.configuration.Capabilities;
import com.soldaria.android.configuration.Implementations;
import com.soldaria.android.utils.Event;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Utils;
import com.soldaria.midp.CRE;
import com.soldaria.midp.contacts.ContactsManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.cp.contacts.abstraction.AddressbookException;
import net.cp.contacts.abstraction.IContact;
import net.cp.contacts.abstraction.IContactId;
import net.cp.contacts.abstraction.IGroup;
import net.cp.contacts.abstraction.IGroupId;
import net.cp.contacts.abstraction.IRawContact;
import net.cp.contacts.abstraction.IRawContactId;
import net.cp.ptt.groups.IGroupInfo;
import net.cp.ptt.groups.IPTTGroups;
import net.cp.ptt.groups.PTTGroupsException;

import org.apache.http.message.BasicNameValuePair;

/**
 * This class manages the states of the sync process, determining what actions
 * need to be taken over the various sync states.
 *
 */
public class SyncStateManager {
	/**
	 * Unknown sync state
	 */
	public static final int SESSION_UNKNOWN = 3;
	
	/**
	 * ended sync state
	 */
	public static final int SESSION_END = 4;

	/**
	 * starting sync state
	 */
	public static final int SESSION_START = 0;

	/**
	 * calculating and sending state
	 */
	public static final int SESSION_CALC_AND_SENDING_CHANGES = 1;

	/**
	 * receiving changes state
	 */
	public static final int SESSION_RECEIVING_CHANGES = 2;
	
	
	/**
	 * Current session value. The constructor sets it to SESSION_END and only setSessionState
	 * changes it afterwards. syncInProgress and startServerSync read it to decide whether new work
	 * may begin.
	 */
	private int sessionState;
	/**
	 * Manager passed in at construction. onSyncEnd calls its doContactsCheck when a re-check has
	 * been requested and no cancel is pending.
	 */
	private final ContactsManager iContactsManager;
	
	/**
	 * Static, so every SyncStateManager shares one queue. Each constructor call replaces it with
	 * SyncQueue.getSyncQueue() and registers the newest instance on that queue.
	 */
	private static SyncQueue syncQueue;
	
	/**
	 * Progress text loaded once from resources. It is posted in a SyncingContactsProgress event
	 * when a PIM sync has been queued while the CRE engine is not paused.
	 */
	private final String iContactsSyncingMessage;
    
	/**
	 * Set by requestCheckAgain. When onSyncEnd runs and no cancel is pending, a true value
	 * triggers another contacts check instead of a server sync.
	 */
	boolean iCheckAgain;
    /**
     * Set by requestServerSyncAgain, which startServerSync calls itself when a session is already
     * running. onSyncEnd then starts a server sync.
     */
    boolean iServerSyncAgain;
    /**
     * Cancel flag read before every scan step and inside the per-contact and per-group loops. It
     * stays set until the next startPIMSync resets it.
     */
    boolean iCancelSync;
    
    /**
     * Lock used by the onSyncEnd thread
     */
    protected Object onSyncEndLock;

	/**
	 * Constructs a new instance of a SyncStateManager
	 * 
	 * @param aContactsManager
	 *            The currently running instance of the ContactsManager class
	 */
	public SyncStateManager(ContactsManager aContactsManager) {
		// Fetches the queue through its static accessor and stores it in the static field, so any
		// earlier instance now works on this queue too.
		syncQueue = com.soldaria.midp.contacts.sync.impl.SyncQueue
				.getSyncQueue();
		// Runs the queue's upgrade handling before the queue is told about this manager.
		syncQueue.handleUpgrade();
		// Registers this instance with the queue. A later constructor call replaces this
		// registration.
		syncQueue.setSyncStateManager(this);
		// Starting at SESSION_END makes syncInProgress false, so the first startPIMSync or
		// startServerSync can proceed at once.
		sessionState = SESSION_END;
		iContactsManager = aContactsManager;
		
		// Monitor taken by each onSyncEnd thread, so two end-of-sync threads never run their
		// follow-up decisions at the same time.
		onSyncEndLock = new Object();
        
        // All three flags start false, so no follow-up action runs until one of them is requested.
        resetCheckAgain();
        resetServerSyncAgain();
        resetCancelSync();
        
        // Reads the string through the application context from Utils, so a context must be
        // available when this manager is built.
        iContactsSyncingMessage = Utils.getContext().getString(R.string.contacts_syncing);
	}

	/**
	 * Returns the static queue, which is the one set by the most recently constructed instance.
	 */
	public SyncQueue getSyncQueue() {
		return syncQueue;
	}
	
	protected ContactsManager getContactsManager() {
        return iContactsManager;
    }

	/**
	 * Plain read with no synchronization. onSyncEnd reaches it through startServerSync from its
	 * own thread.
	 */
	public int getSessionState() {
		return sessionState;
	}

	/**
	 * Maps a session constant to its name for logging. Any value outside the five constants yields
	 * the plain string UNKNOWN, which differs from the SESSION_UNKNOWN label.
	 */
	private String getStateString(int aIntState) {
		String lrString = "UNKNOWN";
		switch (aIntState) {
		case SESSION_START:
			lrString = "SESSION_START";
			break;
		case SESSION_CALC_AND_SENDING_CHANGES:
			lrString = "SESSION_CALC_AND_SENDING_CHANGES";
			break;
		case SESSION_RECEIVING_CHANGES:
			lrString = "SESSION_RECEIVING_CHANGES";
			break;
		case SESSION_END:
			lrString = "SESSION_END";
			break;
		case SESSION_UNKNOWN:
			lrString = "SESSION_UNKNOWN";
			break;
		}
		return lrString;
	}

	/**
	 * Set the session state
	 * 
	 * @param aSessionState
	 *            The session state to set
	 */
	public void setSessionState(int aSessionState) {
		// Logs the new state by name and then stores it. No transition is checked, so any int is
		// accepted.
		Ln.d("setSessionState - changing to : " + getStateString(aSessionState));
		sessionState = aSessionState;
	}

	/**
	 * Returns if there is a sync in progress at this point
	 * 
	 * @return <code>true</code> A sync is in progress <code>false</code> A sync
	 *         is not in progress at this point
	 */
	public boolean syncInProgress() {
		// Only SESSION_END and SESSION_UNKNOWN count as idle. SESSION_START, the calculating and
		// receiving states, and any other int all report a sync in progress.
		int lrSessionState = getSessionState();

		if (lrSessionState != SESSION_END && lrSessionState != SESSION_UNKNOWN)
			return true;
		else
			return false;

	}

	/**
	 * Reset all the tables of the database
	 */
	public void resetAllTables() {
		Ln.d("resetAllTables");
		// Empties the sync, changelog, address book and upgrade tables held by the CRE singleton.
		// This includes the changelog table that getPIMChangelogItem lookups and the scans compare
		// against.
		CRE.getInstance().getTableSync().clear();
		CRE.getInstance().getTableSyncChangelog().clear();
		CRE.getInstance().getTableAddressBook().clear();
		CRE.getInstance().getTableSyncUpgrade().clear();
		
		// A running session is only flagged, not stopped. The scan loops notice the flag at their
		// next isCancelSync check.
		if (syncInProgress())
            requestCancelSync();

		// Queued items are dropped after the tables are cleared, so nothing queued before the
		// reset survives it.
		syncQueue.clearAllItems();
	}

	/**
	 * Queues, in this order, an item of type 13, every change found by one of the two scanning
	 * strategies, and an item of type 14 carrying aFullSync. The changes therefore always sit
	 * between those two items. The state is SESSION_CALC_AND_SENDING_CHANGES here, and
	 * startPIMSync sets it back afterwards.
	 */
	final void calcAndSendPIMChanges(boolean aFullSync) {
		Ln.d("******* STARTING GET CLIENT CHANGES ***************");
		setSessionState(SESSION_CALC_AND_SENDING_CHANGES);

		syncQueue.logStartTime("calcAndSendPIMChanges");
		
		// The type 13 item has a null payload and is queued before any scan work starts.
		syncQueue.addItem(new SyncQueueItem(13, null));
		
		// The SyncVersionCheckingOnly capability selects the map-based diff of stored versions.
		// Without it, each contact is read in full and checked by both version and hash.
		if (Capabilities.isEnabled("SyncVersionCheckingOnly"))
            checkContactsWithVersions();
        else
            checkContactsWithVersionAndHash();
		
		// Wrapped as a Boolean for the object payload. It is queued even when a scan stopped early
		// because of a cancel.
		syncQueue.addItem(new SyncQueueItem(14, Boolean.valueOf(aFullSync)));

		syncQueue.logEndTime("calcAndSendPIMChanges");
	}
	
	/**
	 * Map-based strategy. Loads the changelog ids with their stored versions into four maps, then
	 * diffs each map against the address book without reading full contacts.
	 */
	private void checkContactsWithVersions() {
        Ln.d("Version checking only on contacts");
        
        HashMap<String, String> lrAggregateContacts = new HashMap<String, String>();
        HashMap<String, Integer> lrRawContacts = new HashMap<String, Integer>();
        HashMap<String, Integer> lrGroups = new HashMap<String, Integer>();
        HashMap<String, String> lrPTTGroups = new HashMap<String, String>();
        
        syncQueue.logStartTime("Read ChangelogIds");
        // Fills the four maps in place. Keys are changelog ids; values are the last synced
        // versions, String for aggregate and PTT entries and Integer for raw contacts and groups.
        syncQueue.getChangelogIds(lrAggregateContacts, lrRawContacts, lrGroups, lrPTTGroups);
        syncQueue.logEndTime("Read ChangelogIds");
        
        // process raw contacts
        syncQueue.logStartTime("checkRawContacts");
        // Raw contacts are checked before aggregates, so their items reach the queue first.
        checkRawContacts(lrRawContacts);
        syncQueue.logEndTime("checkRawContacts");
        
        // process aggregated contacts
        syncQueue.logStartTime("checkAggregateContacts");
        checkAggregateContacts(lrAggregateContacts);
        syncQueue.logEndTime("checkAggregateContacts");
        
        // With SyncGroupVersionCheckingOnly on, normal and PTT groups each get their own version
        // diff. With it off, all group ids are pooled and passed to the list-based checkGroups,
        // which reads each group and compares version and hash.
        if (Capabilities.isEnabled("SyncGroupVersionCheckingOnly")) {
            // process normal groups
            syncQueue.logStartTime("checkGroups");
            // Normal groups go first, then PTT groups. Both use type 10 for deletions, so deleted
            // groups of either kind may appear in two separate type 10 items.
            checkGroups(lrGroups);
            syncQueue.logEndTime("checkGroups");

            // process ptt groups
            syncQueue.logStartTime("checkPTTGroups");
            checkPTTGroups(lrPTTGroups);
            syncQueue.logEndTime("checkPTTGroups");
        } else {
            // process normal groups
            Set lrKeys = lrGroups.keySet();
            Set lrPTTKeys = lrPTTGroups.keySet();
            // Only the keys are kept. The stored versions are dropped because the list-based check
            // reads each changelog entry itself through getPIMChangelogItem.
            ArrayList lrAllContacts = new ArrayList(lrKeys);
            lrAllContacts.addAll(lrPTTKeys);
            
            syncQueue.logStartTime("checkGroups");
            checkGroups(lrAllContacts);
            syncQueue.logEndTime("checkGroups");
        }
    }

    /**
     * List-based strategy. The changelog ids come back as three plain lists, and each contact and
     * group is then read and compared by version and hash.
     */
    private void checkContactsWithVersionAndHash() {
        Ln.d("Version and hash checking on contacts");
        
        ArrayList<String> lrAggregateContacts = new ArrayList<String>();
        ArrayList<String> lrRawContacts = new ArrayList<String>();
        ArrayList<String> lrGroups = new ArrayList<String>();
        
        syncQueue.logStartTime("Read ChangelogIds");
        // Three-list overload. lrGroups can hold PTT_ prefixed ids next to normal group ids;
        // checkGroups treats those prefixed ids specially.
        syncQueue.getChangelogIds(lrAggregateContacts, lrRawContacts, lrGroups);
        syncQueue.logEndTime("Read ChangelogIds");
        
        // process contacts
        syncQueue.logStartTime("checkContacts");
        // Contacts are checked before groups, so contact items come before group items in the
        // queue.
        checkContacts(lrAggregateContacts, lrRawContacts);
        syncQueue.logEndTime("checkContacts");
        
        // process groups/ptt groups
        syncQueue.logStartTime("checkGroups");
        checkGroups(lrGroups);
        syncQueue.logEndTime("checkGroups");
    }
	
	/**
	 * Diffs the address book's raw contacts against the changelog map by id and version. It queues
	 * one item per new or changed raw contact, plus a single item holding all deleted ids.
	 */
	private void checkRawContacts(HashMap<String, Integer> aChangelogRawContacts) {
        if (!isCancelSync()) {
            try {
                HashMap<String, Integer> lrRawContacts = new HashMap<String, Integer>();
                
                syncQueue.logStartTime("readRawContacts");
    			// Fills lrRawContacts with a mapping from raw contact id string to Integer
    			// version.
    			Implementations.getAddressBookV2().readRawContacts(lrRawContacts);
    			syncQueue.logEndTime("readRawContacts");
    			
    			// Me raw contacts are removed from the address book side only, so they are never
    			// queued as new or modified. If the changelog still lists one, it lands in the
    			// deleted set below.
    			List<IRawContactId> lrMeContactIds = Implementations.getAddressBookV2()
    					.readMeRawContactIds();
    			if (lrMeContactIds != null && lrMeContactIds.size() > 0) {
    				for (IRawContactId lrContactId : lrMeContactIds) {
    					Integer lrIntegerResult = lrRawContacts.remove(lrContactId.asString());
    					Ln.d("Removing me raw contact result: %s",
    							lrIntegerResult);
    				}
    			}

                Ln.d("checkContacts - num syncable raw contacts found : %d", lrRawContacts.size());
                Ln.d("Changelog has %d raw contacts", aChangelogRawContacts.size());
                
                // find any new contacts
                syncQueue.logStartTime("FindNewRawContacts");
                // New ids are those in the address book but not in the changelog. For example,
                // address book {a, b, c} and changelog {b, d} give {a, c}.
                Set<String> lrNewRawContacts = findDifferences(lrRawContacts, aChangelogRawContacts);
                syncQueue.logEndTime("FindNewRawContacts");
                
                Ln.i("Found %d new raw contacts: %s", 
                        lrNewRawContacts != null ? lrNewRawContacts.size() : 0,
                        lrNewRawContacts != null ? lrNewRawContacts : "");
                
                // add any new contacts to sync queue
                for (String lrContactId : lrNewRawContacts) {
                    syncQueue.logStartTime("add new raw contact to sync queue");
                    // The id string is parsed back into a Uri to build the IRawContactId that the
                    // queue item carries.
                    IRawContactId lrRawContactId = Implementations.getTransactionFactory().createRawContactID(Uri.parse(lrContactId));
                    
                    syncQueue.addItem(new SyncQueueItem(1, lrRawContactId));
                    syncQueue.logEndTime("add new raw contact to sync queue");
                }
                
                // find any contacts to check if they were modified
                syncQueue.logStartTime("FindModifiedRawContacts");
                // Candidates are the address book ids minus the new ones, so every candidate also
                // has a changelog entry. With the example above, only b remains.
                Set<String> lrCandidateForModifiedContacts = findCheckForModify(lrRawContacts, lrNewRawContacts);
                // Allocated only when debug logging is on. Each add below is guarded by the same
                // check.
                Set<String> lrModifiedRawContacts = Ln.isDebugEnabled() ? new HashSet<String>() : null;
                
                // process candidates
                for (String lrContactId : lrCandidateForModifiedContacts) {
                    
                    // Both maps are keyed by the same id strings, so each lookup here is a plain
                    // get.
                    Integer lrPIMVersion = lrRawContacts.get(lrContactId);
                    Integer lrChangelogVersion = aChangelogRawContacts.get(lrContactId);
                    
                    // Null-safe inequality. Two nulls count as equal, a null on one side only
                    // counts as modified, and otherwise Integer.equals compares the values. For
                    // example, PIM 8 against changelog 7 queues a type 2 item.
                    if (lrPIMVersion == null ? lrChangelogVersion != null : !lrPIMVersion.equals(lrChangelogVersion)) {
                        Ln.i("Found modified raw contact %s - PIM version=%s, Changelog Version=%s", 
                                lrContactId, lrPIMVersion, lrChangelogVersion);
                        
                        if (Ln.isDebugEnabled())
                            lrModifiedRawContacts.add(lrContactId);
                        
                        syncQueue.logStartTime("add modified raw contact to sync queue");
                        IRawContactId lrRawContactId = Implementations.getTransactionFactory().createRawContactID(Uri.parse(lrContactId));
                        
                        syncQueue.addItem(new SyncQueueItem(2, lrRawContactId));
                        syncQueue.logEndTime("add modified raw contact to sync queue");
                    }
                }
                syncQueue.logEndTime("FindModifiedRawContacts");
                
                Ln.d("Found %d modified raw contacts: %s", 
                        lrModifiedRawContacts != null ? lrModifiedRawContacts.size() : 0,
                        lrModifiedRawContacts != null ? lrModifiedRawContacts : "");
                
                // find any changelog items that have been deleted and add them to the sync queue
                syncQueue.logStartTime("FindDeletedRawContacts");
                // The arguments are reversed here, giving the changelog ids missing from the
                // address book. With the example above this is {d}.
                Set<String> lrDeletedRawContacts = findDifferences(aChangelogRawContacts, lrRawContacts);
                if (lrDeletedRawContacts.size() > 0) {
                    syncQueue.logStartTime("add deleted raw contacts to sync queue");
                    // All deleted ids travel in one type 3 item as the Set itself. Nothing is
                    // queued when the set is empty.
                    syncQueue.addItem(new SyncQueueItem(3, lrDeletedRawContacts));
                    syncQueue.logEndTime("add deleted raw contacts to sync queue");
                }
                syncQueue.logEndTime("FindDeletedRawContacts");
                
                Ln.i("Found %d deleted raw contacts: %s", 
                        lrDeletedRawContacts != null ? lrDeletedRawContacts.size() : 0,
                        lrDeletedRawContacts != null ? lrDeletedRawContacts : "");
                
            } catch (Exception e) {
                // Any failure is logged and swallowed. Items already queued stay in the queue, and
                // the caller still runs the remaining checks.
                Ln.e(e, "error checking raw contacts");
            }
        }
    }
	
	/**
	 * Same diff as checkRawContacts, applied to aggregate contacts. Versions are strings compared
	 * ignoring case, and new or modified items carry an id-and-version pair instead of an id
	 * object.
	 */
	private void checkAggregateContacts(HashMap<String, String> aChangelogContacts) {
	    if (!isCancelSync()) {
            try {
                HashMap<String, String> lrContacts = new HashMap<String, String>();
                
                syncQueue.logStartTime("readListOfAllContactIds");
                // Fills lrContacts with a mapping from contact id string to version string.
                Implementations.getAddressBookV2().readListOfAllContactIds(lrContacts);
                syncQueue.logEndTime("readListOfAllContactIds");
                
                // Only a single me contact is read here, unlike the list of me raw contacts. It is
                // dropped from the address book side before diffing.
                IContactId lrMeContactId = Implementations.getAddressBookV2().readMeContactId();
                if (lrMeContactId != null) {
                    Ln.d("Read me contact id: %s", lrMeContactId.asString());
                    String lrStringResult = lrContacts.remove(lrMeContactId.asString());
                    Ln.d("Removing me contact result: %s", lrStringResult);
                }

                Ln.d("checkContacts - num aggregate contacts found : %d", lrContacts.size());
                Ln.d("Changelog has %d aggregate contacts", aChangelogContacts.size());
                
                // find any new contacts
                syncQueue.logStartTime("FindNewAggregateContacts");
                Set<String> lrNewContacts = findDifferences(lrContacts, aChangelogContacts);
                syncQueue.logEndTime("FindNewAggregateContacts");
                
                Ln.i("Found %d new aggregated contacts: %s", 
                        lrNewContacts != null ? lrNewContacts.size() : 0, 
                        lrNewContacts != null ? lrNewContacts : "");
                
                // add any new contacts to sync queue
                for (String lrContactId : lrNewContacts) {
                    syncQueue.logStartTime("add new aggregate contact (version) to sync queue");
                    // Type 15 item pairing the id with its current address book version.
                    syncQueue.addItem(new SyncQueueItem(15, new BasicNameValuePair(lrContactId, lrContacts.get(lrContactId))));
                    syncQueue.logEndTime("add new aggregate contact (version) to sync queue");
                }
                
                // find any contacts to check if they were modified
                Set<String> lrModifiedContacts = Ln.isDebugEnabled() ? new HashSet<String>() : null;
                syncQueue.logStartTime("FindModifiedAggregateContacts");
                Set<String> lrCandidateForModifiedContacts = findCheckForModify(lrContacts, lrNewContacts);
                // process candidates
                for (String lrContactId : lrCandidateForModifiedContacts) {
                    // lrPIMVersion is dereferenced below. A null value throws, which ends this
                    // scan through the catch at the bottom.
                    String lrPIMVersion = lrContacts.get(lrContactId);
                    String lrChangelogVersion = aChangelogContacts.get(lrContactId);
                    
                    // equalsIgnoreCase returns false for a null changelog version, so such a
                    // candidate counts as modified. Versions that differ only in letter case count
                    // as unchanged.
                    if (!lrPIMVersion.equalsIgnoreCase(lrChangelogVersion)) {
                        Ln.i("Found modified aggregated contact %s - PIM version=%s, Changelog Version=%s", 
                                lrContactId, lrPIMVersion, lrChangelogVersion);
                        
                        if (Ln.isDebugEnabled())
                            lrModifiedContacts.add(lrContactId);
                        
                        syncQueue.logStartTime("add modified aggregate contact (version) to sync queue");
                        // Type 16 item, again pairing the id with its current address book
                        // version.
                        syncQueue.addItem(new SyncQueueItem(16, new BasicNameValuePair(lrContactId, lrContacts.get(lrContactId))));
                        syncQueue.logEndTime("add modified aggregate contact (version) to sync queue");
                    }
                }
                syncQueue.logEndTime("FindModifiedAggregateContacts");
                
                Ln.d("Found %d modified aggregated contacts: %s", 
                        lrModifiedContacts != null ? lrModifiedContacts.size() : 0,
                        lrModifiedContacts != null ? lrModifiedContacts : "");
                
                // find any changelog items that have been deleted and add them to the sync queue
                syncQueue.logStartTime("FindDeletedAggregateContacts");
                // Changelog ids that are absent from the address book. They are queued together as
                // one type 17 item.
                Set<String> lrDeletedContacts = findDifferences(aChangelogContacts, lrContacts);
                Ln.d("Found %d deleted contacts", lrDeletedContacts.size());
                
                if (lrDeletedContacts.size() > 0) {
                    syncQueue.logStartTime("add deleted aggregate contacts to sync queue");
                    syncQueue.addItem(new SyncQueueItem(17, lrDeletedContacts));
                    syncQueue.logEndTime("add deleted aggregate contacts to sync queue");
                }
                syncQueue.logEndTime("FindDeletedAggregateContacts");
                
                Ln.i("Found %d deleted aggregated contacts: %s", 
                        lrDeletedContacts != null ? lrDeletedContacts.size() : 0,
                        lrDeletedContacts != null ? lrDeletedContacts : "");
                
            } catch (Exception e) {
                Ln.e(e, "error checking aggregated contacts");
            }
        }
	}

    /**
     * Version diff for normal groups, used only under SyncGroupVersionCheckingOnly. It follows the
     * raw contact pattern, with item types 8, 9 and 10 for new, modified and deleted groups.
     */
    private void checkGroups(HashMap<String, Integer> aChangelogGroups) {
        if (!isCancelSync()) {
            try {
                // get the list of all known normal groups
                HashMap<String, Integer> lrGroups = new HashMap<String, Integer>();
                
                syncQueue.logStartTime("read list of phone group ids");
                // Fills lrGroups with a mapping from group id string to Integer version.
                Implementations.getAddressBookV2().readListOfAllPhoneGroupIds(lrGroups);
                syncQueue.logEndTime("read list of group ids");
                
                Ln.d("checkGroups - num groups found in PIM : %d", lrGroups.size());
                Ln.d("checkGroups - num groups in Changelog : %d", aChangelogGroups.size());

                // find any new groups
                syncQueue.logStartTime("FindNewGroups");
                Set<String> lrNewGroups = findDifferences(lrGroups, aChangelogGroups);
                syncQueue.logEndTime("FindNewGroups");
                
                Ln.i("Found %d new groups: %s", 
                        lrNewGroups != null ? lrNewGroups.size() : 0, 
                        lrNewGroups != null ? lrNewGroups : "");
                
                // add any new groups to sync queue
                for (String lrGroupId : lrNewGroups) {
                    syncQueue.logStartTime("add new group to sync queue");
                    // Group ids are parsed back into Uris to build the IGroupId keys carried by
                    // the items.
                    IGroupId lrGroupKey = Implementations.getTransactionFactory().createGroupID(Uri.parse(lrGroupId));
                    
                    syncQueue.addItem(new SyncQueueItem(8, lrGroupKey));
                    syncQueue.logEndTime("add new group to sync queue");
                }

                // find any groups to check if they were modified
                Set<String> lrModifiedGroups = Ln.isDebugEnabled() ? new HashSet<String>() : null;
                syncQueue.logStartTime("FindModifiedGroups");
                Set<String> lrCandidateForModifiedGroups = findCheckForModify(lrGroups, lrNewGroups);
                // process candidates
                for (String lrGroupId : lrCandidateForModifiedGroups) {
                    
                    Integer lrPIMVersion = lrGroups.get(lrGroupId);
                    Integer lrChangelogVersion = aChangelogGroups.get(lrGroupId);
                    
                    // Same null-safe Integer comparison as for raw contacts.
                    if (lrPIMVersion == null ? lrChangelogVersion != null : !lrPIMVersion.equals(lrChangelogVersion)) {
                        Ln.i("Found modified group %s - PIM version=%s, Changelog Version=%s",
                                lrGroupId,
                                lrPIMVersion,
                                lrChangelogVersion);
                        
                        if (Ln.isDebugEnabled())
                            lrModifiedGroups.add(lrGroupId);
                        
                        syncQueue.logStartTime("add modified group to sync queue");
                        IGroupId lrGroupKey = Implementations.getTransactionFactory().createGroupID(Uri.parse(lrGroupId));
                        
                        syncQueue.addItem(new SyncQueueItem(9, lrGroupKey));
                        syncQueue.logEndTime("add modified group to sync queue");
                    }
                }
                syncQueue.logEndTime("FindModifiedGroups");
                
                Ln.d("Found %d modified groups: %s",
                        lrModifiedGroups != null ? lrModifiedGroups.size() : 0,
                        lrModifiedGroups != null ? lrModifiedGroups : "");
                
                // find any changelog items that have been deleted and add them to the sync queue
                syncQueue.logStartTime("FindDeletedGroups");
                // Deleted normal groups are queued as type 10, the same type checkPTTGroups uses
                // for deleted PTT groups.
                Set<String> lrDeletedGroups = findDifferences(aChangelogGroups, lrGroups);
                Ln.d("Found %d deleted groups", lrDeletedGroups.size());
                
                if (lrDeletedGroups.size() > 0) {
                    syncQueue.logStartTime("add deleted groups to sync queue");
                    syncQueue.addItem(new SyncQueueItem(10, lrDeletedGroups));
                    syncQueue.logEndTime("add deleted groups to sync queue");
                }
                syncQueue.logEndTime("FindDeletedGroups");
                
                Ln.i("Found %d deleted groups: %s", 
                        lrDeletedGroups != null ? lrDeletedGroups.size() : 0,
                        lrDeletedGroups != null ? lrDeletedGroups : "");
                
            } catch (Exception e) {
                // Errors are logged and swallowed, so checkPTTGroups still runs afterwards.
                Ln.e(e, "error checking groups");
            }
        }
    }
    
    /**
     * Version diff for PTT groups. It does nothing unless the PTTGroups capability is on and a PTT
     * groups source is available.
     */
    private void checkPTTGroups(HashMap<String, String> aChangelogPTTGroups) {
        if (!isCancelSync()) {
            if (Capabilities.isEnabled("PTTGroups")) {
                // get the list of all known PTT groups
                syncQueue.logStartTime("get ptt groups");
                IPTTGroups iPTTGroups = Implementations.getPTTGroups();
                syncQueue.logEndTime("get ptt groups");
                
                // A null source is only logged. Nothing is queued, so no PTT group is treated as
                // deleted either.
                if (iPTTGroups == null) {
                    Ln.d("PTT Groups enabled for this device, but null groups returned.");
                } else {
                    HashMap<String, PABGroup> lrGroups = new HashMap<String, PABGroup>();
                    ArrayList<IGroupInfo> lrIGroups = new ArrayList<IGroupInfo>();
                    try {
                        // A listing failure returns before any diff runs, which keeps every
                        // changelog PTT group from being queued as deleted.
                        iPTTGroups.listGroups(lrIGroups);
                        syncQueue.logStartTime("process groups");
                        for (IGroupInfo lrGroup : lrIGroups) {
                            PABGroup pttGroup = new PABGroup();
                            pttGroup.setPttGroup(lrGroup);
                            // Keys get the PTT_ prefix so they line up with the PTT keys in the
                            // changelog map they are diffed against.
                            lrGroups.put("PTT_" + lrGroup.getId().toString(), pttGroup);
                        }
                        syncQueue.logEndTime("process groups");
                    } catch (PTTGroupsException e) {
                        Ln.d("Unable to generate ptt IGroupInfo list");
                        e.printStackTrace();
                        return;
                    }

                    Ln.d("checkPTTGroups - num ptt groups found in PIM : %d", lrGroups.size());
                    Ln.d("checkPTTGroups - num ptt groups in Changelog : %d", aChangelogPTTGroups.size());
                    
                    // find any new PTT groups
                    syncQueue.logStartTime("FindNewPTTGroups");
                    // Same set difference as for normal groups, but keyed by the prefixed ids.
                    Set<String> lrNewGroups = findDifferences(lrGroups, aChangelogPTTGroups);
                    syncQueue.logEndTime("FindNewPTTGroups");
                    
                    Ln.i("Found %d new PTT groups: %s", 
                            lrNewGroups != null ? lrNewGroups.size() : 0,
                            lrNewGroups != null ? lrNewGroups : "");
                    
                    // add any new groups to sync queue
                    for (String lrGroupId : lrNewGroups) {
                        syncQueue.logStartTime("add new PTT group to sync queue");
                        
                        // The queued payload is the PABGroup built above, not an id.
                        syncQueue.addItem(new SyncQueueItem(11, lrGroups.get(lrGroupId)));
                        syncQueue.logEndTime("add new PTT group to sync queue");
                    }
                    
                    // find any groups to check if they were modified
                    Set<String> lrModifiedGroups = Ln.isDebugEnabled() ? new HashSet<String>() : null;
                    syncQueue.logStartTime("FindModifiedPTTGroups");
                    // Candidates are the prefixed ids present both in the listing and in the
                    // changelog map.
                    Set<String> lrCandidateForModifiedGroups = findCheckForModify(lrGroups, lrNewGroups);
                    // process candidates
                    for (String lrGroupId : lrCandidateForModifiedGroups) {

                        PABGroup lrPIMGroup = lrGroups.get(lrGroupId);
                        // The address book side version comes from the PABGroup. A null changelog
                        // version makes equalsIgnoreCase false, so the group counts as modified.
                        String lrPIMVersion = lrPIMGroup.getVersion();
                        String lrChangelogVersion = aChangelogPTTGroups.get(lrGroupId);

                        if (!lrPIMVersion.equalsIgnoreCase(lrChangelogVersion)) {
                            Ln.i("Found modified PTT group %s - PIM version=%s, Changelog Version=%s",
                                    lrGroupId,
                                    lrPIMVersion,
                                    lrChangelogVersion);
                            
                            if (Ln.isDebugEnabled())
                                lrModifiedGroups.add(lrGroupId);
                            
                            syncQueue.logStartTime("add modified PTT group to sync queue");
                            syncQueue.addItem(new SyncQueueItem(12, lrPIMGroup));
                            syncQueue.logEndTime("add modified PTT group to sync queue");
                        }
                    }
                    syncQueue.logEndTime("FindModifiedPTTGroups");
                    
                    Ln.d("Found %d modified groups: %s",
                            lrModifiedGroups != null ? lrModifiedGroups.size() : 0,
                            lrModifiedGroups != null ? lrModifiedGroups : "");
                    
                    // find any changelog items that have been deleted and add them to the sync queue
                    syncQueue.logStartTime("FindDeletedPTTGroups");
                    // Changelog PTT keys with no listed group. They go out as one type 10 item,
                    // the type also used for deleted normal groups.
                    Set<String> lrDeletedGroups = findDifferences(aChangelogPTTGroups, lrGroups);
                    Ln.d("Found %d deleted PTT groups", lrDeletedGroups.size());
                    
                    if (lrDeletedGroups.size() > 0) {
                        syncQueue.logStartTime("add deleted PTT groups to sync queue");
                        syncQueue.addItem(new SyncQueueItem(10, lrDeletedGroups));
                        syncQueue.logEndTime("add deleted PTT groups to sync queue");
                    }
                    syncQueue.logEndTime("FindDeletedPTTGroups");
                    
                    Ln.i("Found %d deleted PTT groups: %s",
                            lrDeletedGroups != null ? lrDeletedGroups.size() : 0,
                            lrDeletedGroups != null ? lrDeletedGroups : "");
                }
            }
        }
    }
	
	/**
	 * Returns a new set of aSource keys that are absent from aTarget. Neither map is changed, and
	 * an empty source gives an empty set. Callers pass address book then changelog to find new
	 * ids, and changelog then address book to find deleted ids.
	 */
	private Set<String> findDifferences(HashMap<String, ?> aSource, HashMap<String, ?> aTarget) {
	    Set<String> lrDeletedContacts = new HashSet<String>(aSource.keySet());
	    lrDeletedContacts.removeAll(aTarget.keySet());
	    
	    return lrDeletedContacts;
	}
	
	/**
	 * Copies the aSource keys and removes aNewContacts. When aNewContacts came from
	 * findDifferences(aSource, changelog), the result is exactly the keys present in both maps.
	 */
	private Set<String> findCheckForModify(HashMap<String, ?> aSource, Set<String> aNewContacts) {
	    Set<String> lrCandidateForModifiedContacts = new HashSet<String>(aSource.keySet());
        lrCandidateForModifiedContacts.removeAll(aNewContacts);
        
        return lrCandidateForModifiedContacts;
	}

	/**
	 * Check for all modified and new contacts in the addressbook
	 * 
	 * @param aAggregateChangelogContactIds
	 *            A list of Aggregate Contact IDs present in changelog
	 * @param aRawChangelogContacts
	 *            A list of Raw Contact IDs present in the changelog
	 */
	private void checkContacts(ArrayList<String> aAggregateChangelogContactIds,
			ArrayList<String> aRawChangelogContacts) {
	    // Returns at once if a cancel was requested. Only AddressbookException is caught below, so
	    // other exceptions leave this method.
	    if (!isCancelSync()) {
    		// Filled from readListOfAllSyncableContactIds. Each id is then read in full in the
    		// loop below.
    		ArrayList<IContactId> lrAggregateContactIds = new ArrayList<IContactId>();
            
    		try
    		{
    			syncQueue.logStartTime("readListOfAllSyncableContactIds");
    			Implementations.getAddressBookV2().readListOfAllSyncableContactIds(lrAggregateContactIds);
    			syncQueue.logEndTime("readListOfAllSyncableContactIds");
    			
                IContactId lrMeContactId = Implementations.getAddressBookV2().readMeContactId();
                if (lrMeContactId != null) {
                    // Removal relies on IContactId equality, unlike the string keys used in the
                    // map-based scan.
                    boolean lrBooleanResult = lrAggregateContactIds.remove(lrMeContactId);
                    Ln.d("Removing me contact result: %s", lrBooleanResult);
                }

                Ln.d("checkContacts - num syncable contacts found : %d", lrAggregateContactIds.size());
        		// These two lists collect the ids found in both the address book and the
        		// changelog. Whatever is left in the changelog lists after removing them is queued
        		// as deleted.
        		ArrayList<String> lrAggregateContactIdList = new ArrayList<String>() ;
        		ArrayList<String> lrRawContactIdList = new ArrayList<String>();

                Ln.d("Changelog has %d aggregate contacts", aAggregateChangelogContactIds.size());
                Ln.d("Changelog has %d raw contacts", aRawChangelogContacts.size());
                // A single collection is reused for every contact and cleared before each read, so
                // raw contacts from one contact never carry over to the next.
                Collection<IRawContact> lrRawContacts = new ArrayList<IRawContact>();
    			
    			for (IContactId aPhonebookContactId : lrAggregateContactIds) {
    			    // Returning here also skips the deletion checks. That matters because the seen
    			    // lists are incomplete until the loop finishes, and unvisited ids would
    			    // otherwise look deleted.
    			    if (isCancelSync())
    			        return;
    			    
    				syncQueue.logStartTime("read aggregate");
    				// A contact that reads back as null is skipped entirely and never marked as
    				// seen, so its changelog entry ends up in the deleted set.
    				IContact lrContact = Implementations.getAddressBookV2().read(aPhonebookContactId);
    			    syncQueue.logEndTime("read aggregate");
    				if (lrContact != null) {
    					String lrContactId = lrContact.getId().asString();
    					 	Ln.d("Contact Id is          : %s" ,lrContactId);
    					 	Ln.d("Contact displayname is : %s" ,lrContact.getDisplayName());	
    						lrRawContacts.clear();
    						
    						syncQueue.logStartTime("readAllSyncableRawContacts");
    						// Fills the shared collection with the syncable raw contacts that
    						// belong to this aggregate contact.
    						Implementations.getAddressBookV2().readAllSyncableRawContacts(lrContact.getId(), lrRawContacts);
    						syncQueue.logEndTime("readAllSyncableRawContacts");
    							// If there are raw contact IDs
    							if (lrRawContacts.size() > 0) {
    								Ln.d("Raw Contacts Size  : %d" ,lrRawContacts.size());
									Iterator<IRawContact> lrRawContactIterator = lrRawContacts.iterator();
    								//For All raw contact Ids
									while (lrRawContactIterator.hasNext()) {
									    if (isCancelSync())
									        return;
									    
    									syncQueue.logStartTime("process raw contact");
										IRawContact lrRawContact = lrRawContactIterator.next();
    									if (lrRawContact != null) {
    										String lrRawContactString  = lrRawContact.getId().asString();
    										Ln.d("raw_contact id is   : %s", lrRawContactString);
    										
    										syncQueue.logStartTime("read raw changelog");
    										// Raw contacts are looked up in the changelog by their
    										// full id string.
    										TableSyncChangelogItem lrChangelogItem = syncQueue.getPIMChangelogItem(lrRawContactString);
    										syncQueue.logEndTime("read raw changelog");
    										
											// Check that I.D. present in Changelog
    										if ((lrChangelogItem == null) || ((lrChangelogItem.getPabId().equalsIgnoreCase("") && lrChangelogItem.getRetryCount() > 0))) {
												// ID is not present in changelog, so
												// add as a new Raw_Contact_Add
    											Ln.d("raw_contact is new");
    											// A missing entry, or one with an empty PAB id and a
    											// retry count above zero, is queued as a new raw
    											// contact of type 1. In the retry case the id is not
    											// added to the seen list.
    											syncQueue.logStartTime("add new raw contact to sync queue");
    											syncQueue.addItem(new SyncQueueItem(1, lrRawContact.getId()));
    											syncQueue.logEndTime("add new raw contact to sync queue");
    											
    										} else {
												// Raw contact I.D. found in
												// changelog, check for
												// modifications
												
												// Add item to list so that we can identify and add all deleted raw contacts
												lrRawContactIdList.add(lrRawContactString);
												
												Ln.d("changelog item found, checking for modifications");
												
												syncQueue.logStartTime("check raw contact for modifications");
												// Modified when the stored version string differs
												// from the current version converted with
												// String.valueOf, or when the stored and current
												// hash values differ. Either mismatch queues a type
												// 2 item.
												if ((lrChangelogItem.getVersion().compareTo(String.valueOf(lrRawContact.getVersion())) != 0) || 
                                                    (lrChangelogItem.getHash() != lrRawContact.getHashValue())) {
    												
    												
												// Items versions or hash don't
												// match, item has been modified
													Ln.d("items versions or hash don't match - it's been modified");
													syncQueue.logStartTime("add modified raw contact to sync queue");
    												syncQueue.addItem(new SyncQueueItem(2, lrRawContact.getId()));
    												syncQueue.logEndTime("add modified raw contact to sync queue");
    												
    											}
    											syncQueue.logEndTime("check raw contact for modifications");
    										}
    									}
    									syncQueue.logEndTime("process raw contact");
    								} // end while()
    								// Cleared again after the loop, although the next contact also
    								// clears it before reading.
    								lrRawContacts.clear();
    							}
    							 
    					// Add Aggregated contact ID to a list so that we can identify and add all deleted aggregated contacts
    					if (!isCancelSync()) {
                            // Aggregate changelog entries are keyed by the last path segment of
                            // the id. For example, an id ending in a/b/42 is looked up as 42. With
                            // no slash, lastIndexOf gives -1 and the whole id is used.
                            int lrIndex = lrContactId.lastIndexOf('/');
                            String lrContactIdStr = lrContactId.substring(lrIndex + 1);
                            
                            syncQueue.logStartTime("read aggregate changelog");
                            TableSyncChangelogItem lrChangelogItem = syncQueue.getPIMChangelogItem(lrContactIdStr);
                            syncQueue.logEndTime("read aggregate changelog");
                            
                            // check if Contact I.D. present in Changelog
                            if ((lrChangelogItem == null) || ((lrChangelogItem.getPabId().equalsIgnoreCase("") && lrChangelogItem.getRetryCount() > 0))) {
                                
                                // ID is not present in changelog, so add as a new Contact_Add
                                Ln.d("item is null, not found in the Changelog db so adding...");
                                syncQueue.logStartTime("add new aggregate contact to sync queue");
                                // New aggregate items, type 4, carry the whole IContact rather
                                // than just its id.
                                syncQueue.addItem(new SyncQueueItem(4, lrContact));
                                syncQueue.logEndTime("add new aggregate contact to sync queue");
                            } else {
                                
                                // ID found in changelog, check for modifications
                                lrAggregateContactIdList.add(lrContactIdStr);
                                
                                // The seen entry is recorded under the same short key used for the
                                // lookup, so it matches the changelog ids removed in the deletion
                                // check.
                                Ln.d("changelog item found, checking for modifications");
    
                                syncQueue.logStartTime("check aggregate contact for modifications");
    
                                // check versions
                                if ((lrChangelogItem.getVersion().compareTo(String.valueOf(lrContact.getVersion())) != 0) || (lrChangelogItem.getHash() != lrContact.getHashValue())) {
                                    
                                    Ln.d("items versions or hash don't match - it's been modified");
                                    syncQueue.logStartTime("add modified aggregate contact to sync queue");
                                    // Modified aggregate items, type 5, also carry the full
                                    // IContact.
                                    syncQueue.addItem(new SyncQueueItem(5, lrContact));
                                    syncQueue.logEndTime("add modified aggregate contact to sync queue");
                                }
                                syncQueue.logEndTime("check aggregate contact for modifications");
                            }
                        } else
                            return;
    				}
    			}
    			// Check if any item was deleted from the phone's addressbook
    			if (!isCancelSync()) {
        			syncQueue.logStartTime("checking for deleted raw contacts");
        			// removeAll changes the caller's list. What remains are changelog raw ids not
        			// seen in this scan, copied into a HashSet for the type 3 item.
        			aRawChangelogContacts.removeAll(lrRawContactIdList);
        			
        			if (!aRawChangelogContacts.isEmpty()) {
                        Ln.d("Found %d deleted raw contacts - about to add to syncQueue to delete", aRawChangelogContacts.size());
                        syncQueue.logStartTime("add deleted raw contacts to sync queue");
                        syncQueue.addItem(new SyncQueueItem(3, new HashSet(aRawChangelogContacts)));
                        syncQueue.logEndTime("add deleted raw contacts to sync queue");
                    }
                    syncQueue.logEndTime("checking for deleted raw contacts");
        			
        			syncQueue.logStartTime("checking for deleted aggregate contacts");
        			// Also changes the caller's list. Unlike the raw case, the list itself rather
        			// than a copy goes into the type 6 item.
        			aAggregateChangelogContactIds.removeAll(lrAggregateContactIdList);
                    
                    if (!aAggregateChangelogContactIds.isEmpty()) {
                        Ln.d("Found %d deleted aggregate contacts - about to add to syncQueue to delete", aAggregateChangelogContactIds.size());
                        syncQueue.logStartTime("add deleted aggregate contacts to sync queue");
                        syncQueue.addItem(new SyncQueueItem(6, aAggregateChangelogContactIds));
                        syncQueue.logEndTime("add deleted aggregate contacts to sync queue");
                    }
                    syncQueue.logEndTime("checking for deleted aggregate contacts");
                    
    			}
    		} catch (AddressbookException e) {
    			// Address book errors only print a stack trace. Items queued before the failure
    			// stay queued, and the deletion checks are skipped when the failure happens before
    			// them.
    			e.printStackTrace();
    		}
	    }
	}

	/**
	 * Check for all modified and new groups in the addressbook
	 * 
	 * @param aChangelogGroups
	 *            A list of Group IDs present in changelog
	 */
	private void checkGroups(ArrayList<String> aChangelogGroups) {
	    // List-based group check. It reads each normal group and then each PTT group, compares
	    // them with the changelog, and finally queues one type 10 item for every changelog group
	    // id that was not seen.
	    if (!isCancelSync()) {
    		ArrayList<IGroupId> lrGroupIds = new ArrayList<IGroupId>();
    		
    		syncQueue.logStartTime("read list of phone group ids");
    		Implementations.getAddressBookV2().readListOfPhoneGroupIds(lrGroupIds);
    		syncQueue.logEndTime("read list of group ids");
    		
    		Ln.d("checkGroups - num groups found        : %d", lrGroupIds.size());
            Ln.d("checkGroups - num groups in Changelog : %d", aChangelogGroups.size());
    
    		ArrayList<String> lrGroupIdsList = new ArrayList<String>() ;
    						
    		// find any new or modified groups
    		for (IGroupId lrIGroupId : lrGroupIds) {
    		    // Returning mid-loop skips the deletion step, for the same reason as in
    		    // checkContacts.
    		    if (isCancelSync())
    		        return;
    		    
    			syncQueue.logStartTime("read group");
    			IGroup aGroup = Implementations.getAddressBookV2().read(lrIGroupId);
    			syncQueue.logEndTime("read group");
    			
    			if (aGroup != null) {
    				String lrGroupId = aGroup.getId().asString();
    				Ln.d("group Id is          : %s", lrGroupId);
    				Ln.d("group AccountName is : %s", aGroup.getAccountName());
    				Ln.d("group AccountType is : %s", aGroup.getAccountType());
    				
    				syncQueue.logStartTime("read group changelog");
    				// Groups are looked up by their full id string, unlike aggregate contacts.
    				TableSyncChangelogItem lrChangelogItem = syncQueue.getPIMChangelogItem(lrGroupId);
    				syncQueue.logEndTime("read group changelog");
    				
    				// Same new-entry rule as for contacts: no changelog item, or an empty PAB id
    				// with retries above zero, means the group is queued as new with type 8.
    				if ((lrChangelogItem == null) || ((lrChangelogItem.getPabId().equalsIgnoreCase("") && lrChangelogItem.getRetryCount() > 0))) {
    					// ID is not present in changelog, so
						// add as a new Group_Add
    					Ln.d("Group not present in changelog, so adding a GROUP_ADD");
    					syncQueue.logStartTime("add new group to sync queue");
    					syncQueue.addItem(new SyncQueueItem(8, aGroup.getId()));
    					syncQueue.logEndTime("add new group to sync queue");
    				} else {
    					 //Group I.D. found in changelog, check for modifications
    					Ln.d("group present, checking version and hash");
    					lrGroupIdsList.add(lrGroupId);
    					
    					Ln.d("Group changelog item found, checking for modifications");
    					
    					syncQueue.logStartTime("check group for modification");
    					// A version or hash mismatch queues a type 9 item with the group id.
    					if ((lrChangelogItem.getVersion().compareTo(String.valueOf(aGroup.getVersion())) != 0) || 
    							(lrChangelogItem.getHash() != aGroup.getHashValue())) {
    						
    						Ln.d("items versions or hash don't match - it's been modified");

    						syncQueue.logStartTime("add modify group to sync queue");
    						syncQueue.addItem(new SyncQueueItem(9, aGroup.getId()));
    						syncQueue.logEndTime("add modify group to sync queue");
    					}
    					syncQueue.logEndTime("check group for modification");
    				}
    			}
    		}
    		
    		if (!isCancelSync()) {
        		// PTT groups are checked only when the capability is on and the source is not
        		// null. Otherwise no PTT ids are marked seen, so any PTT_ ids in the changelog
        		// list fall into the deleted set.
        		if (Capabilities.isEnabled("PTTGroups")) {
            		syncQueue.logStartTime("get ptt groups");
                    IPTTGroups iPTTGroups = Implementations.getPTTGroups();
                    syncQueue.logEndTime("get ptt groups");
            		
                    if (iPTTGroups != null) {
                		// find any new or modified ptt groups
                        ArrayList<IGroupInfo> lrGroups = new ArrayList<IGroupInfo>();
                        try {
                            // listGroups fills lrGroups in place and may throw PTTGroupsException,
                            // which is handled below.
                            iPTTGroups.listGroups(lrGroups);
                            for (IGroupInfo iGroupInfo : lrGroups) {
                                syncQueue.logStartTime("process ptt group");
                                PABGroup pttGroup = new PABGroup();
                                pttGroup.setPttGroup(iGroupInfo);
                                // The PTT_ prefix gives the id the same key form the changelog
                                // uses for PTT groups.
                                String lrGroupId = "PTT_" + iGroupInfo.getId().toString();

                                syncQueue.logStartTime("read ptt group changelog");
                                TableSyncChangelogItem lrChangelogItem = syncQueue.getPIMChangelogItem(lrGroupId);
                                syncQueue.logEndTime("read ptt group changelog");
                                
                                // Same new-entry rule as above. New PTT groups are queued as type
                                // 11 with the PABGroup itself.
                                if ((lrChangelogItem == null) || ((lrChangelogItem.getPabId().equalsIgnoreCase("") && lrChangelogItem.getRetryCount() > 0))) {
                                    // ID is not present in changelog, so
                                    // add as a new Group_Add
                                    Ln.d("PTT Group not present in changelog, so adding a GROUP_ADD");
                                    syncQueue.logStartTime("add new ptt group to sync queue");
                                    syncQueue.addItem(new SyncQueueItem(11, pttGroup));
                                    syncQueue.logEndTime("add new ptt group to sync queue");
                                } else {
                                     // Group I.D. found in changelog, check for hash modifications
                                    Ln.d("PTT group present, checking hash");
                                    lrGroupIdsList.add(lrGroupId);
                                    
                                    Ln.d("PTT Group changelog item found, checking for modifications");
                                    Ln.d("changelog item hash    : %d", lrChangelogItem.getHash());
                                    Ln.d("group contact hash     : %d", pttGroup.getHashValue());
                                    
                                    syncQueue.logStartTime("check ptt group for modification");
                                    // PTT groups are compared by hash only; no version check is
                                    // made for them.
                                    if (lrChangelogItem.getHash() != pttGroup.getHashValue()) {
                                        Ln.d("items hashs don't match - it's been modified");

                                        syncQueue.logStartTime("add modify ptt group to sync queue");
                                        syncQueue.addItem(new SyncQueueItem(12, pttGroup));
                                        syncQueue.logEndTime("add modify ptt group to sync queue");
                                    }
                                    syncQueue.logEndTime("check ptt group for modification");

                                }
                                syncQueue.logEndTime("process ptt group");
                            }
                        } catch (PTTGroupsException e) {
                            Ln.d("Unable to generate ptt IGroupInfo list");
                            e.printStackTrace();
                            // On a listing failure, every PTT_ id from the changelog is marked as
                            // seen, so none is queued for deletion just because the list could not
                            // be read. Normal groups are unaffected.
                            for (String lrChangelogGroupId : aChangelogGroups) {
                                if (lrChangelogGroupId.startsWith("PTT_"))
                                    lrGroupIdsList.add(lrChangelogGroupId);
                            }
                        }
                    }
        		}
        		
    			// Check if any item was deleted from the phone's addressbook
        		if (!isCancelSync()) {
        			syncQueue.logStartTime("checking for deleted groups (normal and ptt)");
        			// Changes the caller's list. The remaining ids, normal and PTT alike, are
        			// copied into one HashSet for the type 10 item.
        			aChangelogGroups.removeAll(lrGroupIdsList);
    			
        			if (!aChangelogGroups.isEmpty()) {
                        Ln.d("Found %d deleted groups - about to add to syncQueue to delete", aChangelogGroups.size());
                        syncQueue.logStartTime("add delete groups to sync queue");
                        syncQueue.addItem(new SyncQueueItem(10, new HashSet(aChangelogGroups)));
                        syncQueue.logEndTime("add delete groups to sync queue");
                    }
        			syncQueue.logEndTime("checking for deleted groups (normal and ptt)");
        		}
        		
    		}
	    }
	}

	/**
	 * Moves to SESSION_RECEIVING_CHANGES, queues a type 7 item with a null payload unless a cancel
	 * is pending, then sets SESSION_END straight away.
	 */
	final void getServerChanges() {

		Ln.d("******* STARTING GET SERVER CHANGES ***************");
		
		syncQueue.logStartTime("get server changes");
		
		setSessionState(SESSION_RECEIVING_CHANGES);
		
		if (!isCancelSync())
			syncQueue.addItem(new SyncQueueItem(7, null));
		
		setSessionState(SESSION_END);
		syncQueue.logEndTime("get server changes");
	}

	/**
	 * Start the server synchronization
	 */
	public void startServerSync() {
		// Only SESSION_END starts a fetch. SESSION_UNKNOWN takes the else branch even though
		// syncInProgress treats it as idle.
		if (getSessionState() == SESSION_END) {
		    
		    // Posts a protocol event with code 8202 on the default EventBus before queueing the
		    // fetch.
		    EventBus.getDefault().post(new Event.Protocol(8202, null));
		    
			getServerChanges();
		} else {
		    // While a session is running, the request is kept for onSyncEnd instead of being
		    // dropped, unless a cancel is pending.
		    if (!isCancelSync())
		        requestServerSyncAgain();
		}
	}

	/**
	 * Starts the PIM contact synchronization
	 * @param aFullSync
	 *            Value added to the sync queue after the PIM changes
	 */
	public void startPIMSync(boolean aFullSync) {

		// A call during a running session is ignored entirely, and no retry flag is set for it.
		if (!syncInProgress()) {
            // Clearing all three flags starts each PIM session with no pending cancel, re-check or
            // server sync.
            resetServerSyncAgain();
            resetCheckAgain();
            resetCancelSync();
            
			// SESSION_START holds only until calcAndSendPIMChanges switches to
			// SESSION_CALC_AND_SENDING_CHANGES.
			setSessionState(SESSION_START);
			calcAndSendPIMChanges(aFullSync);
			
			// When the CRE engine is paused, a protocol event with code 8208 is posted instead of
			// the progress message.
			if (CRE.getInstance().isPaused())
                EventBus.getDefault().post(new Event.Protocol(8208, null));
            else
                EventBus.getDefault().post(new Event.SyncingContactsProgress(iContactsSyncingMessage));
			
			// The state returns to SESSION_END once the items are queued, so a later
			// startServerSync can proceed.
			setSessionState(SESSION_END);
		}
	}
	
	/**
	 * Decides the follow-up on a new thread for each call; these threads take onSyncEndLock one at
	 * a time. A pending re-check wins, but only when no cancel is pending. Otherwise a cancel or a
	 * pending server sync leads to startServerSync.
	 */
	public void onSyncEnd() {
	    Ln.d("onSyncEnd()");
		
		new Thread("onSyncEndThread") {
			public void run() {
				// The flags are read inside the lock but are not reset here. Only startPIMSync
				// clears them.
				synchronized (onSyncEndLock) {
					
					// The null test reads the contacts manager from the CRE singleton, while the
					// call goes to the manager passed to this instance's constructor.
					if (!isCancelSync() && isCheckAgain() && CRE.getInstance().getContactsManager() != null)
						getContactsManager().doContactsCheck();
					
					else if (isCancelSync() || isServerSyncAgain())
						startServerSync();
					
				}
			}
		}.start();
	}

	/**
	 * Flag read by onSyncEnd. It stays set until startPIMSync clears it.
	 */
	public void requestCheckAgain() {
		iCheckAgain = true;
	}

	public boolean isCheckAgain() {
		return iCheckAgain;
	}

	protected void resetCheckAgain() {
		iCheckAgain = false;
	}

	/**
	 * Also set by startServerSync itself when a session is active and no cancel is pending.
	 */
	public void requestServerSyncAgain() {
		iServerSyncAgain = true;
	}

	protected boolean isServerSyncAgain() {
		return iServerSyncAgain;
	}

	protected void resetServerSyncAgain() {
		iServerSyncAgain = false;
	}

	/**
	 * Only raises the flag. Running scans return at their next check, and the flag is cleared by
	 * the next startPIMSync.
	 */
	public void requestCancelSync() {
	    iCancelSync = true;
	}

	/**
	 * Read by every scan step and by onSyncEnd, where a set flag leads to startServerSync.
	 */
	protected boolean isCancelSync() {
		return iCancelSync;
	}

	protected void resetCancelSync() {
		iCancelSync = false;
	}
}
