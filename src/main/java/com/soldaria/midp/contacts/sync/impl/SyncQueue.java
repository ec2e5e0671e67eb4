/*
 * Runs one background thread that takes sync work items from a bounded queue and turns local
 * contact, group and PTT group changes into Applink address book calls, and also applies the
 * server's change list back to the local address book. Each handler builds a list of name/value
 * pairs and either sends it with a blocking Applink call or, when batching is enabled, adds it to
 * a batch that goes out through core/ExecuteBatch. On success it records the PIM id to PAB id link
 * in the changelog table and in the shared idMap cache. Address book ids are resolved through the
 * changelog, an in-memory map, the address book table, a server refresh and, as a last step, the
 * creation of a new server address book. Start and end markers on the queue bracket a PIM sync and
 * control when batches are flushed and when photos are checked, and a separate upgrade path moves
 * old stored contacts, groups and accounts across.
 */
package com.soldaria.midp.contacts.sync.impl;

import de.greenrobot.event.EventBus;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract.Settings;
import android.support.v4.util.LruCache;
import android.util.Pair;
import android.util.SparseArray;

import com.soldaria.android.R;
import com.soldaria.android.authenticators.MozuAuthenticator;
import com.soldaria.android.configuration.Capabilities;
import com.soldaria.android.configuration.Implementations;
import com.soldaria.android.database.TableAddressBook;
import com.soldaria.android.database.TableSync;
import com.soldaria.android.database.TableSyncChangelog;
import com.soldaria.android.database.TableSyncUpgrade;
import com.soldaria.android.ui.LoginActivity;
import com.soldaria.android.ui.settings.UserDestinationHelper;
import com.soldaria.android.ui.settings.UserDestinationsData.UserDestination;
import com.soldaria.android.user.UserAccount;
import com.soldaria.android.utils.Event.RebuildContactsList;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.MemoryUtils;
import com.soldaria.android.utils.Strings;
import com.soldaria.android.utils.Utils;
import com.soldaria.midp.CRE;
import com.soldaria.midp.CogObjectData;
import com.soldaria.midp.ServiceProperties;
import com.soldaria.midp.classes.MozuContactData;
import com.soldaria.midp.classes.MozuGroupData;
import com.soldaria.midp.classes.MozuGroupData.GroupType;
import com.soldaria.midp.contacts.sync.impl.parsers.BasicApplinkResponseParser;
import com.soldaria.midp.contacts.sync.impl.parsers.DeleteItemsParser;
import com.soldaria.midp.contacts.sync.impl.parsers.ExecuteBatchApplinkParser;
import com.soldaria.midp.contacts.sync.impl.parsers.ListAddressBooksParser;
import com.soldaria.midp.contacts.sync.impl.parsers.ListChangesParser;
import com.soldaria.midp.contacts.sync.impl.parsers.ReadAddressBookParser;
import com.soldaria.midp.util.RetryProfile;
import com.soldaria.midp.util.RetryProfile.RetryTuple;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import net.cp.applink.AppLinkTask;
import net.cp.applink.AppLinkTask$Verb;
import net.cp.applink.DefaultAppLinkRetryHandler;
import net.cp.connect.nii.Application;
import net.cp.contacts.AccountInfo;
import net.cp.contacts.abstraction.AddressbookException;
import net.cp.contacts.abstraction.IAddressbook;
import net.cp.contacts.abstraction.IContact;
import net.cp.contacts.abstraction.IContactId;
import net.cp.contacts.abstraction.IGroup;
import net.cp.contacts.abstraction.IGroupId;
import net.cp.contacts.abstraction.IRawContact;
import net.cp.contacts.abstraction.IRawContactId;
import net.cp.contacts.abstraction.ITransactionFactory;
import net.cp.contacts.abstraction.TransactionFactoryException;
import net.cp.contacts.abstraction.datatype.IPhoto;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * The add and modify calls to applink for the PAB sync are performed
 * synchronously on this thread.  
 * <p>
 * Queue item types: 
 * Raw Contact/Contact/Group add, modify, delete
 * Get_changes
 * PTT Group Add, modify
 * Start and end of a PIM sync
 *
 */
public class SyncQueue extends Thread {

	// type constants
	public static final int NO_SYNC 											= 0;
	/**
	 * Values of currentSyncType. PIM_SYNC makes handleBatchQueue send a batch as soon as the queue
	 * runs dry, while SERVER_SYNC and NO_SYNC only send a batch once it is full.
	 */
	public static final int PIM_SYNC 											= 1;
	public static final int SERVER_SYNC 										= 2;
	
	/**
	 * Passed to LruCache as its max size. sizeOf is not overridden, so each entry counts as one
	 * and this limits idMap to 10000 pairs.
	 */
	private static final int ID_MAP_CACHE_SIZE_BYTES 							= 10000;
	
	// Request values
	public static final String CREATE_CONTACT 									= "pab/CreateContact";
	public static final String MODIFY_CONTACT 									= "pab/ModifyContact";
	public static final String CREATE_GROUP										= "pab/CreateGroup";
	public static final String MODIFY_GROUP 									= "pab/ModifyGroup";
	public static final String DELETE_CONTACTS 									= "pab/DeleteContacts";
	public static final String DELETE_GROUPS 									= "pab/DeleteGroups";
	public static final String LIST_CHANGES 									= "pab/ListChanges";
	public static final String LIST_ADDRESSBOOKS 								= "pab/ListAddressBooks";
	public static final String CREATE_SYNC_ADDRESSBOOK 							= "pab/CreateSyncAdaptorAddressBook";
	public static final String REMOVE_SYNC_DEVICE_DATA							= "pab/RemoveSyncDeviceData";
	public static final String READ_ADDRESSBOOK 								= "pab/ReadAddressBook";
	public static final String EMPTY_ADDRESSBOOK								= "pab/EmptyAddressBook";
	public static final String EXECUTE_BATCH									= "core/ExecuteBatch";
	public static final String IMPORT_CONTACT_PHOTO 							= "pab/ImportContactPhoto";
	public static final String NOTIFY_EVENT										= "core/NotifyEvent";
	
	// Init static instance
	private static final SyncQueue instance = new SyncQueue();

	// lookup map (pim id => pab id)
    public static final LruCache<String, String> idMap = new LruCache<String, String>(ID_MAP_CACHE_SIZE_BYTES) {
        // Returning null from create means a miss in get returns null and nothing is inserted.
        // getPabIdFromPimId then falls back to the changelog table. Keys are PIM ids (full raw
        // contact or group ids, PTT item ids, or the last path segment of an aggregate id) and
        // values are PAB ids.
        @Override
        protected String create(String key) {
            return null;
        }
    };
    
	// Parameter values
	public static final String PARAM_AB_ID										= "addressBookId";
	public static final String PARAM_CONTACT_ID 								= "contactId";
	public static final String PARAM_GROUP_ID 									= "groupId";
	public static final String PARAM_CONTACT_IDS 								= "contactIds";
	public static final String PARAM_GROUP_IDS	 								= "groupIds";
	public static final String PARAM_SYNC_KEY 									= "syncKey";
	public static final String PARAM_OPTIONS 									= "options";
	public static final String PARAM_PAGE_INDEX									= "pageIndex";
	public static final String PARAM_PAGE_SIZE									= "pageSize";
	public static final String PARAM_PAB_DEVICE_ID 								= "pabDeviceId";
	public static final String PARAM_CMD_SERVICE 								= "commandService";
	public static final String PARAM_CMD_NAME 									= "commandName";
	public static final String PARAM_CMD_PARAMS 								= "commandParams";
	public static final String PARAM_FREE_FORM_NAME 							= "freeFormName";
	public static final String PARAM_FREE_FORM_ADDRESS 							= "freeFormAddress";
	public static final String PARAM_DUP_MERGE 									= "duplicateMerge";
	public static final String PARAM_NO_CONFLICT 								= "noConflictMode";
	public static final String PARAM_UPDATE_DATA_ONLY 							= "updateDataOnly";
	/**
	 * Sent by the PTT group add and by the two sendModify*PIMId calls, so the server stores the
	 * local PIM id against the PAB item.
	 */
	public static final String PARAM_CLIENT_PIM_ID 								= "cpabClientPIMID";
	public static final String PARAM_ACCOUNT_NAME 								= "accountName";
	public static final String PARAM_SERVICE_NAME 								= "serviceName";
	public static final String PARAM_NAME 										= "name";
	public static final String PARAM_CMD_VER 									= "commandVersion";
	public static final String PARAM_IS_CLIENT 									= "isClient";
	public static final String PARAM_ENABLE_SYNC 								= "enableSync";
	public static final String PARAM_IMPORT_FILE 								= "importFile";
	public static final String PARAM_EVENT_ID 									= "eventId";
	public static final String PARAM_DEVICE_LIST 								= "deviceList";
	/**
	 * Added only by performNotifyEvent(true, ...), which the PIM sync start marker calls when no
	 * aggregate address book id can be found.
	 */
	public static final String PARAM_TRIGGER_PAB_UPGRADE						= "triggerPABUpgrade";

	/**
	 * VALUE_CMD_ONE and VALUE_EMPTY_OPTION_RESET share the text "1" but are used by different
	 * commands (the ListAddressBooks command version and the EmptyAddressBook options), so they
	 * are kept as separate constants.
	 */
	public static final String VALUE_TRUE 										= "true";
	public static final String VALUE_FALSE 										= "false";
	public static final String VALUE_STAR 										= "*";
	public static final String VALUE_CMD_ONE 									= "1";
	public static final String VALUE_EMPTY_OPTION_RESET 						= "1";
	public static final String VALUE_OPTIONS_THREE 								= "3";
	public static final String VALUE_OPTIONS_DELETE 							= "129"; //(0x81) 
	/**
	 * Always the eventId of a NotifyEvent call; performNotifyEvent puts it first, before any other
	 * pairs.
	 */
	public static final String VALUE_UPGRADE_USER								= "upgradeUser";
	
	// The blocking queue
	private final BlockingQueue<SyncQueueItem> syncItems;
	/**
	 * Pending batched commands, kept in the order they were added. handleExecuteBatch sends a
	 * prefix of this list and removes that prefix only when the response parses. Only the queue
	 * thread and the no-user path in sendToApplink touch it.
	 */
	private final ArrayList<BatchQueueItem> batchSyncItems;

	/**
	 * Read once when the class is initialised, so changing the capability later has no effect on a
	 * running queue.
	 */
	private static final boolean SYNC_BATCHING_ENABLED 							= Capabilities.isEnabled("SyncBatching");
	
	// static reference to Photo Queue
	private static PhotoQueue photoQueue;
	
	/**
	 * The four table handles are assigned at the start of run(). Public helpers that use them,
	 * such as getPIMChangelogItem, expect the thread to have started first.
	 */
	private TableSync tableSync;
	private TableSyncChangelog tableSyncChangelog;
	private TableAddressBook tableAddressBook;
	private TableSyncUpgrade tableSyncUpgrade;
	/**
	 * Cached server ids of the aggregate and default address books. An empty or null value makes
	 * the lookup methods read the table again, and clearAllItems nulls both.
	 */
	private String aggregateAddressBookId;
	private String defaultAddressBookId;

	/**
	 * Built in run() from two string resources joined by "-". The group address book lookup
	 * compares a group's sync account identity with it, ignoring case, to spot groups in the
	 * default phone account.
	 */
	private String phoneAddressBookName;
	
	// map of "accountName|serviceName" => addressbook id
	private HashMap<String, String> addressBookMap;
	
	// client device id for Applink calls (based on the IMEI)
	public static final String CLIENT_DEVICE_ID 								= "CP_CLIENT." + Utils.getIMEI();
	
	/**
	 * While this is null, the cancel, check-again and sync-end calls do nothing and isCancelSync
	 * reports false, so addItem then never refuses items.
	 */
	private SyncStateManager syncStateManager = null;

	private static final int RAW_CONTACTS_PHOTO_CHECK_LIMIT 					= 20; //check if we need to ask server for
																						// the photos after this many raw contacts updated
	private int rawContactsToCheck;
	
	/**
	 * True while an upgrade is in progress. When set, aggregate adds merge rows from the upgrade
	 * table into their requests and delete those rows after success. The end-of-sync marker clears
	 * it once the upgrade table is empty.
	 */
	private boolean upgradeSync = false;
	
	/**
	 * Makes removeSyncDataDevice a once-only call until setSentRemoveSyncDeviceData resets it.
	 */
	private boolean sentRemoveSyncDeviceData = false;
	
	/**
	 * Used only by logStartTime and logEndTime to stamp timer lines with milliseconds. It uses the
	 * US locale so the day and month names do not depend on the device language.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss:SSS", Locale.US);

	/**
	 * One shared retry handler for every Applink call made from this class. It is built once by
	 * initSyncAppLinkRetryHandler.
	 */
	private DefaultAppLinkRetryHandler syncRetryHandler;

	/**
	 * Set by the queue thread around a server get-changes and between the PIM start and end
	 * markers. handleBatchQueue reads it to decide when to flush.
	 */
	private int currentSyncType;
	
	/**
	 * Static and assigned inside run(), so it refers to whichever thread is running the loop. It
	 * stays null until that thread has started.
	 */
	private static Thread thisThread = null;
	
	/**
	 * Both come from Implementations in run() and are used by every handler for reading and
	 * writing the local address book.
	 */
	private ITransactionFactory transactionFactory = null;
	private IAddressbook iAddressbookV2 = null;
	
	/**
	 * The single instance is built when the class is initialised, and its constructor already
	 * calls start(), so callers get a queue that is already running.
	 */
	public static SyncQueue getSyncQueue() {
		return instance;
	}
	
	/**
	 * Counts failures since the last server or PIM sync start. Handlers add one per failed item,
	 * and delete handlers add one per failed id. It is only logged at the end.
	 */
	private int syncErrors;
	
	// Constructor
	public SyncQueue() {
		// The thread name "SyncQueue" shows up in thread dumps. start() is the last step, so every
		// field set above is ready before run() can read it.
		super("SyncQueue");
		// Bounded at the SyncQueueSize capability. addItem uses put, so a caller blocks while the
		// queue is full.
		syncItems = new ArrayBlockingQueue<SyncQueueItem>(Capabilities.getValue("SyncQueueSize"));
		// SyncBatchSize is only the starting capacity here. The real limit is enforced by
		// handleBatchQueue, which flushes when the list reaches that size.
		batchSyncItems = new ArrayList<BatchQueueItem>(Capabilities.getValue("SyncBatchSize"));
		addressBookMap = new HashMap<String, String>();
		syncStateManager = null;
		upgradeSync = false;
		sentRemoveSyncDeviceData = false;
		currentSyncType = NO_SYNC;
		// The retry handler must exist before start(), because any Applink call made from run()
		// passes it to its AppLinkTask.
		initSyncAppLinkRetryHandler();
		start();
	}

	/**
	 * Called from outside to attach the component that tracks cancel and check-again requests. It
	 * can be replaced at any time.
	 */
	public void setSyncStateManager(final SyncStateManager misd) {
		syncStateManager = misd;
	}
	
	/**
	 * Asks the state manager to run another check after this sync. Handlers call it when a server
	 * call fails or when server changes were received.
	 */
	public void setCheckAgainFlag() {
		if (syncStateManager != null) {
			syncStateManager.requestCheckAgain();
		}
	}
	
	/**
	 * Used for fatal server errors. It marks the sync as cancelled and empties the pending queue
	 * and the photo queue, so later addItem calls are refused while the cancel flag stays set.
	 */
	private void setCancelSync() {
		if (syncStateManager != null) {
			syncStateManager.requestCancelSync();
			clearAllItems();
		}
	}
	
	/**
	 * Read by addItem before each put.
	 */
	private boolean isCancelSync() {
		if (syncStateManager != null) {
			return syncStateManager.isCancelSync();
		} else {
			return false;
		}
	}
	
	private void setSyncEnd() {
		if (syncStateManager != null) {
			syncStateManager.onSyncEnd();
		}
	}
	
	@Override
	public void run() {
		// Captured here rather than in the constructor, so checkThread and the priority methods
		// act on the thread that is actually running this loop.
		thisThread = Thread.currentThread();
		// The loop starts at minimum priority. resumeOriginalPriority and lowerPriority change
		// this later.
		thisThread.setPriority(Thread.MIN_PRIORITY);
		// Get the CRE dbs
		tableSync 			= CRE.getInstance().getTableSync();
		tableSyncChangelog 	= CRE.getInstance().getTableSyncChangelog();
		tableAddressBook 	= CRE.getInstance().getTableAddressBook();
		tableSyncUpgrade	= CRE.getInstance().getTableSyncUpgrade();
		
		// Get the address book map
		addressBookMap = tableAddressBook.getAllAddressBookItems();
		
		// Get the phone name of the default phone profile (string resources)
		phoneAddressBookName = Utils.getContext().getString(R.string.account_phone) + "-" + Utils.getContext().getString(R.string.phone_name);
		
		// The photo queue and counter are set before the first checkForItemsToPhotoQueue call
		// below, which needs both.
		photoQueue = PhotoQueue.getPhotoQueue();
		
		// Counts raw contacts written without a photo in their payload. At
		// RAW_CONTACTS_PHOTO_CHECK_LIMIT, or at the end of a sync, the changelog is scanned for
		// photos to fetch.
		rawContactsToCheck = 0;
		
		// Must be set before checkForItemsToPhotoQueue and before any item is handled, because
		// every handler uses them.
		transactionFactory = Implementations.getTransactionFactory();
		iAddressbookV2 = Implementations.getAddressBookV2();
		
		// check if there are any photos to handle
		checkForItemsToPhotoQueue();
		
		// Never exits. Each item is handled inside the try so that an exception is only logged and
		// the next item is still taken.
		while (true) {
			// Get the item
			try {
				// take() blocks until an item is queued, so the thread idles here between syncs.
				SyncQueueItem sqi = syncItems.take();
				int type = sqi.getType();
				Ln.d("SyncQueue Type is : %s", sqi.getNameFromType());
				// The type codes are the same ones BatchQueueItem uses. For example, 1 and 2 are
				// raw contact add and modify, 4 and 5 are aggregate add and modify, and 15 and 16
				// are their version-based forms.
				switch(type) {					
				case 1:
					Ln.d("Raw contact add in the sync queue");
					handleRawContactAdd((IRawContactId) sqi.getItem());
					break;
				case 2:
					Ln.d("Raw contact modify in the sync queue");
					handleRawContactModify((IRawContactId) sqi.getItem());
					break;
				case 3:
					Ln.d("Raw contact deletes in the sync queue");
					// Pending batched adds and modifies are sent first, so the server receives
					// them before the delete that follows in queue order.
					if (batchSyncItems.size() > 0) {
						Ln.d("Sending current batch before deletes carried out");
						handleExecuteBatch();
					}
					// The cast is unchecked. The producer must queue a Set of raw contact PIM ids
					// for this type.
					handleRawContactDeletes((Set<String>) sqi.getItem());
					break;
				case 4:
					Ln.d("Aggregate contact add in the sync queue");
					handleAggregateContactAdd((IContact) sqi.getItem());
					break;
				case 5:
					Ln.d("Aggregate contact modify in the sync queue");
					handleAggregateContactModify((IContact) sqi.getItem());
					break;
				case 6:
					Ln.d("Aggregate contact deletes in the sync queue");
					if (batchSyncItems.size() > 0) {
						Ln.d("Sending current batch before deletes carried out");
						handleExecuteBatch();
					}
					handleAggregateContactDeletes((ArrayList<String>) sqi.getItem());
					break;
				case 15:
					Ln.d("Aggregate contact (version) add in the sync queue");
					handleVersionAggregateContactAdd((BasicNameValuePair) sqi.getItem());
					break;
				case 16:
					Ln.d("Aggregate contact (version) modify in the sync queue");
					handleVersionAggregateContactModify((BasicNameValuePair) sqi.getItem());
					break;
				case 17:
					Ln.d("Aggregate contact (version) deletes in the sync queue");
					if (batchSyncItems.size() > 0) {
						Ln.d("Sending current batch before deletes carried out");
						handleExecuteBatch();
					}
					handleVersionAggregateContactDeletes((Set<String>) sqi.getItem());
					break;
				case 7:
					Ln.d("Server get changes in the sync queue");
					if (batchSyncItems.size() > 0) {
						Ln.d("Sending current batch before get changes carried out");
						handleExecuteBatch();
					}
					// A server sync starts a fresh error count.
					syncErrors = 0;
					// During SERVER_SYNC, handleBatchQueue only flushes full batches, so the PIM
					// id updates that handleServerContacts queues pile up until the flush just
					// below.
					currentSyncType = SERVER_SYNC;
					handleServerGetChanges();
					// Sends whatever partial batch handleServerGetChanges left behind, so no
					// command waits for the next queue item.
					if (batchSyncItems.size() > 0) {
						Ln.d("Sending current batch after GetChanges carried out");
						handleExecuteBatch();
					}
					currentSyncType = NO_SYNC;
					// Only scans for photos if some raw contacts were written since the last scan.
					if (rawContactsToCheck > 0) {
						checkForItemsToPhotoQueue();
					}
					if (syncErrors > 0) {
						Ln.d("There were %d errors during the server sync!", syncErrors);
					}
					break;
				case 8:
					if (batchSyncItems.size() > 0) {
						Ln.d("Sending current batch before group add carried out");
						handleExecuteBatch();
					}
					handleGroupAdd((IGroupId) sqi.getItem());
					break;
				case 9:
					if (batchSyncItems.size() > 0) {
						Ln.d("Sending current batch before group modify carried out");
						handleExecuteBatch();
					}
					handleGroupModify((IGroupId) sqi.getItem());
					break;
				case 10:
					if (batchSyncItems.size() > 0) {
						Ln.d("Sending current batch before group delete carried out");
						handleExecuteBatch();
					}
					handleGroupDeletes((Set<String>) sqi.getItem());
					break;
				case 11:
					if (batchSyncItems.size() > 0) {
						Ln.d("Sending current batch before ptt group add carried out");
						handleExecuteBatch();
					}
					handlePTTGroupAdd((PABGroup) sqi.getItem());
					break;
				case 12:
					if (batchSyncItems.size() > 0) {
						Ln.d("Sending current batch before ptt group modify carried out");
						handleExecuteBatch();
					}
					handlePTTGroupModify((PABGroup) sqi.getItem());
					break;
				case 13:
					// start of a PIM sync: perform the first-login functions
					// which include removeSyncDataDevice, lookupAggregateAddressBookId
					if (checkPostFirstLogin()) {
						// The first-login steps run only while the CRE flag is set. A successful
						// removeSyncDataDevice clears that flag, so they run once.
						removeSyncDataDevice();
						String aggAddressBookId = lookupAggregateAddressBookId();
						if (aggAddressBookId == null || aggAddressBookId.length() == 0) {
							// no aggregate addressbook yet - notify the server and look it up again
							performNotifyEvent(true, CRE.getInstance().getVersionList());
							lookupAggregateAddressBookId();
						}
					}
					// Leftover upgrade rows switch on upgrade merging for this PIM sync.
					if (tableSyncUpgrade.queryRowCount() > 0) {
						upgradeSync = true;
					}
					// A PIM sync starts with a fresh photo counter and error count. Setting
					// PIM_SYNC makes batches flush whenever the queue drains.
					rawContactsToCheck = 0;
					syncErrors = 0;
					currentSyncType = PIM_SYNC;
					break;
				case 14:
					// end of a PIM sync: if this is an upgrade, clean up the upgrade dbs
					// once there is nothing left in the upgrade table
					if (upgradeSync && tableSyncUpgrade.queryRowCount() == 0) {
						cleanupUpgradeDBs();
						upgradeSync = false;
					}
					if (rawContactsToCheck > 0) {
						checkForItemsToPhotoQueue();
					}
					if (syncErrors > 0) {
						Ln.d("There were %d errors during the PIM sync!", syncErrors);
					}
					currentSyncType = NO_SYNC;
					
					// Posted at every PIM sync end, whether or not errors happened.
					EventBus.getDefault().post(new RebuildContactsList());
					
					// The item must be a Boolean. When it is false, the state manager is told that
					// the sync has ended. When it is true, that call is skipped.
					if(!((Boolean)sqi.getItem()))
						setSyncEnd();
					break;
				default:
					Ln.d("Unknown type in the sync queue : %d", type);
					break;					
				}
			} catch(Exception e) {
				// Catches any failure of one item, including a ClassCastException from a wrongly
				// typed queue item, so the loop carries on.
				Ln.e(e, "Exception caught in SyncQueue run");
			}
		}
	}

