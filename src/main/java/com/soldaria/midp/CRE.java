/*
 * Runs one background thread that works through a persistent changelog queue of outgoing events
 * and sends each one through Protocol. These events include object sends, deletes and updates,
 * pings, class definitions, activation and settings. A send that fails stays queued for another
 * try, and after each success the loop decides whether to ping, request a changelog or retry
 * pending file downloads. Incoming protocol events arrive on the EventBus in onEvent, which turns
 * received, updated and deleted objects into object-store writes and state changes. Every state
 * change goes through setState, which stores the state and either posts an Event.CRE at once or
 * adds it to a separate event queue. Scratch values live in database records found through a
 * persisted key-to-record map, and createInstance plus start must run before getInstance returns.
 */
package com.soldaria.midp;

import de.greenrobot.event.EventBus;

import android.database.sqlite.SQLiteConstraintException;

import com.soldaria.android.admin.AdminUtils;
import com.soldaria.android.configuration.Environments;
import com.soldaria.android.database.DB;
import com.soldaria.android.database.DefaultDB;
import com.soldaria.android.database.TableAddressBook;
import com.soldaria.android.database.TableApp;
import com.soldaria.android.database.TableChangeLog;
import com.soldaria.android.database.TableDefault;
import com.soldaria.android.database.TableScratch;
import com.soldaria.android.database.TableSync;
import com.soldaria.android.database.TableSyncChangelog;
import com.soldaria.android.database.TableSyncUpgrade;
import com.soldaria.android.notifications.GCMController;
import com.soldaria.android.ui.settings.UserSettings;
import com.soldaria.android.utils.Event;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Utils;
import com.soldaria.businesslogic.ErrorLogic;
import com.soldaria.midp.classes.CogPhotoData;
import com.soldaria.midp.classes.MozuContactData;
import com.soldaria.midp.classes.MozuContactSyncData;
import com.soldaria.midp.classes.MozuFeedRequestData;
import com.soldaria.midp.classes.MozuGroupData;
import com.soldaria.midp.contacts.ContactsManager;
import com.soldaria.midp.pubsub.def.StatusCodes;
import com.soldaria.midp.util.Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * createInstance keeps the newest instance in a static field, and getInstance waits until that
 * thread is running. Many methods synchronize on the instance, and setState calls notifyAll on the
 * same monitor, so a thread waiting on the instance wakes on every state change.
 */
public class CRE extends Thread {
    private static final String TAG = "CRE";
    /**
     * Size of tableSpaces. Every slot index stored in the table-space allocation map must be below
     * this value, or openDatabase throws an index error.
     */
    public static final int MAX_NUMBER_OF_TABLE_SPACES = 11;
    public static final int MAJOR_VERSION = 0;
    /**
     * Compared with the first dot-separated part of the recorded version during an upgrade. A
     * match sets updateToNCM and triggers the push registration.
     */
    public static final String OLD_CONTACT_MODEL_MAJOR = "5";
    public static final int MINOR_VERSION = 1;
    public static final int BUILD_VERSION = 2;
    /**
     * Filled by getVersion on first use and then reused.
     */
    private static String VERSION;
    public static final int NUM_PROGRESS_INCREMENTS = CogObjectStore.NUM_PROGRESS_INCREMENTS;
    public static final String DB_NAME = "cogdb";
    public static final Object lockObject = new Object();
    /**
     * Passed as the state object with state 8001 when the queue has drained or a ping-type event
     * finished, so listeners can tell that case apart from an ordinary 8001 carrying null.
     */
    public static final Object DONE = new Object();
    public static ShoZuService service = null;
    /**
     * Indexed by the values in tableSpaceAllocation. openDatabase only reads these slots and logs
     * the positions that are still null.
     */
    private final DB tableSpaces[] = new DB[MAX_NUMBER_OF_TABLE_SPACES];
    /**
     * Maps a class ID to a slot in tableSpaces. The constructor replaces this default with the map
     * it is given.
     */
    private Hashtable<Long, Integer> tableSpaceAllocation = new Hashtable<Long, Integer>();
    /**
     * Current state code, read and written under the instance lock. The constructor sets 8001 or
     * 8002, but listeners only hear of it when run calls setState.
     */
    private int state = 0;
    /**
     * Holds exactly two pairs, oldVersion and newVersion, added once in the constructor. On a
     * fresh install oldVersion is empty.
     */
    private final List<NameValuePair> appVersionList = new ArrayList<NameValuePair>();

    private DefaultDB database;
    private TableApp tableApp;
    private TableDefault tableDefault;
    private TableScratch tableScratch;
    private TableChangeLog tableChangeLog;
    private TableSync tableSync;
    private TableSyncChangelog tableSyncChangelog;
    private TableAddressBook tableAddressBook;
    private TableSyncUpgrade tableSyncUpgrade;

    /**
     * Maps a scratch key to the ID of the database record holding its value. persistScratchTable
     * saves the whole map as one record, and loadScratchTable rebuilds it at start-up.
     */
    private final Hashtable<Integer, Integer> scratchTable;
    /**
     * Time the loop last took an item from the queue. The repeat-event check in run compares
     * against it.
     */
    private long lastSent = 0;
    /**
     * Object attached to the current state. Every setState call replaces it.
     */
    private Object stateObject;

    /**
     * One counter shared by all instances. queueEvent increments it under the instance lock, so
     * each queued event gets its own ID, which removeEvent and the repeat check use.
     */
    private static int eventID = 0;
    public static final int OBJECT_TABLE_RECORD = 7;
    public static final int FILE_TABLE_RECORD = 9;
    /**
     * Record ID of the file changelog: XML entries joined by commas, appended by addFileChangeLog
     * and consumed by readFiles.
     */
    public static final int FILE_CHANGELOG_TABLE_RECORD = 11;
    /**
     * Record ID of the serialized scratch key map.
     */
    public static final int SCRATCH_TABLE_RECORD = 10;

    public final static int DOWNLOAD_ZUCAST_WARNING_SCRATCH_RECORD = 0x1A;
    public static final int UPDATE_ZUCAST_WARNING_SCRATCH_RECORD = 0x19;
    public static final int ACTIVATION_COMPLETED = 0x20;
    public static final int DOWNLOAD_INFO_ZUCAST_SCRATCH_RECORD = 0x1B;
    public static final int STORAGE_LOCATION_SETTING_SCRATCH_RECORD = 0x1C;

    public static final boolean DEFINE_CLASSES_ONE_BY_ONE = false;

    /**
     * Created over the default database once it is open. All object, class and metadata lookups in
     * this class delegate to it.
     */
    private CogObjectStore iObjectStore;
    /**
     * -1 means not yet computed; getDeviceType settles it at 0.
     */
    private static int deviceType = -1;
    private static CRE instance;
    private final XML xml;
    /**
     * Persistent outgoing changelog that run drains. The constructor creates it last, after the
     * protocol thread has started.
     */
    private CogChangeLog queue;
    /**
     * Package-visible so the priority-ping timer tasks can send through it directly.
     */
    Protocol protocol;
    /**
     * Set by the constructor when the recorded version differs from the running one in any of its
     * first three parts; cleared only through setUpdate.
     */
    private boolean update;
    private boolean updateToNCM;
    private boolean sendRemoveSyncDataDevice;
    /**
     * Pending DelayedPriorityPing tasks. The changelog-on-demand handlers schedule a new one only
     * while this set is empty, and event 8204 cancels and empties it. Iterating it needs the set's
     * own lock, as synchronizedSet requires.
     */
    final Set<TimerTask> priorityTimers;
    /**
     * When true, run stops asking for more work after an event: no follow-up ping, no changelog
     * request and no file retries.
     */
    private boolean queueClosed;

    // Event handler
    final CogQueue eventQueue;
    /**
     * Created and started in the constructor before the database is opened, so state events added
     * to eventQueue have a thread of their own.
     */
    private final Thread eventDispatcher;
    /**
     * Created lazily by getTimer and getUITimer and shared by every caller.
     */
    private static Timer timer = null, uiTimer = null;
    public static boolean pauseCREforFS = true;

    /**
     * Each constructor call resets this to an empty set.
     */
    public static HashSet<Long> BUFFERABLE_CLASSES = new HashSet<Long>(1);

    /**
     * Turns on the check in run that drops a ping or priority ping taken twice in a row within the
     * interval below.
     */
    private static boolean ENABLE_HACK_AVOID_INFINITE_LOOP = true;
    /**
     * Window in milliseconds for that repeat check.
     */
    private static int MIN_INTERVAL_BETWEEN_ITEM_QUEUE = 1000;