	/**
	 * Called by producers on other threads. Items are dropped while a cancel is pending, and put
	 * blocks when the queue is at capacity.
	 */
	public void addItem(SyncQueueItem sqi) {
		try {
			if (isCancelSync()) {
				Ln.d("addItem - sync is marked as being cancelled.  Not adding item.");
			} else {
				// Logs the worker thread's state and calls start() on it if it is no longer alive.
				checkThread();
				// put waits for space instead of failing, so a producer can stall while the queue
				// is full.
				syncItems.put(sqi);
				Ln.d("addItem - queue now has %d items", syncItems.size());
			}
		} catch(InterruptedException ie) {
			Ln.e(ie, "Error adding item to Queue %s", ie);
		}
	}
	
	/**
	 * Uses the static thisThread, which is set in run(). The state checks only log; only the
	 * isAlive test changes anything.
	 */
	private void checkThread() {
		State state = thisThread.getState();
		if (state == State.BLOCKED) {
			Ln.d("SyncQueue thread BLOCKED");
		} else if (state == State.NEW) {
			Ln.d("SyncQueue thread NEW");
		} else if (state == State.RUNNABLE) {
			Ln.d("SyncQueue thread RUNNABLE");
		} else if (state == State.TERMINATED) {
			Ln.d("SyncQueue thread TERMINATED");
		} else if (state == State.TIMED_WAITING) {
			Ln.d("SyncQueue thread TIMED_WAITING");
		} else if (state == State.WAITING) {
			Ln.d("SyncQueue thread WAITING");
		} 
		boolean alive = thisThread.isAlive();
		if (!alive) {
			Ln.d("checkThread - not alive, restarting");
			thisThread.start();
		}
	}
	
	/**
	 * Nulls the cached address book ids, so the next lookup reads them from the table again.
	 */
	public void clearAllItems() {
		Ln.d("clearAllItems");
		syncItems.clear();
		photoQueue.clearAllItems();
		// blank cached values
		aggregateAddressBookId = null;
		defaultAddressBookId = null;
	}
	
	/**
	 * The CRE flag stays true until a successful removeSyncDataDevice clears it.
	 */
	private boolean checkPostFirstLogin() {
		boolean retBool = CRE.getInstance().getRemoveSyncDataDevice();
		return retBool;
	}

	/**
	 * Lets other code reset the once-only guard, so the next PIM sync start sends
	 * RemoveSyncDeviceData again.
	 */
	public void setSentRemoveSyncDeviceData(boolean removeSyncDataFlag) {
		Ln.d("setting sentRemoveSyncDeviceData to : " + removeSyncDataFlag);
		sentRemoveSyncDeviceData = removeSyncDataFlag;
	}
	
	/**
	 * Asks the server to drop this device's stored sync data. Only a parsed success clears the CRE
	 * flag and sets the guard, so a failed call is tried again at the next PIM sync start.
	 */
	public void removeSyncDataDevice() {
		Ln.d("removeSyncDataDevice");
		if (sentRemoveSyncDeviceData) {
			Ln.d("Already sent a RemoveSyncDeviceData call, returning...");
			return;
		}
		logStartTime("removeSyncDataDevice");
		JSONObject retObj;
		List<NameValuePair> removeSyncDataDevice_list = new ArrayList<NameValuePair>();
		// An empty address book id is sent together with a device list holding only this client's
		// id.
		removeSyncDataDevice_list.add(new BasicNameValuePair(PARAM_AB_ID, ""));
	  	removeSyncDataDevice_list.add(new BasicNameValuePair(PARAM_DEVICE_LIST, CLIENT_DEVICE_ID));
		Ln.d("removeSyncDataDevice_list complete, about to send to Applink");
		retObj = sendToApplink(AppLinkTask$Verb.GET, REMOVE_SYNC_DEVICE_DATA, removeSyncDataDevice_list);
		if (retObj == null) {
			Ln.d("retObj is null, the call failed");
			logEndTime("removeSyncDataDevice");	
			return;
		}
		BasicApplinkResponseParser basicParser = new BasicApplinkResponseParser(retObj, REMOVE_SYNC_DEVICE_DATA);
		if (!basicParser.isSuccess()) {
			Ln.d("Failed to parse the response to removeSyncDataDevice");
			logEndTime("removeSyncDataDevice");
			return;
		}
		
		// Clearing the flag makes checkPostFirstLogin false, which skips the whole first-login
		// block from then on.
		CRE.getInstance().setRemoveSyncDataDevice(false);
		sentRemoveSyncDeviceData = true;
		logEndTime("removeSyncDataDevice");
	}
	
	/**
	 * Thin wrappers over the changelog table that add a log line. Lookups by PIM id and by PAB id
	 * return null when no row matches.
	 */
	public TableSyncChangelogItem getPIMChangelogItem(String pimId) {
		Ln.d("getPIMChangelogItem - pimId : %s", pimId);
		TableSyncChangelogItem changelogItem = tableSyncChangelog.getChangelogFromPIMId(pimId);
		return changelogItem;
	}
	
	public TableSyncChangelogItem getPABChangelogItem(String pabId) {
		Ln.d("getPABChangelogItem - pabId : %s", pabId);
		TableSyncChangelogItem changelogItem = tableSyncChangelog.getChangelogFromPABId(pabId);
		return changelogItem;
	}
	
	public int deletePIMChangelogItem(String pimId) {
		Ln.d("deletePIMChangelogItem - pimId : %s", pimId);
		int count = tableSyncChangelog.deletePIMObject(pimId);
		return count;
	}
	
	/**
	 * The results follow the iteration order of the HashSet, not insertion order, so a count
	 * cannot be matched to an id by position.
	 */
	public List<Integer> deletePIMChangelogItems(HashSet<IRawContactId> pimItems) {
		Ln.d("deletePIMChangelogItems - num to delete : %d", pimItems.size());
		List<Integer> results = new ArrayList<Integer>();
		Iterator<IRawContactId> itr = pimItems.iterator();
		while (itr.hasNext()) {
			IRawContactId rcId = (IRawContactId) itr.next();
			int result = tableSyncChangelog.deletePIMObject(rcId.asString());
			Ln.d("Deleted PIM object %s; %d", rcId.asString(), result);
			results.add(Integer.valueOf(result));
		}
		return results;
	}
	
	public long addChangelogItem(TableSyncChangelogItem item) {
		Ln.d("addChangelogItem - %s", item);
		long count = tableSyncChangelog.addChangelogItem(item);
		return count;
	}
	
	public int updateChangelogItem(TableSyncChangelogItem item) {
		Ln.d("updateChangelogItem - %s", item);
		int count = tableSyncChangelog.updateChangelogItem(item);
		return count;
	}
	
	/**
	 * Fills the given lists or maps straight from the changelog table. The callers own them and
	 * must pass them in empty.
	 */
	public void getChangelogIds(ArrayList<String> list, ArrayList<String> list2, ArrayList<String> list3) {
		tableSyncChangelog.getAllIds(list, list2, list3);
	}
	
	public void getChangelogIds(HashMap<String, String> itemIdsAndPabs, HashMap<String, Integer> itemIdsAndVersions,
			HashMap<String, Integer> itemIdsAndHashes, HashMap<String, String> itemIdsAndAddressbooks) {
		tableSyncChangelog.getAllIds(itemIdsAndPabs, itemIdsAndVersions, itemIdsAndHashes, itemIdsAndAddressbooks);
	}
	
	/**
	 * Sends one local raw contact to the server as a new contact. Without batching, the returned
	 * PAB id is written to the changelog and idMap here. With batching, that happens later in
	 * handleBatchItemResponse, case 1.
	 */
	private void handleRawContactAdd(IRawContactId rawContactId) {
		logStartTime("handleRawContactAdd");
		
		// for logging
		String id = rawContactId.asString();
		
		// get the n:v pairs
		String addressBookId = lookupAddressBookId(rawContactId);

		// A null or empty address book id counts as an error and skips the contact. Nothing
		// reaches the server or the changelog.
		if (!validateABId(addressBookId, id)) {
			logEndTime("handleRawContactAdd");
			return;
		}
		
		JSONObject retObj;
		
		try {
			IRawContact contact = iAddressbookV2.read(rawContactId);
			
			// The add handlers pass false as the second argument to the conversion helpers, and
			// the modify handlers pass true.
			List<NameValuePair> createContact_list = SyncPABMappings.convertFromIRawContact(contact, false);

			// Runs after the conversion, so the contact's cached images are dropped only once they
			// have been read into the request.
			MemoryUtils.clearContactImageCache(contact);
			
			// True only when PhotoSync is enabled and the request carries a cpabPhoto pair.
			// Contacts sent without one count toward the next photo check.
			boolean havePhoto = isPhotoPresent(createContact_list);
			
			// The same fixed flags go on every contact add: no duplicate merge, no free-form name
			// or address, this device's id, and no-conflict mode.
			createContact_list.add(new BasicNameValuePair(PARAM_AB_ID, addressBookId));
			createContact_list.add(new BasicNameValuePair(PARAM_DUP_MERGE, VALUE_FALSE));
			createContact_list.add(new BasicNameValuePair(PARAM_FREE_FORM_NAME, VALUE_FALSE));
			createContact_list.add(new BasicNameValuePair(PARAM_FREE_FORM_ADDRESS, VALUE_FALSE));
			createContact_list.add(new BasicNameValuePair(PARAM_PAB_DEVICE_ID, CLIENT_DEVICE_ID));
			createContact_list.add(new BasicNameValuePair(PARAM_NO_CONFLICT, VALUE_TRUE));
			
			// With batching on, the request is only queued. Errors and the changelog update are
			// handled once the batch response comes back.
			if (SYNC_BATCHING_ENABLED) {
				Ln.d("raw createContact_list complete, add BatchQueueItem to queue"); 
				// Type 1 here must match case 1 in handleBatchItemResponse and
				// handleExecuteBatchResponseValues, which cast the item back to IRawContact.
				BatchQueueItem batchItem = new BatchQueueItem(1, contact, CREATE_CONTACT, createContact_list);
				handleBatchQueue(batchItem);
			} else {	
				Ln.d("raw createContact_list complete, about to send to Applink");
				retObj = sendToApplink(AppLinkTask$Verb.POST, CREATE_CONTACT, createContact_list);
				if (retObj == null) {
					syncErrors++;
					Ln.d("Error [%d] : handleRawContactAdd for [%s] returned null JSON", syncErrors, id);
					logEndTime("handleRawContactAdd");
					return;
				}
				BasicApplinkResponseParser basicParser = new BasicApplinkResponseParser(retObj, CREATE_CONTACT);
				// A failed add asks for another sync pass and records the failure. A fatal server
				// code cancels the sync; other codes raise the retry count on the contact's
				// changelog row.
				if (!basicParser.isSuccess()) {
					setCheckAgainFlag();
					syncErrors++;
					basicParser.logError(syncErrors, "handleRawContactAdd", id);
					handleSyncError(contact, basicParser.getErrorServerCode());
					logEndTime("handleRawContactAdd");
					return;
				}
				// The new PAB id is read from the response's "id" field, or null if it has none.
				String pabId = basicParser.getString("id", null);
				// A row may already exist, for example one added earlier by
				// incrementItemRetryCount with an empty PAB id. In that case it is updated instead
				// of added.
				TableSyncChangelogItem item = tableSyncChangelog.getChangelogFromPIMId(id);
				if (item != null) {
					tableSyncChangelog.updateChangelogItem(generateChangelogItemFromRawContact(contact, pabId));
				} else {
					tableSyncChangelog.addChangelogItem(generateChangelogItemFromRawContact(contact, pabId));					
				}
				// Store this in the lookup map
				idMap.put(id, pabId);
				// Contacts added without a photo count toward the photo check. At the limit,
				// changelog rows flagged for a photo go to the photo queue.
				if (!havePhoto) {
					incrementRawContactsToCheck();
				}
			}
		} catch (AddressbookException e) {
			Ln.e(e);
		}
		logEndTime("handleRawContactAdd");
	}

	/**
	 * Sends a changed raw contact to the server. It needs an address book id and a known PAB id,
	 * and skips the server call when the contact's hash still matches the stored one.
	 */
	private void handleRawContactModify(IRawContactId rawContactId) {
		logStartTime("handleRawContactModify");
	
		// for logging
		String id = rawContactId.asString();
		
		JSONObject retObj;
		
		// get the n:v pairs
		String addressBookId = lookupAddressBookId(rawContactId);
		
		if (!validateABId(addressBookId, id)) {
			logEndTime("handleRawContactModify");
			return;
		}
		
		// see if we can get the pab_id
		String pabId = getPabIdFromPimId(id);
		
		// Without a PAB id the server contact cannot be addressed, so the item is counted as an
		// error and skipped.
		if (!validatePABId(pabId, id)) {
			logEndTime("handleRawContactModify");
			return;
		}
		
		try {
			IRawContact rawContact = iAddressbookV2.read(rawContactId);
			
			MemoryUtils.clearContactImageCache(rawContact);
			
			TableSyncChangelogItem item = getPIMChangelogItem(id);

			// The same hash as the stored row means the data the server has is unchanged. Only the
			// changelog row is refreshed, which stores the new version.
			if (rawContact.getHashValue() == item.getHash()) {
				Ln.d("RawContact with id [%s] version has changed, but hashes are the same", id);
				item = generateChangelogItemFromRawContact(rawContact, pabId);
				tableSyncChangelog.updateChangelogItem(item);
				logEndTime("handleRawContactModify");
				return;
			}

			// Passing true builds the modify form of the request. PARAM_CONTACT_ID, added below,
			// names the server contact.
			List<NameValuePair> modifyContact_list = SyncPABMappings.convertFromIRawContact(rawContact, true);
			boolean havePhoto = isPhotoPresent(modifyContact_list);
			
			modifyContact_list.add(new BasicNameValuePair(PARAM_AB_ID, addressBookId));
			modifyContact_list.add(new BasicNameValuePair(PARAM_CONTACT_ID, pabId));
			modifyContact_list.add(new BasicNameValuePair(PARAM_FREE_FORM_NAME, VALUE_FALSE));
			modifyContact_list.add(new BasicNameValuePair(PARAM_FREE_FORM_ADDRESS, VALUE_FALSE));
			modifyContact_list.add(new BasicNameValuePair(PARAM_PAB_DEVICE_ID, CLIENT_DEVICE_ID));
			modifyContact_list.add(new BasicNameValuePair(PARAM_NO_CONFLICT, VALUE_TRUE));
			
			// Batched modifies come back through handleBatchItemResponse, case 2, which reads the
			// PAB id again through getPabIdFromPimId.
			if (SYNC_BATCHING_ENABLED) {
				Ln.d("raw modifyContact_list complete, add BatchQueueItem to queue"); 
				BatchQueueItem batchItem = new BatchQueueItem(2, rawContact, MODIFY_CONTACT, modifyContact_list);
				handleBatchQueue(batchItem);
			} else {
				Ln.d("raw modifyContact_list complete, about to send to Applink");
				retObj = sendToApplink(AppLinkTask$Verb.POST, MODIFY_CONTACT, modifyContact_list);
				if (retObj == null) {
					syncErrors++;
					Ln.d("Error [%d] : handleRawContactModify for [%s] returned null JSON", syncErrors, id);
					logEndTime("handleRawContactModify");
					return;
				}
				
				BasicApplinkResponseParser basicParser = new BasicApplinkResponseParser(retObj, MODIFY_CONTACT);
				// Same handling as in the add path: ask for another check, log the error, then
				// cancel the sync or raise the retry count depending on the server code.
				if (!basicParser.isSuccess()) {
					setCheckAgainFlag();
					basicParser.logError(syncErrors, "handleRawContactModify", id);
					handleSyncError(rawContact, basicParser.getErrorServerCode());
					logEndTime("handleRawContactModify");
					return;
				}
				// The changelog row is rebuilt from the current contact, so its version and hash
				// match what was just sent.
				item = generateChangelogItemFromRawContact(rawContact, pabId);
				tableSyncChangelog.updateChangelogItem(item);
				idMap.put(id, pabId);
				if (!havePhoto) {
					incrementRawContactsToCheck();
				}
			}
		} catch (AddressbookException e) {
			Ln.e(e);
		}
		logEndTime("handleRawContactModify");
	}

	/**
	 * Deletes raw contacts on the server, one DeleteContacts call per address book. The ids sent
	 * are PAB ids taken from the changelog. PIM ids with no changelog row are never sent.
	 */
	private void handleRawContactDeletes(Set<String> deletedRawContacts) {
		logStartTime("handleRawContactDeletes - num deletes : " + deletedRawContacts.size());
		JSONObject retObj;
		// This local map shadows the field of the same name. It maps each address book id to the
		// PAB ids of deleted contacts in that book.
		HashMap<String, ArrayList<String>> addressBookMap = splitIdsByAddressBook(deletedRawContacts);
		Iterator<Map.Entry<String, ArrayList<String>>> itr = addressBookMap.entrySet().iterator();
		while(itr.hasNext()) {
			Map.Entry<String, ArrayList<String>> entry = itr.next();
			ArrayList<String> rawContactIds = entry.getValue();

			// Hoping that changelogIds are in the same addressbookId
			TableSyncChangelogItem item = getPABChangelogItem((String) rawContactIds.iterator().next());
			// The PIM id of the group's first entry is turned back into a raw contact id to look
			// up the address book. Every id in the group was already placed there by the
			// changelog's address book id.
			String addressBookId = lookupAddressBookId(item.getPimId());
			
			// An address book that fails the check skips only its own group of ids. Their
			// changelog rows stay for a later attempt.
			if (!validateABId(addressBookId, item.getPimId())) {
				Ln.d("handleRawContactDeletes for addressbook [%s] isn't valid, try next...", addressBookId);
				continue;
			}
			
			List<NameValuePair> deleteContactsList = new ArrayList<NameValuePair>();
		
			deleteContactsList.add(new BasicNameValuePair(PARAM_AB_ID, addressBookId));
			
			// Joins the PAB ids with commas, for example ["11","12"] becomes "11,12".
			String idList = generateDeleteRawContactsIdString(rawContactIds);
			
			deleteContactsList.add(new BasicNameValuePair(PARAM_CONTACT_IDS, idList));
			deleteContactsList.add(new BasicNameValuePair(PARAM_PAB_DEVICE_ID, CLIENT_DEVICE_ID));
			// Delete calls carry the options value defined by VALUE_OPTIONS_DELETE.
			deleteContactsList.add(new BasicNameValuePair(PARAM_OPTIONS, VALUE_OPTIONS_DELETE));
			
			Ln.d("raw deleteContact_list complete - about to send to applink");
			
			// A null response ends the whole method. Any address books not yet sent and the idMap
			// cleanup below are skipped.
			retObj = sendToApplink(AppLinkTask$Verb.POST, DELETE_CONTACTS, deleteContactsList);
			if (retObj == null) {
				syncErrors++;
				Ln.d("Error [%d] : handleRawContactDeletes for addressbook [%s] returned null JSON", syncErrors, addressBookId);
				logEndTime("handleRawContactDeletes");
				return;
			}
			
			DeleteItemsParser parser = new DeleteItemsParser(retObj, DELETE_CONTACTS);
			
			// On full success every sent PAB id loses its changelog row. On partial failure only
			// the ids the server did not report as failed lose theirs.
			if (parser.isSuccess()) {
				// Blow away the rows from SyncChangeLog
				tableSyncChangelog.deletePABObjects(rawContactIds);
			} else {
				// handle the failed ids, then remove the rest from the changelog
				ArrayList<ApplinkErrorItem> errors = parser.parseDeleteErrors(syncErrors);
				// parseDeleteErrors is given the current count, and the error total grows by one
				// per failed id.
				syncErrors+= errors.size();
				handleDeleteErrors(errors);
				
				// Failed ids are taken out of the list, so their rows remain and can be deleted in
				// a later pass. handleDeleteErrors above may already have removed some of them.
				rawContactIds.removeAll(parser.getErrorIdList());
				
				// Blow away the rows from SyncChangeLog that did not fail
				if (rawContactIds.size() != 0) {
					tableSyncChangelog.deletePABObjects(rawContactIds);
				}
			}
			
		}
		// Removes the deleted PIM ids from the lookup cache, whether or not the server accepted
		// every delete.
		for (String id : deletedRawContacts) {
			idMap.remove(id);
		}
		logEndTime("handleRawContactDeletes");
	}

	/**
	 * Sends a new aggregate contact to the aggregate address book. Its changelog row and idMap
	 * entry are keyed by the last path segment of the contact id rather than the full id.
	 */
	private void handleAggregateContactAdd(IContact contact) {
		logStartTime("handleAggregateContactAdd");
		String pimId = "";
		boolean gotUpgradeDetails = false;
		
		// get the n:v pairs
		String id = contact.getId().asString();
		// Every aggregate contact goes to the one aggregate address book, whatever account its raw
		// contacts belong to.
		String addressBookId = lookupAggregateAddressBookId();

		if (!validateABId(addressBookId, id)) {
			logEndTime("handleAggregateContactAdd");
			return;
		}		
		
		MemoryUtils.clearContactImageCache(contact);
		
		// clean the id up
		pimId = id.substring(id.lastIndexOf('/') + 1);
		
		// The payload is built from the aggregate contact. During an upgrade the stored upgrade
		// details are appended to the same list.
		List<NameValuePair> aggregateContactList = SyncPABMappings.convertFromIContact(contact, false);
		
		// see if there are any upgrade details here - this will add additional nvpairs
		if (upgradeSync) {
			// Appends any stored upgrade pairs for this PIM id and reports whether it found some.
			// Only then is the upgrade row deleted after a successful add.
			gotUpgradeDetails = tableSyncUpgrade.getAggregateDetails(pimId, aggregateContactList);
		}
 
	    aggregateContactList.add(new BasicNameValuePair(PARAM_AB_ID, addressBookId));
	    aggregateContactList.add(new BasicNameValuePair(PARAM_FREE_FORM_NAME, VALUE_FALSE));
	    aggregateContactList.add(new BasicNameValuePair(PARAM_FREE_FORM_ADDRESS, VALUE_FALSE));
	    aggregateContactList.add(new BasicNameValuePair(PARAM_PAB_DEVICE_ID, CLIENT_DEVICE_ID));
	    aggregateContactList.add(new BasicNameValuePair(PARAM_NO_CONFLICT, VALUE_TRUE));
	    
	    // Type 4 batch items are handled later by handleBatchItemResponse, which deletes the
	    // upgrade row whenever upgradeSync is on, without checking gotUpgradeDetails.
	    if (SYNC_BATCHING_ENABLED) {   
	    	Ln.d("aggregate createContact_list complete, add BatchQueueItem to queue");
	    	BatchQueueItem batchItem = new BatchQueueItem(4, contact, CREATE_CONTACT, aggregateContactList);
			handleBatchQueue(batchItem);
	    } else {
	    
		    Ln.d("aggregate createContact_list complete, about to send to Applink");
	    	JSONObject retObj = sendToApplink(AppLinkTask$Verb.POST, CREATE_CONTACT, aggregateContactList);
	    	if (retObj == null) {
	    		syncErrors++;
	    		Ln.d("Error [%d] : handleAggregateContactAdd for [%s] returned null JSON", syncErrors, pimId);
				logEndTime("handleAggregateContactAdd");
				return;
	    	}
	    	
	    	BasicApplinkResponseParser basicParser = new BasicApplinkResponseParser(retObj, CREATE_CONTACT);
			// On success the changelog row is updated or added and idMap maps the short PIM id to
			// the new PAB id.
			if (basicParser.isSuccess()) {
		    	String pabId = basicParser.getString("id", null);
				TableSyncChangelogItem item = tableSyncChangelog.getChangelogFromPIMId(pimId);
				if (item != null) {
					tableSyncChangelog.updateChangelogItem(generateChangelogItemFromAggregateContact(contact, pabId));
				} else {
					tableSyncChangelog.addChangelogItem(generateChangelogItemFromAggregateContact(contact, pabId));
				}
				// Store this in the lookup map with the iContact pimid
				idMap.put(pimId, pabId);
				// The upgrade details are dropped only after the server has accepted the contact
				// that carried them, so a failed add keeps them for the next attempt.
				if (upgradeSync && gotUpgradeDetails) {
					tableSyncUpgrade.deletePIMObject(pimId);
				}
			} else {
				setCheckAgainFlag();
				syncErrors++;
				basicParser.logError(syncErrors, "handleAggregateContactAdd", id);
				handleSyncError(contact, basicParser.getErrorServerCode());
			}
	    }
		logEndTime("handleAggregateContactAdd");
	}

	/**
	 * Sends a changed aggregate contact. Unlike the raw contact path, it does not compare hashes
	 * and always sends the modify once an address book id and a PAB id are known.
	 */
	private void handleAggregateContactModify(IContact contact) {
		logStartTime("handleAggregateContactModify");
		String pimId = "";
		
		// get the n:v pairs
		String id = contact.getId().asString();
		String addressBookId = lookupAggregateAddressBookId();
		
		if (!validateABId(addressBookId, id)) {
			logEndTime("handleAggregateContactModify");
			return;
		}
		
		MemoryUtils.clearContactImageCache(contact);
		
		// clean the id up
		pimId = id.substring(id.lastIndexOf('/') + 1);
		
		// Looks up the PAB id with the short PIM id, the same key used when the contact was added.
		String pabId = getPabIdFromPimId(pimId);
		
		if (!validatePABId(pabId, id)) {
			logEndTime("handleAggregateContactModify");
			return;
		}
		
		// Passing true builds the modify form of the request, and PARAM_CONTACT_ID below targets
		// the existing server contact.
		List<NameValuePair> aggregateContactList = SyncPABMappings.convertFromIContact(contact, true);
 
	    aggregateContactList.add(new BasicNameValuePair(PARAM_AB_ID, addressBookId));
	    aggregateContactList.add(new BasicNameValuePair(PARAM_CONTACT_ID, pabId));
	    aggregateContactList.add(new BasicNameValuePair(PARAM_FREE_FORM_NAME, VALUE_FALSE));
	    aggregateContactList.add(new BasicNameValuePair(PARAM_FREE_FORM_ADDRESS, VALUE_FALSE));
	    aggregateContactList.add(new BasicNameValuePair(PARAM_PAB_DEVICE_ID, CLIENT_DEVICE_ID));
	    aggregateContactList.add(new BasicNameValuePair(PARAM_NO_CONFLICT, VALUE_TRUE));
	    
	    if (SYNC_BATCHING_ENABLED) {
	    	Ln.d("aggregate modifyContact_list complete, add BatchQueueItem to queue");
	    	BatchQueueItem batchItem = new BatchQueueItem(5, contact, MODIFY_CONTACT, aggregateContactList);
			handleBatchQueue(batchItem);
	    } else {
			Ln.d("aggregate modifyContact_list complete, about to send to Applink");
			JSONObject retObj = sendToApplink(AppLinkTask$Verb.POST, MODIFY_CONTACT, aggregateContactList);
			if (retObj == null) {
				syncErrors++;
				Ln.d("Error [%d] : handleAggregateContactModify for [%s] returned null JSON", syncErrors, pimId);
				logEndTime("handleAggregateContactModify");
				return;
			}
			BasicApplinkResponseParser basicParser = new BasicApplinkResponseParser(retObj, MODIFY_CONTACT);
			
			if (basicParser.isSuccess()) {
				// The changelog row takes its PAB id from a fresh getPabIdFromPimId call, which
				// returns the same id as above because the lookup cached it in idMap.
				TableSyncChangelogItem item = generateChangelogItemFromAggregateContact(contact, getPabIdFromPimId(pimId));
				tableSyncChangelog.updateChangelogItem(item);
				idMap.put(pimId, pabId);
			} else {
				setCheckAgainFlag();
				syncErrors++;
				basicParser.logError(syncErrors, "handleAggregateContactModify", pimId);
				handleSyncError(contact, basicParser.getErrorServerCode());
			}
		}
	logEndTime("handleAggregateContactModify");
	}

	/**
	 * Deletes aggregate contacts from the aggregate address book in a single call. The given ids
	 * are short PIM ids, and each is turned into its PAB id for the request.
	 */
	private void handleAggregateContactDeletes(ArrayList<String> aggregateContacts) {
		logStartTime("handleAggregateContactDeletes - num deletes : " + aggregateContacts.size());
		
		JSONObject retObj;
		
		// The list of PIM ids does not matter for the address book: every aggregate contact lives
		// in the aggregate address book.
		String addressBookId = lookupAggregateAddressBookId();

		// A null PIM id makes the error log show "aggregate contact" in place of an id.
		if (!validateABId(addressBookId, null)) {
			logEndTime("handleAggregateContactDeletes");
			return;
		}
		
		List<NameValuePair> aggregateContacts_list = new ArrayList<NameValuePair>();
		
		aggregateContacts_list.add(new BasicNameValuePair(PARAM_AB_ID, addressBookId));
		
		// Each PIM id is mapped to its PAB id through idMap or the changelog. An id with no
		// mapping is written into the string as "null".
		String idList = generateDeleteAggregateContactsIdString(aggregateContacts);
		
		aggregateContacts_list.add(new BasicNameValuePair(PARAM_CONTACT_IDS, idList));
		aggregateContacts_list.add(new BasicNameValuePair(PARAM_PAB_DEVICE_ID, CLIENT_DEVICE_ID));
		aggregateContacts_list.add(new BasicNameValuePair(PARAM_OPTIONS, VALUE_OPTIONS_DELETE));
		
		Ln.d("aggregate deleteContact_list complete - about to send to applink");
		retObj = sendToApplink(AppLinkTask$Verb.POST, DELETE_CONTACTS, aggregateContacts_list);
		if (retObj == null) {
			syncErrors++;
			Ln.d("Error [%d] : handleAggregateContactDeletes returned null JSON", syncErrors);
			logEndTime("handleAggregateContactDeletes");
			return;
		}
	
		DeleteItemsParser parser = new DeleteItemsParser(retObj, DELETE_CONTACTS);

		// Remove the ids from the lookup map
		for (String id : aggregateContacts) {
			idMap.remove(id);
		}
		
		// The changelog is keyed by PIM id here, so the rows are removed with deletePIMObjects.
		if (parser.isSuccess()) {
			tableSyncChangelog.deletePIMObjects(new HashSet<String>(aggregateContacts));
		} else {
			ArrayList<ApplinkErrorItem> errors = parser.parseDeleteErrors(syncErrors);
			syncErrors+= errors.size();
			handleDeleteErrors(errors);
			
			// The server reports failed PAB ids. Removing them from a list of PIM ids only matches
			// ids that happen to be equal, so keepRowsOfFailedDeletes also maps each failed PAB id
			// back to its PIM id and removes that.
			aggregateContacts.removeAll(parser.getErrorIdList());
			keepRowsOfFailedDeletes(aggregateContacts, parser.getErrorIdList());

			if (aggregateContacts.size() != 0) {
				// Blow away the remaining rows from SyncChangeLog
				tableSyncChangelog.deletePIMObjects(new HashSet<String>(aggregateContacts));
			}
		}
		logEndTime("handleAggregateContactDeletes");
	}
	
	/**
	 * Like handleAggregateContactAdd, but works from a name/value pair instead of a contact: the
	 * name is the aggregate id and the value is its version. The request is built by
	 * SyncPABMappings.convertFromAggregateVersion.
	 */
	private void handleVersionAggregateContactAdd(BasicNameValuePair nvp) {
		logStartTime("handleVersionAggregateContactAdd");
		String pimId = "";
		boolean gotUpgradeDetails = false;
		
		// get the n:v pairs
		String id = nvp.getName();
		// The address book is checked before the conversion, so a missing aggregate address book
		// skips the item without reading the contact.
		String addressBookId = lookupAggregateAddressBookId();
		
		if (!validateABId(addressBookId, id)) {
			logEndTime("handleVersionAggregateContactAdd");
			return;
		}
		
		// clean the id up
		pimId = id.substring(id.lastIndexOf('/') + 1);
		
		// The conversion returns null when it cannot build the contact, which is counted as an
		// error and skips the item.
		List<NameValuePair> aggregateContactList = SyncPABMappings.convertFromAggregateVersion(nvp, false);
		
		if (aggregateContactList == null) {
			syncErrors++;
			Ln.d("Error [%d] : handleVersionAggregateContactAdd - couldn't convert from AggregateVersion, skipping this aggregate", syncErrors);
			logEndTime("handleVersionAggregateContactAdd");
			return;
		}

		// see if there is anything in the sync upgrade table
		if (upgradeSync) {
			// Same upgrade merge as the contact-based add, keyed by the short PIM id.
			gotUpgradeDetails = tableSyncUpgrade.getAggregateDetails(pimId, aggregateContactList);
		}
		
	    aggregateContactList.add(new BasicNameValuePair(PARAM_AB_ID, addressBookId));
	    aggregateContactList.add(new BasicNameValuePair(PARAM_FREE_FORM_NAME, VALUE_FALSE));
	    aggregateContactList.add(new BasicNameValuePair(PARAM_FREE_FORM_ADDRESS, VALUE_FALSE));
	    aggregateContactList.add(new BasicNameValuePair(PARAM_PAB_DEVICE_ID, CLIENT_DEVICE_ID));
	    aggregateContactList.add(new BasicNameValuePair(PARAM_NO_CONFLICT, VALUE_TRUE));
	    
	    if (SYNC_BATCHING_ENABLED) {
	    	Ln.d("aggregate (version) createContact_list complete, add BatchQueueItem to queue");
	    	// Type 15 batch items keep the original pair, so handleBatchItemResponse can rebuild
	    	// the changelog row from its name and version.
	    	BatchQueueItem batchItem = new BatchQueueItem(15, nvp, CREATE_CONTACT, aggregateContactList);
			handleBatchQueue(batchItem);
	    } else {
	    
		    Ln.d("aggregate (version) createContact_list complete, about to send to Applink");
	    	JSONObject retObj = sendToApplink(AppLinkTask$Verb.POST, CREATE_CONTACT, aggregateContactList); 
	    	if (retObj == null) {
	    		syncErrors++;
	    		Ln.d("Error [%d] : handleVersionAggregateContactAdd for [%s] returned null JSON", syncErrors, pimId);
				logEndTime("handleVersionAggregateContactAdd");
				return;
	    	}
	    	
	    	BasicApplinkResponseParser basicParser = new BasicApplinkResponseParser(retObj, CREATE_CONTACT);
			if (basicParser.isSuccess()) {
		    	String pabId = basicParser.getString("id", null);
				TableSyncChangelogItem item = tableSyncChangelog.getChangelogFromPIMId(pimId);
				if (item != null) {
					tableSyncChangelog.updateChangelogItem(generateChangelogItemFromAggregateContactVersion(nvp, pabId));
				} else {
					tableSyncChangelog.addChangelogItem(generateChangelogItemFromAggregateContactVersion(nvp, pabId));
				}
				// Store this in the lookup map with the iContact pimid
				idMap.put(pimId, pabId);
				if (upgradeSync && gotUpgradeDetails) {
					tableSyncUpgrade.deletePIMObject(pimId);
				}
			} else {
				setCheckAgainFlag();
				syncErrors++;
				basicParser.logError(syncErrors, "handleVersionAggregateContactAdd", id);
				handleSyncError(nvp, basicParser.getErrorServerCode());
			}
	    }	    
		logEndTime("handleVersionAggregateContactAdd");
	}

	/**
	 * Version-based aggregate modify. It needs the aggregate address book and an existing PAB id
	 * before the contact is converted and sent.
	 */
	private void handleVersionAggregateContactModify(BasicNameValuePair nvp) {
		logStartTime("handleVersionAggregateContactModify");
		String pimId = "";
		
		String id = nvp.getName();
		String addressBookId = lookupAggregateAddressBookId();

		if (!validateABId(addressBookId, id)) {
			logEndTime("handleVersionAggregateContactModify");
			return;
		}
		
		// clean the id up
		pimId = id.substring(id.lastIndexOf('/') + 1);
		
		String pabId = getPabIdFromPimId(pimId);
		
		if (!validatePABId(pabId, id)) {
			logEndTime("handleVersionAggregateContactModify");
			return;
		}
		
		// As in the add path, a null conversion is counted and skipped. The address book and PAB
		// id checks have already passed at this point.
		List<NameValuePair> aggregateContactList = SyncPABMappings.convertFromAggregateVersion(nvp, true);
		
		if (aggregateContactList == null) {
			syncErrors++;
			Ln.d("Error [%d] : handleVersionAggregateContactModify - couldn't convert from AggregateVersion, skipping this aggregate", syncErrors);
			logEndTime("handleVersionAggregateContactModify");
			return;
		}
 
	    aggregateContactList.add(new BasicNameValuePair(PARAM_AB_ID, addressBookId));
	    aggregateContactList.add(new BasicNameValuePair(PARAM_CONTACT_ID, pabId));
	    aggregateContactList.add(new BasicNameValuePair(PARAM_FREE_FORM_NAME, VALUE_FALSE));
	    aggregateContactList.add(new BasicNameValuePair(PARAM_FREE_FORM_ADDRESS, VALUE_FALSE));
	    aggregateContactList.add(new BasicNameValuePair(PARAM_PAB_DEVICE_ID, CLIENT_DEVICE_ID));
	    aggregateContactList.add(new BasicNameValuePair(PARAM_NO_CONFLICT, VALUE_TRUE));
	    
	    if (SYNC_BATCHING_ENABLED) {
	    	Ln.d("aggregate (version) modifyContact_list complete, add BatchQueueItem to queue");
	    	BatchQueueItem batchItem = new BatchQueueItem(16, nvp, MODIFY_CONTACT, aggregateContactList);
			handleBatchQueue(batchItem);
	    } else {
	    
			Ln.d("aggregate (version) modifyContact_list complete, about to send to Applink");
			JSONObject retObj = sendToApplink(AppLinkTask$Verb.POST, MODIFY_CONTACT, aggregateContactList);
			if (retObj == null) {
				syncErrors++;
				Ln.d("Error [%d] : handleVersionAggregateContactModify for [%s] returned null JSON", syncErrors, pimId);
				logEndTime("handleVersionAggregateContactModify");
				return;
			}
			BasicApplinkResponseParser basicParser = new BasicApplinkResponseParser(retObj, MODIFY_CONTACT);
			
			if (basicParser.isSuccess()) {
				TableSyncChangelogItem item = generateChangelogItemFromAggregateContactVersion(nvp, getPabIdFromPimId(pimId));
				tableSyncChangelog.updateChangelogItem(item);
				idMap.put(pimId, pabId);
			} else {
				setCheckAgainFlag();
				syncErrors++;
				basicParser.logError(syncErrors, "handleVersionAggregateContactModify", pimId);
				handleSyncError(nvp, basicParser.getErrorServerCode());
			}
		}
		logEndTime("handleVersionAggregateContactModify");
	}

	/**
	 * Deletes version-based aggregate contacts. The ids may be full paths or short ids; the
	 * request uses the PAB id of each id's last segment.
	 */
	private void handleVersionAggregateContactDeletes(Set<String> aggregateContacts) {
		logStartTime("handleVersionAggregateContactDeletes - num deletes : " + aggregateContacts.size());

		JSONObject retObj;
		
		String addressBookId = lookupAggregateAddressBookId();
		
		if (!validateABId(addressBookId, null)) {
			logEndTime("handleVersionAggregateContactDeletes");
			return;
		}	
		
		List<NameValuePair> aggregateContacts_list = new ArrayList<NameValuePair>();
		
		aggregateContacts_list.add(new BasicNameValuePair(PARAM_AB_ID, addressBookId));
		
		// This Set overload strips everything up to the last '/' before the PAB lookup, for
		// example "a/b/42" becomes "42".
		String idList = generateDeleteAggregateContactsIdString(aggregateContacts);
		
		aggregateContacts_list.add(new BasicNameValuePair(PARAM_CONTACT_IDS, idList));
		aggregateContacts_list.add(new BasicNameValuePair(PARAM_PAB_DEVICE_ID, CLIENT_DEVICE_ID));
		aggregateContacts_list.add(new BasicNameValuePair(PARAM_OPTIONS, VALUE_OPTIONS_DELETE));
		
		Ln.d("aggregate (version) deleteContact_list complete - about to send to applink");
		retObj = sendToApplink(AppLinkTask$Verb.POST, DELETE_CONTACTS, aggregateContacts_list);
		if (retObj == null) {
			syncErrors++;
			Ln.d("Error [%d] : handleVersionAggregateContactDeletes returned null JSON", syncErrors);
			logEndTime("handleVersionAggregateContactDeletes");
			return;
		}
	
		DeleteItemsParser parser = new DeleteItemsParser(retObj, DELETE_CONTACTS);

		// Iterate on the original set of deleted contacts and collect the ids to remove
		Set<String> aggIdList = new HashSet<String>();
		for (String id : aggregateContacts) {
			// Remove the id from the lookup map
			idMap.remove(id);
			// Add the cleaned id as well for ids containing a path
			if (id.contains("/")) {
				// For an id such as "a/b/42", both "a/b/42" and "42" go into aggIdList, so the
				// changelog row is matched whichever form it was stored under.
				String cleanId = id.substring(id.lastIndexOf("/")+1);
				aggIdList.add(cleanId);
			}
			// Add all processed IDs
			aggIdList.add(id);
		}
		
		// Both forms of every id are removed from the changelog when the whole delete succeeded.
		if (parser.isSuccess()) {
			tableSyncChangelog.deletePIMObjects(aggIdList);
		} else {
			ArrayList<ApplinkErrorItem> errors = parser.parseDeleteErrors(syncErrors);
			syncErrors+= errors.size();
			handleDeleteErrors(errors);
			ArrayList<String> errorIdList = parser.getErrorIdList();
			
			Ln.d("Problem removing the following ids: %s", errorIdList);
			
			// Failed PAB ids are taken out of the set, then mapped to their PIM ids through the
			// changelog so those rows are kept too.
			aggIdList.removeAll(errorIdList);
			keepRowsOfFailedDeletes(aggIdList, errorIdList);
			
			// Blow away the rows from SyncChangeLog that got successfully processed
			if (aggIdList.size() != 0) {
				tableSyncChangelog.deletePIMObjects(aggIdList);
			}
		}
		logEndTime("handleVersionAggregateContactDeletes");
	}

	/** The failed ids of a delete are PAB ids: takes the PIM ids of their rows out of those whose rows go. */
	private void keepRowsOfFailedDeletes(Collection<String> pimIds, List<String> pabErrorIds) {
		// Each failed PAB id is looked up in the changelog. A failed id with no row there cannot
		// be mapped and has no effect.
		for (String pabErrorId : pabErrorIds) {
			TableSyncChangelogItem errorItem = getPABChangelogItem(pabErrorId);
			// Only the stored PIM id form is removed. If the set also holds the other form of that
			// id, that one stays in the set.
			if (errorItem != null) pimIds.remove(errorItem.getPimId());
		}
	}

	/**
	 * Asks UserDestinationHelper to reload the user's destinations with the arguments true and
	 * false. It runs at the start of every server get-changes.
	 */
	private void reloadUserDestinations() {

		final Context context = Application.getInstance().getApplicationContext();
		
		UserDestinationHelper udHelper = new UserDestinationHelper(context);
		
		udHelper.reloadUserDestinations(true, false);
		
	}
	