    /**
     * Order matters here. EventBus registration and the dispatcher thread come first, so protocol
     * events and state events have receivers. The database must be open before the object store
     * and the version check, and init runs after protocol exists because it loads stored IDs and
     * addresses into it. Any failure, including a missing server address or activation not
     * completed, deletes the database and leaves a fresh Protocol in state 8002.
     */
    private CRE(final Hashtable<Long, Integer> tableSpaceAllocation) {
        BUFFERABLE_CLASSES = new HashSet<Long>(1);

        // Routes every posted Event.Protocol to onEvent.
        EventBus.getDefault().register(this, Event.Protocol.class);

        this.setName("CRE");

        this.tableSpaceAllocation = tableSpaceAllocation;
        scratchTable = new Hashtable<Integer, Integer>();
        xml = new XML();
        priorityTimers = Collections.synchronizedSet(new HashSet<TimerTask>());

        this.eventQueue = new CogQueue();
        // The dispatcher thread starts before the database opens and keeps running even if
        // activation fails below.
        eventDispatcher = new Thread(new CRE$EventDispatcher(this), "EventDispatcher");
        eventDispatcher.start();

        this.xml.setCTrans(Protocol.ctrans);
        this.xml.setUTrans(Protocol.utrans);
        this.update = false;
        updateToNCM = false;
        this.sendRemoveSyncDataDevice = false;
        try {
            // Opening also fills every table field, which init and isActivationCompleted read
            // next.
            openDatabase(false);
            this.iObjectStore = new CogObjectStore(database, xml);
            String oldVersion = tableApp.getVersion();
            String version = getVersion();
            appVersionList.add(new BasicNameValuePair("oldVersion", oldVersion));
            appVersionList.add(new BasicNameValuePair("newVersion", version));
            Ln.d("CRE - version is : %s", version);
            // An empty recorded version means no earlier install, so the current version is simply
            // stored. Otherwise the dot-separated parts are compared left to right and the first
            // difference sets update. For example, recorded 5.2.0 against running 6.0.1 differs in
            // the first part, and because that part equals OLD_CONTACT_MODEL_MAJOR, updateToNCM is
            // set as well.
            if (oldVersion.length() == 0) {
                // fresh install
                tableApp.setVersion(version);
            } else if (!version.equalsIgnoreCase(oldVersion)) {
                // upgrade
                Ln.e("Version mismatch : appVersion is [%s] but db recorded version is [%s]", version, oldVersion);
                UserSettings.setOldVersion(oldVersion);
                String[] oldVersionArray = Util.split(oldVersion, '.');
                String[] newVersionArray = Util.split(version, '.');
                if (!oldVersionArray[0].equals(newVersionArray[0])) {
                    // Major version change
                    if(oldVersionArray[0].equals(OLD_CONTACT_MODEL_MAJOR)) {
                        GCMController.getInstance().registerIfNeeded(Utils.getContext());
                        this.updateToNCM = true;
                    }
                    this.update = true;
                } else if (!oldVersionArray[1].equals(newVersionArray[1])) {
                    // Minor version change
                    this.update = true;
                } else if (!oldVersionArray[2].equals(newVersionArray[2])) {
                    // Build version change
                    this.update = true;
                }
                // Written after the comparison, so the next start sees the new version and no
                // longer reports an update.
                tableApp.setVersion(version);
            }
            protocol = new Protocol();
            init();

            // The empty exception only serves to reach the catch below, which wipes the database.
            // A configured flag that is missing or can't be read counts as not activated.
            if (!isActivationCompleted())
                throw new Exception();

            // The state is only stored here. run announces it with setState once the thread
            // starts.
            this.state = 8001;
            this.stateObject = null;
        } catch (Exception e) {
            Ln.e(e, "CRE is not activated: %s", e.getMessage());
            // Deletes the stored database and resets the object store and the in-memory scratch
            // map, so the app comes up unactivated.
            deactivateDB();
            // Replaces the Protocol that init may have loaded with stored IDs and addresses.
            protocol = new Protocol();
            this.state = 8002;
            this.stateObject = null;
        }

        // The protocol thread starts on both paths, activated or not.
        protocol.start();
        try {
            // The changelog starts paused when the stored state is 8256, the value pauseCRE
            // writes, so a pause outlives a restart. If the state can't be read, for example
            // because the database was never opened, the queue starts running.
            queue = new CogChangeLog(this, tableDefault.getState() == 8256L);
        } catch (Exception e) {
            queue = new CogChangeLog(this, false);
        }
    }
    public boolean getUpdateToNCM(){
        return this.updateToNCM;
    }
    public boolean getClientUpdate() {
        return this.update;
    }

    public boolean getRemoveSyncDataDevice() {
        Ln.d("getRemovesyncDataDevice - sendRemoveSyncDataDevice is : "+sendRemoveSyncDataDevice);
        return this.sendRemoveSyncDataDevice;
    }

    /**
     * Returns the field itself, so a caller that changes the list changes it for every later
     * caller.
     */
    public List<NameValuePair> getVersionList(){
        return this.appVersionList;
    }
    public void setUpdateToNCM(boolean updatToNCM) {
        this.updateToNCM = updatToNCM;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }

    public void setRemoveSyncDataDevice(boolean removeSyncData) {
        this.sendRemoveSyncDataDevice = removeSyncData;
    }

    /**
     * Sends a pending locale only once. The stored locale is blanked before the setting is queued,
     * so a second call finds it empty and does nothing. The setting goes out as ID 5 inside event
     * type 12, which run hands to sendSetting.
     */
    public void sendLanguageSetting() {
        try {
            String userLang = tableScratch.getLocale();
            if (userLang != null && !"".equals(userLang)) {
                tableScratch.setLocale("");
                CogSettingData settingData = new CogSettingData(5L, userLang);
                queueEvent(new CREEvent(12, settingData));
            }
        } catch (Exception e) {
            Ln.e(e, "sendSettings()", e);
        }
    }

    /**
     * Builds the instance but does not start it. The caller must call start, because getInstance
     * waits for a live thread. A second call replaces the static instance, and its constructor
     * registers another EventBus receiver.
     */
    public static CRE createInstance(final Hashtable<Long, Integer> tableSpaceAllocation) {
        instance = new CRE(tableSpaceAllocation);

        return instance;
    }

    /**
     * False in states 8002 and 8017, and whenever the configured flag is not set.
     */
    public boolean isSignedIn() {
        return getCREState() != 8002
                && getCREState() != 8017 && isActivationCompleted();
    }

    /**
     * Polls every 100 ms until an instance exists and its thread is alive, so it blocks for as
     * long as the thread is not started. Interrupts are swallowed and polling goes on.
     */
    public static CRE getInstance() {
        while (instance == null || !instance.isAlive()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException ie) {
            }
        }