	/**
	 * Pages through the server's ListChanges results, starting from the stored sync key and page
	 * index, and applies each page's contacts and groups locally. The stored key and index move
	 * forward after each page. setSyncEnd runs only when the last page is reached; every error
	 * path returns without it.
	 */
	private void handleServerGetChanges() {
		logStartTime("handleServerGetChanges");

		// prompt to reload user destinations in case we got a notification
		reloadUserDestinations();
		
		JSONObject retObj;
		// A missing sync row means a first sync: key "0" and page -1.
		TableSyncItem item = tableSync.getSyncDetails();
		String syncKey;
		int pageIndex;
		if (item != null) {
			syncKey = item.getSyncKey();
			pageIndex = item.getPageIndex();
		} else {
			// With no stored state, the sync starts from key "0" and page index -1.
			syncKey = "0";
			pageIndex = -1;
		}
		Ln.d("sync_key = %s and sync_page_index = %s", syncKey, pageIndex);
		
		List<NameValuePair> getChanges_list = new ArrayList<NameValuePair>();
		
		ArrayList<PABItem> pabItems = new ArrayList<PABItem>();
		
		// Each pass asks for one page. The loop ends when the server reports page -1, meaning no
		// more pages.
		do {
			// re-add PAB name value pairs
		    getChanges_list.clear();
		    // "*" asks for changes across all address books, not one in particular.
		    getChanges_list.add(new BasicNameValuePair(PARAM_AB_ID, VALUE_STAR));
		    getChanges_list.add(new BasicNameValuePair(PARAM_SYNC_KEY, syncKey));
		    getChanges_list.add(new BasicNameValuePair(PARAM_OPTIONS, VALUE_OPTIONS_THREE));
	        getChanges_list.add(new BasicNameValuePair(PARAM_PAGE_INDEX, String.valueOf(pageIndex)));
	        // The page size comes from the SyncPageSize implementation value as a string and is
	        // sent unchanged.
	        getChanges_list.add(new BasicNameValuePair(PARAM_PAGE_SIZE, Capabilities.getImplementation("SyncPageSize")));
	        getChanges_list.add(new BasicNameValuePair(PARAM_PAB_DEVICE_ID, CLIENT_DEVICE_ID));
	        
	        Ln.d("listChanges_list complete for page %d, about to send to Applink", pageIndex);
			retObj = sendToApplink(AppLinkTask$Verb.GET, LIST_CHANGES, getChanges_list);
			
			// After the first request, -1 is turned into 0, so the page check below expects the
			// server to return page 1 next.
			if (pageIndex == -1) {
				pageIndex = 0;
			}
			
			// Saved before the response is checked, so even a failed first request leaves page
			// index 0 stored in place of -1.
			tableSync.updateSyncDetails(syncKey, pageIndex);

			// A null response ends the sync without setSyncEnd. The next get-changes starts again
			// from the key and index just stored.
			if (retObj == null) {
		    	syncErrors++;
		    	Ln.d("Error [%d] : handleServerGetChanges returned null JSON", syncErrors);
			    logEndTime("handleServerGetChanges");
			    return;
		    }
	
			ListChangesParser listChangesParser = new ListChangesParser(retObj);
		    
		    // On success the key from the response replaces the old one for the next request. For
		    // example, after sending pageIndex 0, a returned page of 1 continues, -1 ends, and 5
		    // is rejected.
		    if (listChangesParser.isSuccess()) {
		    	syncKey = listChangesParser.getSyncKey();
		    	int page = listChangesParser.getSyncPageIndex();
		    	// -1 marks the last page. The do/while test below then stops the loop after this
		    	// page is handled.
		    	if (page == -1) {
		    		Ln.d("This is the last page");
		    	} else if (page != (pageIndex + 1)) {
		    		syncErrors++;
		    		Ln.d("Error [%d] : handleServerGetChanges returned unexpected page index of %d", syncErrors, page);
		    		Ln.d("current page index is : %d", pageIndex);
		    		logEndTime("handleServerGetChanges");
		    		return;
		    	} else {
		    		Ln.d("JSON returned that we have a next page of index %d", page);
		    	}
		    	// From here on, pageIndex holds the page the server will return next, or -1 on the
		    	// last page.
		    	pageIndex = page;
		    	// clear out the ArrayList
		    	pabItems.clear();
		    	
		    	// Contacts are parsed with the aggregate address book id, which can trigger an
		    	// address book lookup or a server refresh if none is cached.
		    	listChangesParser.getContacts(pabItems, lookupAggregateAddressBookId());
		    	Ln.d("Parsed the contacts from ListChanges");
		    	
		    	// Any incoming change asks the state manager for another check pass.
		    	if (pabItems.size() > 0) {
		    		setCheckAgainFlag();
		    	}
			    		    	
			    // Contacts are applied before groups. The same list is cleared and reused for the
			    // groups.
			    boolean contactsHandled = handleServerContacts(pabItems);
			    
			    pabItems.clear();
			    
			    listChangesParser.getGroups(pabItems);
			    Ln.d("Parsed the groups from ListChanges");
			    
			    if (pabItems.size() > 0) {
		    		setCheckAgainFlag();
		    	}
			    
			    boolean groupsHandled = handleServerGroups(pabItems);
			    
	        	// Both handlers currently always return true, so the new key and index are stored
	        	// after each page.
	        	if (contactsHandled && groupsHandled) {
	        		Ln.d("Successfully handled all contacts and groups - updating sync details");
	    			tableSync.updateSyncDetails(syncKey, pageIndex);
	    		}
			    
		    } else {
		    	setCheckAgainFlag();
		    	syncErrors++;
		    	listChangesParser.logError(syncErrors, "handleServerGetChanges", VALUE_STAR);
		    	logEndTime("handleServerGetChanges");
		    	return;
		    }
		} while (pageIndex != -1);
		// Reached only after the last page, so only a full, successful paging ends the sync in the
		// state manager.
		setSyncEnd();
		logEndTime("handleServerGetChanges");
	}
	
	/**
	 * Creates a local group on the server in the group's own address book. It is never batched,
	 * and on success the changelog always gets a new row.
	 */
	private void handleGroupAdd(IGroupId groupId) {
		logStartTime("handleGroupAdd");

		String id = groupId.asString();
		
		// get the addressbook id
		String addressBookId = lookupAddressBookId(groupId);
		
		if (!validateABId(addressBookId, id)) {
			logEndTime("handleGroupAdd");
			return;
		}
		
		// The group is read from the local address book after the address book check, so an
		// invalid address book skips the read.
		IGroup group = iAddressbookV2.read(groupId);
		List<NameValuePair> createGroup_list = SyncPABMappings.convertFromIGroup(group, false);
		
		createGroup_list.add(new BasicNameValuePair(PARAM_AB_ID, addressBookId));
		createGroup_list.add(new BasicNameValuePair(PARAM_PAB_DEVICE_ID, CLIENT_DEVICE_ID));
		
	    Ln.d("createGroup_list complete, about to send to Applink");
	    
	    JSONObject retObj = sendToApplink(AppLinkTask$Verb.POST, CREATE_GROUP, createGroup_list);
	    if (retObj == null) {
	    	syncErrors++;
	    	Ln.d("Error [%d] : handleGroupAdd for [%s] returned null JSON", syncErrors, id);
			logEndTime("handleGroupAdd");
			return;
	    }
		BasicApplinkResponseParser basicParser = new BasicApplinkResponseParser(retObj, CREATE_GROUP);
		
		// The new PAB id from "id" is stored with the full group PIM id as key, in both the
		// changelog and idMap.
		if (basicParser.isSuccess()) {
			String pabId = basicParser.getString("id", null);
			long returnCode = tableSyncChangelog.addChangelogItem(generateChangelogItemFromGroup(group, pabId));
			idMap.put(id, pabId);
			Ln.d("addChangelogItem for group returned : %s", String.valueOf(returnCode));
		} else {
			setCheckAgainFlag();
			syncErrors++;
			basicParser.logError(syncErrors, "handleGroupAdd", id);
			handleSyncError(group, basicParser.getErrorServerCode());
		}
		logEndTime("handleGroupAdd");
	}

	/**
	 * Sends a changed local group. It needs the group's address book id and its PAB id, and is
	 * never batched.
	 */
	private void handleGroupModify(IGroupId id) {
		logStartTime("handleGroupModify");
		
		String pimId = id.asString();
		
		// get the addressbook id
		String addressBookId = lookupAddressBookId(id);
		
		if (!validateABId(addressBookId, pimId)) {
			logEndTime("handleGroupModify");
			return;
		}
		
		String pabId = getPabIdFromPimId(pimId);
		
		if (!validatePABId(pabId, pimId)) {
			logEndTime("handleGroupModify");
			return;
		}
		
		IGroup group = iAddressbookV2.read(id);
		List<NameValuePair> modifyGroup_list = SyncPABMappings.convertFromIGroup(group, true);
 
	    modifyGroup_list.add(new BasicNameValuePair(PARAM_AB_ID, addressBookId));
	    modifyGroup_list.add(new BasicNameValuePair(PARAM_GROUP_ID, pabId));
	    modifyGroup_list.add(new BasicNameValuePair(PARAM_PAB_DEVICE_ID, CLIENT_DEVICE_ID));
	    
	    Ln.d("modifyGroup_list complete, about to send to Applink");
	    
	    JSONObject retObj = sendToApplink(AppLinkTask$Verb.POST, MODIFY_GROUP, modifyGroup_list);
	    if (retObj == null) {
	    	syncErrors++;
	    	Ln.d("Error [%d] : handleGroupModify for [%s] returned null JSON", syncErrors, pimId);
	    	logEndTime("handleGroupModify");
			return;
	    }
		BasicApplinkResponseParser basicParser = new BasicApplinkResponseParser(retObj, MODIFY_GROUP);
		
		if (basicParser.isSuccess()) {
			TableSyncChangelogItem item = generateChangelogItemFromGroup(group, pabId);
			tableSyncChangelog.updateChangelogItem(item);
			idMap.put(pimId, pabId);
		} else {
			setCheckAgainFlag();
			syncErrors++;
			basicParser.logError(syncErrors, "handleGroupModify", pimId);
			handleSyncError(group, basicParser.getErrorServerCode());
		}
		logEndTime("handleGroupModify");
	}

	/**
	 * Deletes groups on the server, one call per address book. PTT groups always go to the default
	 * address book; other groups get their address book from the group's URI.
	 */
	private void handleGroupDeletes(Set<String> deletedGroupIds) {
		logStartTime("handleGroupDeletes : num to delete" + deletedGroupIds.size());
		JSONObject retObj;

		HashMap<String, ArrayList<String>> addressBookMap = splitIdsByAddressBook(deletedGroupIds);
		Iterator<Map.Entry<String, ArrayList<String>>> itr = addressBookMap.entrySet().iterator();

		while(itr.hasNext()) {
			String addressBookId;
			Map.Entry<String, ArrayList<String>> entry = itr.next();
			ArrayList<String> groupIds = entry.getValue();
			// The first PAB id in each group of ids is used to read the changelog row, and that
			// row decides the address book for the whole group.
			TableSyncChangelogItem item = getPABChangelogItem((String)groupIds.iterator().next());
			
			// PTT Groups are always on the default addressbook
			if (item.getPimId().startsWith("PTT_")) {
				Ln.d("Have a GroupDelete for PTT Groups, using default addressbook Id");
				addressBookId = lookupDefaultAddressBookId();
			} else {
				Ln.d("Have a GroupDelete for non PTT Groups, need to do a lookup which addressbook Id they're on...");
				// Non-PTT group PIM ids are stored as URIs, so they are parsed back into group ids
				// for the lookup.
				addressBookId = lookupAddressBookId(transactionFactory.createGroupID(Uri.parse(item.getPimId())));
			}

			// Unlike contact deletes, groups whose address book cannot be found lose their
			// changelog rows here without any server call.
			if (!validateABId(addressBookId, item.getPimId())) {
				Ln.d("handleGroupDeletes for addressbook [%s] isn't valid, try next...", addressBookId);
				// Rather than giving Applink a chance to remove this from its db
				// we'll drain it immediately
				Ln.d("Removing groups with invalid addressbook Ids from changelog");
				tableSyncChangelog.deletePABObjects(groupIds);
				continue;
			}
			
			List<NameValuePair> deleteGroups_list = new ArrayList<NameValuePair>();
			
			deleteGroups_list.add(new BasicNameValuePair(PARAM_AB_ID, addressBookId));
			
			// Comma-joins the PAB ids, for example ["7"] becomes "7". Group deletes send no
			// options value.
			String idList = generateDeleteGroupsIdString(groupIds);
			
			deleteGroups_list.add(new BasicNameValuePair(PARAM_GROUP_IDS, idList));
			deleteGroups_list.add(new BasicNameValuePair(PARAM_PAB_DEVICE_ID, CLIENT_DEVICE_ID));
			
		    Ln.d("deleteGroups_list complete - about to send to applink");
		    
		    retObj = sendToApplink(AppLinkTask$Verb.POST, DELETE_GROUPS, deleteGroups_list);
		    if (retObj == null) { 
		    	syncErrors++;
		    	Ln.d("Error [%d] : handleGroupDeletes for addressbook [%s] returned null JSON", syncErrors, addressBookId);
		    	logEndTime("handleGroupDeletes");
				return;
		    }   
		    DeleteItemsParser parser = new DeleteItemsParser(retObj, DELETE_GROUPS);

		    if (parser.isSuccess()) {
		    	tableSyncChangelog.deletePABObjects(groupIds);
		    } else {
		    	// handle the failed ids, then remove the rest from the changelog
		    	ArrayList<ApplinkErrorItem> errors = parser.parseDeleteErrors(syncErrors);
				syncErrors+= errors.size();
				handleDeleteErrors(errors);
			
				groupIds.removeAll(parser.getErrorIdList());
			
				if (groupIds.size() != 0) {
					tableSyncChangelog.deletePABObjects(groupIds);
				}
		    }
		}
		// Removes the PIM ids from idMap after all address books are handled. The null-response
		// return above skips this.
		for (String id : deletedGroupIds) {
			idMap.remove(id);
		}
		logEndTime("handleGroupDeletes");
	}
	
	/**
	 * Creates a PTT group on the server in the default address book. The item id is sent as the
	 * client PIM id, and it is also the changelog and idMap key.
	 */
	private void handlePTTGroupAdd(PABGroup pttGroup) {
		logStartTime("handlePTTGroupAdd");
		// Passing false builds the create form of the group's pairs. The modify path passes true.
		List<NameValuePair> pttGroup_list = pttGroup.toNameValuePairList(false);
		String id = pttGroup.getItemId();
		
		// get the default addressbook id
		String addressBookId = lookupDefaultAddressBookId();
		
		if (!validateABId(addressBookId, id)) {
			logEndTime("handlePTTGroupAdd");
			return;
		}
		
		pttGroup_list.add(new BasicNameValuePair(PARAM_AB_ID, addressBookId));
		// cpabClientPIMID tells the server the local id of this PTT group. Later deletes detect
		// PTT groups by the "PTT_" prefix of this PIM id.
		pttGroup_list.add(new BasicNameValuePair(PARAM_CLIENT_PIM_ID, id));
		pttGroup_list.add(new BasicNameValuePair(PARAM_PAB_DEVICE_ID, CLIENT_DEVICE_ID));
		
	    Ln.d("createGroup_list complete, about to send to Applink");
	    
	    JSONObject retObj = sendToApplink(AppLinkTask$Verb.POST, CREATE_GROUP, pttGroup_list);
	    if (retObj == null) {
	    	syncErrors++;
	    	Ln.d("Error [%d] : handlePTTGroupAdd for addressbook [%s] returned null JSON", syncErrors, addressBookId);
	    	logEndTime("handlePTTGroupAdd");
			return;
	    }
	   
		BasicApplinkResponseParser basicParser = new BasicApplinkResponseParser(retObj, CREATE_GROUP);
		
		if (basicParser.isSuccess()) {
	    	String pabId = basicParser.getString("id", null);
	    	long returnCode = tableSyncChangelog.addChangelogItem(generateChangelogItemFromPTTGroup(pttGroup, pabId));
			idMap.put(id, pabId);
			Ln.d("addChangelogItem for group returned : %s", String.valueOf(returnCode));
		} else {
			setCheckAgainFlag();
			syncErrors++;
			basicParser.logError(syncErrors, "handlePTTGroupAdd", id);
			handleSyncError(pttGroup, basicParser.getErrorServerCode());
		}
		logEndTime("handlePTTGroupAdd");
	}

	/**
	 * Sends a changed PTT group to the default address book, addressed by the PAB id found through
	 * idMap or the changelog.
	 */
	private void handlePTTGroupModify(PABGroup pttGroup) {
		logStartTime("handlePTTGroupModify");

		String id = pttGroup.getItemId();
		
		// get the default addressbook id
		String addressBookId = lookupDefaultAddressBookId();
				
		if (!validateABId(addressBookId, id)) {
			logEndTime("handlePTTGroupModify");
			return;
		}
		
		String pabId = getPabIdFromPimId(id);
		
		if (!validatePABId(pabId, id)) {
			logEndTime("handlePTTGroupModify");
			return;
		}
			
		List<NameValuePair> pttGroup_list = pttGroup.toNameValuePairList(true);
		
		pttGroup_list.add(new BasicNameValuePair(PARAM_AB_ID, addressBookId));
	    pttGroup_list.add(new BasicNameValuePair(PARAM_GROUP_ID, pabId));
	    pttGroup_list.add(new BasicNameValuePair(PARAM_PAB_DEVICE_ID, CLIENT_DEVICE_ID));
	    
	    Ln.d("modifyPTTGroup_list complete, about to send to Applink");
	    
	    JSONObject retObj = sendToApplink(AppLinkTask$Verb.POST, MODIFY_GROUP, pttGroup_list);
	    if (retObj == null) {
	    	syncErrors++;
	    	Ln.d("Error [%d] : handlePTTGroupModify for addressbook [%s] returned null JSON", syncErrors, addressBookId);
	    	logEndTime("handlePTTGroupModify");
			return;
	    }
		BasicApplinkResponseParser basicParser = new BasicApplinkResponseParser(retObj, MODIFY_GROUP);
		
		if (basicParser.isSuccess()) {
			tableSyncChangelog.updateChangelogItem(generateChangelogItemFromPTTGroup(pttGroup, pabId));
			idMap.put(id, pabId);
		} else {
			setCheckAgainFlag();
			syncErrors++;
			basicParser.logError(syncErrors, "handlePTTGroupModify", id);
			handleSyncError(pttGroup, basicParser.getErrorServerCode());
		}
		logEndTime("handlePTTGroupModify");
	}

	/**
	 * Runs the client-update steps when the CRE reports a client update. It always sends a
	 * NotifyEvent with the version list and device details. When moving to NCM, it also rebuilds
	 * accounts, empties the server's main address book and loads the old contact and group data
	 * for the next sync.
	 */
	public void handleUpgrade() {
		Ln.d("handleUpgrade -");
		
		// check if we're indeed doing an upgrade
		if (CRE.getInstance().getClientUpdate()) {
			Ln.d("CRE has indicated we're updating the client");
			// add the version list to notifyEvent
			List<NameValuePair> versionList = CRE.getInstance().getVersionList();
			// add the device details to the notifyEvent call as well
			versionList.add(new BasicNameValuePair("manufacturer", Build.MANUFACTURER));
			// Device details are added to the list returned by getVersionList, so they travel in
			// the same NotifyEvent as the versions.
			versionList.add(new BasicNameValuePair("model", Utils.getPhoneModel()));
			versionList.add(new BasicNameValuePair("os", "Android API" + Build.VERSION.SDK_INT));
		    versionList.add(new BasicNameValuePair("ptn", Utils.getMSISDN(false)));
		    versionList.add(new BasicNameValuePair("imsi", Utils.getIMSI()));
		    versionList.add(new BasicNameValuePair("imei", Utils.getIMEI()));
			
		    Ln.d("About to send notify event - version list: %s", versionList);
		    // send the notifyEvent call

		    performNotifyEvent(false, versionList);
		    
		    // The NCM steps below run only when the CRE also reports this second flag.
		    if (CRE.getInstance().getUpdateToNCM()) {
		    	Ln.d("CRE has indicated we're updating to the NCM");
	
		    	// Setting upgradeSync here makes the next aggregate adds merge the upgrade table
		    	// rows that handleOldContactDB writes below.
		    	upgradeSync = true;
		    	
		    	// The cached destinations are read before loadInitialUserData runs, and this list
		    	// is used for both account creation and the upgrade table.
		    	List<UserDestination> destinations = new UserDestinationHelper(Application.getInstance().getApplicationContext()).getCachedUserDestinations();
	
		    	// load the initial user data before creating accounts for the destinations
		    	UserAccount.get().loadInitialUserData();
		    	
		    	Ln.d("Loaded initial data for client");
			    
			    // The order matters: accounts first, then the server's main address book is
			    // emptied, then the old data is loaded. The upgrade details therefore go out with
			    // the re-created contacts in the next sync.
			    performUpgradeDestinations(destinations);
			    	
			    // empty the main addressbook on the server
			    emptyMainAddressbook();
			    
			    // Then handle the old contacts and groups db
			    handleOldContactDB(destinations);
			   
		    }
		}
	}