        return instance;
    }

    public void readState() {
        queue.readChangeLog();
    }

    /**
     * Each pass takes the next queued object, stops on QueueEnd, drops a repeated ping and sends
     * the event through the matching method for its type. The event is removed if the send
     * succeeded or the protocol reports state 1305. A failed event stays where it is and is taken
     * again on the next pass. Exceptions from any step are logged and the loop goes on; it ends
     * only on QueueEnd or when the service stops running.
     */
    public void run() {
        CREEvent ev = null, previousEvent = null;
        // Announces the state the constructor chose, 8001 or 8002, now that the event machinery is
        // running.
        setState(state, stateObject);
        // Created before the loop because the failure branch below calls resetRetry on it.
        ErrorLogic.getInstance(); // Init
        boolean success = false;

        while (true) {
            try {
                // Checked before every item, so clearing the service's running flag stops the loop
                // after the current event.
                if (!ShoZuService.running)
                    return;

                final Object o = queue.getObject();
                Ln.v("Processing object=%s from the queue (CREState=%d)", o, getCREState());
                printQueue();
                // Stamped right after the item is taken; the repeat check below measures against
                // this time.
                lastSent = System.currentTimeMillis();

                // QueueEnd marks shutdown: the queue is cleared and run returns, ending the
                // thread.
                if (o instanceof QueueEnd) {
                    queue.clearQueue();
                    return;
                }
                // State event 8019 is queued when at most one item remains, which is the one being
                // processed.
                if (queue.size() <= 1)
                    queueCREEvent(new CREEvent(8019, null));

                // Every item other than QueueEnd is expected to be a CREEvent. Anything else fails
                // the cast, and the catch below logs it.
                ev = (CREEvent) o;
                // This is a hack avoiding CRE going in an infinite retry loop:
                // if the same Ping/PriorityPing event comes up again right away,
                // it is removed from the queue
                if (ENABLE_HACK_AVOID_INFINITE_LOOP
                        && System.currentTimeMillis() - lastSent < MIN_INTERVAL_BETWEEN_ITEM_QUEUE
                        && ev != null
                        && previousEvent != null
                        && ev.getEventID() == previousEvent.getEventID()
                        && (ev.getEventType() == 8 || ev
                        .getEventType() == 7)) {

                    // The repeated event is removed without being sent and becomes previousEvent,
                    // so a later event with the same ID is compared against it again.
                    Ln.w("Forcefully removing event=%s ...", ev);
                    printQueue();

                    queue.removeEvent(ev.getEventID());

                    printQueue();
                    Ln.w("Forcefully removed event=%s", ev);
                    previousEvent = ev;

                    continue;
                }
                // Each case takes its success value from its send method. An unknown type is not
                // sent at all.
                switch (ev.getEventType()) {
                    case 3:
                    case 16:
                        // Types 3 and 16 send a whole object; on success, state 8009 carries that
                        // object to listeners.
                        success = sendObject((CogObjectData) ev.getEventObject());
                        if (success) {
                            setState(8009, ev.getEventObject());
                        }
                        break;
                    case 4:
                    case 22:
                        // Delete sends report no state of their own; success only decides removal.
                        success = sendDeleteObject((CogObjectData) ev.getEventObject());
                        break;
                    case 19:
                        success = sendForgetObject((CogObjectData) ev.getEventObject());
                        if (success) {
                            setState(8009, ev.getEventObject());
                        }
                        break;
                    case 5:
                    case 17:
                        success = sendPropertyUpdate((CogObjectData) ev.getEventObject());
                        if (success)
                            setState(8010, ev.getEventObject());
                        break;
                    case 13:
                        // The payload is sent as its string form, and 8018 reports success without
                        // an object.
                        success = protocol.sendNotification(ev.getEventObject().toString());
                        if (success)
                            setState(8018, null);
                        break;
                    case 11:
                        success = sendFileDownloadRequest((CogObjectData) ev.getEventObject());
                        if (success)
                            setState(8016, ev.getEventObject());
                        break;
                    // In priority mode a plain ping counts as done without being sent. A ping that
                    // carries a Long is also not sent now: a DelayedPing is scheduled to queue a
                    // fresh plain ping after that many milliseconds, and this event is removed as
                    // successful.
                    case 7: // ping
                        // State 8011 is set before the send and again after a successful one.
                        setState(8011, null);
                        if (protocol.getPriorityMode() > 0) {
                            success = true;
                        } else {
                            if (ev.getEventObject() == null) {
                                success = sendPing();
                                if (success)
                                    setState(8011, null);
                            } else {
                                success = true;
                                Long delay = (Long) ev.getEventObject();
                                Ln.i("Ping after " + delay + " ms");
                                getTimer().schedule(new DelayedPing(), delay.longValue());
                            }
                        }
                        break;
                    case 8: // priority ping
                        setState(8011, null);
                        // Unlike the plain ping, a priority ping is sent even in priority mode.
                        success = sendPriorityPing();
                        Ln.v("Sent priority ping with result=%b (CREState=%d)", success, getCREState());
                        break;
                    case 20:
                        success = true;
                        break;
                    case 21:
                        // Retries the file changelog directly and reports 8021; this type always
                        // counts as done.
                        readFiles();
                        setState(8021, null);
                        success = true;
                        break;
                    case 2:
                        success = defineClass(ev.getEventObject());
                        break;
                    case 1:
                        // The protocol's activation state is reset to 0 before the first logon is
                        // sent.
                        protocol.setActivationState((short) 0);
                        success = activate((FirstLogon) ev.getEventObject());
                        break;
                    case 12:
                        success = sendSetting((CogSettingData) ev.getEventObject());
                        break;
                    default:
                        break;
                }
                // if our last try didn't go well, the event stays queued and is resent
                Ln.v("Clearing queue of element - event=%s, sent=%b, CREState=%d (CREState=StatusCodes.ERROR_CRE -> %b), protoState=%d (protoState != StatusCodes.ERROR_FILE --> %b)",
                        ev,
                        success,
                        getCREState(),
                        getCREState() == 1308,
                        protocol.getProtoState(),
                        protocol.getProtoState() != 1305);

                // Java precedence makes this (success and state not 1308) or protocol state 1305.
                // In the 1305 case the event is dropped even though its send failed.
                if (success && getCREState() != 1308
                        || protocol.getProtoState() == 1305) {
                    Ln.v("Removing from queue event=%s ...", ev);
                    queue.removeEvent(ev.getEventID());
                    Ln.v("Removed from queue event=%s", ev);

                    // After an ordinary event the loop looks for more work. After activation,
                    // ping, 6 or 14 events it only reports 8001 with DONE, so a ping never queues
                    // another ping.
                    if (ev.getEventType() != 1
                            && ev.getEventType() != 7
                            && ev.getEventType() != 6
                            && ev.getEventType() != 14) {
                        if (getCREState() != 8002)
                            setState(8001, null);

                        // Once activated, a drained queue gets a new ping to keep contact. Before
                        // activation completes, a changelog request is sent straight to the
                        // protocol instead.
                        if (isActivationCompleted() && !queueClosed) {
                            if (queue.isEmpty()) {
                                queueEvent(new CREEvent(7, null));
                            }
                        } else {
                            if (queue.isEmpty() && !queueClosed) {
                                protocol.sendRequestChangelog();
                                Ln.d("protocol.sendRequestChangelog() called from within CRE.run()");
                            }
                        }

                        if (!queueClosed) {
                            // Pending downloads in the file changelog are retried after every such
                            // event, unless the queue is closed.
                            readFiles();
                        }
                    } else if (getCREState() != 8002) {
                        setState(8001, DONE);
                    }

                    ev = null;
                    success = false;
                } else if (ev.getEventType() != 1
                        && !protocol.activated()) {
                    // don't even attempt to send
                    Ln.v("Error sending PDU - don't activate event - event type=%d", ev.getEventType());

                    // While the protocol is not activated, any event other than activation is
                    // dropped without sending, and the retry count is reset.
                    queue.removeEvent(ev.getEventID());
                    ErrorLogic.getInstance().resetRetry();
                } else if (ev.getEventType() == 1 && getCREState() == 1302) {
                    // A failed activation event with state 1302 is only logged and stays queued
                    // for the next pass.
                    Ln.v("Error sending PDU - activate event - event type=%d", ev.getEventType());
                }
            } catch (InterruptedException ie) {
                Ln.w("CRE interruped in loop: %s", ie);
            } catch (Exception e) {
                Ln.e(e, "Error running CRE loop: %s", e);
            }

            Thread.yield();
            // Kept for the repeat check on the next pass. After a normal removal ev is null, so
            // only a failed or force-removed event can be matched.
            previousEvent = ev;
        }
    }

    public void cancelDownload() {
        // Closing the socket aborts the transfer in progress; the queue and its events are left as
        // they are.
        protocol.closeSocket();
    }

    /**
     * Loads the protocol from stored data. Stored state 1309 posts ErrorVersion and skips
     * everything else, the server addresses included. Otherwise each of the three address setters
     * throws when its stored address is empty, and the constructor treats that as not activated.
     */
    private void init() throws Exception {
        protocol.setUserID(tableDefault.getUserID());
        protocol.setDeviceID(tableDefault.getDeviceID());
        if (tableDefault.getState() == 1309L) {
            EventBus.getDefault().post(new Event.ErrorVersion());
        } else {
            protocol.setSeqID(tableDefault.getSeqID());
            iObjectStore.init();
            loadScratchTable();

            setServerAddress();
            setDownloadServerAddress();
            setUploadServerAddress();
        }
    }

    /**
     * Asks the service once and caches the answer; if the service gives none, a fixed fallback
     * version string is used.
     */
    public static String getVersion() {
        if (VERSION == null) {
            VERSION = ShoZuService.getVersion();

            if (VERSION == null) {
                VERSION = "6.1.x";
            }
        }

        return VERSION;
    }

    /**
     * Pausing also stores state 8256, so the constructor reopens the changelog paused. If that
     * write fails it is ignored, and the pause lasts only for this run.
     */
    public synchronized void pauseCRE() {
        if (!queue.isPaused()) {
            queue.pauseQueue();
            try {
                tableDefault.setState(8256L);
            } catch (Exception e) {
            }
        }
    }

    void setQueueClosed(boolean closed) {
        this.queueClosed = closed;
    }

    boolean isQueueClosed() {
        return this.queueClosed;
    }

    public boolean isPaused() {
        return queue.isPaused();
    }

    /**
     * Stores 8001 so the next start opens the queue running. A failed write is printed and the
     * queue still resumes.
     */
    public synchronized void resumeCRE() {
        if (queue.isPaused()) {
            queue.resumeQueue();
            try {
                tableDefault.setState(8001L);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public long getUserID() {
        return protocol.getUserID();
    }

    /**
     * @return the contacts manager of the running contacts engine, or null if there is none
     */
    public ContactsManager getContactsManager() {
        // Each step may be missing: no service, no replication engine or no contacts engine all
        // give null.
        ReplicationEngine engine = service == null ? null : service.replicationEngine();
        return engine == null || engine.contactsServiceEngine == null ? null : engine.contactsServiceEngine.getContactsManager();
    }

    /**
     * Asks the protocol to download the first queued file of the object, built as an incoming PDU
     * with the user, device, object and class IDs.
     */
    private boolean sendFileDownloadRequest(final CogObjectData obj) {
        final SerializableSparseArray<CogPropertyData> arr = obj.getProperties();
        CogPropertyData elem;
        boolean success = true;

        for (int i = 0, len = arr.size(); i < len; i++) {
            elem = arr.get(arr.keyAt(i));

            // Only the first property that is a file pointer queued for download is requested;
            // break ends the scan after it.
            if (elem != null && elem instanceof CogFilePointerData
                    && ((CogFilePointerData) elem).isQueuedForDownload()) {
                try {
                    // request the download of the first queued file
                    final CogFilePDUData cfp = new CogFilePDUData();
                    cfp.setUserID(protocol.getUserID());
                    cfp.setDeviceID(protocol.getDeviceID());
                    cfp.setObjectID(obj.getObjectID());
                    cfp.setClassID(obj.getClassID());
                    cfp.setFile((CogFilePointerData) elem);
                    cfp.setIncomming(true);
                    protocol.readFile(cfp);
                } catch (Exception e) {
                    Ln.e(e, "sendDownloadRequest()", new Object[0]);
                }

                break;
            }
        }

        // The result ignores what readFile did and any exception caught above. It depends only on
        // whether the state is an error code afterwards, which is also the whole result when no
        // file was queued.
        success = !StatusCodes.isErrorCode(getCREState());
        return success;
    }

    private void readFiles() {
        // Locks the same database object as addFileChangeLog, so an entry appended by a protocol
        // event can't be lost between this read and the write-back.
        synchronized (database) {
            CogFilePDUData cfu;
            String[] lines;
            String err = null;

            String elem = database.getStringRecord(FILE_CHANGELOG_TABLE_RECORD);

            // An empty record means nothing is pending, and the record is left untouched.
            if (elem.length() > 0) {
                lines = Util.split(elem, ',');

                for (int i = 0; i < lines.length; i++) {
                    try {
                        // Each comma-separated entry is parsed back into a file PDU and handed to
                        // the protocol one at a time.
                        cfu = new CogFilePDUData(xml.parseDoc(lines[i], false, false));
                        protocol.readFile(cfu);
                    } catch (Exception e) {
                        // keep the entries that failed in the file changelog
                        if (err == null) {
                            // Failed entries are joined again with commas in their original order.
                            // For example, entries a,b,c with b failing leave just b as the
                            // record.
                            err = lines[i];
                        } else {
                            err += ("," + lines[i]);
                        }

                        Ln.e(e, "readFiles()", new Object[0]);
                    }
                }

                try {
                    if (err == null) {
                        // When every entry went through, the record is cleared to an empty string.
                        err = "";
                    }

                    database.setStringRecord(FILE_CHANGELOG_TABLE_RECORD, err);
                } catch (Exception e) {
                    Ln.e(e, "readFiles() Couldn't delete file changelog", new Object[0]);
                }
            }
        }
    }

    /**
     * Appends one file PDU, as XML, to the file changelog record that readFiles later drains.
     */
    private void addFileChangeLog(final CogFilePDUData cfu) {
        synchronized (database) {
        try {
            if (cfu.getFile().getName().contains("jpg"))
                Ln.v("JPG received - size: " + cfu.getFile().getSize()
                        + cfu.getFile().getUrl());

            byte[] ss = database.getRecord(FILE_CHANGELOG_TABLE_RECORD);

            // The first entry is written bare and later ones get a leading comma so readFiles can
            // split them. For example, an existing 10-byte record plus a 5-byte XML becomes 16
            // bytes: the old bytes, a comma, then the new XML.
            if (ss == null || ss.length == 0) {
                final byte[] data = cfu.toXML().toString().getBytes();
                Ln.v("File changelog XML inserted into DB " + data.toString());
                database.setRecord(FILE_CHANGELOG_TABLE_RECORD, data);
            } else {
                final byte[] data = ("," + cfu.toXML()).getBytes();
                byte[] temp = new byte[ss.length + data.length];
                System.arraycopy(ss, 0, temp, 0, ss.length);
                System.arraycopy(data, 0, temp, ss.length, data.length);

                database.setRecord(FILE_CHANGELOG_TABLE_RECORD, temp);
            }
        } catch (Exception e) {
            Ln.e(e, "addFileChangeLog()", new Object[0]);
        }
        }
    }

    /**
     * Passes returnObject and stateObject together into the event and keeps stateObject as the
     * current state object; the event is queued, not posted at once.
     */
    public synchronized void setState(int state, Object returnObject, Object stateObject) {
        setState(state, returnObject, stateObject, false);
    }

    /**
     * notifyAll wakes any thread waiting on this instance for a state change. With handleNow the
     * EventBus post happens on the calling thread before this returns; otherwise the event is
     * added to eventQueue.
     */
    public synchronized void setState(int state, Object returnObject, Object stateObject,
                                      boolean handleNow) {

        this.state = state;
        this.stateObject = stateObject;
        notifyAll();

        CREEvent e = new CREEvent(state, returnObject, stateObject);
        if (handleNow) {
            handleCREEvent(e);
        } else {
            queueCREEvent(e);
        }
    }

    public synchronized void setState(int state, Object stateObject) {
        setState(state, stateObject, false);
    }

    /**
     * Single-object form. Callers pass true for contact data, so those events are posted before
     * the method returns.
     */
    public synchronized void setState(int state, Object stateObject, boolean handleNow) {
        this.state = state;
        this.stateObject = stateObject;
        notifyAll();

        CREEvent e = new CREEvent(state, stateObject);
        if (handleNow) {
            handleCREEvent(e);
        } else {
            queueCREEvent(e);
        }
    }

    /**
     * Thin wrappers over the default database's record calls. The add variants return the new
     * record's ID, which the scratch methods keep in scratchTable.
     */
    private int addStringRecord(final String str) {
        return database.addStringRecord(str);
    }

    private int addLongRecord(final long l) {
        return database.addLongRecord(l);
    }

    private int addByteArrayRecord(final DB t, final byte[] b) {
        return t.addNewRecord(b);
    }

    public void updateByteArrayRecord(final DB t, final int recId, final byte[] b) {
        t.setRecord(recId, b);
    }

    public void deleteByteArrayRecord(final DB t, final int recId) {
        t.deleteRecord(recId);
    }

    public byte[] getByteArrayRecord(final DB t, final int recId) {
        return t.getRecord(recId);
    }

    private synchronized void updateLongRecord(final int offset, final long l) {
        database.setLongRecord(offset, l);
    }

    private void updateStringRecord(final int offset, final String s) {
        database.setStringRecord(offset, s);
    }

    public String getStringRecord(final int offset) {
        return database.getStringRecord(offset);
    }

    public synchronized void setDBState(long state) {
        // Writes the persisted state only; the in-memory state and listeners are not touched.
        tableDefault.setState(state);
    }

    public synchronized int getCREState() {
        return this.state;
    }

    public synchronized Object getStateObject() {
        return this.stateObject;
    }

    public int getChangelogItems() {
        return queue.size();
    }

    public int getChangelogItems(final int type) {
        return queue.getNumberOfQueueItems(type);
    }

    /**
     * Type 3 is the send-object event that run hands to sendObject.
     */
    public int getChangelogNewCogObjects(long classId) {
        return getChangelogEventCogObjects(3, classId);
    }

    /**
     * Counts queued events of the given type whose object has class classId. Every object of that
     * type must be a CogObjectData, or the cast fails; null objects are skipped.
     */
    public int getChangelogEventCogObjects(final int type, long classId) {
        final Vector<Object> v = queue.getQueueEventObjects(type);
        int size = v.size(), count = 0;
        CogObjectData c;
        for (int i = 0; i < size; i++) {

            c = (CogObjectData) v.elementAt(i);
            if (c != null && c.getClassID() == classId)
                ++count;
        }

        return count;
    }

    public Vector<Object> getChangelogEventCogObjects(int i) {
        return queue.getQueueEventObjects(i);
    }

    public Vector<CogObjectData> getQueueCogObjects(long classId) {
        return queue.getQueueCogObjects(classId);
    }

    /**
     * Looks only at queued type-3 events of class 113, wraps each as photo data and compares its
     * object ID; returns true on the first match.
     */
    public boolean isUploadPending(long objectID) {
        final Vector<Object> v = queue.getQueueEventObjects(3);
        int size = v.size();

        CogObjectData c;
        for (int i = 0; i < size; i++) {
            c = (CogObjectData) v.elementAt(i);

            if (c == null)
                continue;

            if (c.getClassID() == 113L) {
                final CogPhotoData cpd = new CogPhotoData(c);

                if (cpd.getObjectID() == objectID) {
                    return true;
                }
            }
        }

        return false;
    }

    public boolean isUploadToProviderPending(long objectID) {
        final Vector<Object> v = queue.getQueueEventObjects(3);
        int size = v.size();

        CogObjectData c = null;
        for (int i = 0; i < size; i++) {
            c = (CogObjectData) v.elementAt(i);

            if (c == null)
                continue;

            if (c.getClassID() == 113L) {
                // the provider is searched for in the photo's meta data
                final CogPhotoData cpd = new CogPhotoData(c);
                // The test is a substring search for the decimal ID in the photo's metadata text,
                // so any metadata containing those digits counts as a match.
                if (cpd.getMetaData().indexOf(String.valueOf(objectID)) != -1) {
                    return true;
                }
            }
        }

        return false;
    }

    public boolean changelogContainsEvent(final int type, long clID) {
        return queue.containsEvent(type, clID);
    }

    public synchronized void clearEvents() {
        // Drops every queued outgoing event. The loop keeps running and simply waits for new ones.
        queue.cancelQueue();
    }

    /**
     * IDs come from the shared static counter. Being an int, it wraps to negative after
     * Integer.MAX_VALUE events.
     */
    public synchronized void queueEvent(final CREEvent ev) {
        ev.setEventID(eventID++);
        queue.addObjectToQueue(ev, false);
    }

    public synchronized void queueEvent(final CREEvent ev, boolean isProgress) {

        ev.setEventID(eventID++);
        queue.addObjectToQueue(ev, isProgress);
    }

    private synchronized void queueCREEvent(final CREEvent ev) {
        // Goes to the state-event queue, not the outgoing changelog.
        eventQueue.addObject(ev);
    }

    boolean remoteDeactivate() {
        return protocol.sendDeactivate();
    }

    /**
     * A non-null tableDefault shows that openDatabase has run, so there is a database to delete; a
     * failed delete is only logged. The object store and the scratch map are reset either way.
     */
    public synchronized void deactivateDB() {

        if (tableDefault != null) {
            try {
                database.deleteDB();
            } catch (Exception e) {
                Ln.e(e, "deactivateDB()", new Object[0]);
            }
        }
        if (iObjectStore != null)
            iObjectStore.reset();
        scratchTable.clear();
    }

    /**
     * Compacts the caller's array in place, keeping classes that are not yet defined or whose
     * incoming version is higher than the stored one. For example, A undefined, B stored v2 with
     * incoming v2, and C stored v1 with incoming v3 leave A and C in the first two slots.
     */
    public void useClass(final CogObjectData[] arr) {
        int i, pos;

        for (i = 0, pos = 0; i < arr.length; ++i) {
            long classId = arr[i].getClassID();

            if (isClassDefined(classId) == false) {
                arr[pos++] = arr[i];
            } else {
                final CogObjectMetaData metadata = getClassMetaData(classId);

                CogObjectMetaData newMetaData = createMetadata(arr[i]);
                long version = newMetaData.getVersion();
                if (version > metadata.getVersion()) {
                    arr[pos] = arr[i];
                    pos++;
                }
            }
        }

        // Copied into an array of the exact size. The define-class event is queued even when no
        // class survives, and then carries an empty array.
        final CogObjectData[] arr2 = new CogObjectData[pos];
        System.arraycopy(arr, 0, arr2, 0, pos);

        queueEvent(new CREEvent(2, arr2));
    }

    public boolean isClassDefined(long classid) {
        return this.iObjectStore.isClassDefined(classid);
    }

    public CogObjectMetaData getClassMetaData(long classId) {
        return this.iObjectStore.getClassMetaData(classId);
    }

    public CogPropertyData getDefaultCogProperty(final long classId) {
        return this.iObjectStore.getDefaultCogProperty(classId);
    }

    public CogPropertyData createDefaultPropertyFromClassID(final long classId,
                                                            final int propertyId) {
        return this.iObjectStore.createDefaultPropertyFromClassID(classId, propertyId);
    }

    public final CogPropertyData getDefaultProperty(final long classId, final int i) {
        return this.iObjectStore.getDefaultProperty(classId, i);
    }

    public CogPropertyData createDefaultPropertyFromCogType(final long classId, final int cogtype) {
        return this.iObjectStore.createDefaultPropertyFromCogType(classId, cogtype);
    }

    /**
     * Expects the same CogObjectData array that useClass queues; any other object fails the cast.
     */
    public void persistClassMetaData(final Object obj) {
        final CogObjectData[] arr = (CogObjectData[]) obj;

        for (int i = 0; i < arr.length; i++)
            iObjectStore.persistTemplate(arr[i]);
    }

    /**
     * Builds metadata sized to the object's property count, with its class ID and version, from
     * every property in key order. Returns null when the object has no property array.
     */
    private CogObjectMetaData createMetadata(CogObjectData rxd) {
        CogObjectMetaData ret = null;

        final SerializableSparseArray<CogPropertyData> arr = rxd.getProperties();
        if (arr != null) {
            final int len = arr.size();
            ret = new CogObjectMetaData(arr.size(), rxd.getClassID(), rxd.getVersion());
            for (int i = 0; i < len; i++) {
                ret.setPropertyMeta(arr.get(arr.keyAt(i)));
            }
        }

        return ret;
    }

    public boolean hasObjects(long classId) {
        return this.iObjectStore.hasObjects(classId);
    }

    public boolean hasObjects(long classId, final CogFilter filter) {
        return this.iObjectStore.hasObjects(classId, filter);
    }

    public int getNumberOfPersistedObjects(long classId) {
        return this.iObjectStore.getNumberOfPersistedObjects(classId);
    }

    public int getNumberOfPersistedObjects(long classId, final CogFilter filter) {
        return this.iObjectStore.getNumberOfPersistedObjects(classId, filter);
    }

    public CogObjectData getFirstObject(long classId) {
        return getFirstObject(classId, null);
    }

    public CogObjectData getFirstObject(long classId, final CogFilter filter) {
        return this.iObjectStore.getFirstObject(classId, filter);
    }

    public CogObjectData getObject(long classId, long objID) {
        return this.iObjectStore.getObject(classId, objID);
    }

    public Enumeration<CogObjectData> getObjectsEnum(long _classId) {
        return this.iObjectStore.getObjectsEnum(_classId);
    }

    public CogObjectData[] getObjects(long classId) {
        return getObjects(classId, null);
    }

    public CogObjectData[] getObjects(long classId, final CogFilter filter) {
        return this.iObjectStore.getObjects(classId, filter);
    }

    /**
     * Only setting 6 is stored; other IDs are ignored. The value is kept as text, and the
     * upload-limit getter parses it when read.
     */
    private synchronized void persistSetting(final CogSettingData csd) {
        switch ((int) csd.getId()) {
            case 6: // max upload size
                try {
                    tableScratch.setMaxUpload(csd.getValue());
                } catch (Exception e) {
                    Ln.e(e, "persistSetting():MAX_UPLOAD_SIZE", new Object[0]);
                }
                break;
        }
    }

    /**
     * Reads, increments and writes the counter under the table's lock, so two callers can't get
     * the same ID. After activation the counter starts at the device ID shifted left 24 bits. If
     * the read fails, 0 is returned; if only the write fails, the incremented value is returned
     * without being saved.
     */
    public long getNextObjectID() {
        long objectID = 0;
        try {
            synchronized (tableDefault) {
                objectID = tableDefault.getNextObjectID();
                objectID++;
                tableDefault.setNextObjectID(objectID);

                return objectID;
            }
        } catch (Exception e) {
            Ln.e(e, "getNextObjectID()", new Object[0]);
        }

        return objectID;
    }


    /**
     * Same store write as persistObject, but it never sends a state event.
     */
    public synchronized void persistUserDestination(CogObjectData item) {
        try {
            this.iObjectStore.persistObject(item);
            Ln.d("Persisted UserDestination object of class ID %d", item.getClassID());
        } catch (SQLiteConstraintException e) {
            Ln.e("CRE.persistUserDestination: is there a duplicate object ID? (this is the primary key)");
            handleSQLiteConstraintException(e, item);
        } catch (Exception e) {
            Ln.e(e, "persistUserDestination failed (ClassID %s): %s", item.getClassID(), e.getMessage());
        }
    }

    /**
     * After a successful write, state 8006 carries the item unless doNotSignalEvent is set.
     */
    public synchronized void persistObject(CogObjectData item, boolean doNotSignalEvent) {
        try {
            this.iObjectStore.persistObject(item);
            Ln.d("Persisted object of class ID %d", item.getClassID());

            if (!doNotSignalEvent) {
                // The boolean picks the handleNow overload: contacts (class 5000) are posted on
                // this thread at once, other classes are queued.
                setState(
                    8006,
                    item,
                    item.getClassID() == 5000L
                );

                Ln.d("PERSISTED OBJECT (%d) %s  - CRE state set to: %d", item.getClassID(), item, getCREState());
            }
        } catch (SQLiteConstraintException sce) {
            Ln.e("CRE.persistObject: is there a duplicate object ID? (this is the primary key)");
            // A primary-key clash is handed on instead of failing; for some classes it becomes an
            // update.
            handleSQLiteConstraintException(sce, item);
        } catch (Exception e) {
            Ln.e(e, "persistObject failed (ClassID %s): %s", item.getClassID(), e.getMessage());
        }
    }

    /**
     * A clash on classes 1382, 5000, 5001 or 5002 is treated as an update of the existing row and
     * does send a state event. Any other class is only logged.
     */
    private void handleSQLiteConstraintException(SQLiteConstraintException e, CogObjectData item) {
        switch ((int)item.getClassID()) {
            case 1382:
            case 5000:
            case 5001:
            case 5002:
                Ln.e(e, "handleSQLiteConstraintException: Processing as RECEIVING_UPDATEOBJECT %d - %d instead.", item.getClassID(), item.getObjectID());
                updateObject(item, false);
                break;
            default:
                Ln.e(e, "handleSQLiteConstraintException: Did nothing for classid: %d - objectid: %d", item.getClassID(), item.getObjectID());
                break;
        }
    }

    /**
     * Nothing is stale unless an object with the same class and ID is already stored.
     */
    private boolean isStaleObject(CogObjectData item, int type) {
        boolean isStaleObject = false;
        CogObjectData existingObject = getObject(item.getClassID(), item.getObjectID());

        if (existingObject != null) {
            // An object-received event for an object that is already stored always counts as
            // stale, so it is not stored again.
            if (type == 111) {
                isStaleObject = true;
            } else if (item.getClassID() == 5000L) {

                MozuContactData serverContact = new MozuContactData(item);
                MozuContactData localContact = new MozuContactData(existingObject);
                Ln.d("checking for conflicts: local timestamp: " + localContact.getModifyTime() + " server timestamp: " + serverContact.getModifyTime() + " server clock skew: " + Protocol.getServerTimeOffset() + "s");
                try {
                    // The local time plus the server offset must not pass the server time. For
                    // example, local 1000 plus offset 5 gives 1005, which is greater than a server
                    // time of 1003, so the incoming contact is stale.
                    if ((Long.decode(localContact.getModifyTime()) + Protocol.getServerTimeOffset())
                            > Long.decode(serverContact.getModifyTime())) {
                        Ln.d("contact conflict detected");
                        isStaleObject = true;
                    }
                } catch (NumberFormatException nfe) {
                    // A timestamp that can't be parsed leaves the object counted as fresh.
                    Ln.e(nfe, "Failed to read/parse contact timestamp!");
                }
            } else if(item.getClassID() == 5002L) {
                MozuGroupData serverContact = new MozuGroupData(item);
                MozuGroupData localContact = new MozuGroupData(existingObject);
                Ln.d("checking group for conflicts: local timestamp: " + localContact.getModifyTime() + " server timestamp: " + serverContact.getModifyTime() + " server clock skew: " + Protocol.getServerTimeOffset() + "s");
                try {
                    if ((Long.decode(localContact.getModifyTime()) + Protocol.getServerTimeOffset())
                            > Long.decode(serverContact.getModifyTime())) {
                        Ln.d("group conflict detected");
                        isStaleObject = true;
                    }
                } catch (NumberFormatException nfe) {
                    Ln.e(nfe, "Failed to read/parse group timestamp!");
                }
            }
        }

        return isStaleObject;
    }

    public synchronized void updateObjectOnly(CogObjectData item) {
        // Writes through the store with its no-signal flag set and sends no state event.
        this.iObjectStore.updateObject(item, true);
    }

    public synchronized void updateObject(CogObjectData item, boolean doNotSignalEvent) {

        // The object the store returns and the incoming item both travel in state 8007, and
        // contacts are posted at once. The returned object must not be null, since its class is
        // read next.
        CogObjectData currentObject = this.iObjectStore.updateObject(item, doNotSignalEvent);

        if (!doNotSignalEvent) {
            if (currentObject.getClassID() == 5000L) {
                setState(8007, currentObject, item, true);
            } else {
                setState(8007, currentObject, item);
            }

            Ln.d("UPDATED OBJECT CRE state set to: %d ", getCREState());
        }
    }

    public synchronized void deleteObject(final CogObjectData co) {
        deleteObject(co, false);
    }

    /**
     * No state event is sent when the store delete throws, because setState comes after it; the
     * error is only logged.
     */
    public synchronized void deleteObject(final CogObjectData co, boolean doNotSignalEvent) {
        try {
            this.iObjectStore.deleteObject(co);

            if (!doNotSignalEvent) {
                if (co.getClassID() == 5000L) {
                    setState(8008, co, true);
                } else {
                    setState(8008, co, false);
                }

                Ln.d("DELETED OBJECT CRE state set to: %d", getCREState());
            }
        } catch (Exception e) {
            Ln.e(e, "deleteObject()", new Object[0]);
        }
    }

    /**
     * Rebuilds the key-to-record map from the stored record. A missing or empty record leaves the
     * map empty.
     */
    private void loadScratchTable() {
        final byte[] bytes = this.database.getRecord(SCRATCH_TABLE_RECORD);
        DataInputStream dis = null;
        ByteArrayInputStream bais = null;
        Integer key, value;

        if (bytes != null && bytes.length > 0) {
            bais = new ByteArrayInputStream(bytes);
            dis = new DataInputStream(bais);
            boolean done = false;
            try {
                // Reads int pairs until the data runs out. The exception at the end lands in the
                // catch and ends the loop, so a trailing lone key is read and then dropped.
                while (!done) {
                    key = dis.readInt();
                    value = dis.readInt();
                    scratchTable.put(key, value);
                }
            } catch (IOException e) {
                // end of the record reached
            } finally {
                if (dis != null) {
                    try {
                        dis.close();
                    } catch (Exception e) {
                        Ln.e(e, "loadScratchTable():finally", new Object[0]);
                    }
                }

                if (bais != null) {
                    try {
                        bais.close();
                    } catch (Exception e) {
                        Ln.e(e, "loadScratchTable():finally", new Object[0]);
                    }
                }
            }
        }
    }

    /**
     * Writes each pair as two big-endian ints, key then value, the layout loadScratchTable reads.
     * For example, key 0x1C mapped to record 12 gives the eight bytes 00 00 00 1C 00 00 00 0C.
     * keys and elements are walked side by side, and a Hashtable gives both in the same order.
     */
    private synchronized void persistScratchTable() {
        final Enumeration<Integer> keys = scratchTable.keys();
        final Enumeration<Integer> values = scratchTable.elements();
        Integer key, value;
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        final DataOutputStream dos = new DataOutputStream(baos);
        try {
            while (keys.hasMoreElements()) {
                key = (Integer) keys.nextElement();
                value = (Integer) values.nextElement();

                dos.writeInt(key.intValue());
                dos.writeInt(value.intValue());
            }

            dos.flush();
        } catch (IOException e) {
            // empty
        }

        try {
            // The map record is replaced whole. A failed write is ignored, so the stored map stays
            // older than the one in memory.
            updateByteArrayRecord(this.database, SCRATCH_TABLE_RECORD, baos.toByteArray());
        } catch (Exception e) {
            // ignored
        } finally {
            if (dos != null) {
                try {
                    dos.close();
                } catch (Exception e) {
                    Ln.e(e, "persistScratchTable():finally", new Object[0]);
                }
            }

            if (baos != null) {
                try {
                    baos.close();
                } catch (Exception e) {
                    Ln.e(e, "persistScratchTable():finally", new Object[0]);
                }
            }
        }
    }

    public synchronized String getScratchString(int key) {
        final Integer recId = scratchTable.get(key);

        // A key that was never added reads as an empty string.
        if (recId == null) {
            return "";
        }

        return database.getStringRecord(recId.intValue());
    }

    public synchronized void addScratchString(int key, String value) {
        // Always creates a new record, even when the key already has one. updateScratchString is
        // the call that reuses an existing record.
        final int recId = addStringRecord(value);

        scratchTable.put(key, recId);

        persistScratchTable();
    }

    /**
     * A known key is overwritten in place, so the map does not need saving again; an unknown key
     * falls back to add.
     */
    public synchronized void updateScratchString(int key, String value) {
        final Integer recId = scratchTable.get(key);

        if (recId == null) {
            addScratchString(key, value);
        } else {
            updateStringRecord(recId.intValue(), value);
        }
    }

    public synchronized void addScratchByteArray(int key, byte[] ba) {
        int recId = addByteArrayRecord(this.database, ba);
        scratchTable.put(key, recId);
        persistScratchTable();
    }

    public synchronized byte[] getScratchByteArray(int key) {
        final Integer recId = scratchTable.get(key);

        // An unknown key gives an empty array, never null.
        if (recId == null)
            return new byte[0];
        else
            return getByteArrayRecord(this.database, recId.intValue());
    }

    public synchronized void updateScratchByteArray(int key, byte[] ba) {
        final Integer recId = scratchTable.get(key);

        if (recId == null) {
            addScratchByteArray(key, ba);
        } else {
            updateByteArrayRecord(this.database, recId.intValue(), ba);
        }
    }

    public synchronized long getScratchLong(int key) {
        final Integer recId = scratchTable.get(key);

        // An unknown key reads as 0.
        if (recId == null)
            return 0;
        else
            return database.getLongRecord(recId.intValue());
    }

    public synchronized void addScratchLong(int key, long l) {
        int recId = addLongRecord(l);
        scratchTable.put(key, recId);
        persistScratchTable();
    }

    public synchronized void updateScratchLong(int key, long l) {
        Integer recId = scratchTable.get(key);
        if (recId == null)
            addScratchLong(key, l);
        else
            updateLongRecord(recId.intValue(), l);
    }

    /**
     * The CRE state read after the call overrides the protocol's result: any error code turns the
     * send into a failure. Unlike the property, setting and forget sends, state 8002 does not
     * count as failure here.
     */
    private boolean sendDeleteObject(final CogObjectData co) {
        boolean success = protocol.sendDeleteObject(co);

        if (StatusCodes.isErrorCode(getCREState())) {
            success = false;
        }

        return success;
    }

    /**
     * Sends only while the protocol's activation state is 0; otherwise it returns false and the
     * event stays queued. After a send with neither an error state nor 8002, pending file
     * downloads are retried and the send result is returned.
     */
    private boolean sendPing() {
        boolean result = false;
        try {
            if (protocol.getActivationState() == 0) {
                final boolean sent = protocol.sendPing();

                if (!StatusCodes.isErrorCode(getCREState()) && getCREState() != 8002) {
                    readFiles();
                    result = sent;
                }
            }
        } catch (NullPointerException npe) {
            result = true;
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Fails on an error state and also on state 8002.
     */
    private boolean sendPropertyUpdate(final CogObjectData co) {
        boolean success = protocol.sendUpdateObject(co);

        if (StatusCodes.isErrorCode(getCREState()) || getCREState() == 8002) {
            success = false;
        }

        return success;
    }

    private boolean sendSetting(final CogSettingData c) {
        boolean success = protocol.sendSettingsChange(c);

        if (StatusCodes.isErrorCode(getCREState()) || getCREState() == 8002) {
            success = false;
        }

        return success;
    }

    /**
     * Fails only on an error state; 8002 does not block a send.
     */
    private boolean sendObject(final CogObjectData co) {
        boolean success = protocol.sendObject(co);

        if (StatusCodes.isErrorCode(getCREState())) {
            success = false;
        }

        return success;
    }

    private boolean sendForgetObject(final CogObjectData co) {
        boolean success = protocol.sendForgetObject(co);

        if (StatusCodes.isErrorCode(getCREState()) || getCREState() == 8002) {
            success = false;
        }

        return success;
    }

    // Clears the stored server addresses and forgets the user
    public void clearServerAddresses() {
        try {
            tableDefault.setIP("ipdown", "");
            protocol.setIP(null);

            tableDefault.setIP("ipfile", "");
            protocol.setFileIP(null);

            tableDefault.setIP("ipup", "");
            protocol.setUploadIP(null);


            tableDefault.setIP("ipauth", "");

            protocol.setUserID(0);
            protocol.setDeviceID(0);

            Utils.forgetUser();
        } catch (Exception e) {
            Ln.e(e, "clearServerAddresses()", new Object[0]);
        }
    }

    /**
     * Throwing on a missing stored address is what makes init, and so the constructor, treat the
     * client as not activated.
     */
    private void setServerAddress() throws Exception {
        final String ip = tableDefault.getIP("ipdown");

        if (ip != null && ip.length() != 0) {
            setServerAddress(ip);
            Ln.d("DCMX server address is set: " + ip);
        } else {
            throw new Exception();
        }
    }

    private void setDownloadServerAddress() throws Exception {
        final String ip = tableDefault.getIP("ipfile");

        if (ip != null && ip.length() != 0) {
            setDownloadServerAddress(ip);
            Ln.d("FILE server address is set: " + ip);
        } else {
            throw new Exception();
        }
    }

    private void setUploadServerAddress() throws Exception {
        final String ip = tableDefault.getIP("ipup");

        if (ip != null && ip.length() != 0) {
            setUploadServerAddress(ip);
            Ln.d("Upload server address is set: " + ip);
        } else {
            throw new Exception();
        }


    }

    /**
     * Stores the address under ipdown through setAddress and gives the protocol the same value.
     */
    private void setServerAddress(final String ip) {
        final String dlIP = setAddress(ServiceProperties.getInstance().getResString("dcmip"), ip,
                "ipdown");

        protocol.setIP(dlIP);
    }

    private void setDownloadServerAddress(final String ip) {
        final String dlIP = setAddress(ServiceProperties.getInstance().getResString("fdcmip"), ip,
                "ipfile");

        protocol.setFileIP(dlIP);
    }

    private void setUploadServerAddress(final String ip) {
        final String dlIP = setAddress(ServiceProperties.getInstance().getResString("fucmip"), ip,
                "ipup");

        protocol.setUploadIP(dlIP);
    }

    /**
     * Writes ip under key when it is not null and returns ip. If the write fails it is only
     * logged, and the address is still returned.
     */
    private String setAddress(final String default_ip, final String ip, final String key) {
        try {
            if (ip != null) {
                tableDefault.setIP(key, ip);
            }

        } catch (Exception e) {
            Ln.e(e, "setAddress: database is not created", new Object[0]);
        }
        return ip;
    }

    /**
     * Returns the number that follows "/R" in the protocol's device type when the type starts with
     * the checked prefix, or -1 if there is none or it can't be parsed. For a type ending "/R12B",
     * the scan stops at 'B' and 12 is returned.
     */
    public static int getSEVersion() {
        String d = Protocol.DEV_TYPE;
        int ret = -1;
        if (d.startsWith("SonyEricsson")) {
            int start = d.indexOf("/R"), end;
            if (start != -1) {
                start += 2;
                end = start;
                int i;
                try {
                    for (i = end; i < d.length(); ++i) {
                        if (d.charAt(i) - '0' < 10)
                            end++;
                        else
                            break;
                    }

                    ret = Integer.parseInt(d.substring(start, end));
                } catch (Throwable t) {
                }
            }
        }
        return ret;
    }

    /**
     * Settles on 0 after the first call; -1 only marks that nothing has been computed yet.
     */
    public static int getDeviceType() {
        if (deviceType != -1)
            return deviceType;

        deviceType = 0;

        return deviceType;
    }

    /**
     * Test mode overrides the service property. Without test mode the static service must be set,
     * and a missing property falls back to "1".
     */
    public static String getDownloadVariant() {
        String ret;

        if (AdminUtils.getTestMode()) {
            Ln.i("SAB Admin: Setting the app in TEST mode");
            ret = "03";
        } else {
            ret = service.getProperty("Download_Variant");
            if (ret == null) {
                ret = "1";
            }
        }

        return ret;
    }

    public static boolean hasFileSupport() {
        // True only when this system property exists; its value is not checked.
        boolean hasFS = System.getProperty("microedition.io.file.FileConnection.version") != null;

        return hasFS;
    }

    private boolean defineClass(final Object objs) {
        boolean success = protocol.sendClassDefinition(objs);

        if (StatusCodes.isErrorCode(getCREState()) || getCREState() == 8002) {
            success = false;
        }

        return success;
    }

    /**
     * Activation counts as done only if the first logon was sent, the state is neither an error
     * nor 1308, and every write below succeeds. It stores the app version, user, device, sequence,
     * state 8001 and the server addresses, and seeds the object-ID counter.
     */
    private boolean activate(final FirstLogon logon) {
        boolean success = false;
        final boolean sent = protocol.sendFirstLogon(logon);
        // a successful send still fails when the CRE ended up in an error state
        if (sent && !StatusCodes.isErrorCode(getCREState())
                && getCREState() != 1308) {
            String oldVersion = "";

            String vs = getVersion();
            try {
                openDatabase(true);

                try {
                    try {
                        oldVersion = tableApp.getVersion();
                    } catch (Throwable t) {
                    }
                    if (!vs.equals(oldVersion)) {
                        // Thrown only so the missing-version case shares the write below. A
                        // failure while reading the version also leaves oldVersion empty and leads
                        // there.
                        throw new RecordStoreException();
                    }
                } catch (RecordStoreException re) {
                    // not there so create
                    Ln.d("add vs=" + vs + " to app db");
                    tableApp.setVersion(vs);
                }

                // finally add default table
                tableDefault.setUserID(protocol.getUserID());
                tableDefault.setDeviceID(protocol.getDeviceID());
                tableDefault.setState(8001L);
                tableDefault.setSeqID(protocol.getSeqID());

                long l = protocol.getDeviceID();

                // Each device's object IDs start at its device ID shifted left 24 bits. Device 3
                // gives 50331648, and getNextObjectID then hands out 50331649, 50331650 and so on,
                // so two devices' ranges stay apart until one of them uses 2^24 IDs.
                l = l << 24;
                tableDefault.setNextObjectID(l);

                // Raised on every successful activation, so the next reader of
                // getRemoveSyncDataDevice sees true.
                this.sendRemoveSyncDataDevice = true;
                Ln.d("set sentRemoveSyncDeviceData to true in activate");

            } catch (Exception e) {
                Ln.e(e, "activate():addNewRecord", new Object[0]);
                // Any failure storing the activation data sets state 1308 and fails the
                // activation. The event then stays queued, because a failed activation event is
                // never dropped by run.
                setState(1308, "Record store ex");
                return success;
            }

            try {
                if (protocol.getIP() != null) {
                    tableDefault.setIP("ipdown", protocol.getIP());
                }

                if (protocol.getFileIP() != null) {
                    tableDefault.setIP("ipfile", protocol.getFileIP());
                }

                if (protocol.getUploadIP() != null) {
                    tableDefault.setIP("ipup", protocol.getUploadIP());
                }

                // The auth server comes from the current environment, not from the protocol.
                final String authServer = Environments.getInstance().getCurrentEnvironment().getAuthServer();
                if (authServer != null) {
                    tableDefault.setIP("ipauth", authServer);
                }

            } catch (Exception e) {
                setState(1308, "Scratch store ex");
                Ln.e(e, "activate():addScratch", new Object[0]);
                return success;
            }

            // if everything is OK
            if (getCREState() != 1308) {
                success = sent;
            }
        }

        return success;
    }

    /**
     * Fetches the default database and keeps a handle to each table. deleteFirst is not read here;
     * the allocation loop only logs table-space slots that are still null.
     */
    private void openDatabase(final boolean deleteFirst) {
        database = DefaultDB.getDB(service);
        tableApp = database.getTableApp();
        tableDefault = database.getTableDefault();
        tableScratch = database.getTableScratch();
        tableChangeLog = database.getTableChangeLog();
        tableSync = database.getTableSync();
        tableSyncChangelog = database.getTableSyncChangelog();
        tableAddressBook = database.getTableAddressBook();
        tableSyncUpgrade = database.getTableSyncUpgrade();

        final Enumeration<Long> ids = tableSpaceAllocation.keys();
        Long id;
        int pos;

        while (ids.hasMoreElements()) {
            id = (Long) ids.nextElement();
            pos = ((Integer) tableSpaceAllocation.get(id)).intValue();

            if (tableSpaces[pos] == null) {
                Ln.d("Database %d opened", pos);
            }
        }
    }

    // will handle the event side affect
    protected synchronized void handleCREEvent(final Object o) {
        try {
            final CREEvent evt = (CREEvent) o;
            EventBus.getDefault().post(new Event.CRE(evt.getEventType(), evt.getOldEventObject(), evt.getEventObject()));

        } catch (Throwable t) {
            Ln.e(t, "Exception caught in CRE.handleCREEvent");
        }
    }

    /**
     * Error codes posted on the bus are ignored here, including 1308 and 1304, which this class
     * posts itself.
     */
    @SuppressWarnings("unchecked")
    public void onEvent(Event.Protocol event) {
        final int eventType = event.code;
        final Object payload = event.payload;
        if (StatusCodes.isErrorCode(eventType))
            return;
        // Only 106 and 115 break out of the switch and reach the sequence-ID save at the end;
        // every other case returns.
        switch (eventType) {
            case 106:
                break;

            case 115:
                setState(8001, null);
                break;

            case 123:
            case 9022:
                // Signs out only when the user is signed in and no sign-out is running. If
                // sign-out throws, event 1304 is posted instead.
                if (!ShoZuService.getService().isSigningOut() && isSignedIn()) {
                    try {
                        ShoZuService.getService().signOut(false, null);
                    } catch (Exception e) {
                        EventBus.getDefault().post(new Event.Protocol(1304, null));
                    }
                }
                return;

            case 111: { // object received
                CogXMLPDUData cxd = (CogXMLPDUData) payload;

                final CogObjectMetaData metadata = getClassMetaData(cxd.getClassID());
                CogObjectData co = new CogObjectData(Protocol.SERVICEID,
                        cxd.getClassID(), cxd.getObjectID(), metadata);
                try {
                    // An object that can't be filled from the stream posts 1308 and is dropped.
                    co.fillObject(cxd.getStream(), metadata);
                } catch (Exception e) {
                    EventBus.getDefault().post(new Event.Protocol(1308, null));
                    return;
                }

                if (!isStaleObject(co, eventType)) {
                    // Contacts are not stored in this method. State 8006 is posted at once while
                    // holding the contacts lock.
                    if (co.getClassID() == 5000L) {

                        synchronized (MozuContactData.contactsLock) {
                            setState(8006, co, true);
                        }

                    } else if (co.getClassID() == 5002L) {
                        MozuGroupData groupData = new MozuGroupData(co);

                        // correct the server timestamp by the server clock offset
                        groupData.setModifyTime("" + (Long.decode(groupData.getModifyTime())
                                - Protocol.getServerTimeOffset()));

                        // PTT groups are posted at once under the group lock like contacts, while
                        // other groups are stored and then signalled.
                        if (MozuGroupData.GroupType.PTTGroup ==
                                groupData.getGroupType()) {
                            synchronized (MozuGroupData.LOCK) {
                                setState(8006, co, true);
                            }
                        } else {
                            persistObject(co, false);
                        }
                    } else if (co.getClassID() == 5009L) {
                        // Contact-sync objects are never stored; they only turn into protocol
                        // events.
                        MozuContactSyncData mozuCsd = new MozuContactSyncData(co);
                        handleContactSyncData(mozuCsd);
                    } else { // leave the others unchanged
                        persistObject(co, false);
                    }
                }
                return;
            }

            case 113: { // object deleted
                CogXMLPDUData cxd = (CogXMLPDUData) payload;
                // The state goes back to 8001 whether or not the object was stored.
                CogObjectData existing = getObject(cxd.getClassID(), cxd.getObjectID());
                if (existing != null)
                    deleteObject(existing);
                setState(8001, null);
                return;
            }

            case 114: { // object updated
                CogXMLPDUData cxd = (CogXMLPDUData) payload;
                CogObjectData existing = getObject(cxd.getClassID(), cxd.getObjectID());
                if (existing != null) {
                    Ln.d("RECEIVING_UPDATEOBJECT " + cxd.getClassID() + "+" + cxd.getObjectID());
                    final CogObjectMetaData metadata = getClassMetaData(cxd.getClassID());
                    CogObjectData co = new CogObjectData(Protocol.SERVICEID,
                            cxd.getClassID(), cxd.getObjectID(), metadata);

                    // fill the MODIFIED object with the data from the server
                    try {
                        // co is built only for the stale check and for contacts and groups. Other
                        // classes merge the stream into the stored object further down.
                        co.fillObject(cxd.getStream(), metadata, true);
                    } catch (Exception e) {
                        EventBus.getDefault().post(new Event.Protocol(1308, null));
                        return;
                    }

                    if (!isStaleObject(co, eventType)) {
                        if (co.getClassID() == 5000L) {

                            synchronized (MozuContactData.contactsLock) {
                                // For contacts, the stored object and the incoming one are both
                                // posted at once under the contacts lock, and nothing is written
                                // here.
                                setState(8007, existing, co, true);
                            }
                        } else if (co.getClassID() == 5002L) {
                            MozuGroupData groupData = new MozuGroupData(co);
                            groupData.setModifyTime(
                                    "" + (Long.decode(groupData.getModifyTime()) -
                                            Protocol.getServerTimeOffset())
                            );

                            updateObject(co, false);
                        } else {
                            try {
                                // The stored object is filled from the same stream, in place, and
                                // then saved through updateObject.
                                existing.fillObject(cxd.getStream(), metadata, true);
                            } catch (Exception e) {
                                EventBus.getDefault().post(new Event.Protocol(1308, null));
                                return;
                            }

                            updateObject(existing, false);
                        }
                    }
                } else
                    Ln.e("Update received on unknown object " + cxd.getObjectID());
                return;
            }

            case 151:
                // Adds the file PDU to the changelog record; readFiles sends it on a later pass.
                addFileChangeLog((CogFilePDUData) payload);
                return;

            case 124: { // settings received
                CogXMLPDUData cxd = (CogXMLPDUData) payload;
                persistSetting(new CogSettingData(cxd.getStream()));
                return;
            }

            case 127: { // home server received
                CogXMLPDUData cxd = (CogXMLPDUData) payload;
                persistHomeServerData(cxd.getStream());
                return;
            }

            // Empties the queue, resumes it if paused, and queues event 6 as its only item.
            case 129: {
                Ln.w("Client app version incompatible with server");
                clearEvents();
                resumeCRE();
                queueEvent(new CREEvent(6, null));
                return;
            }

            case 130:
                clearEvents();
                return;

            // DONE is attached only when nothing is left to send, so listeners can tell a finished
            // sync from a partial one.
            case 152: // changelog empty
                if (queue.isEmpty()) {
                    setState(8001, DONE);
                } else {
                    setState(8001, null);
                }
                return;

            // Leaves priority mode: every pending priority-ping task is cancelled and removed, and
            // the changelog queue is resumed.
            case 8204:
                protocol.setPriorityMode(0);
                try {
                    synchronized (priorityTimers) {
                        Iterator<TimerTask> iterator = priorityTimers.iterator();
                        while (iterator.hasNext()) {
                            TimerTask t = (TimerTask) iterator.next();
                            if (t != null) {
                                t.cancel();
                            }
                            iterator.remove();
                        }
                    }
                } catch (Throwable t) {
                    Ln.e(t, "Error clearing priorityTimer");
                }
                queue.resumeQueue();
                return;

            // Out of priority mode, the reconnect number is taken as seconds. For example, 30
            // queues a ping carrying 30000, which run turns into a DelayedPing. In priority mode a
            // priority ping is scheduled for 1000 ms instead, but only if none is pending.
            case 132: { // changelog on demand
                CogXMLPDUData xpd = (CogXMLPDUData) payload;
                if (xpd == null)
                    return;
                Element reconnect = xpd.getStream().getFirstChild("reconnect");
                if (reconnect != null) {
                    if (protocol.getPriorityMode() > 0) {
                        final long delay = 1000L;
                        Ln.i("RECEIVING_CHANGELOG_ON_DEMAND: PriorityPing after " + delay + " ms");
                        DelayedPriorityPing ping = new DelayedPriorityPing(-1L, 0L);
                        synchronized (priorityTimers) {
                            if (priorityTimers.size() == 0) {
                                priorityTimers.add(ping);
                                getTimer().schedule(ping, delay);
                            } else {
                                Ln.i("RECEIVING_CHANGELOG_ON_DEMAND: There is already a priority ping scheduled to be retried - skipping to schedule a new one");
                                printPriorityTimers();
                                printQueue();
                            }
                        }
                    } else {
                        queueEvent(new CREEvent(7, Long.valueOf(
                                reconnect.getNumber() * 1000L)));
                    }
                }
                return;
            }

            case 133: { // priority changelog on demand
                CogXMLPDUData xpd = (CogXMLPDUData) payload;
                if (xpd == null)
                    return;
                Element delayElement = xpd.getStream().getFirstChild("delay");
                if (delayElement != null) {
                    if (protocol.getPriorityMode() > 0) {
                        // The delay element is in seconds, so 5 gives 5000 ms. A missing numretry
                        // element sends -1 as the retry count.
                        final long delay = 1000L * delayElement.getNumber();

                        long numRetry;
                        Element retryElement = xpd.getStream().getFirstChild("numretry");
                        if (retryElement != null) {
                            numRetry = retryElement.getNumber();
                        } else {
                            numRetry = -1L;
                        }

                        Ln.i("RECEIVING_PRIORITY_CHANGELOG_ON_DEMAND PriorityPing after " + delay + " ms retry: " + numRetry);
                        DelayedPriorityPing ping = new DelayedPriorityPing(numRetry, 0L);
                        synchronized (priorityTimers) {
                            if (priorityTimers.size() == 0) {
                                priorityTimers.add(ping);
                                getTimer().schedule(ping, delay);
                            } else {
                                Ln.i("RECEIVING_PRIORITY_CHANGELOG_ON_DEMAND: There is already a priority ping scheduled to be retried - skipping to schedule a new one");
                                printPriorityTimers();
                                printQueue();
                            }
                        }
                    } else {
                        Ln.e("Received priority changelog even though we are not in priority mode!");
                    }
                } else {
                    Ln.e("Received priority changelog with missing delay element!");
                }
                return;
            }

            default:
                return;
        }
        try {
            // Stores the sequence ID that the protocol holds after the event, so a restart resumes
            // from it.
            tableDefault.setSeqID(protocol.getSeqID());
        } catch (Exception e) {
            Ln.e(e, "Record store ex updating seqID", new Object[0]);
        }
    }

    /**
     * Turns the contact-sync data type 1, 2 or 3 into protocol events 8205, 8206 or 8207. Other
     * types are ignored, and onEvent's own default case ignores these three codes.
     */
    private void handleContactSyncData(MozuContactSyncData mozuCsd) {
        switch ((int) mozuCsd.getDataType()) {
            case 1:
                EventBus.getDefault().post(new Event.Protocol(8205, null));
                break;
            case 2:
                EventBus.getDefault().post(new Event.Protocol(8206, null));
                break;
            case 3:
                EventBus.getDefault().post(new Event.Protocol(8207, null));
                break;
            default:
                break;
        }
    }

    /**
     * Builds each of the three addresses as host, then a colon and the port, then the path with no
     * separator, skipping any missing element. The main, download and upload sets use the bare,
     * d-prefixed and u-prefixed names. The buffer is reset between sets, and an address is still
     * set when all its parts are missing.
     */
    private void persistHomeServerData(final Element hs) {
        final Element hse = (Element) hs.getFirstChild("homeserver");

        if (hse != null) {
            final StringBuffer sb = new StringBuffer();
            Element e = hse.getFirstChild("host");

            if (e != null) {
                sb.append(e.getString());
            }

            e = hse.getFirstChild("port");

            if (e != null) {
                sb.append(":" + e.getString());
            }

            e = hse.getFirstChild("path");

            if (e != null) {
                sb.append(e.getString());
            }

            setServerAddress(sb.toString());
            sb.setLength(0);

            e = hse.getFirstChild("dhost");

            if (e != null) {
                sb.append(e.getString());
            }

            e = hse.getFirstChild("dport");

            if (e != null) {
                sb.append(":" + e.getString());
            }

            e = hse.getFirstChild("dpath");

            if (e != null) {
                sb.append(e.getString());
            }

            setDownloadServerAddress(sb.toString());
            sb.setLength(0);

            e = hse.getFirstChild("uhost");

            if (e != null) {
                sb.append(e.getString());
            }

            e = hse.getFirstChild("uport");

            if (e != null) {
                sb.append(":" + e.getString());
            }

            e = hse.getFirstChild("upath");

            if (e != null) {
                sb.append(e.getString());
            }

            setUploadServerAddress(sb.toString());
        }
    }

    private static class DelayedPing extends TimerTask {
        @Override
        public void run() {
            // Does not send anything itself; it adds a plain ping to the changelog for the loop to
            // send.
            getInstance().queueEvent(new CREEvent(7, null));
        }
    }

    private static class DelayedPriorityPing extends TimerTask {
        final long retry;
        final long priority;

        public DelayedPriorityPing(long numretry, long priorityMode) {
            this.retry = numretry;
            this.priority = priorityMode;
        }

        @Override
        public void run() {
            final CRE cre = getInstance();
            // On success the task removes itself from priorityTimers. On failure it is replaced by
            // an identical task due in 2000 ms, so the set keeps exactly one entry and no second
            // priority ping gets scheduled.
            if (cre.protocol.sendPriorityPing(retry, priority)) {
                cre.priorityTimers.remove(this);
            } else {
                // reschedule
                final int delay = 1000 * 2;
                Ln.v("sendPriorityPing failed (queue=%s). Retrying in %d ms", cre.queue, delay);
                cre.priorityTimers.remove(this);
                final DelayedPriorityPing retryPing = new DelayedPriorityPing(retry, priority);
                cre.priorityTimers.add(retryPing);
                getTimer().schedule(retryPing, delay);
            }
        }
    }

    /**
     * Lazily creates one named timer that the ping tasks share.
     */
    public static Timer getTimer() {
        if (timer == null) {
            timer = new Timer("CRE Timer");
        }

        return timer;
    }

    public static Timer getUITimer() {
        if (uiTimer == null) {
            uiTimer = new Timer();
        }

        return uiTimer;
    }

    /*
     * Returns the max upload size stored in the settings, or 0 if it can't be read.
     */
    public long getShareitUploadLimit() {
        try {
            return Integer.parseInt(tableScratch.getMaxUpload());
        } catch (NumberFormatException nfe) {
            // will return 0
        } catch (Exception e) {
            // will return 0
        }

        return 0;
    }

    public void ping() {
        queueEvent(new CREEvent(7, null));
    }

    public void priorityPing() {
        // The new exception only puts a stack trace in the log; it is never thrown.
        Ln.v(new RuntimeException(), " XXXXXXXXXXXXXXXXXXXXXXXX asking for priority ping!");

        // At most one priority-ping event sits in the queue at a time.
        if (CRE.getInstance().priorityPingQueued()) {
            Ln.d("Not queueing new priority ping, already queued");
        } else {
            queueEvent(new CREEvent(8, null));
        }
    }

    /**
     * Same gating as sendPing, with zero retry and priority values. Afterwards pending file
     * downloads are retried when the state is neither an error nor 8002.
     */
    private boolean sendPriorityPing() {
        boolean result = false;
        try {
            Ln.v("Sending priority ping - protocol.getActivationState=%d", protocol.getActivationState());
            if (protocol.getActivationState() == 0) {
                final boolean sent = protocol.sendPriorityPing(0, 0);
                Ln.v("Sent priority ping - CRE State=%d, result=%b", getCREState(), sent);

                if (!StatusCodes.isErrorCode(getCREState()) && getCREState() != 8002) {
                    readFiles();
                    result = sent;
                }
            }
        } catch (NullPointerException npe) {
            result = true;
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Sends straight through the protocol, bypassing the queue. When a priority ping is already
     * queued it sends nothing and returns true.
     */
    final boolean priorityPing(long numRetry, long priorityMode) {
        Ln.i(new RuntimeException(), "Called priorityPing(long retry, long priority)");

        boolean result = false;
        if (CRE.getInstance().priorityPingQueued()) {
            result = true;
            Ln.d("Not queueing new priority ping, already queued");
        } else {
            result = protocol.sendPriorityPing(numRetry, priorityMode);
        }
        return result;
    }

    /**
     * True only when the configured flag reads true; a missing table or a read failure gives
     * false.
     */
    public boolean isActivationCompleted() {
        try {
            if (tableScratch != null) {
                if (tableScratch.isConfigured()) {
                    return true;
                }
            }
        } catch (Exception e) {
            Ln.e(e, "Activation complete check failed: %s", e);
        }

        return false;
    }

    public TableChangeLog getTableChangeLog() {
        return this.tableChangeLog;
    }

    public TableSync getTableSync() {
        return this.tableSync;
    }

    public TableSyncChangelog getTableSyncChangelog() {
        return this.tableSyncChangelog;
    }

    public TableAddressBook getTableAddressBook() {
        return this.tableAddressBook;
    }

    public TableSyncUpgrade getTableSyncUpgrade() {
        return this.tableSyncUpgrade;
    }

    public void setConfigured(boolean b) {
        tableScratch.setConfigured(b);
    }

    /**
     * False when the table is missing or the read fails.
     */
    public boolean syncContacts() {
        try {
            if (tableScratch != null)
                return tableScratch.isContactsSync();
        } catch (Exception e) {
        }

        return false;
    }

    public void setSyncContacts(boolean b) {
        tableScratch.setSyncContacts(b);
    }

    public void sendRequestChangelog() {
        // Each call starts a new thread, so calls in quick succession run side by side.
        new CRE$ChangelogRequestThread(this).start();
    }

    public Protocol getProtocol() {
        return this.protocol;
    }

    public int numItemsInQueue() {
        return queue.size();
    }

    public boolean priorityPingQueued() {
        // True when any event of type 8, the priority ping, is waiting in the queue.
        return queue.getQueueEventObjects(8).size() > 0;
    }


    void printQueue() {
        // Logs each queued item by position at verbose level, marking items that are not CREEvents
        // by their class name.
        Object[] array = queue.toArray();
        Ln.v("XXXXXXXXXXXX Starting queue dump XXXXXXXXXXXXXXXX");
        for (int i = 0; i < array.length; ++i) {
            Object o = array[i];

            if (array[i] instanceof CREEvent) {
                Ln.v("    %d: CREEvent=%s", i, o);
            } else {
                Ln.v("    %d: %s is not a CREEvent", i, o.getClass().getName());
            }
        }
        Ln.v("XXXXXXXXXXXX ending queue dump XXXXXXXXXXXXXXXX");
    }

    void printPriorityTimers() {
        Ln.v("XXXXXXXXXXXXXXXXX start dump priorityTimers XXXXXXXXXXXXXX");

        for (TimerTask t : priorityTimers) {
            if (t instanceof CRE.DelayedPriorityPing) {
                DelayedPriorityPing dpp = (DelayedPriorityPing) t;
                Ln.v("delayedPriority - retry=%d, priority=%d", dpp.retry, dpp.priority);
            } else {
                Ln.v("task=%s", t.getClass().getName());
            }
        }
        Ln.v("XXXXXXXXXXXXXXXXX end dump priorityTimers XXXXXXXXXXXXXX");
    }

    @Deprecated
    public boolean contactsRefreshQueued() {
        // Scans queued objects of class 5005 for a feed request of type 3.
        final Vector<CogObjectData> lifestreamRequests = getQueueCogObjects(5005L);
        for (CogObjectData feedRequestData : lifestreamRequests) {
            MozuFeedRequestData requestData = new MozuFeedRequestData(feedRequestData);
            if (requestData.getType() == 3L) {
                return true;
            }
        }
        return false;
    }

    @Deprecated
    public boolean lifestreamRefreshQueued() {
        // Same scan as contactsRefreshQueued, but matches request type 0.
        final Vector<CogObjectData> lifestreamRequests = getQueueCogObjects(5005L);
        for (CogObjectData feedRequestData : lifestreamRequests) {
            MozuFeedRequestData requestData = new MozuFeedRequestData(feedRequestData);
            if (requestData.getType() == 0L) {
                return true;
            }
        }
        return false;
    }

    public void removeObjectfromQueue(long objectId) {
        // Removes the queued item for this object ID through the changelog.
        queue.removeObject(objectId);
    }
}