	/**
	 * Replaces every existing account of the authenticator type with a connections account plus
	 * one account per user destination. It makes each account's ungrouped contacts visible and
	 * moves contacts out of a matching temp account.
	 */
	private void performUpgradeDestinations(List<UserDestination> destinations) {
				
		Ln.d("[upgrade] performUpgradeDestinations - User dests: %s", destinations);
		AccountManager am = AccountManager.get(Utils.getContext());
		String accountType = ServiceProperties.getInstance().getResources().getString(R.string.authenticator_account_type);
	    Context context = Application.getInstance().getApplicationContext();
	    
		// All accounts of this type are removed first, so the accounts below are created from
		// scratch.
		Account[] accounts = am.getAccountsByType(accountType);

		if ((accounts != null) && (accounts.length > 0)) {
			Ln.i("[upgrade] Old connect accounts found %s, removing...", Arrays.toString(accounts));
			Utils.removeAllConnectAccounts();
		}   
		 
		// first of all, create the main connections account, if it's not already created
		Account connectionsAccount;
		// The connections account name comes from Utils; the type is the authenticator type from
		// resources.
		String connectionsAccountName = Utils.getConnectionsAccountName();
		connectionsAccount = new Account(connectionsAccountName, accountType);
	    AccountManager manager = AccountManager.get(context);
	    Ln.d("[upgrade] About to add account %s", connectionsAccountName);
	    // The add is skipped when the account already exists. Both "already exists" and "added"
	    // reach the else branch, which makes the account visible.
	    if (!Utils.accountExists(connectionsAccount) && !manager.addAccountExplicitly(connectionsAccount, null, null)) {
	    	Ln.e("[upgrade] Failed to explicitly add Connected Friends account %s", connectionsAccountName);
	    } else {
	    	Ln.i("[upgrade] Added connections account <%s> OK", connectionsAccountName);
	    	MozuAuthenticator.makeAccountVisible(context, connectionsAccount);
	    }
		// iterate through the destinations and create an account for that destination
	    for (UserDestination dest : destinations) {
	    	Ln.d("[upgrade] Upgrading a user destination: %s", dest);
	    	// Destinations without an available destination are skipped, since both account names
	    	// below use its name.
	    	if (dest.getAvailDestination() == null) {
	    		Ln.e("[upgrade] Could not find Available Dest for User Dest %s", dest.getId());
	    		continue;
	    	}
	    	
	    	Bundle userData = new Bundle();
	    	// The user data stores the available destination id and a short name for the new
	    	// account.
	    	userData.putString("dest_id", String.valueOf(dest.getAvailDestId()));
	    	String displayUsername = dest.getAttributes().getDisplayUsername();
	    	// An empty display username falls back to the destination name.
	    	if (Strings.isEmpty(displayUsername))
	    		displayUsername = dest.getName();    	
	    	userData.putString("short_name", displayUsername);
	    	// For example, available name "Net" and display name "user" give "Net: user". An empty
	    	// display name gives just "Net".
	    	String accountName = dest.getAvailDestination().getName() + 
	    			(Strings.isEmpty(displayUsername) ? "" : ": " + displayUsername);
	    	Account tmpAccount = new Account(accountName, accountType);
	    	// Same pattern as the connections account: the visibility setup runs for accounts that
	    	// already existed as well as for new ones.
	    	if(!Utils.accountExists(tmpAccount) && !am.addAccountExplicitly(tmpAccount, null, userData)) {
	    		Ln.w("[upgrade] Failed to explicitly add Connect account for destination: %s", displayUsername);
	    	} else {
	    		///////////////////////////
	    		// account creation OK
	    		///////////////////////////
	    		// make ungrouped contacts visible
	    		ContentValues values = new ContentValues();
	    		values.put(Settings.ACCOUNT_NAME, tmpAccount.name);
	            values.put(Settings.ACCOUNT_TYPE, tmpAccount.type);
	            values.put(Settings.UNGROUPED_VISIBLE, 1);
	    		// A Settings row with UNGROUPED_VISIBLE = 1 is inserted for the account, so its
	    		// contacts with no group show up in contact lists.
	    		Utils.getContext().getContentResolver().insert(Settings.CONTENT_URI, values);
	            Ln.d("[upgrade] Successfully added Connect account '%s' for user dest: %s", tmpAccount, displayUsername); 
	            // make sure the "ungrouped visible" flag is set in the android db so they show in our UI
		    	Cursor cursor = null;
		    	// Selects the Settings rows of this one account by type and name.
		    	final String SELECTION = Settings.ACCOUNT_TYPE + "=? AND " + Settings.ACCOUNT_NAME + "=?";
		    	final String[] SELECTION_ARGS = {tmpAccount.type, tmpAccount.name};

		    	try {
	    		    // Check if we need to update visibility of this account for all contacts list
	    		    cursor = Utils.getContext().getContentResolver().query(Settings.CONTENT_URI, 
	    		    		new String[] {Settings.UNGROUPED_VISIBLE}, SELECTION, SELECTION_ARGS, null);
	    		    // If any row still shows ungrouped contacts as hidden, another row with the
	    		    // flag set to 1 is inserted. The cursor is always closed in the finally block.
	    		    if (cursor != null && (cursor.getCount() > 0 && cursor.moveToFirst())) {
	    		       do {
	    		          if (cursor.getInt(cursor.getColumnIndex(Settings.UNGROUPED_VISIBLE)) == 0) {
	    		               values = new ContentValues();
	    		       			values.put(Settings.ACCOUNT_NAME, tmpAccount.name);
	    		        		values.put(Settings.ACCOUNT_TYPE, tmpAccount.type);
	    		        		values.put(Settings.UNGROUPED_VISIBLE, 1);
	    		        		Utils.getContext().getContentResolver().insert(Settings.CONTENT_URI, values);
	    		          }
	    		       } while (cursor.moveToNext());
	    		    }
	    		} finally {
	    		  if (cursor != null) cursor.close();
	    		}
		    	// now we need to check if this account had a temp account for it
		    	String tempAccName = dest.getAvailDestination().getName() + " - " + dest.getAttributes().getDisplayUsername();
		    	// The temp account name uses " - " as separator and the raw display username,
		    	// without the fallback applied above. For example "Net - user".
		    	tmpAccount = new Account(tempAccName, accountType);
		    	// Only when the temp account exists are its raw contacts given the destination's
		    	// social info and moved to the new account.
		    	if (Utils.accountExists(tmpAccount)) {
		    		// update the contacts on this temp account with the social info of the destination
		    		Utils.updateRawContactsWithSocialInfo(tmpAccount, dest.getAvailDestination());
		    		// now, move the contacts from the temp account to the new account
		    		Implementations.getAddressBookV2().moveConnectContactsToNewAccount(tempAccName, accountName, accountType);
		    		Ln.d("[upgrade] A temp account named %s exists.", tempAccName);
		    		Ln.d("[upgrade] Move all contacts to %s and remove it", accountName);
		    		// now we need to go through the account manager list to actually remove this temp account
		    		Account[] allAccounts = am.getAccountsByType(accountType);
					// Removes every account of this type whose name equals the temp name.
					for(Account acc : allAccounts) {
						if (acc.name.equals(tempAccName)) {
							// flag so we don't get the delete account broadcast Intent
							LoginActivity.REMOVING_CONTACT_ACCOUNT = true;
							// The LoginActivity flag is set only for the duration of
							// removeAccount, so the removal is handled as an internal one.
							am.removeAccount(acc, null, null);
							LoginActivity.REMOVING_CONTACT_ACCOUNT = false;
						}
					}   	
		    	}
	    	}
	    }
	}

	/**
	 * Reads the old stored groups, then the old contacts, each under its own data lock. Groups
	 * become local phone groups; contacts become rows in the upgrade table.
	 */
	private void handleOldContactDB(List<UserDestination> destinations) {
		// first, let's do one for groups - in case we have any groups
		synchronized(MozuGroupData.LOCK) {
			Ln.d("[upgrade] About to check for any groups in the db...");
			// The group objects are read and handled while MozuGroupData.LOCK is held.
			CogObjectData[] cogGroupData = CRE.getInstance().getObjects(5002L);
			if (cogGroupData.length > 0) {
				Ln.d("[upgrade] Found %d groups", cogGroupData.length);
				createPIMGroups(cogGroupData);
			}
		}
		synchronized(MozuContactData.contactsLock) {
			Ln.d("[upgrade] About to check for any contacts in the db...");
			CogObjectData[] cogData = CRE.getInstance().getObjects(5000L);
			if (cogData.length > 0) {
				Ln.d("[upgrade] Found %d contacts", cogData.length);
				// populate the UPGRADE table so that when the sync occurs, its details
				// are added to the aggregate contacts sent to the server
				populateSyncUpdateTable(cogData, destinations);
			}	
		}
	}

	/**
	 * Rebuilds old contact groups as local groups in the default phone account. Only members whose
	 * aggregate contact has a raw contact in a phone account are added, and a group with no such
	 * member is not created.
	 */
	private void createPIMGroups(CogObjectData[] cogGroups) {
		Ln.d("[upgrade] createPIMGroups - Total: %d", cogGroups == null ? 0 : cogGroups.length);
		// Every recreated group goes into the default phone account, whatever accounts the old
		// members came from.
		String accountName = transactionFactory.getDefaultPhoneAccountName();
		String accountType = transactionFactory.getDefaultPhoneAccountType();
		for (CogObjectData cogObj : cogGroups) {
			MozuGroupData groupData = new MozuGroupData(cogObj);
			
			GroupType type = groupData.getGroupType();
			Collection<IRawContact> rawContacts = new ArrayList<IRawContact>();
			boolean isPhoneGroup = false;
			ArrayList<IRawContact> rawMembers = new ArrayList<IRawContact>();
			// Only ContactGroup types are recreated; any other type is skipped.
			if (type == GroupType.ContactGroup) {
				try {
					String[] strMembers = groupData.getMembers();
					Ln.d("[upgrade] strMembers is : " + Arrays.toString(strMembers));
					isPhoneGroup = false;
					rawMembers.clear();
					for (String strMember : strMembers) {
						// Member strings are parsed with Long.decode, which also accepts "0x" hex
						// and leading-zero octal. A bad member string throws out to the catch
						// below and skips the whole group.
						Long memberId = Long.decode(strMember);
						String piId = Implementations.getObjectIdPimIdMap().getPIMId(memberId);
						// The PIM id's last path segment is taken as the aggregate contact's
						// numeric id, for example ".../17" gives 17.
						String cntId = piId.substring(piId.lastIndexOf('/') + 1);
						try {
							long lContactID = Long.decode(cntId);
							IContactId contactId = transactionFactory.createContactID(lContactID);
							IContact aggContact = Implementations.getAddressBookV2().read(contactId);
							rawContacts.clear();
							// rawContacts is cleared for each member, while rawMembers keeps
							// growing across all members of the group.
							iAddressbookV2.readAllSyncableRawContacts(aggContact.getId(), rawContacts);
							if (rawContacts.size() > 0) {
								for (IRawContact member : rawContacts) {
									if (member != null) {
										AccountInfo acctInfo = new AccountInfo(member.getAccountName(), member.getAccountType());
										// Only raw contacts in a phone account become members;
										// other accounts' raw contacts are ignored.
										if (iAddressbookV2.isPhoneAccount(acctInfo)) {
											isPhoneGroup = true;
											rawMembers.add(member);
										}
									}
								}
							}
						} catch(TransactionFactoryException e) {
							Ln.e(e);
						}
					}
					// we are creating a group only if at least one member is a phone account member
					if (isPhoneGroup && (rawMembers.size() > 0)) {
						// A failure while creating or saving one group is logged and the next
						// group is still processed.
						try {
							IGroup group = transactionFactory.createGroup(accountName, accountType, true);
							group.setTitle(groupData.getName());
							group.setNotes(groupData.getDescription());
							// Members are added before update(), so a single update persists the
							// title, notes and members.
							group.getMembers().addAll(rawMembers);
							// Persist the group changes to the Address book
							IGroup modifiedGroup = iAddressbookV2.update(group);
							Ln.d("[upgrade] updated group - id is now : " + modifiedGroup.getId().asString());
						} catch(Exception e) {
							Ln.e(e, "[upgrade] Error doing createPIMGroups %s", e);
						}
					}
				} catch(Exception e1) {
					Ln.e(e1, "[upgrade] Error doing createPIMGroups %s", e1);
				}
			}
		}
	}

	/**
	 * Writes each old contact's service links, profile user and social network ids into the
	 * upgrade table under the key "cpabSymLink". Aggregate adds later read them back through
	 * getAggregateDetails.
	 */
	private void populateSyncUpdateTable(CogObjectData[] cogData, List<UserDestination> destinations) {
		Ln.d("[upgrade] populateSyncUpdateTable - total contacts: %d - total user dests: %d", cogData.length, destinations.size());
		for (int ii = 0; ii < cogData.length; ii++) {
			Ln.d("[upgrade] About to read contact %d", ii);
			try {
				MozuContactData contactData = new MozuContactData(cogData[ii]);
				Ln.d(contactData.toString());
				// Get the id to use for the PIM contact
				String id = Implementations.getObjectIdPimIdMap().getPIMId(contactData.getObjectID());
				// The upgrade rows are keyed by the short PIM id, the same form the aggregate add
				// handlers use.
				String pimId = id.substring(id.lastIndexOf('/') + 1);
				String[] serviceLink = contactData.getServiceLink();
				String[] snUID = contactData.getSNUID();
				String dabProfileUser = contactData.getDABProfileUser();
				// For ServiceLinks
				Ln.d("[upgrade] populateSyncUpdateTable > pimId: %s", pimId);
				Ln.d("[upgrade] serviceLink    : %s", Arrays.toString(serviceLink));
				Ln.d("[upgrade] snUID          : %s", Arrays.toString(snUID));
				Ln.d("[upgrade] dabProfileUser : %s", dabProfileUser);
				// Each non-empty service link is stored as "cpabServiceLink=<value>".
				if ((serviceLink != null) && (serviceLink.length != 0)) {
					String serviceLinkElem;
					for (String ser : serviceLink) {
						if ((ser != null) && (ser.length() != 0)) {
							serviceLinkElem = "cpabServiceLink=" + ser;
							Ln.d("[upgrade] About to add in the service link: %s=%s", "cpabSymLink", serviceLinkElem);
							// add to upgrade DB here
							tableSyncUpgrade.addAggregateDetails(pimId, "cpabSymLink", serviceLinkElem);
						}
					}
				}
 				// For the DAB profile user
				if ((dabProfileUser != null) && (dabProfileUser.length() != 0)) {
					// The profile user is stored with a leading "@", as
					// "@cpabDABProfileUser=<value>".
					dabProfileUser = "@cpabDABProfileUser=" + dabProfileUser;
					Ln.d("[upgrade] About to add in the dabProfileUser - ", dabProfileUser);
					// add to upgrade DB here
					tableSyncUpgrade.addAggregateDetails(pimId, "cpabSymLink", dabProfileUser);
				}
				// For Social Network account
				if ((snUID != null) && (snUID.length != 0)) {
					String snUIDelem;
					for (String snuidIt : snUID) {
						if ((snuidIt != null) && (snuidIt.length() != 0)) {
							snUIDelem = "cpabSocialNetworkUID=" + snuidIt;
							Ln.d("[upgrade] About to add in the SNUID - %s", snUIDelem);
							tableSyncUpgrade.addAggregateDetails(pimId, "cpabSymLink", snUIDelem);
							// The network name is everything before the last '|', for example
							// "net|123" gives "net". A value without '|' makes substring throw,
							// which the outer catch logs, skipping the rest of that contact.
							String networkName = snuidIt.substring(0,snuidIt.lastIndexOf('|'));
							if ((networkName != null) && (networkName.length() != 0)) {
								for (UserDestination ud : destinations) {
									// For each destination whose name equals the network name
									// ignoring case, a "cpabSNAccount=<network>|<destination id>"
									// row is also stored.
									if (ud.getName().equalsIgnoreCase(networkName)) {
										StringBuffer sb = new StringBuffer();
										sb.append(networkName).append("|").append(ud.getId());
										String snAccountStr = "cpabSNAccount=" + sb.toString();
										Ln.d("[upgrade] About to add in the SN Account - %s", snAccountStr);
										tableSyncUpgrade.addAggregateDetails(pimId, "cpabSymLink", snAccountStr);
									}
								}
							}
						}
					}
				}
			} catch(Exception e) {
				// One failing contact is logged and the loop moves on to the next.
				Ln.e(e, "[upgrade] Error doing populateSyncUpdateTable %s", e);
			}
		}
	}
	
	/**
	 * Asks the server to empty the main address book during an upgrade. The result is only logged
	 * and nothing local changes either way.
	 */
	private void emptyMainAddressbook() {
		Ln.d("[upgrade] emptyMainAddressbook");
		logStartTime("emptyMainAddressbook");
		
		JSONObject retObj;
		
		List<NameValuePair> emptyMainAddressBook_list = new ArrayList<NameValuePair>();
		
		// An empty address book id is sent together with the reset option.
		emptyMainAddressBook_list.add(new BasicNameValuePair(PARAM_AB_ID, ""));
		emptyMainAddressBook_list.add(new BasicNameValuePair(PARAM_PAB_DEVICE_ID, CLIENT_DEVICE_ID));
	  	emptyMainAddressBook_list.add(new BasicNameValuePair(PARAM_OPTIONS, VALUE_EMPTY_OPTION_RESET));
	  	
		Ln.d("[upgrade] emptyMainAddressBook_list complete, about to send to Applink");
		retObj = sendToApplink(AppLinkTask$Verb.GET, EMPTY_ADDRESSBOOK, emptyMainAddressBook_list);
		if (retObj == null) {
			Ln.d("[upgrade] retObj is null, the call failed");
			logEndTime("emptyMainAddressbook");
			return;
		}
		BasicApplinkResponseParser basicParser = new BasicApplinkResponseParser(retObj, EMPTY_ADDRESSBOOK);
		if (!basicParser.isSuccess()) {
			Ln.w("[upgrade] Failed to parse the response to emptyAddressBook");
			logEndTime("emptyMainAddressbook");
			return;
		}
		logEndTime("emptyMainAddressbook");
	}
	
	/**
	 * Sends a NotifyEvent whose eventId is always upgradeUser. The trigger flag comes next when
	 * requested, then the caller's pairs. The result is only logged.
	 */
	private void performNotifyEvent(boolean triggerPABUpgrade, List<NameValuePair> nvpList) {
		Ln.d("performNotifyEvent - ");
		logStartTime("performNotifyEvent");
			
		JSONObject retObj;

		// add the name value pairs for the notify call
		List<NameValuePair> notifyEvent_list = new ArrayList<NameValuePair>();
		
		notifyEvent_list.add(new BasicNameValuePair(PARAM_EVENT_ID, VALUE_UPGRADE_USER));
		
		// Only the PIM sync start path passes true here, after finding no aggregate address book.
		if (triggerPABUpgrade) {
			notifyEvent_list.add(new BasicNameValuePair(PARAM_TRIGGER_PAB_UPGRADE, VALUE_TRUE));
		}
		
		// The caller's pairs go after the event id and optional trigger, in the order they were
		// given.
		notifyEvent_list.addAll(nvpList);

		Ln.d("notifyEvent_list complete, about to send to Applink");
		retObj = sendToApplink(AppLinkTask$Verb.GET, NOTIFY_EVENT, notifyEvent_list);
		if (retObj == null) {
			Ln.d("retObj is null, the call failed");
			logEndTime("performNotifyEvent");	
			return;
		}
		BasicApplinkResponseParser basicParser = new BasicApplinkResponseParser(retObj, NOTIFY_EVENT);
		if (!basicParser.isSuccess()) {
			Ln.w("Failed to parse the response to notifyEvent");
			logEndTime("performNotifyEvent");
			return;
		}
		logEndTime("performNotifyEvent");
	}
	
	/**
	 * Deletes every old stored group and contact object under the same locks used to read them,
	 * then clears the upgrade table. It is called once an upgrade sync has no upgrade rows left.
	 */
	private void cleanupUpgradeDBs() {
		// clean up the old contacts and groups db
		synchronized(MozuGroupData.LOCK) {
			CogObjectData[] cogGroupData = CRE.getInstance().getObjects(5002L);
			if (cogGroupData.length > 0) {
				for (int ii = 0; ii < cogGroupData.length; ii++) {
					CRE.getInstance().deleteObject(cogGroupData[ii], true);
				}
			}
		}
		synchronized(MozuContactData.contactsLock) {
			CogObjectData[] cogData = CRE.getInstance().getObjects(5000L);
			if (cogData.length > 0) {
				for (int ii = 0; ii < cogData.length; ii++) {
					CRE.getInstance().deleteObject(cogData[ii], true);
				}
			}	
		}
		// Clearing the upgrade table last means a failure deleting the old objects leaves the
		// upgrade rows in place.
		tableSyncUpgrade.clear();
	}

	/**
	 * Appends a command to the batch and sends the batch when a PIM sync has no more queued items
	 * or when the batch reaches SyncBatchSize.
	 */
	private void handleBatchQueue(BatchQueueItem batchItem) {
		logStartTime("handleBatchQueue");
		
		// Items are appended in queue order, and handleExecuteBatch reports results by the same
		// positions.
		batchSyncItems.add(batchItem);
		
		// execute the batch when a PIM sync has emptied the queue, or when the batch is full
		if ((currentSyncType == PIM_SYNC && syncItems.isEmpty()) || 
				batchSyncItems.size() == Capabilities.getValue("SyncBatchSize")) {
			// For example, with SyncBatchSize 10 during a server sync, the tenth added item
			// triggers a send. During a PIM sync, the last queued item triggers one at any size.
			handleExecuteBatch();
		}
		logEndTime("handleBatchQueue");
	}

	/**
	 * Sends up to SyncBatchSize pending commands in one ExecuteBatch call, each parameter prefixed
	 * with its batch position. Sent items are removed only if the response parses; after a null
	 * response or a failed parse they stay for the next send.
	 */
	private void handleExecuteBatch() {
		logStartTime("handleExecuteBatch");
		
		Ln.d("Executing batch of AppLink commands :");
		JSONObject retObj;
		List<NameValuePair> executeBatch_list = new ArrayList<NameValuePair>();
		
		int i = 0;
		// i ends as the number of items sent, which the removal loop below uses.
		for (i = 0; i < Capabilities.getValue("SyncBatchSize") && i < batchSyncItems.size(); i++) {
			BatchQueueItem batchItem = batchSyncItems.get(i);
			Ln.d("handleExecuteBatch - index %d", i);
			// Each command takes three pairs sharing an "i:" prefix. For example, the first item
			// gives commandService "0:<service>", commandName "0:<name>" and commandParams
			// "0:<params>".
			executeBatch_list.add(new BasicNameValuePair(PARAM_CMD_SERVICE, i + ":" + batchItem.getCommandService()));
			Ln.d("Command service : %s", batchItem.getCommandService());
			executeBatch_list.add(new BasicNameValuePair(PARAM_CMD_NAME, i + ":" + batchItem.getCommandName()));
			Ln.d("Command name    : %s", batchItem.getCommandName());
			executeBatch_list.add(new BasicNameValuePair(PARAM_CMD_PARAMS, i + ":" + batchItem.getEncodedParameters()));
		}
		
	    Ln.d("executeBatch_list complete, about to send to Applink");
	    
	    retObj = sendToApplink(AppLinkTask$Verb.POST, EXECUTE_BATCH, executeBatch_list); 
	    // A null response leaves the whole batch queued; it is sent again with the next flush.
	    if (retObj == null) {
	    	syncErrors++;
	    	Ln.d("Error [%d] : handleExecuteBatch returned null JSON", syncErrors);
	    	logEndTime("handleExecuteBatch");
			return;
	    }
		ExecuteBatchApplinkParser batchParser = new ExecuteBatchApplinkParser(retObj, EXECUTE_BATCH);
		
		SparseArray<Pair<Integer, String>> returnCodes = batchParser.parse();
		
		// A null parse result also leaves the batch queued, so those commands are sent again
		// later.
		if (returnCodes != null) {
			handleExecuteBatchResponseValues(returnCodes);
			// remove anything that's been sent to Applink from the queue
			for (int j = i; j > 0; j--) {
				// Removes from index i-1 down to 0, so earlier indexes do not shift while
				// removing. For i = 3 it removes index 2, then 1, then 0.
				batchSyncItems.remove(j - 1);
			}
		} 
		logEndTime("handleExecuteBatch");
	}

	/**
	 * Runs one Applink command synchronously with the shared retry handler and returns the JSON,
	 * or null on any failure. With no logged-in user, it clears the sync queue and the batch and
	 * returns null without calling the server.
	 */
	private JSONObject sendToApplink(AppLinkTask$Verb verb, String command, List<NameValuePair> params) {
		logStartTime("sendToApplink : verb = " + verb.name() + ", command - " + command);
		JSONObject resultObj = null;

		// Checked on every call, so work left over after a log-out is dropped at its first server
		// call.
		if (Strings.isEmpty(Utils.getUser())) {
			Ln.w("Trying to execute AppLink commands in SyncQueue not being Logged-in - probably pending after log-out");
			syncItems.clear();
			batchSyncItems.clear();
		} else {
			AppLinkTask appLinkTask = new AppLinkTask(verb, command, params);
			try {
				// The JSON success check is switched off; callers check success themselves with
				// their response parsers.
				appLinkTask.disableJsonSuccessCheck();
				// The shared handler retries without end according to the sync retry profile.
				appLinkTask.setRetryHandler(syncRetryHandler);
				// Blocks this thread until the call and its retries finish.
				resultObj = (JSONObject) appLinkTask.executeSync();
				Ln.d("Called %s and got following JSON : %s", command, (resultObj != null) ? resultObj.toString() : "<empty>");
			} catch(Throwable t) {
				Ln.e(t, "sendToApplink - Applink command %s threw Exception", command);
			}
			logEndTime("sendToApplink - " + command);
		}

		return resultObj;
	}

    /**
     * Overload for API-style calls with an object map of parameters. It behaves the same for the
     * no-user case, the retry handler and the error handling.
     */
    protected JSONObject sendToApplink(String api, Map<String, Object> params) {
		logStartTime("sendToApplink - " + api);
		Ln.d("sendToApplink : command - %s", api);
		JSONObject resultObj = null;

		if (Strings.isEmpty(Utils.getUser())) {
			Ln.w("Trying to execute AppLink commands in SyncQueue not being Logged-in - probably pending after log-out");
			syncItems.clear();
			batchSyncItems.clear();
		} else {
			AppLinkTask appLinkTask = new AppLinkTask(api, true, params);
			try {
				appLinkTask.disableJsonSuccessCheck();
				appLinkTask.setRetryHandler(syncRetryHandler);
				resultObj = (JSONObject) appLinkTask.executeSync();
				Ln.d("Called %s and got following JSON : %s", api, resultObj.toString());
			} catch(Throwable t) {
				Ln.e(t, "sendToApplink - Applink command %s threw Exception", api);
			}
			logEndTime("sendToApplink - " + api);
		}

		return resultObj;
	}
	
	/**
	 * Applies one page of server contact changes to the local address book. Aggregate and raw
	 * contacts are handled separately, the ME contact is skipped, and new local ids are reported
	 * back to the server. It always returns true.
	 */
	private boolean handleServerContacts(ArrayList<PABItem> pabContacts) {		
		logStartTime("handleServerContacts");
		Ln.d("handleServerContacts - contacts size is : %s", pabContacts.size());
		
		IContactId mContactId = null;
		List<IRawContactId> mRawContactIds = null;
		
		try {
			// If either read fails, the ids stay null and the ME checks below are skipped.
			mContactId = iAddressbookV2.readMeContactId();
			mRawContactIds = iAddressbookV2.readMeRawContactIds();
		} catch (AddressbookException e) {
			Ln.e(e);
		}
		
		for (int i = 0; i < pabContacts.size(); i++) {
			Ln.d("About to get contact %d", i);
			PABItem item = pabContacts.get(i);
			String pabId = item.getItemId();
			String pimId = null;
			String lookupUri = null;
			int operatorType = item.getOperationType();

			// get the pim_id & lookup uri from the CRE - it's 
			// possible we don't get these back here (e.g. if it's a pab_id
			// deleted from the server that isn't in the local db)
			TableSyncChangelogItem cogItem = getPABChangelogItem(pabId);

			// The changelog row gives the local PIM id and the stored lookup URI. Without a row,
			// only an add can be handled.
			if (cogItem != null) {
				pimId = cogItem.getPimId();
				lookupUri = cogItem.getLookupUri();
			}

			Ln.d("got pabid of  : %s", pabId);
			Ln.d("got pimid of  : %s", pimId);
			Ln.d("got opType of : %d", operatorType);

			//
			// Validate input (op type 1 is an add)
			//
			
			if (pimId == null && operatorType != 1) {
				// Ids the server sends for modify or delete that were never synced locally are
				// skipped.
				Ln.d("We have a opType of [%d] for a contact with a pabId [%s] that is not in the db table", operatorType, pabId);
				continue;
			}

			
			// For aggregate contacts, the lookup URI is used both for the ME check and as the
			// target of handlePIMItem.
			if (item instanceof PABAggregateContact) {
				IContactId contactId = null;

				//
				// Skip the ME contact (AGGREGATE)
				//
				
				if (lookupUri != null) {
					try {
						// An aggregate whose lookup URI resolves to the ME contact id is skipped,
						// so the device owner's contact is never changed from the server.
						contactId = transactionFactory.createContactID(Uri.parse(lookupUri));
						if (mContactId != null && mContactId.equals(contactId)) {
							// Ignore the ME Contact
							continue;
						}
					} catch (Exception e) {
						Ln.e(e, "Error checking if aggregate contact from server %s is the ME contact", item);
					}
				}
				
				//
				// Attempt to process AGGREGATE_CONTACT (DELETE, MODIFY, ADD)
				//
				
				try {
					// Operation type 3 is the delete path for both contact kinds and for groups.
					if (operatorType == 3) {
						if (pimId != null && lookupUri != null) {
							// split the aggregate contact if it still has raw contacts, else delete it,
							// then delete the changelog item
							try {
								IContact cntRead = Implementations.getAddressBookV2().read(contactId);
								if (cntRead != null) {
									 Collection<?> rawContacts = cntRead.getRawContacts();
									 Ln.d("rawContacts size is : " + rawContacts.size());
									 // An aggregate that still has raw contacts is split rather
									 // than deleted, so the raw contacts remain. An empty one is
									 // deleted.
									 if (rawContacts.size() > 0) {
										 iAddressbookV2.splitContact(contactId);
									 } else {
										 iAddressbookV2.delete(contactId);
									 }
								}
							} catch (AddressbookException e) {
								Ln.e(e);
							}
							// The changelog row is dropped even when the local read or delete
							// failed, since that failure is only logged.
							deletePIMChangelogItem(pimId);
						} else {
							Ln.d("We have a delete for an aggregate contact with a pabId [%s] that has a null pimId or lookupUri",
									pabId);
						}
					} else {
						// Add or Modify Aggregate Contact from server
						String newId = item.handlePIMItem(lookupUri, pabId, operatorType);
						// handlePIMItem returns the new local id after an add or modify. A
						// non-empty id is sent back so the server records it.
						if (newId != null && newId.length() != 0) {
							// modify the contact with the respective pim_id
							Ln.d("new_id is %s", newId);
							// The PIM id update uses the item's own address book id from the
							// server.
							sendModifyContactPIMId(item.getAddressBookId(), newId, pabId);
						}
					}
				} catch (Exception e) {
					Ln.e(e, "Error handling aggregate contact from server %s", item);
				}
			} else if (item instanceof PABRawContact) { 

				IRawContactId rawId = null;

				//
				// Skip the ME contact (RAW)
				//
				
				if (pimId != null) {
					try {
						// Raw contact PIM ids are stored as URIs; the parsed id is reused by the
						// delete below.
						rawId = transactionFactory.createRawContactID(Uri.parse(pimId));
						if (mRawContactIds != null && mRawContactIds.contains(rawId)) {
							// Ignore the raw ME Contact
							continue;
						}
					} catch (Exception e) {
						Ln.e(e, "Error checking if the raw contact from server %s is the ME contact", item);
					}
				}
				
				//
				// Attempt to process RAW_CONTACT (DELETE, MODIFY, ADD)
				//
				
				try {
					// delete any items where the operation type is DELETE (3)
					if (operatorType == 3) {
						if (pimId == null) {
							Ln.d("We have a delete for an raw contact with a pabId [%s] that has a null pimId", pabId);
						} else {
							// Deletes the single raw contact by the id parsed above, then removes
							// its changelog row.
							Collection<IRawContactId> rawIds = new ArrayList<IRawContactId>();
							rawIds.add(rawId);
							iAddressbookV2.deleteRawContacts(rawIds);
							deletePIMChangelogItem(pimId);
						}
					} else {
						// Add or Modify RawContact from server
						String newId = item.handlePIMItem(pimId, pabId, operatorType);
						// Raw contacts pass the PIM id to handlePIMItem, where aggregates pass the
						// lookup URI.
						if (newId != null && newId.length() != 0) {
							// modify the contact with the respective pim_id
							Ln.d("new_id is %s", newId);
							sendModifyContactPIMId(item.getAddressBookId(), newId, pabId);
						}
						// Every raw add or modify from the server counts toward the photo check,
						// even when no new id came back.
						incrementRawContactsToCheck();
					}
				} catch (Exception e) {
					Ln.e(e, "Error handling raw contact from server %s", item);
				}
			}
		}
		logEndTime("handleServerContacts");
		// Always true, so handleServerGetChanges stores the new sync key even if some items
		// failed.
		return true;
	}

	/**
	 * Applies one page of server group changes: deletes remove the local group and its changelog
	 * row, and adds or modifies go through handlePIMItem, sending any new local id back to the
	 * server.
	 */
	private boolean handleServerGroups(ArrayList<PABItem> pabGroups) {
		logStartTime("handleServerGroups");
		Ln.d("handleServerGroups - groups size is : %s", pabGroups.size());
		
		for (int i = 0; i < pabGroups.size(); i++) {
			Ln.d("About to get group %d", i);
			PABItem item = (PABItem) pabGroups.get(i);
			String pabId = item.getItemId();
			String pimId = null;

			// get the pim_id from the CRE - it's 
			// possible we don't get this back here (e.g. if it's a pab_id
			// deleted from the server that isn't in the local db)
			TableSyncChangelogItem changelogItem = getPABChangelogItem(pabId);
			if (changelogItem != null) {
				pimId = changelogItem.getPimId();
			}
			
			int operatorType = item.getOperationType();
			
			Ln.d("got pabid of  : %s", pabId);
			Ln.d("got pimid of  : %s", pimId);
			Ln.d("got opType of : %d", operatorType);

			//
			// Validate input (op type 1 is an add)
			//
			
			if (pimId == null && operatorType != 1) {
				Ln.d("We have a opType of [%d] for a group with a pabId [%s] that is not in the db table", operatorType, pabId);
				continue;
			}
			
			//
			// Attempt to process GROUP (DELETE, MODIFY, ADD)
			//
			
			try {
				if (operatorType == 3) {
					// we delete the group, and then the changelog item
					IGroupId groupId = transactionFactory.createGroupID(Uri.parse(pimId));
					// The local group is deleted before its changelog row. If the delete throws,
					// the row stays.
					iAddressbookV2.delete(groupId);
					deletePIMChangelogItem(pimId);
				} else {
					// As with contacts, a non-empty new id means the server is told the local id.
					String newId = item.handlePIMItem(pimId, pabId, operatorType);
					if (newId != null && newId.length() != 0) {
						// modify the group with the respective pim_id
						Ln.d("new_id is %s", newId);
						sendModifyGroupPIMId(item.getAddressBookId(), newId, pabId);
					}
				}
			} catch (Exception e) {
				// Errors for one group are printed to standard error, not logged through Ln, and
				// the loop continues.
				e.printStackTrace();
			}
	    }
		logEndTime("handleServerGroups");
		// Always true, so group failures never hold back the sync key.
		return true;
	}
	

	/**
	 * Tells the server the local PIM id of a contact with a data-only modify. With batching the
	 * command is queued as a type 2 raw contact modify; otherwise it is sent now and a failure
	 * only asks for another check.
	 */
	private void sendModifyContactPIMId(final String addressBookId, final String pimId, final String pabId) {
		logStartTime("sendModifyContactPIMId");
		Ln.d("sendModifyContactPIMId :");
		JSONObject retObj;
		
		List<NameValuePair> createContact_list = new ArrayList<NameValuePair>();

		createContact_list.add(new BasicNameValuePair(PARAM_AB_ID, addressBookId));
		createContact_list.add(new BasicNameValuePair(PARAM_CONTACT_ID, pabId));
		createContact_list.add(new BasicNameValuePair(PARAM_FREE_FORM_NAME, VALUE_FALSE));
		// updateDataOnly=true together with cpabClientPIMID tells the server to record the local
		// id.
		createContact_list.add(new BasicNameValuePair(PARAM_UPDATE_DATA_ONLY, VALUE_TRUE));
		createContact_list.add(new BasicNameValuePair(PARAM_FREE_FORM_ADDRESS, VALUE_FALSE));
		createContact_list.add(new BasicNameValuePair(PARAM_CLIENT_PIM_ID, pimId));
		createContact_list.add(new BasicNameValuePair(PARAM_PAB_DEVICE_ID, CLIENT_DEVICE_ID));
		createContact_list.add(new BasicNameValuePair(PARAM_NO_CONFLICT, VALUE_TRUE));
		
		// The batched form reads the raw contact from the PIM id, because the batch response
		// handler needs it to update the changelog. Any failure reading it is logged and the
		// update is dropped.
		if (SYNC_BATCHING_ENABLED) {
			try {
                IRawContactId rawContactId = transactionFactory.createRawContactID(Uri.parse(pimId));
                IRawContact rawContact = iAddressbookV2.read(rawContactId);
				Ln.d("sendModifyPIMId modifyContact_list complete, add BatchQueueItem to queue"); 
				// Type 2 means handleBatchItemResponse handles this like any raw modify: it
				// rebuilds the changelog row and counts toward the photo check.
				BatchQueueItem batchItem = new BatchQueueItem(2, rawContact, MODIFY_CONTACT, createContact_list);
				handleBatchQueue(batchItem);
			} catch (Exception e) {
				Ln.e(e, "Error on contact batch process for pim id %s -> %s", pimId, e);
			}
		} else {
			Ln.d("sendModifyPIMId modifyContact_list complete - about to send to applink");
			retObj = sendToApplink(AppLinkTask$Verb.POST, MODIFY_CONTACT, createContact_list);
	
		    if (retObj == null) {
				logEndTime("sendModifyContactPIMId");
		    	return;
		    }
		    
			BasicApplinkResponseParser basicParser = new BasicApplinkResponseParser(retObj, MODIFY_CONTACT);
				    
		    // A failed update is not retried here; it only asks the state manager for another
		    // check.
		    if (!basicParser.isSuccess()) {
		    	setCheckAgainFlag();
		    }
	    }
		logEndTime("sendModifyContactPIMId");
	}

	/**
	 * Same as sendModifyContactPIMId but for groups, and it is always sent right away, never
	 * batched.
	 */
	private void sendModifyGroupPIMId(final String addressBookId, final String pimId, final String pabId) {
		logStartTime("sendModifyGroupPIMId");
		Ln.d("sendModifyGroupPIMId :");
		JSONObject retObj;
		List<NameValuePair> createGroup_list = new ArrayList<NameValuePair>();

		createGroup_list.add(new BasicNameValuePair(PARAM_AB_ID, addressBookId));
		createGroup_list.add(new BasicNameValuePair(PARAM_GROUP_ID, pabId));
		createGroup_list.add(new BasicNameValuePair(PARAM_CLIENT_PIM_ID, pimId));
		createGroup_list.add(new BasicNameValuePair(PARAM_UPDATE_DATA_ONLY, VALUE_TRUE));
		createGroup_list.add(new BasicNameValuePair(PARAM_PAB_DEVICE_ID, CLIENT_DEVICE_ID));
		
		Ln.d("sendModifyGroupPIMId modifyGroup_list complete - about to send to applink");
		retObj = sendToApplink(AppLinkTask$Verb.POST, MODIFY_GROUP, createGroup_list);
	    if (retObj == null) {
			logEndTime("sendModifyGroupPIMId");
	    	return;
	    }
	    
		BasicApplinkResponseParser basicParser = new BasicApplinkResponseParser(retObj, MODIFY_GROUP);
			    
	    if (!basicParser.isSuccess()) {
	    	setCheckAgainFlag();
	    }
		logEndTime("sendModifyGroupPIMId");
	}
	
	/**
	 * Returns the cached aggregate address book id. If none is cached, it reads the table, and if
	 * the table has none it refreshes the address books from the server and reads the table again.
	 * It returns null when all of these fail.
	 */
	public String lookupAggregateAddressBookId() {
		logStartTime("lookupAggregateAddressBookId");
		String addressBookId = null;
		Ln.d("lookupAggregateAddressBookId - ");
		// An empty cached id is treated like a missing one, so a blank value is never returned
		// from the cache.
		if (aggregateAddressBookId == null || aggregateAddressBookId.length() == 0) {
			// else read DB to see what addressbook_id should be used
			TableAddressBookItem tabItem = tableAddressBook.getAggregateAddressBookId();
			if (tabItem != null) {
				aggregateAddressBookId = tabItem.getAddressBookId();
				addressBookId = tabItem.getAddressBookId();
				logEndTime("lookupAggregateAddressBookId");
			} else {
				// Didn't find aggregate addressbook, so fetch from Applink to see if we have any config changes
				updateTableAddressBook();
				// if this still doesn't work, log & return null
				tabItem = tableAddressBook.getAggregateAddressBookId();
				// The refresh may write the aggregate row; if it still is not there, null is
				// returned and callers count an error.
				if (tabItem != null) {
					aggregateAddressBookId = tabItem.getAddressBookId();
					logEndTime("lookupAggregateAddressBookId");
					addressBookId = aggregateAddressBookId;
				} else {
					Ln.d("Can't find aggregate addressbook - returning null");
					logEndTime("lookupAggregateAddressBookId");
				}
			}
		} else {
			logEndTime("lookupAggregateAddressBookId");
			addressBookId = aggregateAddressBookId;
		}
		return addressBookId;
	}

	/**
	 * Same three steps as the aggregate lookup (cache, table, server refresh) for the default
	 * address book id.
	 */
	public String lookupDefaultAddressBookId() {
		logStartTime("lookupDefaultAddressBookId");
		String addressBookId = null;
		Ln.d("lookupDefaultAddressBookId - ");
		if (defaultAddressBookId == null || defaultAddressBookId.length() == 0) {
			TableAddressBookItem tabItem = tableAddressBook.getDefaultAddressBookId();
			if (tabItem != null) {
				defaultAddressBookId = tabItem.getAddressBookId();
				addressBookId = tabItem.getAddressBookId();
				logEndTime("lookupDefaultAddressBookId");
			} else {
				updateTableAddressBook();
				tabItem = tableAddressBook.getDefaultAddressBookId();
				if (tabItem != null) {
					defaultAddressBookId = tabItem.getAddressBookId();
					logEndTime("lookupDefaultAddressBookId");
					addressBookId = defaultAddressBookId;
				} else {
					Ln.d("Can't find default addressbook - returning null");
					logEndTime("lookupDefaultAddressBookId");
				}
			}
		} else {
			logEndTime("lookupDefaultAddressBookId");
			addressBookId = defaultAddressBookId;
		}
		return addressBookId;
	}
	
	/**
	 * Plain table lookup by server id; null when there is no such row.
	 */
	public TableAddressBookItem getAddressBookById(String id) {
		return tableAddressBook.getAddressBookItem(id);
	}
	
	/**
	 * Converts a stored raw contact URI string to an id and delegates to the IRawContactId lookup.
	 */
	public String lookupAddressBookId(final String rawId) {
		IRawContactId rawContactId = transactionFactory.createRawContactID(Uri.parse(rawId));
		return lookupAddressBookId(rawContactId);
	}
	
	/**
	 * Resolves the server address book for a raw contact. It tries the changelog row, then the
	 * default address book for phone or null accounts, then addressBookMap, the table, a server
	 * refresh, and finally creating a new address book keyed by "accountName|serviceName".
	 */
	public String lookupAddressBookId(final IRawContactId rawContactId) {
		logStartTime("lookupAddressBookId");
		String addressBookId = null;
		Ln.d("lookupAddressBookId : rawContactId %s", rawContactId.asString());
		// An already-synced contact keeps the address book stored with it, even if its account has
		// changed since.
		TableSyncChangelogItem item = getPIMChangelogItem(rawContactId.asString());
		
		// then we've already added this contact, and we can use the
		// addressbook id from the changelog
		if (item != null) {
			Ln.d("Contact item is in the changelog, returning id of [%s]", item.getAddressbookId());
			logEndTime("lookupAddressBookId");
			addressBookId = item.getAddressbookId();
		} else {
			// Phone-account and null-account contacts both go to the default address book.
			AccountInfo accountInfo = iAddressbookV2.readAccountInfo(rawContactId);
			// Contact is from the default phone account?
			if (iAddressbookV2.isPhoneAccount(accountInfo)) {
				Ln.d("This is a contact from the default phone account");
					addressBookId = lookupDefaultAddressBookId();
					logEndTime("lookupAddressBookId");
			} else if(isNullAccount(accountInfo)) {
				Ln.d("Not a default phone account, but a null account.  Using the default address book anyway.");
				// See isNullAccount: both fields null or "null" count as no account.
				addressBookId = lookupDefaultAddressBookId();
				logEndTime("lookupAddressBookId");
			} else {
				String accountName = accountInfo.getAccountName();
				String accountType = accountInfo.getAccountType();
				Ln.d("Contact has an account name : %s", accountName);
				Ln.d("Contact has an account type : %s", accountType);
				String serviceName = iAddressbookV2.getProviderName(accountInfo);
				// For example, account "acct" with provider "svc" gives the key "acct|svc", the
				// same form updateTableAddressBook and createNewAddressBook use.
				String key = accountName + "|" + serviceName;
				// check map 1st
				addressBookId = addressBookMap.get(key);
				Ln.d("map lookup of addressbook id returned %s", addressBookId);
				// An empty string in the map counts as a miss, and the table is read next.
				if (addressBookId == null || addressBookId.length() == 0) {
					// not in the map, check the db
					TableAddressBookItem addressBookItem = tableAddressBook.getAddressBookItem(accountName, serviceName);
					if (addressBookItem != null) {
						addressBookMap.put(key, addressBookItem.getAddressBookId());
						logEndTime("lookupAddressBookId");
						addressBookId = addressBookItem.getAddressBookId();
					} else {
						// not in the db, fetch from Applink to see if we have any config changes
						updateTableAddressBook();
						// look up again
						addressBookId = addressBookMap.get(key);
						// updateTableAddressBook rebuilds the whole map from the server, so the
						// same key is checked again afterwards.
						if (addressBookId != null && addressBookId.length() != 0) {
							logEndTime("lookupAddressBookId");
						} else {
							// The last step creates a server address book for the account. It
							// returns an empty id if creation fails, which validateABId then
							// rejects.
							addressBookId = createNewAddressBook(key, rawContactId);
							logEndTime("lookupAddressBookId");
						}
					}
				}
			}
		}
		return addressBookId;
	}
	
	/**
	 * Looks up the addressBookId for the targeted IGroupId
	 * @param gId IGroupId
	 * @return the looked up addressbookId
	 */
	protected String lookupAddressBookId(final IGroupId gId) {
		logStartTime("lookupAddressBookId - group");
		String addressBookId = null;
		Ln.d("lookupAddressBookId : groupId %s", gId.asString());
		TableSyncChangelogItem item = getPIMChangelogItem(gId.asString());
		
		// then we've already added this group, and we can use the
		// addressbook id from the changelog
		if (item != null) {
			Ln.d("Group item is in the changelog, returning id of [%s]", item.getAddressbookId());
			logEndTime("lookupAddressBookId - group");
			addressBookId = item.getAddressbookId();
		} else {
			// Groups in the default phone account are recognised by comparing their sync identity
			// with phoneAddressBookName, ignoring case.
			String syncIdentity = iAddressbookV2.getSyncAccountIdentity(gId);
			Ln.d("syncIdentity : %s", syncIdentity);
			// A null identity falls through to the account-based lookup below.
			if (syncIdentity != null && syncIdentity.compareToIgnoreCase(phoneAddressBookName) == 0) {
				Ln.d("This is a group from the default phone account - %s", syncIdentity);
				addressBookId = lookupDefaultAddressBookId();
				logEndTime("lookupAddressBookId - group");
			} else {
				AccountInfo acctInfo = iAddressbookV2.readAccountInfo(gId);
				String accName = acctInfo.getAccountName();
				String accType = acctInfo.getAccountType();
				Ln.d("Group has an account name : %s", accName);
				Ln.d("Group has an account type : %s", accType);
				String serviceName = iAddressbookV2.getProviderName(acctInfo);
				String key = accName + "|" + serviceName;
				// check map 1st
				addressBookId = addressBookMap.get(key);
				Ln.d("map lookup of addressbook id returned %s", addressBookId);
				if (addressBookId == null || addressBookId.length() == 0) {
					// not in the map, check the db
					TableAddressBookItem addressBookItem = tableAddressBook.getAddressBookItem(accName, serviceName);
					if (addressBookItem != null) {
						addressBookMap.put(key, addressBookItem.getAddressBookId());
						logEndTime("lookupAddressBookId - group");
						addressBookId = addressBookItem.getAddressBookId();
					} else {
						// not in the db, fetch from Applink to see if we have any config changes
						updateTableAddressBook();
						// look up again
						addressBookId = addressBookMap.get(key);
						if (addressBookId != null && addressBookId.length() != 0) {
							logEndTime("lookupAddressBookId - group");
						} else {
							// Same creation step as for raw contacts, but the account info is read
							// from the group id.
							addressBookId = createNewAddressBook(key, gId);
							logEndTime("lookupAddressBookId - group");
						}
					}
				}
			}
		}
		return addressBookId;
	}
	
	/**
	 * Returns the PAB id for a PIM id from idMap, falling back to the changelog and caching what
	 * it finds. Returns null when neither has a non-empty value.
	 */
	private String getPabIdFromPimId(String pimId) {
		// First, check the lookup map
		String pabId = idMap.get(pimId);
		Ln.d("pabId from map is : %s", pabId);
		// An empty cached value is treated as a miss, so a row stored with an empty PAB id is read
		// from the changelog again.
		if (pabId == null || pabId.length() == 0) {
			// Otherwise, check the CRE table
			TableSyncChangelogItem item = getPIMChangelogItem(pimId);
			if (item != null) {
				idMap.put(pimId, item.getPabId());
				pabId = item.getPabId();
			} else {
				pabId = null;				
			}
		}
		return pabId;
	}

	/**
	 * Joins already-resolved PAB ids with commas and no spaces; an empty list gives "".
	 */
	private String generateDeleteRawContactsIdString(final ArrayList<String> rawContacts) {
		Ln.d("generateDeleteRawContactsIdString - list - %s", Arrays.toString(rawContacts.toArray()));
		final StringBuilder sb = new StringBuilder();
		final Iterator<String> itt = rawContacts.iterator();
		while(itt.hasNext()) {
			sb.append(itt.next());
			if (itt.hasNext()) {
				sb.append(",");
			}
		}
		return sb.toString();
	}

	/**
	 * List overload: each entry is a short PIM id mapped to its PAB id. A missing mapping is
	 * appended as "null".
	 */
	private String generateDeleteAggregateContactsIdString(final ArrayList<String> aggregateContacts) {
		Ln.d("generateDeleteAggregateContactsIdString - list");
		final StringBuilder sb = new StringBuilder();
		final Iterator<String> itt = aggregateContacts.iterator();
		while(itt.hasNext()) {
			String pimId = itt.next();
			String pabId = getPabIdFromPimId(pimId);
			sb.append(pabId);
			if (itt.hasNext()) {
				sb.append(",");
			}
		}
		return sb.toString();
	}
	
	/**
	 * Set overload used by the version-based deletes, where ids may still hold path segments.
	 */
	private String generateDeleteAggregateContactsIdString(final Set<String> aggregateContacts) {
		Ln.d("generateDeleteAggregateContactsIdString - set");
		final StringBuilder sb = new StringBuilder();
		final Iterator<String> itt = aggregateContacts.iterator();
		while(itt.hasNext()) {
			String id = itt.next();
			Ln.d("id is : " + id);
			// If there is no '/', lastIndexOf returns -1 and the whole id is kept, for example
			// "42" stays "42".
			String row_id = id.substring(id.lastIndexOf('/') + 1);
			Ln.d("row_id is : " + row_id);
			String pabId = getPabIdFromPimId(row_id);
			sb.append(pabId);
			if (itt.hasNext()) {
				sb.append(",");
			}
		}
		return sb.toString();
	}
	
	/**
	 * Same comma join as for raw contacts; the entries are group PAB ids.
	 */
	private String generateDeleteGroupsIdString(final ArrayList<String> groups) {
		Ln.d("generateDeleteGroupsIdString - list - %s", Arrays.toString(groups.toArray()));
		final StringBuilder sb = new StringBuilder();
		final Iterator<String> itt = groups.iterator();
		while(itt.hasNext()) {
			sb.append(itt.next());
			if (itt.hasNext()) {
				sb.append(",");
			}
		}
		return sb.toString();
	}

	/**
	 * Rebuilds addressBookMap from the server's address book list and writes each entry to the
	 * table. It then marks the default address book and copies social user names from the cached
	 * destinations.
	 */
	public void updateTableAddressBook() {
		Ln.d("updateTableAddressBook - ");
		ArrayList<TableAddressBookItem> tabItems;
		// first of all, let's reset the addressBookMap
		addressBookMap.clear();
		// then, let's grab from server
		tabItems = handleListAddressBooks();
		// If the list call fails, the list is empty and the map stays cleared, so later lookups
		// fall back to the table.
		for (TableAddressBookItem tabItem : tabItems) {
			String tabName = tabItem.getSyncAdaptorAccountName();
			String tabServiceName = tabItem.getSyncAdaptorServiceName();
			String key = tabName + "|" + tabServiceName;
			addressBookMap.put(key, tabItem.getAddressBookId());
			// Every listed address book is written to the table, not only new ones.
			tableAddressBook.addAddressBookItem(tabItem);
		}
		// Get the default phone addressBook
		updateDefaultAddressBook();
		// Update the addressbooks from the cached user destinations
		handleListUserDestinations();
	}
	// Read the default addressbook Id (if there is one)
	public void updateDefaultAddressBook() {
		Ln.d("updateDefaultAddressBook - ");
		
		// READ_ADDRESSBOOK without an address book id; the returned id is treated as the default
		// phone address book.
		List<NameValuePair> readAddressBook_list = new ArrayList<NameValuePair>();
		
		// add the required parameters to the command
		readAddressBook_list.add(new BasicNameValuePair(PARAM_PAB_DEVICE_ID, CLIENT_DEVICE_ID));
	
		// A null response or failed parse leaves the table unchanged.
		JSONObject resultObj = sendToApplink(AppLinkTask$Verb.POST, READ_ADDRESSBOOK, readAddressBook_list); 
	    
	    if (resultObj != null) {
			ReadAddressBookParser parser = new ReadAddressBookParser(resultObj);
			if (parser.isSuccess()) {
				String id = parser.getId();
				Ln.d("Parser returned id of : %s", id);
				if (id != null) {
					// we've got a default phone addressbook id, need to write this into the addressbooks db
					TableAddressBookItem tabItem = getAddressBookById(id);
					// Only a row that already exists, for example one just written by
					// updateTableAddressBook, is updated; no row is created here.
					if (tabItem != null) {
						Ln.d("Found the default addressbook, updating the account name and type");
						tabItem.setSyncAdaptorAccountName(transactionFactory.getDefaultPhoneAccountName());
						tabItem.setSyncAdaptorAccountType(transactionFactory.getDefaultPhoneAccountType());
						// Sets the default phone account's name and type on the row and sets its
						// address book type to 10.
						tabItem.setAddressBookType(10);
						tableAddressBook.updateAddressBookItem(tabItem);
					}
				}
			}
	    }
	}
	
	public void handleListUserDestinations() {
    	final Context context = Application.getInstance().getApplicationContext();
		
		UserDestinationHelper udHelper = new UserDestinationHelper(context);
		
		// Only the cached destinations are used; nothing is fetched from the server here.
		List<UserDestination> destinations = udHelper.getCachedUserDestinations();
		
		Ln.d("handleListUserDestinations : destinations %s", destinations);
		
		// update the addressbook of each destination with its social network user name

		if (destinations != null) {
			for (UserDestination destination : destinations) {
				Ln.d("handling destination %s", destination);
				updateAddressBookFromDestination(destination);
			}
		}
	}
	
	/**
	 * Checks if the supplied {@link TableAddressBookItem} is valid
	 * according to the specified criteria
	 * 
	 * Exclude SocialNetwork addressbooks ONLY WITH no syncAdaptorUserName
	 * @param item
	 * @return true is the supplied addressBook is valid
	 */
	public boolean validAddressBook(final TableAddressBookItem item) {
		if (item.getAddressBookType() == 4) {
			String accountName = item.getSyncAdaptorUserName();
			if (accountName == null || accountName.length() == 0) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Copies a destination's social network user name onto the matching address book row, looked
	 * up by destination id as account name plus service name.
	 */
	private void updateAddressBookFromDestination(UserDestination destination) {
    	String destinationId = destination.getId();
    	String serviceName = destination.getAttributes().getServiceName();
    	String accountName = destination.getAttributes().getSocialNetworkUsername();
    	// All three values must be non-empty, otherwise nothing is changed.
    	if (Strings.isEmpty(destinationId) || Strings.isEmpty(serviceName) || Strings.isEmpty(accountName)) {
    		return;
    	}
		// Without a matching row, nothing is changed.
		TableAddressBookItem tabItem = tableAddressBook.getAddressBookItem(destinationId, serviceName);
		if (tabItem != null) {
			tabItem.setSyncAdaptorUserName(accountName);
			tableAddressBook.updateAddressBookItem(tabItem);
		}
	}
	
	/**
	 * Creates a server address book for the raw contact's account, reads back its name, and stores
	 * the new row in addressBookMap and the table under "accountName|providerName".
	 */
	private String createNewAddressBook(String addressBookName, IRawContactId rawContactId) {
		Ln.d("createNewAddressBook : accName - %s", addressBookName);
		AccountInfo accountInfo = iAddressbookV2.readAccountInfo(rawContactId);
		Ln.d("AccountName : %s", accountInfo.getAccountName());
		Ln.d("AccountType : %s", accountInfo.getAccountType());
		// handle the addressbook
		String addressBookId = handleCreateSyncAdaptorAddressBook(addressBookName, accountInfo);
		// now read this addressbook so we can grab the name to store in the db
		String name = handleReadAddressBook(addressBookId);
		// create a new table addressbook item
		TableAddressBookItem item = new TableAddressBookItem();
		item.setAddressBookId(addressBookId);
		item.setAddressBookName(name);
		item.setSyncAdaptorAccountName(accountInfo.getAccountName());
		item.setSyncAdaptorAccountType(accountInfo.getAccountType());
		item.setSyncAdaptorServiceName(iAddressbookV2.getProviderName(accountInfo));
		// Address books created from the client are stored with type 3.
		item.setAddressBookType(3);
		// add to the map
		String key = item.getSyncAdaptorAccountName() + "|" + item.getSyncAdaptorServiceName();
		// The map key is built from the account info, not from the addressBookName argument.
		addressBookMap.put(key, addressBookId);
		// insert this addressbook into the db
		tableAddressBook.addAddressBookItem(item);
		// return the addressbook_id to use
		return addressBookId;
	}
	
	/**
	 * Group form of createNewAddressBook; the only difference is that the account info is read
	 * from the group id.
	 */
	private String createNewAddressBook(String addressBookName, IGroupId groupId) {
		Ln.d("createNewAddressBook : accName - %s", addressBookName);
		AccountInfo accountInfo = iAddressbookV2.readAccountInfo(groupId);
		Ln.d("AccountName : %s", accountInfo.getAccountName());
		Ln.d("AccountType : %s", accountInfo.getAccountType());
		// handle the addressbook
		String addressBookId = handleCreateSyncAdaptorAddressBook(addressBookName, accountInfo);
		// now read this addressbook so we can grab the name to store in the db
		String name = handleReadAddressBook(addressBookId);
		// create a new table addressbook item
		TableAddressBookItem item = new TableAddressBookItem();
		item.setAddressBookId(addressBookId);
		item.setAddressBookName(name);
		item.setSyncAdaptorAccountName(accountInfo.getAccountName());
		item.setSyncAdaptorAccountType(accountInfo.getAccountType());
		item.setSyncAdaptorServiceName(iAddressbookV2.getProviderName(accountInfo));
		item.setAddressBookType(3);
		// add to the map
		String key = item.getSyncAdaptorAccountName() + "|" + item.getSyncAdaptorServiceName();
		addressBookMap.put(key, addressBookId);
		// insert this addressbook into the db
		tableAddressBook.addAddressBookItem(item);
		// return the addressbook_id to use
		return addressBookId;
	}
	
	/**
	 * Fetches the server's address book list. Returns an empty list when the call or the parse
	 * fails, never null.
	 */
	private ArrayList<TableAddressBookItem> handleListAddressBooks() {
		
		Ln.d("handle list_addressbooks :");
		
		List<NameValuePair> listAddressBooks_list = new ArrayList<NameValuePair>();
		
		// add the required parameters to the command
		listAddressBooks_list.add(new BasicNameValuePair(PARAM_CMD_VER, VALUE_CMD_ONE));
		listAddressBooks_list.add(new BasicNameValuePair(PARAM_PAB_DEVICE_ID, CLIENT_DEVICE_ID));
	
		JSONObject retObj = sendToApplink(AppLinkTask$Verb.GET, LIST_ADDRESSBOOKS, listAddressBooks_list);
		ArrayList<TableAddressBookItem> list = new ArrayList<TableAddressBookItem>();
		
		if (retObj != null) {
		    ListAddressBooksParser listAddressBooksParser = new ListAddressBooksParser(retObj);
		    	    
		    if (listAddressBooksParser.isSuccess()) {	    
			    // The parser's list replaces the empty default only on success.
			    list = listAddressBooksParser.getList();
		    } 	
		}
		return list;		
	}
	
	/**
	 * Creates a sync-adaptor address book for a local account and returns its server id, or "" on
	 * any failure.
	 */
	private String handleCreateSyncAdaptorAddressBook(String addressBookName, AccountInfo acctInfo) {
		Ln.d("handleCreateSyncAdaptorAddressBook : ");

		List<NameValuePair> createSyncAdaptor_list = new ArrayList<NameValuePair>();
		// we have to remove the colon from the addressBookName
		addressBookName = addressBookName.replace(":", "-");
		// Every ':' becomes '-', for example "Net: user|svc" becomes "Net- user|svc".
		Ln.d("new addressBookName : %s", addressBookName);
		createSyncAdaptor_list.add(new BasicNameValuePair(PARAM_NAME, addressBookName));
		createSyncAdaptor_list.add(new BasicNameValuePair(PARAM_ACCOUNT_NAME, acctInfo.getAccountName()));
		// The service name sent is the provider name and account type joined by '|'.
		String serviceName = iAddressbookV2.getProviderName(acctInfo) + "|" + acctInfo.getAccountType();
		createSyncAdaptor_list.add(new BasicNameValuePair(PARAM_SERVICE_NAME, serviceName));
		createSyncAdaptor_list.add(new BasicNameValuePair(PARAM_IS_CLIENT, VALUE_TRUE));
		// Read-only accounts get an address book with sync turned off.
		if (iAddressbookV2.isReadOnly(acctInfo)) {
			createSyncAdaptor_list.add(new BasicNameValuePair(PARAM_ENABLE_SYNC, VALUE_FALSE));
		} else {
			createSyncAdaptor_list.add(new BasicNameValuePair(PARAM_ENABLE_SYNC, VALUE_TRUE));
		}
		createSyncAdaptor_list.add(new BasicNameValuePair(PARAM_PAB_DEVICE_ID, CLIENT_DEVICE_ID));
		
		final JSONObject resultObj = sendToApplink(AppLinkTask$Verb.POST, CREATE_SYNC_ADDRESSBOOK, createSyncAdaptor_list);
		// An empty id tells callers that creation failed.
		if (resultObj == null) {
			return "";
		}
		
		BasicApplinkResponseParser parser = new BasicApplinkResponseParser(resultObj, CREATE_SYNC_ADDRESSBOOK);
		if (parser.isSuccess()) {
			return parser.getString("id", null);
		}
		return "";
	}
	
	/**
	 * Reads an address book's name by id; returns "" when the call or the parse fails.
	 */
	private String handleReadAddressBook(String addressBookId) {
		Ln.d("handle read_addressbook : id - %s", addressBookId);
		
		List<NameValuePair> readAddressBook_list = new ArrayList<NameValuePair>();
		readAddressBook_list.add(new BasicNameValuePair(PARAM_AB_ID, addressBookId));
		readAddressBook_list.add(new BasicNameValuePair(PARAM_PAB_DEVICE_ID, CLIENT_DEVICE_ID));
		
		final JSONObject resultObj = sendToApplink(AppLinkTask$Verb.POST, READ_ADDRESSBOOK, readAddressBook_list);
		if (resultObj == null) {
			return "";
		}
		
		final ReadAddressBookParser parser = new ReadAddressBookParser(resultObj);
		if (parser.isSuccess()) {
			return parser.getName();
		}
		return "";
	}
	
	/*
	 * Iterate through the batch queue items and either update the changelog or add a new entry on success.
	 * On failure either cancel the sync (fatal error) or increment the retry counter.
	 */
	private void handleExecuteBatchResponseValues(SparseArray<Pair<Integer, String>> results) {

		// Walks the same prefix of batchSyncItems that handleExecuteBatch just sent, matching each
		// item to the result at the same batch position.
		for (int j = 0; j < Capabilities.getValue("SyncBatchSize") && j < batchSyncItems.size(); j++) {
			int errorCode;
			BatchQueueItem batchItem = batchSyncItems.get(j);

			// The results are keyed by batch position; first is the error code and second the new
			// id on success.
			Pair<Integer, String> batchResponse = results.get(j);
			errorCode = batchResponse.first;
			// Code 0 is success; the new id goes to handleBatchItemResponse for the changelog
			// update.
			if (errorCode == 0) {
				// Process command with success results
				String newId = batchResponse.second;
				handleBatchItemResponse(batchItem, newId);
				continue;
			}
			Ln.d("%s AppLink call was unsuccessful (#%d in batch)", batchItem.getCommandName(), j);
			syncErrors++;

			// Process command with failure error code (which might be fatal)
			switch (batchItem.getType()) {
				// Failed aggregate, version and raw items get the same fatal-or-retry handling as
				// unbatched calls. Group commands are never batched, so there is no case for them.
				case 4:
				case 5: {
					IContact aggregateContact = (IContact) batchItem.getItem();
					Ln.d("Error [%d] : ExecuteBatch for aggregate id [%s] returned null JSON", syncErrors, aggregateContact.getId().asString());
					handleSyncError(aggregateContact, errorCode);
					break;
				}
				case 15:
				case 16: {
					BasicNameValuePair aggregateContact = (BasicNameValuePair) batchItem.getItem();
					Ln.d("Error [%d] : ExecuteBatch for aggregate id [%s] returned null JSON", syncErrors, aggregateContact.getName());
					handleSyncError(aggregateContact, errorCode);
					break;
				}
				case 1:
				case 2: {
					IRawContact rawContact = (IRawContact) batchItem.getItem();
					Ln.d("Error [%d] : ExecuteBatch for raw [%s] returned null JSON", syncErrors, rawContact);
					handleSyncError(rawContact, errorCode);
					break;
				}
			}
		}
	}

	/**
	 * Applies a successful batch result to the changelog and idMap according to the item type.
	 * pab_id is the id returned for that command.
	 */
	private void handleBatchItemResponse(BatchQueueItem batchItem, final String pab_id) {
		switch (batchItem.getType()) {
			case 4:
			case 15: {
				TableSyncChangelogItem item;
				String pimId;
				// Type 4 keys the row by the last path segment of the contact id, matching the
				// unbatched aggregate add.
				if (batchItem.getType() == 4) {
					Ln.d("Aggregate contact add returned successfully from Applink batch");
					IContact aggregateContact = (IContact) batchItem.getItem();
					pimId = aggregateContact.getId().asString();
					pimId = pimId.substring(pimId.lastIndexOf('/') + 1);
					item = tableSyncChangelog.getChangelogFromPIMId(pimId);
					if (item != null) {
						tableSyncChangelog.updateChangelogItem(generateChangelogItemFromAggregateContact(aggregateContact, pab_id));
					} else {
						item = generateChangelogItemFromAggregateContact(aggregateContact, pab_id);
						tableSyncChangelog.addChangelogItem(generateChangelogItemFromAggregateContact(aggregateContact, pab_id));
					}
				} else {
					Ln.d("Aggregate contact add returned successfully from Applink batch");
					BasicNameValuePair aggregateContact = (BasicNameValuePair) batchItem.getItem();
					// Type 15 looks up the changelog with the pair's name as given.
					item = tableSyncChangelog.getChangelogFromPIMId(aggregateContact.getName());
					if (item != null) {
						tableSyncChangelog.updateChangelogItem(generateChangelogItemFromAggregateContactVersion(aggregateContact, pab_id));
					} else {
						item = generateChangelogItemFromAggregateContactVersion(aggregateContact, pab_id);
						tableSyncChangelog.addChangelogItem(generateChangelogItemFromAggregateContactVersion(aggregateContact, pab_id));
					}
				}
				// Store this in the lookup map with the iContact pimid
				idMap.put(item.getPimId(), pab_id);

				// The upgrade row is deleted whenever an upgrade is running, whether or not the
				// item had upgrade details.
				if (upgradeSync) {
					tableSyncUpgrade.deletePIMObject(item.getPimId());
				}
				break;
			}
			case 5: {
				Ln.d("Aggregate contact modify returned successfully from Applink batch");
				IContact aggregateContact = (IContact) batchItem.getItem();
				// Modify results pass null, so the PAB id is taken from idMap or the changelog by
				// the short PIM id.
				final TableSyncChangelogItem item = generateChangelogItemFromAggregateContact(aggregateContact, null);
				tableSyncChangelog.updateChangelogItem(item);
				break;
			}
			case 16: {
				Ln.d("Aggregate (version) contact modify returned successfully from Applink batch");
				BasicNameValuePair aggregateContact = (BasicNameValuePair) batchItem.getItem();
				final TableSyncChangelogItem item = generateChangelogItemFromAggregateContactVersion(aggregateContact, null);
				tableSyncChangelog.updateChangelogItem(item);
				break;
			}
			case 1: {
				Ln.d("Raw contact add returned successfully from Applink batch");
				
				IRawContact rawContact = (IRawContact) batchItem.getItem();
				
				// Raw contact adds key by the full raw contact id and always count toward the
				// photo check, unlike the unbatched path, which only counts contacts without a
				// photo.
				TableSyncChangelogItem item = tableSyncChangelog.getChangelogFromPIMId(rawContact.getId().asString());
				if (item != null) {
					tableSyncChangelog.updateChangelogItem(generateChangelogItemFromRawContact(rawContact, pab_id));
				} else {
					tableSyncChangelog.addChangelogItem(generateChangelogItemFromRawContact(rawContact, pab_id));					
				}
				// Store this in the lookup map
				idMap.put(rawContact.getId().asString(), pab_id);

				// increment raw_contacts to check
				incrementRawContactsToCheck();
				break;
			}
			case 2: {
				Ln.d("Raw contact modify returned successfully from Applink batch");
				
				IRawContact rawContact = (IRawContact) batchItem.getItem();

				// A null PAB id makes generateChangelogItemFromRawContact look the id up again by
				// PIM id.
				TableSyncChangelogItem item = generateChangelogItemFromRawContact(rawContact, null);
				tableSyncChangelog.updateChangelogItem(item);

				// increment raw_contacts to check
				incrementRawContactsToCheck();
				
				break;
			}
			default:
				Ln.d("Unknown type in batch : " + batchItem.getType());
				break;
		}
	}
	
	/**
	 * Groups deleted PIM ids by the address book stored in their changelog rows, collecting each
	 * row's PAB id. Ids with no row are dropped.
	 */
	private HashMap<String, ArrayList<String>> splitIdsByAddressBook(Set<String> deletedItemIds) {
		// map of addressbook id => pab ids of the deleted items in that addressbook
		HashMap<String, ArrayList<String>> addressBookMap = new HashMap<String, ArrayList<String>>();
		
		Iterator<String> itr2 = deletedItemIds.iterator();
		while(itr2.hasNext()) {
			String pimId = itr2.next();
			
			// The changelog row provides both the address book id for grouping and the PAB id that
			// goes into the list.
			TableSyncChangelogItem item = getPIMChangelogItem(pimId);
			if (item != null) {
				ArrayList<String> contactIdx = addressBookMap.get(item.getAddressbookId());
				if (contactIdx == null) {
					contactIdx = new ArrayList<String>();
					addressBookMap.put(item.getAddressbookId(), contactIdx);
				}
				// For example, PIM ids x and y stored in book "A" with PAB ids 11 and 12 give
				// {"A": ["11","12"]}.
				contactIdx.add(item.getPabId());
			}			
		}
		return addressBookMap;
	}

	/**
	 * Builds a type 1 changelog row from a raw contact, keyed by its full id, recording version,
	 * hash and photo details. The address book lookup may call the server when the account is not
	 * yet known.
	 */
	public TableSyncChangelogItem generateChangelogItemFromRawContact(IRawContact rawContact, String pabId) {
		Ln.d("generateChangelogItemFromRawContact - ");
		TableSyncChangelogItem item = new TableSyncChangelogItem();
		
		item.setType(1);
		item.setPimId(rawContact.getId().asString());
		
		if (pabId == null) {
			// A null PAB id is resolved from idMap or the changelog; an explicit "" (from the
			// retry paths) is stored as given.
			item.setPabId(getPabIdFromPimId(rawContact.getId().asString()));
		} else {
			item.setPabId(pabId);
		}
		
		item.setVersion(String.valueOf(rawContact.getVersion()));
		item.setHash(rawContact.getHashValue());

		byte[] photoData = null;
		int photoSize = 0;

		// Photo details are recorded only when exactly one photo entry exists; none or several
		// give size 0.
		final Collection<?> photos = rawContact.getDataEntriesOfType(IPhoto.class, null);
		if (photos.size() == 1) {
			final IPhoto photoItem = (IPhoto) photos.iterator().next();
			photoData = photoItem.getPhoto();
			photoSize = photoData != null ? photoData.length : 0;
		}
		item.setPhotoSize(String.valueOf(photoSize));
		item.setPhotoPartial(SyncPABMappings.generatePhotoPartial(photoData));
		item.setPhotoUrl("");
		// A photo in the row flags it for the photo check that checkForItemsToPhotoQueue runs.
		if (photoSize > 0) {
			item.setCheckForPhoto(true);
		} else {
			item.setCheckForPhoto(false);
		}
		// The address book is resolved again here; for a contact with a changelog row, this
		// returns the stored value.
		item.setAddressbookId(lookupAddressBookId(rawContact.getId()));
		item.setLookupUri("");
		item.setRetryCount(0);
		
		return item;
	}
	
	/**
	 * Records a photo that was just received: size and partial come from the bytes, and the row is
	 * no longer flagged for a photo check. The caller passes an existing row.
	 */
	protected void updatePhotoInChangelog(final TableSyncChangelogItem item, final byte[] newContactPhoto) {
		Ln.d("updatePhotoInChangelog - item: %s // newPhoto: %s", item, newContactPhoto.length);
		
		// update the PhotoSize and PhotoPartial, and don't flag for a photo
		item.setPhotoSize(String.valueOf(newContactPhoto.length));
		item.setPhotoPartial(SyncPABMappings.generatePhotoPartial(newContactPhoto));
		item.setCheckForPhoto(false);
		item.setPhotoUrl("");

		tableSyncChangelog.updateChangelogItem(item);
	}

	/**
	 * Clears all photo details on the row and unflags it, for a contact that has no photo.
	 */
	protected void updatePhotoInChangelog(final TableSyncChangelogItem item) {
		Ln.d("updatePhotoInChangelog - item: %s", item);
		
		// clear the photo details, and don't flag for a photo
		item.setPhotoSize("0");
		item.setPhotoPartial(null);
		item.setCheckForPhoto(false);
		item.setPhotoUrl("");
		
		tableSyncChangelog.updateChangelogItem(item);
	}

	/**
	 * Builds a type 2 changelog row for an aggregate contact. The PIM id is the last path segment
	 * and the full id is stored as the lookup URI. Photo fields are always empty.
	 */
	private TableSyncChangelogItem generateChangelogItemFromAggregateContact(IContact contact, String pabId) {
		Ln.d("generateChangelogItemFromAggregateContact - contact: %s", contact);
		TableSyncChangelogItem item = new TableSyncChangelogItem();
		
		// clean the id up
		String id = contact.getId().asString();
		// For example, id "a/b/42" gives pimId "42" and lookup URI "a/b/42".
		String pimId = id.substring(id.lastIndexOf('/') + 1);
		
		item.setType(2);
		item.setPimId(pimId);
		
		if (pabId == null) {
			item.setPabId(getPabIdFromPimId(pimId));
		} else {
			item.setPabId(pabId);
		}
		
		item.setVersion(String.valueOf(contact.getVersion()));
		item.setHash(contact.getHashValue());
		item.setPhotoSize("0");
		item.setPhotoPartial(null);
		item.setPhotoUrl("");
		// Aggregate rows always take the aggregate address book id.
		item.setAddressbookId(lookupAggregateAddressBookId());
		item.setLookupUri(id);
		item.setRetryCount(0);
		item.setCheckForPhoto(false);
		
		return item;
	}
	
	/**
	 * Version-based form of the aggregate row: the version string replaces the contact's version,
	 * and its String.hashCode replaces the contact hash.
	 */
	private TableSyncChangelogItem generateChangelogItemFromAggregateContactVersion(BasicNameValuePair nvp, String pabId) {
		Ln.d("generateChangelogItemFromAggregateContactVersion - contact: %s", nvp);
		TableSyncChangelogItem item = new TableSyncChangelogItem();
		
		// clean the id up
		String id = nvp.getName();
		String pimId = id.substring(id.lastIndexOf('/') + 1);
		
		item.setType(2);
		item.setPimId(pimId);
		
		if (pabId == null) {
			item.setPabId(getPabIdFromPimId(pimId));
		} else {
			item.setPabId(pabId);
		}
		
		// The pair's value is stored as the version text unchanged.
		item.setVersion(nvp.getValue());
		// For example, value "7" gives hash 55, which is "7".hashCode().
		item.setHash(nvp.getValue().hashCode());
		item.setPhotoSize("0");
		item.setPhotoPartial(null);
		item.setPhotoUrl("");
		item.setAddressbookId(lookupAggregateAddressBookId());
		item.setLookupUri(id);
		item.setRetryCount(0);
		item.setCheckForPhoto(false);
		
		return item;
	}

	/**
	 * Builds a type 3 row for a local group with the full group id as PIM id. The PAB id is stored
	 * as given, even when null.
	 */
	private TableSyncChangelogItem generateChangelogItemFromGroup(IGroup group, String pabId) {
	
		Ln.d("generateChangelogItemFromGroup - group %s", group);

		TableSyncChangelogItem item = new TableSyncChangelogItem();
		
		item.setType(3);
		item.setPimId(group.getId().asString());
		item.setPabId(pabId);
		item.setVersion(String.valueOf(group.getVersion()));
		item.setHash(group.getHashValue());
		item.setPhotoSize("0");
		item.setPhotoPartial(null);
		item.setPhotoUrl("");
		item.setAddressbookId(lookupAddressBookId(group.getId()));
		item.setLookupUri("");
		item.setRetryCount(0);
		item.setCheckForPhoto(false);
		
		return item;
	}

	/**
	 * Builds a type 3 row for a PTT group: its item id is the PIM id, and the version and address
	 * book id are left empty.
	 */
	private TableSyncChangelogItem generateChangelogItemFromPTTGroup(PABGroup group, String pabId) {
		Ln.d("generateChangelogItemFromPTTGroup - group %s", group);
		TableSyncChangelogItem item = new TableSyncChangelogItem();
		
		item.setType(3);
		item.setPimId(group.getItemId());
		item.setPabId(pabId);
		item.setVersion("");
		item.setHash(group.getHashValue());
		item.setPhotoSize("0");
		item.setPhotoPartial(null);
		item.setPhotoUrl("");
		// PTT rows store no address book id; group deletes use the "PTT_" prefix to find the
		// default address book instead.
		item.setAddressbookId("");
		item.setLookupUri("");
		item.setRetryCount(0);
		item.setCheckForPhoto(false);
		
		return item;
	}

	/**
	 * Scans the request pairs for a cpabPhoto entry, but only when the PhotoSync capability is on;
	 * otherwise it reports no photo.
	 */
	private boolean isPhotoPresent(List<NameValuePair> list) {
		if (Capabilities.isEnabled("PhotoSync")) {
			for (int x = 0; x < list.size(); x++) {
				// The name match is exact and case-sensitive.
				if (list.get(x).getName().equals("cpabPhoto")) {
					return true;
				}
			}	
		}
		return false;

	}

	/**
	 * Looks up the account name and type for the provided accountInfo and returns true only
	 * iff they are both NULL
	 * @param accountInfo the {@link AccountInfo} for which the lookup service to be run on
	 * @return true iff both the account name and type are NULL (or "null"), or accountInfo is null
	 */
	private boolean isNullAccount(final AccountInfo accountInfo) {
		if (accountInfo == null) {
			return true;
		}
		String accountName = accountInfo.getAccountName();
		String accountType = accountInfo.getAccountType();
		// For example, name "NULL" with a null type gives true; a null name with type "x" gives
		// false.
		boolean isNullAccount = (accountName == null || accountName.equalsIgnoreCase("null"))
				&& (accountType == null || accountType.equalsIgnoreCase("null"));
		return isNullAccount;
	}
		
	/**
	 * Logs a START timer line of the form <TIMER><formatted time><START : msg>. logEndTime writes
	 * the matching END line.
	 */
	public void logStartTime(String msg) 
	{
		StringBuffer sb = new StringBuffer();
		sb.append("<TIMER><");
		sb.append(sdf.format(new Date()));
		sb.append("><START : ");
		sb.append(msg);
		sb.append("> ");
		Ln.d("%s", sb.toString());
	}

	public void logEndTime(String msg) 
	{
		StringBuffer sb = new StringBuffer();
		sb.append("<TIMER><");
		sb.append(sdf.format(new Date()));
		sb.append("><END : ");
		sb.append(msg);
		sb.append("> ");
		Ln.d("%s", sb.toString());
	}


	/**
	 * Builds the shared retry handler only once. synchronized guards the null check, and later
	 * calls do nothing.
	 */
	public synchronized void initSyncAppLinkRetryHandler() {
		if (syncRetryHandler == null) {
			syncRetryHandler = new DefaultAppLinkRetryHandler();
			syncRetryHandler.setExceptionBlackList(RetryProfile.getExceptionBlackList());
			syncRetryHandler.setExceptionWhiteList(RetryProfile.getExceptionWhiteList());
			syncRetryHandler.setHttpErrorWhiteList(RetryProfile.getHttpErrorWhiteList());
			syncRetryHandler.setRetryProfile(getSyncRetryProfile());
			// Endless retries mean a failing Applink call keeps blocking the queue thread rather
			// than returning null, as far as the handler's lists allow.
			syncRetryHandler.setEndlessRetries(true);
		}
	}

	/**
	 * Reads five retry lines from string resources into RetryProfile tuples. The capacity of 3 is
	 * only a starting size.
	 */
	private ArrayList<RetryTuple> getSyncRetryProfile() {
		final ArrayList<RetryTuple> result = new ArrayList<RetryTuple>(3);
		try {
			// retry lines from the string resources
			RetryProfile.addRetryLine(result, ServiceProperties.getInstance().getResources().getString(R.string.sync_retry_1));
			RetryProfile.addRetryLine(result, ServiceProperties.getInstance().getResources().getString(R.string.sync_retry_2));
			RetryProfile.addRetryLine(result, ServiceProperties.getInstance().getResources().getString(R.string.sync_retry_3));
			RetryProfile.addRetryLine(result, ServiceProperties.getInstance().getResources().getString(R.string.sync_retry_4));
			RetryProfile.addRetryLine(result, ServiceProperties.getInstance().getResources().getString(R.string.sync_retry_5));
		} catch(Throwable t) {
			// A parse error stops at the failing line; the lines read before it are still used.
			Ln.e(t, "Error parsing retry settings - Check config.xml");
		}
		return result;
	}
	
	/**
	 * Counts one more raw contact toward the photo check and runs the check at 20. For example,
	 * going from 19 to 20 queues the flagged rows and resets the count to 0.
	 */
	private void incrementRawContactsToCheck() {
		rawContactsToCheck++;
		Ln.d("incrementing raw contacts to check now : %d", rawContactsToCheck);
		// The scan resets rawContactsToCheck, so the next check comes after another 20 contacts.
		if (rawContactsToCheck >= RAW_CONTACTS_PHOTO_CHECK_LIMIT) {
			checkForItemsToPhotoQueue();
		}
	}

	/**
	 * Queues every changelog row the table reports as needing a photo check, then resets the
	 * counter. An empty result also resets it.
	 */
	private void checkForItemsToPhotoQueue() {
		Ln.d("checkForItemsToPhotoQueue - ");
		ArrayList<TableSyncChangelogItem> items = tableSyncChangelog.getAllItemsToPhotoCheck();
		// Resetting here keeps a sync with nothing to fetch from scanning again at its end.
		if (items == null || items.size() == 0) {
			Ln.d("[PhotoQueue] Pic list is empty");
			rawContactsToCheck = 0;
			return;
		}
		for (int x = 0; x < items.size(); x++) {
			final TableSyncChangelogItem item = items.get(x);
			if (item != null) {
				Ln.d("checkForItemsToPhotoQueue - Adding item to the photo queue");
				int type;
				final String photoURL = item.getPhotoUrl();
				// Rows with no photo URL get type 1 and rows with a URL get type 2; both are
				// queued with true as the third argument.
				if ((photoURL == null) || (photoURL.length() == 0)) {
					type = 1;
				}
				else {
					type = 2;
				}
				photoQueue.addItem(new PhotoQueueItem(item, type, true));
			}
		}
		// The counter is reset after every row is queued.
		rawContactsToCheck = 0;
	}
	
	/**
	 * Queues a single row with type 2 and false as the third argument, which differs from the
	 * flags the bulk scan uses.
	 */
	public void addToPhotoQueue(TableSyncChangelogItem item) {
		if (item != null) {
			Ln.d("addToPhotoQueue - Adding item to the photo queue %s", item);
			photoQueue.addItem(new PhotoQueueItem(item, 2, false));
		}
	}

	/* Lowers the priority of thisThread so that the main thread
	 * gets priority while the application is busy
	 */
	public void lowerPriority() {
		if (thisThread != null) {
			thisThread.setPriority(Thread.MIN_PRIORITY);
		}
	}
	/* Sets the priority of thisThread back to 3
	 */
	public void resumeOriginalPriority() {
		if (thisThread != null) {
			thisThread.setPriority(3);
		}
	}
	
	/**
	 * Checks that an address book id is non-null and non-empty; a failure counts as a sync error.
	 * A null pimId is logged as "aggregate contact".
	 */
	private boolean validateABId(final String addrBookId, final String pimId) {
		boolean valid = true;
		if (addrBookId == null || addrBookId.length() == 0) {
			syncErrors++;
			Ln.d("Error [%d] : Invalid addressbook Id for item [%s]", syncErrors, (pimId == null) ? "aggregate contact" : pimId);			
			valid = false;
		}
		return valid;
	}
	
	/**
	 * Same check for a PAB id; a missing one means the server item cannot be addressed.
	 */
	private boolean validatePABId(final String pabId, final String pimId) {
		boolean valid = true;
		if (pabId == null || pabId.length() == 0) {
			syncErrors++;
			Ln.d("Error [%d] : Invalid pab Id for item [%s]", syncErrors, pimId);			
			valid = false;
		}
		return valid;
	}
	
	/**
	 * All five handleSyncError overloads do the same thing: a fatal code cancels the whole sync,
	 * and any other code raises the retry count on the item's changelog row.
	 */
	private void handleSyncError(IRawContact rawContact, int errorCode) {
		if (isFatalError(errorCode)) {
			setCancelSync();
		} else {
			incrementItemRetryCount(rawContact);
		}
	}

	private void handleSyncError(IContact aggregateContact, int errorCode) {
		if (isFatalError(errorCode)) {
			setCancelSync();
		} else {
			incrementItemRetryCount(aggregateContact);
		}
	}

	private void handleSyncError(BasicNameValuePair aggregateContact, int errorCode) {
		if (isFatalError(errorCode)) {
			setCancelSync();
		} else {
			incrementItemRetryCount(aggregateContact);
		}
	}
	
	private void handleSyncError(IGroup group, int errorCode) {
		if (isFatalError(errorCode)) {
			setCancelSync();
		} else {
			incrementItemRetryCount(group);
		}
	}

	private void handleSyncError(PABGroup pttGroup, int errorCode) {
		if (isFatalError(errorCode)) {
			setCancelSync();
		} else {
			incrementItemRetryCount(pttGroup);
		}
	}
	
	/**
	 * Each incrementItemRetryCount overload bumps the count on an existing row, or adds a new row
	 * with an empty PAB id and a count of one when the item has no row yet.
	 */
	private void incrementItemRetryCount(IRawContact rawContact) {
		TableSyncChangelogItem item = getPIMChangelogItem(rawContact.getId().asString());
		if (item != null) {
			item.incrementRetryCount();
			tableSyncChangelog.updateChangelogItem(item);
		} else {
			// not in the changelog yet - add it with the retry count
			item = generateChangelogItemFromRawContact(rawContact, "");
			item.incrementRetryCount();
			tableSyncChangelog.addChangelogItem(item);
		}
	}

	private void incrementItemRetryCount(IContact aggregateContact) {
		String id = aggregateContact.getId().asString();
		// The aggregate form looks up the row by the short id, matching how aggregate rows are
		// keyed.
		TableSyncChangelogItem item = getPIMChangelogItem(id.substring(id.lastIndexOf('/') + 1));
		if (item != null) {
			item.incrementRetryCount();
			tableSyncChangelog.updateChangelogItem(item);
		} else {
			// not in the changelog yet - add it with the retry count
			item = generateChangelogItemFromAggregateContact(aggregateContact, "");
			item.incrementRetryCount();
			tableSyncChangelog.addChangelogItem(item);
		}
	}

	private void incrementItemRetryCount(BasicNameValuePair aggregateContact) {
		TableSyncChangelogItem item = getPIMChangelogItem(aggregateContact.getName());
		if (item != null) {
			item.incrementRetryCount();
			tableSyncChangelog.updateChangelogItem(item);
		} else {
			// not in the changelog yet - add it with the retry count
			item = generateChangelogItemFromAggregateContactVersion(aggregateContact, "");
			item.incrementRetryCount();
			tableSyncChangelog.addChangelogItem(item);
		}
	}

	private void incrementItemRetryCount(IGroup group) {
		TableSyncChangelogItem item = getPIMChangelogItem(group.getId().asString());
		if (item != null) {
			item.incrementRetryCount();
			tableSyncChangelog.updateChangelogItem(item);
		} else {
			// not in the changelog yet - add it with the retry count
			item = generateChangelogItemFromGroup(group, "");
			item.incrementRetryCount();
			tableSyncChangelog.addChangelogItem(item);
		}
	}

	private void incrementItemRetryCount(PABGroup pttGroup) {
		TableSyncChangelogItem item = getPIMChangelogItem(pttGroup.getItemId());
		if (item != null) {
			item.incrementRetryCount();
			tableSyncChangelog.updateChangelogItem(item);
		} else {
			// not in the changelog yet - add it with the retry count
			item = generateChangelogItemFromPTTGroup(pttGroup, "");
			item.incrementRetryCount();
			tableSyncChangelog.addChangelogItem(item);
		}
	}

	/**
	 * Returns true only for the six codes listed. Every other code, including unknown ones, is
	 * treated as retryable.
	 */
	private boolean isFatalError(int errorCode) {
		switch(errorCode) {
		case 1701:
		case 1702:
		case 1801:
		case 1802:
		case 1803:
		case 1804:
			return true;
		default:
			return false;
		}	
	}

	/**
	 * Acts only on result 3027, removing that failed PAB id's changelog row, as the log describes.
	 * Other failures keep their rows for a later attempt.
	 */
	private void handleDeleteErrors(final ArrayList<ApplinkErrorItem> errors) {
		for (int i = 0; i < errors.size(); i++) {
			ApplinkErrorItem error = errors.get(i);
			switch(error.getResult()) {
			case 3027:
				Ln.d("Deleted entry [%s] not found on PAB, removing from changelog...", error.getFailedId());
				// Removed by PAB id, so the caller's removeAll of failed ids still keeps this id
				// out of its own delete list.
				tableSyncChangelog.deletePABObject(error.getFailedId());
				break;	
			}
		}
	}

}
