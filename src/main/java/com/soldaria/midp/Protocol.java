package com.soldaria.midp;

import com.soldaria.android.R;
import de.greenrobot.event.EventBus;

import android.os.Build;

import com.soldaria.android.configuration.Capabilities;
import com.soldaria.android.configuration.Environments;
import com.soldaria.android.user.UserAccount;
import com.soldaria.android.utils.Event;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Strings;
import com.soldaria.android.utils.Utils;
import com.soldaria.businesslogic.ErrorLogic;
import com.soldaria.io.HttpConnection;
import com.soldaria.io.NotConnectedException;
import com.soldaria.midp.pubsub.def.StatusCodes;
import com.soldaria.midp.util.FileUtil;
import com.rollbar.android.Rollbar;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Timer;
import java.util.Vector;

/**
 * Represents a protocol thread with the server. That is, 
 * all communication (sending/receiving) done by the application 
 * is done through this thread; so if any objects are sent to the
 * server, that request is queued and the protocol thread takes each
 * request one by one and executes it over the api.
 */
public class Protocol extends Thread {

    public static final boolean BAYWATCH_ENABLED = true;

    /**
     * Sent as the RFI "encoding" value and as the logon char width.
     */
    private static final long CHARWIDTH = 3;
    /**
     * Set on every first-logon PDU.
     */
    public static final int SERVICEID = 5025;
    /**
     * Sent as the "DT" device capability. It is not final, so reassigning it changes later logons.
     */
    public static String DEV_TYPE = Build.DEVICE;

    public static final int CHUNK_SIZE = 8192;

    // No ongoing deactivation
    public static final short ACTIVATION_STATE_ACTIVE = 0;
    // Starting local deactivation sequence (no more PDUs to be sent up to queue unless they have
    // to go up as part of the deactivation sequence). It is set when the first deactivate request
    // is received for that session.
    public static final short ACTIVATION_STATE_DEACTIVATING = 1;
    // Deactivation sequence completed
    public static final short ACTIVATION_STATE_DEACTIVATED = 2;

    /**
     * Read and written only under activationLock.
     */
    private short activationState = ACTIVATION_STATE_ACTIVE;

    /**
     * Read once when the class loads. Sent as batchsize in plain and priority changelog requests.
     */
    private static final int DOWNLOAD_BATCH_SIZE = ServiceProperties.getInstance().getResInteger(
            "downloadbatchsize");
    /**
     * Maximum number of PDUs consumeBufferableObjects merges into one multi PDU.
     */
    private static final int UPLOAD_BATCH_SIZE = ServiceProperties.getInstance().getResInteger(
            "uploadbatchsize");

    /**
     * Timeout on reading from the socket
     */
    public static final int BUFFER_TIMEOUT = 1000;
    /**
     * How long to wait for a protocol state change before checking again (2 minutes)
     */
    public static final int FLUSH_BACK_OFF = 120000;
    private static final int NETWORK_TIMEOUT = 120000;
    private static final boolean SEND_FULL_HTTP_HEADERS = false;

    // The current connection to the server
    private CogHttpConnection http = null;
    // The stuff we're going to queue up for communication
    private final CogPrioritizedProtocolQueue queue;
    private OutputStream os = null;
    private InputStream is = null;
    private final XML xml = new XML();
    private String ip;
    private String primeServerHost;
    private String fileip;
    private String uploadip;
    private String username = "";
    private int state;
    /** How many times each state was entered: a waiter for a state that came and went while it waited sees it. */
    private final Hashtable<Integer, Integer> stateEntries = new Hashtable<Integer, Integer>();
    private long userID;
    private long deviceID;
    private long seqID;
    private long serverSeqID;
    private boolean running;
    /**
     * Milliseconds; run() replaces the default from the service properties.
     */
    private Integer DEACTIVATE_TIMEOUT = 15000;
    private final Object stateLock = new Object();
    private final Object activationLock = new Object();

    // Tag name compression table (ctrans) and its reverse (utrans)
    public final static Hashtable<String, String> ctrans = new Hashtable<String, String>();
    public final static Hashtable<String, String> utrans = new Hashtable<String, String>();

    Timer flushTimer = null;
    /**
     * Current protocol mode, one of the CRE_MODE_* values.
     */
    private int priorityMode = CRE_MODE_NORMAL;
    /**
     * Protocol mode for normal operation.
     */
    public static final int CRE_MODE_NORMAL = 0;
    /**
     * Protocol mode for prioritised operation.
     */
    public static final int CRE_MODE_PRIORITY = 1;
    /**
     * Protocol mode for priority sync. Set on class definitions, priority changelog requests and
     * priority sync objects.
     */
    public static final int CRE_MODE_PRIORITY_SYNC = 2;

    /**
     * Server time minus projected server time, taken from the last timed update or object of a
     * changelog response; 0 until one arrives.
     */
    private static long mServerTimeOffsetSeconds = 0;

    /**
     * The static block fills the compression tables before any instance exists.
     */
    public Protocol() {
        super();
        setName("Protocol");
        xml.setCTrans(ctrans);
        xml.setUTrans(utrans);

        queue = new CogPrioritizedProtocolQueue();

    }

    /**
     * Record the users userid
     * 
     * @param userID
     */
    public void setUserID(long userID) {
        this.userID = userID;
    }

    public long getUserID() {
        return userID;
    }

    /**
     * Record the server address
     * 
     * @param ip
     */
    public void setIP(String ip) {
        this.ip = ip;
    }

    public void setFileIP(String fileip) {
        this.fileip = fileip;
    }

    public void setUploadIP(String uploadip) {
        this.uploadip = uploadip;
    }

    public void setDeviceID(long deviceID) {
        this.deviceID = deviceID;
    }

    public long getDeviceID() {
        return deviceID;
    }

    /**
     * DEACTIVATING is ignored once DEACTIVATED. DEACTIVATED is always accepted. Any other value,
     * ACTIVE included, resets to ACTIVE, which is the only way back.
     */
    public void setActivationState(short newState) {
        synchronized (activationLock) {
            switch (newState) {
                case ACTIVATION_STATE_DEACTIVATING:
                    // You cannot go back from being deactivated to deactivating
                    if (activationState != ACTIVATION_STATE_DEACTIVATED) {
                        activationState = ACTIVATION_STATE_DEACTIVATING;
                    }
                    break;
                case ACTIVATION_STATE_DEACTIVATED:
                    activationState = ACTIVATION_STATE_DEACTIVATED;
                    break;
                default:
                    // Any other value sets the state to "active"
                    activationState = ACTIVATION_STATE_ACTIVE;
            }
        }
    }

    /**
     * Gets the current state of the client's activation. Please be careful with checking that the
     * client is active, the REAL way is calling protocol.activated() to make sure we're not talking
     * to a deactivated server too.
     * 
     * @return the local activation state
     */
    public short getActivationState() {
        synchronized (activationLock) {
            return activationState;
        }
    }

    /**
     * Checks whether the client is truly active, which takes into account the local & remote
     * activation/deactivation state and returns true if it's really active.
     * 
     * @return true if active
     */
    public boolean activated() {
        // Have to check both remotely and locally
        return (getProtoState() != 9022)
                && (getActivationState() == Protocol.ACTIVATION_STATE_ACTIVE);
    }

    /**
     * Main loop of the protocol. Consumes PDUs from queue, sending them off to the server. Stays
     * there until it's told to exit.
     */
    public void run() {
        int pduType;
        // Reused for the whole thread and emptied before each request, so an ack covers only PDUs
        // read in reply to that request.
        Vector<Long> seqidsToAck = new Vector<Long>();
        // Read when the thread starts; until then waitOn(123) uses the 15000 ms default.
        DEACTIVATE_TIMEOUT = ServiceProperties.getInstance().getResInteger("deactivatetimeout");

        running = true;
        CogPDU streamObj = null;
        while (running) {
            try {
                streamObj = queue.consumeObject();
                Ln.v("Protocol Queue Consumed Object %s", streamObj);

                // If the object is the ending signal we stop.
                if (streamObj instanceof QueueEnd) {
                    break;
                }

                // Check whether we're active or deactivated
                if (getActivationState() != ACTIVATION_STATE_ACTIVE) {
                    Ln.d("Ignoring PDU " + streamObj.toString()
                            + " because not active. So clear the protocol queue");
                    // While not active, each consumed PDU is dropped and the rest of the queue
                    // cleared, keeping only what clearQueue leaves for PDU type 20.
                    clearQueue();
                    continue;
                }

                // Check whether we're deactivating and change the state and clear the queue
                if (streamObj.getPduType() == 20) {
                    setActivationState(ACTIVATION_STATE_DEACTIVATING);
                    clearQueue();
                } else {
                    if (streamObj instanceof CogXMLPDUData) {
                        // Only non-deactivate XML PDUs are merged with the bufferable PDUs queued
                        // behind them.
                        streamObj = consumeBufferableObjects((CogXMLPDUData) streamObj);
                    }
                }

                // If addresses have not been assigned do that now.
                if (!resolveAddresses()) {
                    Thread.sleep(1000);
                    continue;
                }
                // First time around we need to reset it.
                seqidsToAck.setSize(0);

                // Incoming file PDUs are downloads; outgoing ones are uploads queued by
                // sendObject.
                if (streamObj instanceof CogFilePDUData) {
                    CogFilePDUData temp = (CogFilePDUData) streamObj;
                    if (temp.isIncomming()) {
                        if (readFilePDU(temp)) {
                            // 152 is set only after a successful download. Downloads read no PDUs
                            // and send no acks, so the loop moves on.
                            setState(152, streamObj);
                        }
                        continue;
                    }
                    if (!sendFilePDU(temp)) {
                        continue;
                    }
                    // sendObject waits on 9050 for each file it queues.
                    setState(9050, "");
                } else {
                    if (!sendPDU((CogXMLPDUData) streamObj)) {
                        continue;
                    }
                    // 9000 + type tells waiters the PDU went out; e.g. a new object (11) gives
                    // 9011 and a settings change (24) gives 9024.
                    setState(9000 + ((CogXMLPDUData) streamObj).getPduType(), "");
                    // No reply is read after sending PDU types 17 and 22.
                    switch (getProtoState()) {
                        case 9017:
                        case 9022:
                            continue;
                    }
                }

                // As soon as the server replies to a priority seqreq we need to empty the outbound
                // queue of seqreqs.
                switch (streamObj.getPriorityMode()) {
                    case Protocol.CRE_MODE_PRIORITY:
                        priorityMode = Protocol.CRE_MODE_PRIORITY;
                        // Queued plain changelog requests (type 16) are dropped, because priority
                        // requests take over asking for changes.
                        queue.removeAll(16);
                        break;
                    case Protocol.CRE_MODE_PRIORITY_SYNC:
                        priorityMode = Protocol.CRE_MODE_PRIORITY_SYNC;
                        queue.removeAll(16);
                        break;
                }

                Vector<CogXMLPDUData> pdus = readPDUs();
                if (pdus != null) {
                    for (int i = 0; i < pdus.size(); i++) {
                        CogXMLPDUData temp = pdus.elementAt(i);
                        // Updated for every PDU, so getServerSeqID() returns the latest one at
                        // each ack decision below.
                        setServerSeqID(temp.getSeqNo());
                        // Type 4 is the activation response. The ids stored here go into every
                        // later PDU and every file path and key.
                        if (temp.getPduType() == 4) {
                            deviceID = temp.getDeviceID();
                            userID = temp.getUserID();

                            String username = temp.getUsername();
                            Utils.setUserPassword(temp.getPassword());
                            Utils.setUserName(username);

                            // set rollbar username
                            String MSISDN = Utils.getMSISDN(false);
                            if (Utils.getContext().getResources().getBoolean(R.bool.use_rollbar)) {
                                Rollbar.setPersonData(MSISDN, username, null);
                                Ln.d("Set Rollbar data to %s - %s", MSISDN, username);
                            }
                        }

                        if (temp.getPduType() == 15
                                || temp.getPduType() == 6) {
                            // Ack replies (115) and type 6 replies carry the last outgoing
                            // sequence ID. Senders wait on 115 after their "sent" state.
                            setState(100 + temp.getPduType(), Long
                                    .valueOf(getSeqID()));
                            // In priority sync mode an ack reply with a nonzero sequence asks for
                            // more with numretry 0 and no priority element.
                            if (temp.getPduType() == 15
                                    && temp.getSeqNo() != 0
                                    && streamObj.getPriorityMode() == Protocol.CRE_MODE_PRIORITY_SYNC) {
                                queue
                                        .add(getPriorityRequestChangelog(0,
                                                0));
                            }
                        } else {
                            pduType = 100 + temp.getPduType();
                            // Only objects (111), deletes (113), updates (114) and settings (124)
                            // are acknowledged; empty streams and priority replies are not.
                            if ((pduType == 111)
                                    || (pduType == 113)
                                    || (pduType == 114)
                                    || (pduType == 124)) {
                                seqidsToAck.addElement(getServerSeqID());
                            }
                            if (pduType == 123) {
                                // Signal that we received the deactivate response now and the
                                // service can stop
                                setActivationState(ACTIVATION_STATE_DEACTIVATED);
                            }
                            setState(pduType, temp);
                        }

                    }

                    // Send off those ACK's
                    if (seqidsToAck.size() > 0) {
                        // In priority mode the ack also carries a priority changelog request
                        if (priorityMode > CRE_MODE_NORMAL) {
                            queue.add(getPriorityAck(seqidsToAck));
                        } else {
                            queue.add(getAck(seqidsToAck));
                        }
                    } else if (priorityMode > CRE_MODE_NORMAL && pdus.size() <= 0) {
                        // Nothing received in priority mode: ask again for a priority changelog
                        queue.add(getPriorityRequestChangelog(-1,
                                0));
                    }
                }
            } catch (Throwable ex) {
                // Any failure is logged and the loop goes on, so one bad PDU does not end the
                // thread.
                Ln.e(ex, "run()");
            }
        }
        Ln.e("Exiting Protocol Thread");
    }

    /**
     * Returns true at once when ip is set. Otherwise the RFI goes to the prime server, because
     * sendPDUData uses primeServerHost while ip is null, and the type-27 reply is posted as event
     * 127. Nothing here sets ip; it must have been set through setIP by the second check, or false
     * is returned.
     */
    private boolean resolveAddresses() {
        boolean addressResolved = false;
        try {
            if (ip == null) {
                // Ask the hub server for the home server information
                if (sendPDU(getRequestRFI())) {
                    Vector<CogXMLPDUData> pdus = readPDUs();
                    if (pdus != null) {
                        // An empty reply throws here and ends as false.
                        final CogXMLPDUData temp = pdus.elementAt(0);
                        if (temp.getPduType() == 27) {
                            EventBus.getDefault().post(
                                    new Event.Protocol(127, temp));
                        }
                    }
                }
                if (ip == null) {
                    return false;
                }
            }
            addressResolved = true;
        } catch (Exception e) {
        }
        return addressResolved;
    }

    /**
     * Clear any outstanding changelog requests from the queue
     */
    protected void clearChangelogRequests() {
        queue.removeAll(34);
    }

    /**
     * Send a login message up to the service and wait for it to complete.
     * 
     * @param ob Class containing all the inputs for the Firstlogon PDU
     */
    public boolean sendFirstLogon(FirstLogon ob) {
        // Blocks the caller until the logon is sent (9003) and the activation response read (104).
        // username is stored first because the RFI built while resolving addresses for this very
        // PDU includes it.
        boolean result = true;
        try {
            username = ob.getUserName();
            queue.add(getFirstLogonPDU(ob));
            waitOn(9003); // blocking
            waitOn(104); // blocking
        } catch (InterruptedException ex) {
            Ln.e(ex, "Error on sendFirstLogon for %s", ob);
            setIP(null); // either it was not set and it will do it again or it must be set in both
            // cases we set it to null
            result = false;
        }
        return result;
    }

    /**
     * Returns false when the remote deactivation times out or is interrupted. The PDU is queued
     * before resuming, so a paused queue restarts with the deactivate already in it.
     */
    public boolean sendDeactivate() {
        boolean result = false;

        // Add deactivate to the queue
        queue.add(getDeactivate());

        try {
            // Resume the protocol queue if it was not started!
            resumeProtocol();
            synchronized (this) {
                ShoZuService.getService().cre.interrupt();
                ShoZuService.getService().cre.interrupt();
            }

            // Wait on a successful deactivation
            waitOn(123);
            // Set without posting an event; activated() checks this state.
            setState(9022, "", false);
            result = true;
        } catch (InterruptedException e) {
            // Local deactivation
            Ln.w(e, "Protocol deactivation interrupted, doing local deactivation");
        } catch (Exception exc) {
            Ln.w(exc, "Protocol deactivation failed to setState");
        }
        return result;
    }

    /**
     * Sends a settings change to the server and waits until the request was processed.
     * 
     * @param cd Setting data to change the setting to
     * @return true/false indicator as to whether it succeeded or not
     */
    public boolean sendSettingsChange(CogSettingData cd) {
        boolean success = false;

        try {
            queue.add(getSettingsChange(cd));
            // Waits for the send (9024) and then the ack reply (115).
            waitOn(9024);
            waitOn(115);
            success = true;
        } catch (Exception ex) {
            Ln.e(ex, "sendSettingsChange()");
        }
        return success;
    }

    /**
     * Send metadata up to the hub aka class definition and wait until the request was processed.
     * 
     * @return true/false indicator as to whether it succeeded or not
     */
    public boolean sendClassDefinition(Object metadata) {
        boolean success = false;

        try {
            // metadata must be a CogObjectData[]; any other type throws and the method returns
            // false.
            CogXMLPDUData pdus = getMetaDataPDU(metadata);
            // Priority sync mode makes run() switch into priority sync once this is sent.
            pdus.setPriorityMode(Protocol.CRE_MODE_PRIORITY_SYNC);
            queue.add(pdus);
            waitOn(9010);
            waitOn(115);
            success = true;
        } catch (Exception ex) {
            Ln.e(ex, "sendClassDefinition()");
        }
        return success;
    }

    /**
     * Sends a NEWOBJECT up to the hub server and waits until the request was processed. If there
     * are files associated to the object they will be sent up too.
     * 
     * @param obj Object to be sent up
     * @return true/false indicator as to whether it succeeded or not
     */
    public boolean sendObject(CogObjectData obj) {
        boolean success = false;
        try {

            if (obj == null) {
                throw new Exception("Can't send null object");
            }

            // Bufferable objects are queued without waiting and may be merged with others. Their
            // files are not queued by this method.
            if (obj.isBufferable()) {
                Ln.i("XXXXXXXXXXXXXXX About to send bufferable object %s", obj);
                queue.add(getNewObject(obj.getObjectID(), obj.getClassID(), obj));
                CRE.getInstance().setState(8201, null);
            } else {
                Ln.i("XXXXXXXXXXXXXXX About to send object %s", obj);
                CogXMLPDUData pdus = getNewObject(obj.getObjectID(), obj.getClassID(), obj);
                pdus.setPriorityMode(obj.getPriorityMode());
                Ln.i("XXXXXXXXXXXXXXX About to sent CogXMLPDUData %s", pdus);
                queue.add(pdus);

                // Here we need to make sure that the newobject went up OK before sending any
                // files.
                waitOn(9011);
                waitOn(115);

                // Now queue seperate PDUs for each file to go up.
                Vector<CogPDU> filePdus = getNewObjectFile(obj.getObjectID(), obj.getClassID(), obj);
                for (int i = 0; i < filePdus.size(); i++) {
                    queue.add(filePdus.elementAt(i));
                    waitOn(9050);
                    waitOn(115);
                }
            }

            success = true;
        } catch (Exception ex) {
            Ln.e(ex, "sendObject()");
            success = false;
        }
        return success;
    }

    /**
     * Sends a FireandForget Object up to the hub server and waits until the request was
     * processed.
     * 
     * @param obj Object to be sent up
     * @return true/false indicator as to whether it succeeded or not
     */
    public boolean sendForgetObject(CogObjectData obj) {
        boolean success;
        try {

            if (obj == null) {
                throw new Exception("Can't send null object");
            }

            CogXMLPDUData fire = getNewFireAndForgetObject(obj.getObjectID(), obj.getClassID(), obj);
            fire.setPriorityMode(obj.getPriorityMode());
            queue.add(fire);

            waitOn(9036);
            waitOn(115);

            success = true;
        } catch (Exception ex) {
            Ln.e(ex, "sendObject()");
            success = false;
        }
        return success;
    }

    /**
     * Sends a UPDATEOBJECT up to the hub server and waits until the request was processed.
     * 
     * @param obj Object to be sent up
     * @return true/false indicator as to whether it succeeded or not
     */
    public boolean sendUpdateObject(CogObjectData obj) {
        boolean success = false;

        try {
            // A null obj throws here and the method returns false.
            CogXMLPDUData objectUpdate = getObjectUpdate(obj);
            objectUpdate.setPriorityMode(obj.getPriorityMode());
            queue.add(objectUpdate);
            waitOn(9014);
            waitOn(115);
            success = true;
        } catch (Exception ex) {
            Ln.e(ex, "sendUpdateObject()");
        }
        return success;
    }

    /**
     * Sends a DELETEOBJECT up to the hub server and waits until the request was processed.
     * 
     * @param obj Object to be sent up
     * @return true/false indicator as to whether it succeeded or not
     */
    public boolean sendDeleteObject(CogObjectData obj) {
        boolean success;

        try {
            if (obj == null) {
                throw new Exception("Can't delete null object");
            }

            // The delete carries the current time as a cog time.
            CogXMLPDUData del = getDeleteObject(obj.getObjectID(), obj.getClassID(),
                    CogDateData.getCogTime((System.currentTimeMillis())));
            del.setPriorityMode(obj.getPriorityMode());
            queue.add(del);
            waitOn(9013);
            waitOn(115);
            success = true;
        } catch (Exception ex) {
            Ln.e(ex, "sendDeleteObject()");
            success = false;
        }
        return success;

    }

    /**
     * Queues the download of the contents of a file associated with an object.
     * 
     * @param file File to be downloaded
     */
    public void readFile(CogFilePDUData file) {
        // Returns once the file is queued; the protocol thread downloads it later through
        // readFilePDU.
        try {
            final long start = System.currentTimeMillis();
            Ln.i("Download file: " + file.getFile().getName() + " (" + start + ")");
            queue.add(file);
            Ln.i("File downloaded: " + file.getFile().getName() + "(" + (start - System
                    .currentTimeMillis()) + ")");
        } catch (Exception ex) {
            Ln.e(ex, "readFile()");
        }
    }

    /**
     * Confirms to the hub that we are still connected.
     */
    public boolean sendPing() {
        boolean success = false;

        try {
            // In priority modes nothing is queued, but true is still returned.
            sendRequestChangelog();
            success = true;
        } catch (Exception ex) {
            Ln.e(ex, "sendPing()");
        }
        return success;
    }

    public void sendRequestChangelog() {
        // Plain changelog requests are suppressed in priority modes, where run() also removes
        // queued ones.
        if (getPriorityMode() <= Protocol.CRE_MODE_NORMAL) {
            queue.add(getRequestChangelog());
        }
    }

    /**
     * Sends the contents of a file associated with an object up to the upload server, starting
     * at the offset the server reports it already holds.
     * 
     * @param file File to be uploaded
     */
    private boolean sendFilePDU(CogFilePDUData file) {
        Throwable t = null;
        String fileFullPath;
        CogFileConnection fc = null;
        InputStream scaledInputStream = null;
        InputStream fileInputStream = null;
        long fileSize;
        long start = 0;

        EventBus.getDefault().post(
                new Event.Protocol(8193, file));

        try {
            // This first GET asks how many bytes the server already holds. The path and its key
            // carry offset 0 here.
            openSocket(-1, uploadip, ((getParams(true, file, start))), "GET",
                    false);

            if (http == null) {
                throw new Exception("Error opening connection.");
            }

            int response = http.getResponseCode();

            if (response == 200) {

                is = http.openInputStream();
                Ln.d("Sent file get ok...................");

                // The server replies with the number of bytes it already has
                StringBuffer sb = new StringBuffer();
                try {
                    for (int ch; (ch = is.read()) != -1; sb.append((char) ch)) {
                    }
                } catch (Exception e) {
                }
                try {
                    // A reply that does not parse leaves start at 0, so the whole file is sent.
                    // Example: a reply of "4096" skips 4096 bytes and posts fileSize - 4096 bytes.
                    start = Long.parseLong(sb.toString());
                } catch (NumberFormatException e) {
                    Ln.e(e, "sendFilePDU()");
                }
                fileSize = file.getFile().getSize();

                fileFullPath = file.getFile().getPath() + file.getFile().getName();

                boolean sendImmageScaled = false;
                try {
                    if (file.getClassID() == 113) { // 113 == photo
                        // Send the photo scaled
                        scaledInputStream = PhotoScaler.getScaledPhoto(fileFullPath);
                        sendImmageScaled = scaledInputStream != null;
                    }

                    if (!sendImmageScaled) {
                        fc = (CogFileConnection) CogConnector.open(fileFullPath, 0);

                        if (!fc.exists()) {
                            throw new MediaException();
                        }

                        fileInputStream = fc.openInputStream();
                    }
                } catch (Exception e) {
                    // Any failure to open the source is reported as a file failure
                    throw new MediaException();
                }
                InputStream source = sendImmageScaled ? scaledInputStream : fileInputStream;

                // Reopen the connection for POSTing
                closeSocket();
                // The offset in the path and the key are built from the same start, so both match
                // the bytes that follow.
                openSocket(fileSize - start, uploadip, (getParams(
                        true, file, start)), "POST", true);

                int chunkSize = Protocol.CHUNK_SIZE;
                int bytesRead = 0;
                byte[] b = new byte[CHUNK_SIZE];

                // Skip what the server already has
                if (start > 0) {
                    byte[] skipBuffer = new byte[(int) start];
                    int skipped = 0;
                    while (skipped < start) {
                        int n = source.read(skipBuffer, skipped, (int) start - skipped);
                        if (n == -1) {
                            break;
                        }
                        skipped += n;
                    }
                }

                // The cipher is initialised before the first chunk, so encryption begins at the
                // resume offset; the skipped bytes never pass through it.
                xml.getCrypto().initCrypto();

                // Send the file in CHUNK_SIZE chunks
                while (start < fileSize && (bytesRead = source.read(b, 0, chunkSize)) != -1) {
                    xml.getCrypto().serverKeyCrypto(b, bytesRead, false);
                    os.write(b, 0, bytesRead);
                    start += bytesRead;
                    EventBus.getDefault().post(
                            new Event.FileProgress(file.getClassID(), file
                                    .getObjectID(), fileSize,
                                    start));
                }

                os.flush();

                EventBus.getDefault().post(
                        new Event.Protocol(7506, file));
                Ln.d("Sent File PDU OK ****************************************************");
                // http is left open, so run() reads the server's reply to this POST through
                // readPDUs like any other PDU response.
                return true;
            } else {
                Ln.e("Error Code: " + response + "\nError Message: " + http.getResponseMessage());
                throw new Exception("Error writing file PDU");
            }

        } catch (Throwable ex) {
            // Failures are handled after the finally block, so every stream is closed first.
            t = ex;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                }
                os = null;
            }
            if (scaledInputStream != null) {
                try {
                    scaledInputStream.close();
                } catch (IOException e) {
                }
                scaledInputStream = null;
            }
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                }
                fileInputStream = null;
            }
            if (fc != null) {
                try {
                    fc.close();
                } catch (Exception e) {
                }
                fc = null;
            }
        }

        // Any failure closes the connection and clears the queue. It then sets 1305 when the
        // source could not be opened, 1306 on SecurityException and 1302 otherwise. run() gets
        // false and skips state 9050.
        if (t != null) {
            closeSocket();
            Ln.e(t, "sendFilePDU()");
            clearQueue();
            if (t instanceof MediaException) {
                try {
                    setState(1305, file);
                } catch (Exception e) {
                    Ln.e(e, "sendFilePDUData");
                }
            } else if (t instanceof SecurityException) {
                try {
                    setState(1306, file);
                } catch (Exception e) {
                    Ln.e("sendFilePDUData");
                }
            } else {
                try {
                    setState(1302, file);
                } catch (Exception e) {
                    Ln.e(e, "sendFilePDUData");
                }
            }
        }
        return false;
    }

    /**
     * Path layout is /userID/deviceID/objectID/propertyID/fileID/start/key. It uses this
     * protocol's ids while generateKey uses the file's, so the two must hold the same values.
     */
    private String getParams(boolean post, CogFilePDUData file, long start) {
        final StringBuffer params = new StringBuffer();

        params.append("/").append(userID);
        params.append("/").append(deviceID);
        params.append("/").append(file.getObjectID());
        params.append("/").append(file.getFile().getPropertyID());
        params.append("/").append(file.getFile().getFileID());
        params.append("/").append(start);
        params.append("/").append(generateKey(file, start));

        return params.toString();
    }

    /**
     * WARNING: Make sure that the appended fields correspond to the getParams builder above.
     * 
     * @param fileData
     * @param position
     * @return CRC of the file parameters and the crypto strings
     */
    private long generateKey(CogFilePDUData fileData, long position) {
        // The fields are joined in the same order as the path, without a leading slash, and the
        // two crypto strings are appended with no separator. Changing any order or separator
        // changes the key.
        final StringBuffer temp = new StringBuffer();
        temp
                .append(fileData.getUserID()).append(
                        '/').append(fileData.getDeviceID()).append('/')
                .append(fileData.getObjectID()).append('/').append(
                        fileData.getFile().getPropertyID()).append('/').append(
                        fileData.getFile().getFileID()).append('/').append(
                        position).append('/').append(new String(Crypto.SSStr)).append(
                        new String(Crypto.IVStr));

        return xml.getCrypto().calcCRC(temp.toString());
    }

    /**
     * Sends a given PDU up to the server
     * 
     * @param data the PDU data
     * @return true if the object was sent
     */
    private boolean sendPDU(CogXMLPDUData data) {
        boolean success = true;
        data.setXml(xml);
        data.setAppVerno(CRE.getVersion());
        Ln.d("Starting to Send PDU Type: %d", data.getPduType());
        final byte[] packet = data.toPDUString().getBytes();
        try {
            // Send off packet
            sendPDUData(packet);
        } catch (NotConnectedException e) {
            Ln.w(e, "Connection Error %s", e.getMessage());
            if (!Utils.isSignedIn()) {
                // user has logged out/rolled back in some way, so disconnect with no retries
                try {
                    Ln.d("Deactivating client due to connection error: %s", e.getMessage());
                    ShoZuService
                            .getService()
                            .setActivationProgress(
                                    -1,
                                    Utils.getContext().getString(R.string.service_activation_nonetwork));

                    ShoZuService.getService().signOut(false, null);
                } catch (Exception ex) {
                    Ln.e(ex, "Deactivation error after NotConnectedException happened: %s", ex
                            .getMessage());
                }
                // Post event that might be important to the UI depending on the situation
                EventBus.getDefault().post(new Event.ServiceInitNetworkError());
                success = false;
            } else {
                // Exception in protocol, socket close and clear the queue to avoid infinite netwk
                // errors etc
                closeSocket();
                clearQueue();
                try {
                    setState(1302, "");
                } catch (Exception ex) {
                    Ln.e(ex, "sendPDU error setting state");
                }
            }
        } catch (Throwable t) {
            Ln.e(t, "sendPDU() failed, exception %s", t);
            // Exception in protocol, socket close and clear the queue to avoid infinite netwk
            // errors etc
            closeSocket();
            clearQueue();
            try {
                if (t instanceof SecurityException) {
                    setState(1306, "");
                } else {
                    setState(1302, "");
                }
            } catch (Exception ex) {
                Ln.e(ex, "sendPDU error setting state");
            }
            success = false;
        }
        return success;
    }

    /**
     * Sends a data packet to the jad notifier of the server.
     * 
     * @param request the packet to be sent.
     * @return true always.
     */
    public boolean sendNotification(String request) {
        try {
            // ip must contain "/"; the host is taken before the first one, e.g. "host:80/x" gives
            // "host:80/jadnotifier/jad".
            int iSep = ip.indexOf("/");
            if (iSep == -1) {
                throw new Exception("Can't parse host from " + ip);
            }
            String url = ip.substring(0, iSep) + "/jadnotifier/jad";
            openSocket(0, url, request, "POST", false);
            os.flush();
        } catch (Throwable ex) {
            Ln.e(ex, "sendNotification()");
        }
        // Closed even on failure; the result is always true.
        closeSocket();
        return true;
    }

    private void sendPDUData(byte[] packet) throws IOException {
        // Looked up once. The prime server is used only while ip is null, i.e. for the RFI.
        if (primeServerHost == null) {
            retrievePrimeServerHost();
        }

        // Communicate with the server
        openSocket(packet.length, ip == null ? primeServerHost : ip, "", "POST", false);

        EventBus.getDefault().post(
                new Event.Protocol(8193, null));

        // Only the output stream is closed. http stays open so that readPDUs can read the reply
        // from the same connection.
        os.write(packet);
        os.flush();
        os.close();
        os = null;
        Ln.d("Sent PDU OK - Data sent: %d bytes", packet.length);

    }

    /**
     * Retrieves the Prime Server host of the current environment and stores the result in
     * primeServerHost
     */
    private void retrievePrimeServerHost() {
        try {
            Environments.Environment curEnvironment = Environments.getInstance().getCurrentEnvironment();
            // A missing environment leaves the host null.
            primeServerHost = (curEnvironment != null ? curEnvironment.getHubServer() : null);
        } catch (Exception e) {
            Ln.e(e, "Error retrieving Prime Server Host - environment=%s", Environments
                    .getInstance().getCurrentEnvironment());
        }
    }

    /**
     * Setup an http connection for writing out to the socket.
     * 
     * @param length content length
     * @param url server address
     * @param params path appended to the address
     * @param method HTTP method
     * @param size true to send binary content
     * @throws IOException
     */
    private void openSocket(long length, String url, String params, String method, boolean size)
            throws IOException {
        // Checked before any connection work; sendPDU treats NotConnectedException separately from
        // other failures.
        if (!Utils.isNetworkAvailable()) {
            Ln.w("Network Disabled: cannot sent request to server at %s", url);
            throw new NotConnectedException("The network is not currently connected!");
        }
        // An open connection is reused as it is, and the new url, params and method are ignored.
        // Callers that change target or method must call closeSocket first, as sendFilePDU does
        // before its POST.
        if (http == null) {
            StringBuffer fullURL = new StringBuffer();
            if (!url.startsWith("http")) {
                fullURL.append("http://");
            }

            fullURL.append(url);
            fullURL.append(params);
            Ln.d("Preparing connection:" + fullURL);
            http = (CogHttpConnection) CogConnector.open(fullURL.toString(),
                    0, true);

            EventBus.getDefault().post(new Event.Protocol(8191, null));

            http.setRequestMethod(method);

            // Only POST opens an output stream. For GET os stays null and the reply is read later
            // through http.openInputStream.
            if (method.equals("POST")) {
                http.setRequestProperty("Cache-Control", "no-cache, no-transform");
                if (size) {
                    http.setRequestProperty("Content-Type", "application/octet-stream");
                } else {
                    http.setRequestProperty("Content-Type", "text/xml");
                }

                if (http != null) {

                    os = http.openOutputStream();

                } else {
                    EventBus.getDefault().post(
                            new Event.Protocol(8190, null));
                    Ln.e("openSocket() Exception: Couldn't open connection");
                    throw new IOException("Exception: Couldn't open connection");
                }
                EventBus.getDefault().post(new Event.Protocol(8003, null));

            }
        }
    }

    /**
     * Closes all the connections that are open if not closed already.
     */
    public void closeSocket() {
        // Every step ignores its own failure, so this can be called repeatedly and leaves is, os
        // and http null.
        try {
            EventBus.getDefault().post(
                    new Event.Protocol(8194, null));
        } catch (Throwable t) {
        }

        if (is != null) {
            try {
                is.close();
            } catch (Throwable t) {
            }
            is = null;
        }
        if (os != null) {
            try {
                os.close();
            } catch (Throwable t) {
            }
            os = null;
        }

        if (http != null) {
            try {
                http.close();
            } catch (Throwable t) {
            }
            http = null;
        }
        try {
            EventBus.getDefault().post(
                    new Event.Protocol(8195, null));
        } catch (Throwable t) {
        }
    }

    /**
     * Reads the response from the current HTTP connection and returns it as a String. The
     * connection is closed afterwards.
     * 
     * @return string of data read from HTTP response.
     */
    private String getXMLResponse() throws Exception {
        // closeSocket runs in finally, so every request/response pair uses a fresh connection, and
        // is, os and http are all null afterwards.
        String pduString = null;
        try {
            // waits for response code.
            int response;
            if (http == null) {
                EventBus.getDefault().post(
                        new Event.Protocol(8190, null));
                throw new Exception("Error opening connection.");
            }
            response = http.getResponseCode();
            if (response == 200) {
                // If HTTP response is 200, then proceed.
                is = http.openInputStream();

                Ln.d("Read content-type: %s", http.getType());

                // Get the ContentLength
                int contentLength = (int) http.getLength();
                if (contentLength > 0) {
                    byte[] raw = new byte[contentLength];
                    int length = 0;
                    int index = 0;
                    // While there is data to read.
                    while ((index != contentLength) && (length != -1)) {

                        length = is.read(raw, index, contentLength - index);
                        index += length;

                    }
                    pduString = new String(raw, "UTF-8");

                } else {

                    EventBus.getDefault().post(
                            new Event.Protocol(8196, null));

                    int ch;
                    byte[] data = new byte[CHUNK_SIZE];
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();

                    // do blocking read
                    try {
                        while ((ch = is.read(data)) != -1) {
                            buffer.write(data, 0, ch);
                        }
                    } catch (IOException e) {
                    }

                    pduString = new String(buffer.toByteArray(), "UTF-8");
                }
            } else {
                Ln.e("Error Code: " + response + "\nError Message: " + http.getResponseMessage());
                EventBus.getDefault().post(
                        new Event.Protocol(8190, null));
                throw new Exception("Error reading pdu");
            }
        } catch (Exception e) {
            throw e;
        } finally {
            closeSocket();
        }
        return pduString;
    }

    /**
     * Reads the data returned by the server and extracts the root XML element of the CRE's protocol
     * (i.e. the <s>, </s> outer elements). Then, it returns the root element, which is
     * "<s>"
     * 
     * @return Root Element of the CRE's protocol.
     * @throws Exception
     */
    private Element getXMLRoot() throws Exception {
        String xmlStr = null;
        try {

            // Get the XML response.
            xmlStr = getXMLResponse();
        } catch (Exception e) {
            Ln.w(e, "Error reading XML from CRE %s", e);
            throw e;
        }

        // Find start of the CRE's protocol root <s>, cutting out the
        // HTTP header.
        int xmlStartPos = xmlStr.indexOf("<s>");
        if (xmlStartPos == -1) {
            xmlStartPos = xmlStr.indexOf("<shozu>");
            if (xmlStartPos == -1) {
                throw new IOException("Missing start tag in response " + xmlStr);
            }
        }
        // Find the end tag, after start tag.
        int xmlEndPos = xmlStr.indexOf("</s>", xmlStartPos);
        if (xmlEndPos == -1) {
            xmlEndPos = xmlStr.indexOf("</shozu>");
            if (xmlEndPos == -1) {
                throw new IOException("Missing end tag in response " + xmlStr);
            }
            xmlEndPos += "</shozu>".length();
        } else {
            xmlEndPos += "</s>".length();
        }

        // Parse the whole xml document, rooted with "s" or "shozu".
        xml.reset();
        xml.parseDoc(xmlStr.substring(xmlStartPos, xmlEndPos), false, true);
        return xml.getRoot();
    }

    /**
     * Extract the protocol PDUs read from the inbound HTTP connection
     * 
     * @return Vector of Objects of the different object types expected depending on PDU type
     */
    private Vector<CogXMLPDUData> readPDUs() {
        // Only the first matching top-level kind is turned into PDUs, in this order: ack (15),
        // changelogresponse (14, 11, 13, 32, 24, or 16 when empty), prioritychangelogondemand
        // (33), cancelprioritychangelog (no PDU), error (19), activate-response (4),
        // deactivateresponse (23), rfi (27). run() turns each type into state 100 + type.
        Vector<CogXMLPDUData> objects = null;
        Element XMLObject = null;

        try {
            Element xmlCRERoot = getXMLRoot();
            Ln.d("Read PDU start - Read XML root");

            objects = new Vector<CogXMLPDUData>();

            // Sent by server in response to an ACK from Client or REQCHANGELOG

            XMLObject = xmlCRERoot.getFirstChild("ack");
            if (XMLObject != null) {
                objects.addElement(new CogXMLPDUData(15, XMLObject));
            } else {

                Vector<Element> elements;
                // Can contain multiple of all of the following:
                XMLObject = xmlCRERoot.getFirstChild("changelogresponse");
                if (XMLObject != null) {
                    // Received in response the REQCHANGELOG

                    elements = XMLObject.getChildren("update");
                    if (elements != null) {
                        // Walks backwards so the offset comes from the last update that carries a
                        // time. The object loop below overwrites it if objects also carry one.
                        for (int i = elements.size() - 1; i >= 0; i--) {
                            Element elementInstance = elements.elementAt(i);

                            Element currentTime = elementInstance.getFirstChild("time");
                            if (currentTime != null) {
                                long serverTime = currentTime.getNumber();
                                // Example: a server time of 1000 against a projected time of 990
                                // stores an offset of 10.
                                mServerTimeOffsetSeconds = serverTime - HttpConnection.getProjectedServerTime();
                                break;
                            }
                        }

                        for (int i = 0; i < elements.size(); i++) {
                            Element elementInstance = elements.elementAt(i);
                            CogXMLPDUData pdu = new CogXMLPDUData(
                                    14,
                                    elementInstance);
                            objects.addElement(pdu);
                            readFiles(pdu);
                        }
                    }
                    elements = XMLObject.getChildren("object");
                    if (elements != null) {

                        for (int i = elements.size() - 1; i >= 0; i--) {
                            Element elementInstance = elements.elementAt(i);

                            Element currentTime = elementInstance.getFirstChild("time");
                            if (currentTime != null) {
                                long serverTime = currentTime.getNumber();
                                mServerTimeOffsetSeconds = serverTime - HttpConnection.getProjectedServerTime();
                                break;
                            }
                        }

                        for (int i = 0; i < elements.size(); i++) {
                            Element elementInstance = elements.elementAt(i);
                            CogXMLPDUData pdu = new CogXMLPDUData(
                                    11, elementInstance);
                            objects.addElement(pdu);
                            readFiles(pdu);
                        }
                    }
                    elements = XMLObject.getChildren("delete");
                    if (elements != null) {
                        for (int i = 0; i < elements.size(); i++) {
                            objects
                                    .addElement(new CogXMLPDUData(
                                            13,
                                            elements.elementAt(i)));
                        }
                    }

                    elements = XMLObject.getChildren("changelogondemand");
                    if (elements != null) {

                        for (int i = 0; i < elements.size(); i++) {
                            objects
                                    .addElement(new CogXMLPDUData(
                                            32,
                                            elements.elementAt(i)));
                        }
                    }

                    elements = XMLObject.getChildren("setting");
                    if (elements != null) {
                        for (int i = 0; i < elements.size(); i++) {
                            objects
                                    .addElement(new CogXMLPDUData(
                                            24, elements.elementAt(i)));
                        }
                    }

                    if (XMLObject.getChildren() == null) { // empty stream
                        objects
                                .addElement(new CogXMLPDUData(
                                        16,
                                        XMLObject));
                    }

                } else {
                    // Received in response the PRIORITY_REQCHANGELOG
                    XMLObject = xmlCRERoot.getFirstChild("prioritychangelogondemand");
                    if (XMLObject != null) {
                        objects
                                .addElement(new CogXMLPDUData(
                                        33,
                                        XMLObject));
                    } else {
                        XMLObject = xmlCRERoot.getFirstChild("cancelprioritychangelog");
                        if (XMLObject != null) {

                            // Yields no PDU. In priority mode run() then sees an empty list and
                            // queues another priority changelog request.
                            EventBus.getDefault().post(
                                    new Event.Protocol(8204,
                                            null));
                        } else {
                            XMLObject = xmlCRERoot.getFirstChild("error");
                            if (XMLObject != null) {
                                CogXMLPDUData pdu = new CogXMLPDUData(19,
                                        XMLObject);
                                Ln.e("Received Error PDU TYPE:" + pdu.getReasonCode());

                                // Extract the description
                                Element descriptionElement = XMLObject.getFirstChild("description");
                                String description = null;
                                if (descriptionElement != null) {
                                    description = descriptionElement.getString();
                                    Ln.e("Error description %s", descriptionElement.getString());
                                }

                                // Abort the whole thing if we get an error PDU
                                clearQueue();
                                setState(1303, new CogError(pdu
                                        .getReasonCode(), description));
                                objects.clear(); // Don't process any events from an error return.
                                Long error = pdu.getReasonCode();
                                if ((error >= 2300L)
                                        && (error <= 2399L)) {
                                    // Force a sign out
                                    Ln.d("PDU Object states BAD USER / PASSWORD %d", pdu
                                            .getPduType());
                                    ShoZuService.getService().signOut(false, null);

                                    // Tell everyone else the user/password is incorrect and there
                                    // was
                                    // an error signing in or signing up
                                    RuntimeException ex = new RuntimeException();
                                    Ln.e(ex, "Posting SignInSignUpError %s", XMLObject);
                                    EventBus.getDefault().post(
                                            new Event.SignInSignUpError(error,
                                                    ErrorLogic.getMessageFromError(
                                                                    error.intValue(), null)));

                                }
                                objects.addElement(pdu);
                                return objects;
                            }

                            XMLObject = xmlCRERoot.getFirstChild("activate-response");
                            if (XMLObject != null) {
                                objects.addElement(new CogXMLPDUData(
                                        4, XMLObject));
                            } else {
                                XMLObject = xmlCRERoot.getFirstChild("deactivateresponse");
                                if (XMLObject != null) {
                                    objects.addElement(new CogXMLPDUData(
                                            23, XMLObject));
                                } else {
                                    XMLObject = xmlCRERoot.getFirstChild("rfi");
                                    if (XMLObject != null) {
                                        objects.addElement(new CogXMLPDUData(
                                                27, XMLObject));
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // A root without children yields a type-16 PDU, as an empty changelog response does.
            if (xmlCRERoot.getChildren() == null) {
                objects.addElement(new CogXMLPDUData(
                        16,
                        XMLObject));
            }

        } catch (Throwable ex) {
            Ln.e(ex, "readPDU()");
            clearQueue();
            try {
                setState(1301, "");
            } catch (Exception e) {
            }
            return null;
        }

        // For each PDU of class 5009, then of class 5005, copies with the same hashCode are
        // removed and the visited PDU is appended. Those PDUs therefore end up after all the
        // others.
        @SuppressWarnings("unchecked")
        Vector<CogXMLPDUData> sanitize = (Vector<CogXMLPDUData>) objects.clone();

        for (final CogXMLPDUData o : objects) {

            if (o.getClassID() == 5009L) {
                for (int i = 0; i < sanitize.size(); i++) {
                    // Keep only one entry for this event, the later one.
                    CogXMLPDUData temp = sanitize.get(i);
                    if (temp.hashCode() == o.hashCode()) {

                        sanitize.remove(i);
                    }
                }

                sanitize.add(o);
            }
        }

        for (final CogXMLPDUData o : objects) {

            if (o.getClassID() == 5005L) {
                for (int i = 0; i < sanitize.size(); i++) {

                    // Keep only one entry for this event, the later one.
                    CogXMLPDUData temp = sanitize.get(i);
                    if (temp.hashCode() == o.hashCode()) {

                        sanitize.remove(i);

                    }
                }

                sanitize.add(o);
            }
        }

        return sanitize;
    }

    void processChangeLongResponsePDUs(Vector<CogXMLPDUData> objects) {
    }

    private void readFiles(CogXMLPDUData pdu) {
        Vector<Element> props = pdu.getStream().getChildren("property");
        if (props != null) {
            for (int i = 0; i < props.size(); i++) {
                Element prop = props.elementAt(i);
                if (prop.containsChild("file")) {
                    CogFilePointerData fileData = new CogFilePointerData(prop);
                    // 2097152 bytes is 2 × 1024 × 1024.
                    if (!fileData.fileFollowesFlag() || fileData.getSize() >= 2097152) {
                        // Only files flagged to follow and smaller than 2 MB are fetched here
                        continue;
                    }

                    // The file PDU gets this protocol's ids so getParams and generateKey agree.
                    CogFilePDUData file = new CogFilePDUData();
                    file.setUserID(userID);
                    file.setDeviceID(deviceID);
                    file.setFile(fileData);
                    file.setObjectID(pdu.getObjectID());
                    file.setClassID(pdu.getClassID());
                    file.setIncomming(true);

                    // The file is only announced as event 151; this method does not queue it.
                    try {
                        EventBus.getDefault().post(
                                new Event.Protocol(
                                        151, file));
                    } catch (Exception e) {
                        Ln.e(e, "readFile():queueFile");
                    }
                }
            }
        }
    }

    /**
     * Downloads a file from the file server, resuming a partial download if a temporary file
     * already exists.
     * 
     * @param file File to download
     */
    private boolean readFilePDU(CogFilePDUData file) {
        boolean fileFetched = false;
        Throwable t = null;
        CogFilePointerData fileProp = file.getFile();
        CogFileConnection fc = null, fc2 = null;
        OutputStream out = null;

        Ln.d("GETting remote file " + fileProp);
        // check if the file already exists
        try {
            fc = (CogFileConnection) CogConnector.open(fileProp.getPath() + fileProp.getName(),
                    0);
            // An existing final file counts as downloaded without any size check, and full
            // progress is reported.
            if (fc.exists()) {

                EventBus.getDefault().post(
                        new Event.FileProgress(file.getClassID(), file
                                .getObjectID(), file.getFile().getSize(),
                                fc.fileSize()));

                Ln.v("File " + fileProp + " exists locally");
                return true;
            }
        } catch (Exception exc) {
            Ln.e(exc, "readFilePDU():open ");
        } finally {
            if (fc != null) {
                try {
                    fc.close();
                } catch (Exception e) {
                    Ln.e(e, "readFilePDU():close");
                }
                fc = null;
            }
        }

        try {
            try {
                FileUtil.mkDir(fileProp.getPath(), true);
                Ln.v("File " + fileProp + " to be fetched - create dir " + fileProp.getPath());
            } catch (Exception e) {
                Ln.e(e, "Error creating dir for " + fileProp + " - " + e);
            }
            long checkPointSize = 0;
            // A partial download is kept under the ".prt" name. Its current size is the resume
            // offset sent in the path and the key; e.g. 10000 bytes present requests from 10000
            // and appends.
            String temporaryNameLocal = FileUtil.replaceExtension(fileProp.getName(), ".prt");
            Ln.v("File " + fileProp + " to be fetched - tempFileName " + temporaryNameLocal + "...");
            fc = (CogFileConnection) CogConnector.open(fileProp.getPath() + temporaryNameLocal);

            try {

                if (!fc.exists()) {
                    fc.create();
                    out = fc.openOutputStream();
                } else {
                    checkPointSize = fc.fileSize();
                    out = fc.openOutputStream(checkPointSize);
                }
                // Create the connection.
                final String imageURL = getParams(false, file,
                        checkPointSize);
                Ln.v("Requesting file from http(s?)://" + fileip + imageURL);
                openSocket(-1, fileip, imageURL, "GET", false);

                if (http == null) {
                    EventBus.getDefault().post(
                            new Event.Protocol(8190, null));
                    throw new Exception("Error opening connection - Could not download "
                            + fileProp);
                }

                // wait for response code
                final int response = http.getResponseCode();
                if (response == 200) {
                    // Set as soon as the server accepts, before the body is read.
                    setState(9052, "");
                    // If HTTP response is 200, then proceed
                    is = http.openInputStream();

                    EventBus.getDefault().post(
                            new Event.Protocol(8193, null));

                    xml.getCrypto().initCrypto();

                    // x is used to store the number of bytes read per chunk
                    final byte buffer[] = new byte[CHUNK_SIZE];
                    int x;
                    long fileSize = checkPointSize;
                    // Reads until the local byte count reaches the size the server declared.
                    while (fileSize < fileProp.getSize()) {
                        Ln.d("Read chunk for file " + fileProp);
                        try {
                            x = is.read(buffer);
                        } catch (Exception exc) {
                            Ln.e(exc, "Error reading file remotely " + fileProp
                                    + " - " + exc);
                            throw exc;
                        }
                        if (x == -1) {
                            Ln.w("received -1 length:");
                        } else {
                            xml.getCrypto().serverKeyCrypto(buffer, x, false);

                            try {
                                out.write(buffer, 0, x);

                            } catch (Exception ex) {

                                // Local write failures are reported as file failures (1305), not
                                // network failures.
                                throw new MediaException(ex.toString());
                            }

                            fileSize += x;

                            EventBus.getDefault().post(
                                    new Event.FileProgress(file.getClassID(), file
                                            .getObjectID(), file.getFile().getSize(),
                                            fileSize));
                        }
                    }

                    out.flush();
                    out.close();
                    out = null;
                } else {
                    EventBus.getDefault().post(
                            new Event.Protocol(8190, null));
                    Ln.e("Error Code: " + response + "\nError Message: "
                            + http.getResponseMessage());
                    throw new Exception("Error reading file PDU " + fileProp);
                }
            } finally {
                // out is closed here so the rename below works on a closed file.
                if (fc != null) {
                    try {
                        if (out != null) {
                            out.close();
                        }
                    } catch (Exception exc) {
                    }
                    out = null;
                }
            }

            // Moves the finished .prt file to its final name. If that fails, any existing target
            // content is deleted and the rename is retried once; a second failure becomes a
            // MediaException.
            try {
                fc.rename(fileProp.getName());
                fc.setHidden(true);
            } catch (Exception e) {
                Ln.e(e, "readFilePDU():rename");
                try {
                    FileUtil.deleteFileContent(fileProp.getPath() + fileProp.getName());

                    if (fc != null) {
                        fc.close();
                    }
                    fc2 = (CogFileConnection) CogConnector.open(fileProp.getPath()
                            + temporaryNameLocal, 0);
                    fc = fc2;
                    // This may raise an exception, which is reported as a file failure
                    fc2.rename(fileProp.getName());
                    fc2.setHidden(true);
                } catch (Exception e2) {
                    // At this point we give up!
                    throw new MediaException(e2.toString());
                }
            }
            Ln.d("File retrieved OK");
            fileFetched = true;
        } catch (Throwable ex) {
            t = ex;
        } finally {
            closeSocket();

            // Cleanup all of the connections no longer being used.
            if (out != null) {
                try {
                    out.close();
                } catch (Exception exc) {
                }
            }
            if (fc != null) {
                try {
                    fc.close();
                    EventBus.getDefault().post(
                            new Event.FileProgress(file.getClassID(), file
                                    .getObjectID(), file.getFile().getSize(),
                                    file.getFile().getSize()));

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        // If the file was read OK return true
        if (fileFetched) {
            return true;
        }

        // Failures clear the queue and set 1305 for file errors, 1306 for SecurityException and
        // 1301 otherwise.
        if (t != null) {
            Ln.e(t, "readFilePDU()");
            clearQueue();
            if (t instanceof MediaException) {
                try {
                    setState(1305, "");
                } catch (Exception e) {
                    Ln.e(e, "sendFilePDUData");
                }
            } else if (t instanceof SecurityException) {
                try {
                    setState(1306, "");
                } catch (Exception e) {
                    Ln.e(e, "sendFilePDUData");
                }
            } else {
                try {
                    setState(1301, "");
                } catch (Exception e) {
                    Ln.e(e, "sendFilePDUData");
                }
            }
        }
        return false;
    }

    /**
     * ********************************************
     * 
     * Create the PDUs to send to the hub server.
     * 
     *********************************************
     */

    /**
     * Request for the home server information
     * 
     * @return A single CogXMLPDUData
     */

    private CogXMLPDUData getRequestRFI() {
        // Sequence -1 leaves seqID unchanged.
        CogXMLPDUData data = new CogXMLPDUData(26, -1L);
        data.setCurrentTime();
        data.setDeviceID(deviceID);
        data.setUserID(userID);

        Element rfi = new Element("rfi");
        Element elenc = new Element("encoding", null, new Long(CHARWIDTH), null);
        rfi.addChild(elenc);
        Element hs = new Element("gethomeserver");

        Element dev = new Element("device-reference", Utils.getIMEI());
        hs.addChild(dev);

        hs.addChild(new Element("dv", CRE.getDownloadVariant()));

        // E.g. an SDK of "19" gives "Android API19".
        String versionStr = "Android API" + Build.VERSION.SDK;

        hs.addChild(new Element("os", versionStr));

        // MNC/MCC needed here!
        hs.addChild(new Element("mnc", Utils.getMNC()));
        hs.addChild(new Element("mcc", Utils.getMCC()));

        hs.addChild(new Element("username", username));

        final String domainName = Environments.getInstance().getCurrentEnvironment()
                .getDefaultDomain();
        // The domain is sent only when it is not empty.
        if ((domainName != null) && (domainName.length() > 0)) {
            hs.addChild(new Element("domain-name", domainName));
        }

        rfi.addChild(hs);
        data.setStream(rfi);
        data.setPriority(1000);
        return data;
    }

    /**
     * Builds the activation (first logon) PDU.
     * 
     * @param ob Logon details
     * @return The First-Login PDU
     */
    private CogXMLPDUData getFirstLogonPDU(FirstLogon ob) {
        // Prepare all values
        ob.setApplicationVersion(CRE.getVersion());
        ob.setCharWidth(CHARWIDTH);
        ob.setDevRef(ob.getImei());

        Vector<String[]> deviceCaps = new Vector<String[]>();

        String versionStr = "Android API" + Build.VERSION.SDK;

        deviceCaps.addElement(new String[] {
                "OS", versionStr
        });
        deviceCaps.addElement(new String[] {
                "DT", DEV_TYPE
        });
        deviceCaps.addElement(new String[] {
                "SC", "99"
        });
        deviceCaps.addElement(new String[] {
                "ZC", "0"
        });
        deviceCaps.addElement(new String[] {
                "DV", CRE.getDownloadVariant()
        });
        // MNC/MCC needed here!

        String mccStr = Utils.getMCC();
        String mncStr = Utils.getMNC();

        // A missing MCC or MNC is sent as "N/A".
        deviceCaps.addElement(new String[] {
                "CC", (mccStr == null) ? "N/A" : mccStr
        });
        deviceCaps.addElement(new String[] {
                "NC", (mncStr == null) ? "N/A" : mncStr
        });
        deviceCaps.addElement(new String[] {
                "IMEI", ob.getImei()
        });
        // The second IMEI and IMSI are sent only when not empty.
        if (Strings.notEmpty(ob.getImei2())) {
            deviceCaps.addElement(new String[] {
                    "IMEI2", ob.getImei2()
            });
        }
        deviceCaps.addElement(new String[] {
                "IMSI", Utils.getIMSI()
        });
        if (Strings.notEmpty(ob.getImsi2())) {
            deviceCaps.addElement(new String[] {
                    "IMSI2", ob.getImsi2()
            });
        }

        deviceCaps.addElement(new String[] {
                "APPTYPE", Utils.getClientType()
        });

        deviceCaps.addElement(new String[] {
                "LOCALE", Utils.getClientLocaleString()
        });
        deviceCaps.addElement(new String[] {
                "MFG", Utils.getPhoneManufacturer()
        });
        deviceCaps.addElement(new String[] {
                "MODEL", Utils.getPhoneModel()
        });

        deviceCaps.addElement(new String[] {
                "FMLY", Utils.getClientFamily()
        });
        deviceCaps.addElement(new String[] {
                "PTTGRP", Boolean.toString(Capabilities.isEnabled(
                        "PTTGroups"))
        });
        deviceCaps.addElement(new String[] {
                "PHOTOSYNC", Boolean.toString(Capabilities.isEnabled(
                        "PhotoSync"))
        });

        ob.setDeviceCapabilities(deviceCaps);
        // Any user details
        Vector<String[]> userDetails = new Vector<String[]>();
        // Only ids that are set are sent.
        if (UserAccount.getFacebookId() != null) {
            userDetails.addElement(new String[] {
                    "facebookId", UserAccount.getFacebookId()
            });
        }
        if (UserAccount.getTwitterId() != null) {
            userDetails.addElement(new String[] {
                    "twitterId", UserAccount.getTwitterId()
            });
        }
        ob.setUserDetails(userDetails);

        // Assume a logon type of 1 if none was set
        ob.setLogonType(ob.getLogonType() == -1 ? 1 : ob.getLogonType());

        ob.setServiceID(Protocol.SERVICEID);
        ob.setTickleType(1);

        // Request builders increment seqID before use; e.g. seqID 5 gives PDU 6 and leaves seqID
        // at 6.
        CogXMLPDUData data = new CogXMLPDUData(3, setSeqID(seqID + 1));
        data.setStream(ob.toXML());
        data.setCurrentTime();

        data.setPriority(900);

        return data;
    }

    /**
     * Deactivate the service
     * 
     * @return A single CogXMLPDUData
     */

    private CogXMLPDUData getDeactivate() {
        CogXMLPDUData data = new CogXMLPDUData(20, setSeqID(seqID + 1));
        data.setCurrentTime();
        data.setDeviceID(deviceID);
        data.setUserID(userID);

        data.setStream(new Element("deactivate"));
        data.setPriority(2000);

        return data;
    }

    /**
     * Send setting change data
     * 
     * @return A single CogXMLPDUData
     */

    private CogXMLPDUData getSettingsChange(CogSettingData settingstream) {
        CogXMLPDUData data = new CogXMLPDUData(24, setSeqID(seqID + 1));

        data.setCurrentTime();
        data.setDeviceID(deviceID);
        data.setUserID(userID);

        data.setStream(settingstream.toXML());
        data.setPriority(850);

        return data;
    }

    /**
     * Send metadata up to the hub aka class definition
     * 
     * @return CogXMLPDUData - the protocol datastream to send to the server
     */
    private CogXMLPDUData getMetaDataPDU(Object metadata) {
        final CogXMLPDUData data = new CogXMLPDUData(10, setSeqID(seqID + 1));

        CogObjectData[] classes = (CogObjectData[]) metadata;
        Vector<Element> streams = new Vector<Element>();
        for (CogObjectData classe : classes) {
            streams.addElement(classe.metaDataToXML());
        }
        data.setStreams(streams);

        data.setCurrentTime();
        data.setDeviceID(deviceID);
        data.setUserID(userID);

        data.setPriority(850);
        return data;
    }

    /**
     * Create the PDU to push a new object up to the hub.
     * 
     * @return CogXMLPDUData
     */
    private CogXMLPDUData getNewObject(long objectID, long classID, CogObjectData streamObject) {
        final CogXMLPDUData data = new CogXMLPDUData(11, setSeqID(seqID + 1));
        data.setCurrentTime();
        data.setDeviceID(deviceID);
        data.setUserID(userID);

        data.setObjectID(objectID);
        data.setClassID(classID);
        data.setStream(streamObject.toXML());

        data.setPriority(streamObject.getPriority());

        return data;
    }

    /**
     * If the object has a file element then we need to send those as seperate PDUs.
     * 
     * @param objectID The object's unique id
     * @param classID Optional class ID
     * @param newObject The object on which we try and find FILE's
     * @return Vector containing the PDU objects
     */
    private Vector<CogPDU> getNewObjectFile(long objectID, long classID, CogObjectData newObject) {
        Vector<CogPDU> results = new Vector<CogPDU>();
        SerializableSparseArray<CogPropertyData> properties = newObject.getProperties();
        int len = properties.size();
        for (int i = 0; i < len; i++) {
            CogPropertyData prop = properties.get(properties.keyAt(i));
            if (prop != null) {
                if (prop instanceof CogFilePointerData) {
                    CogFilePointerData filePointerData = (CogFilePointerData) prop;
                    // Zero-size files are skipped; file PDUs inherit the object's priority.
                    if (filePointerData.getSize() > 0) {
                        CogFilePDUData file = new CogFilePDUData();

                        file.setDeviceID(deviceID);
                        file.setUserID(userID);
                        file.setObjectID(objectID);
                        file.setClassID(classID);
                        file.setFile(filePointerData);
                        file.setIncomming(false);
                        file.setPriority(newObject.getPriority());
                        results.addElement(file);
                    }
                }
            }
        }
        return results;
    }

    /**
     * Create a new update object PDU.
     * 
     * @param obj Object to send up
     * @return CogXMLPDUData
     */
    private CogXMLPDUData getObjectUpdate(CogObjectData obj) {
        final CogXMLPDUData data = new CogXMLPDUData(14, setSeqID(seqID + 1));
        data.setCurrentTime();
        data.setUserID(userID);
        data.setDeviceID(deviceID);
        data.setClassID(obj.getClassID());
        data.setObjectID(obj.getObjectID());
        data.setStream(createUpdateElementWithUpdatedProperties(obj));

        data.setPriority(obj.getPriority());

        return data;
    }

    /**
     * Create update element containing only the updated properties
     */
    private Element createUpdateElementWithUpdatedProperties(CogObjectData obj) {
        Element update = new Element("update");
        update.addChild(new Element("state", null, new Long(
                obj.getObjectState()), null));
        update.addChild(new Element("time", null, new Long(obj.getCogTimestamp()),
                null));
        SerializableSparseArray<CogPropertyData> properties = obj.getProperties();
        int len = properties.size();
        for (int i = 0; i < len; i++) {
            CogPropertyData prop = properties.get(properties.keyAt(i));
            if (prop != null) {
                // Only properties flagged as updated are sent, except those with smart flag 4.
                if (prop.isUpdated() && (prop.getSmartFlag() != 4L)) {
                    // This must have changed
                    update.addChild(prop.toXML());
                }
            }
        }
        return update;
    }

    /**
     * Create the PDU to notify the hub that we are deleting an object.
     * 
     * @param objectID The object's unique id
     * @param classID Optional class ID
     * @return CogXMLPDUData
     */
    private CogXMLPDUData getDeleteObject(long objectID, long classID, long time) {
        final CogXMLPDUData data = new CogXMLPDUData(13, setSeqID(seqID + 1));
        data.setCurrentTime();
        data.setUserID(userID);
        data.setDeviceID(deviceID);

        data.setObjectID(objectID);
        data.setClassID(classID);

        Element del = new Element("delete");
        del.addChild(new Element("time", null, new Long(time), null));

        data.setStream(del);
        data.setPriority(550);

        return data;
    }

    /**
     * Create the PDU to send a new object up to the hub, and forget.
     * 
     * @return CogXMLPDUData
     */
    private CogXMLPDUData getNewFireAndForgetObject(long objectID, long classID,
            CogObjectData streamObject) {
        final CogXMLPDUData data = new CogXMLPDUData(36, setSeqID(seqID + 1));
        data.setCurrentTime();
        data.setDeviceID(deviceID);
        data.setUserID(userID);
        data.setObjectID(objectID);
        data.setClassID(classID);
        data.setStream(streamObject.toXML());
        data.setPriority(streamObject.getPriority());
        return data;
    }

    /**
     * Create the PDU requesting the changelog from the hub.
     * 
     * @return CogXMLPDUData
     */
    private CogXMLPDUData getRequestChangelog() {
        CogXMLPDUData data = new CogXMLPDUData(16, setSeqID(seqID + 1));
        data.setUserID(userID);
        data.setDeviceID(deviceID);
        data.setCurrentTime();
        Element xmlChangeLog = new Element("changelog");
        xmlChangeLog.addChild(new Element("batchsize", null, new Long(
                DOWNLOAD_BATCH_SIZE), null));
        data.setStream(xmlChangeLog);
        data.setPriority(40);
        return data;
    }

    /**
     * Creates an Ack PDU.
     * 
     * @param acks The sequence numbers to be acknowledged.
     */
    private CogXMLPDUData getAck(Vector acks) {
        // Acks reuse the last outgoing seqID without incrementing it. Each element of acks must be
        // a Long.
        final CogXMLPDUData data = new CogXMLPDUData(15, seqID);
        data.setUserID(userID);
        data.setDeviceID(deviceID);
        data.setCurrentTime();
        Vector<Element> sendack = new Vector<Element>();
        for (int i = 0; i < acks.size(); i++) {
            Element sendAckTag = new Element("ack");
            sendAckTag.addChild(new Element("seqid", null, (Long) acks.elementAt(i),
                    null));
            sendack.addElement(sendAckTag);
        }
        data.setStreams(sendack);
        data.setPriority(1500);
        return data;
    }

    /**
     * Creates an Ack PDU that also carries a priority changelog request.
     * 
     * @param acks The sequence numbers to be acknowledged.
     */
    private CogXMLPDUData getPriorityAck(Vector acks) {
        // The added prioritychangelog carries only batchsize, unlike getPriorityRequestChangelog.
        final CogXMLPDUData data = new CogXMLPDUData(15, seqID);
        data.setUserID(userID);
        data.setDeviceID(deviceID);
        data.setCurrentTime();
        Vector<Element> sendack = new Vector<Element>();
        for (int i = 0; i < acks.size(); i++) {
            Element sendAckTag = new Element("ack");
            sendAckTag.addChild(new Element("seqid", null, (Long) acks.elementAt(i),
                    null));
            sendack.addElement(sendAckTag);
        }
        // Making a priority_reqchangelog request stream
        Element request = new Element("prioritychangelog");
        request.addChild(new Element("batchsize", null, new Long(
                DOWNLOAD_BATCH_SIZE), null));
        // Adding the request into the vector
        sendack.addElement(request);
        data.setStreams(sendack);
        data.setPriority(1800);
        return data;
    }

    /**
     * Sets the subsystem state to an event state. The protocol is shared between threads so use
     * this state to communicate the different status of the protocol with the various threads.
     * 
     * @param pduType Event type
     */
    private void setState(int pduType, Object errorData) {
        setState(pduType, errorData, true);
    }

    /**
     * Sets the subsystem state to an event state. The protocol is shared between threads so use
     * this state to communicate the different status of the protocol with the various threads.
     * 
     * @param state Event type
     * @param postEvent whether to post the state as an event
     */
    private synchronized void setState(int state, Object errorData, boolean postEvent) {
        // state is written under stateLock, so getProtoState callers do not need this object's
        // monitor. The entry count and notifyAll run under the monitor that waitOn holds while it
        // waits, so a waiter cannot miss an entry between its check and its wait.
        synchronized (stateLock) {
            this.state = state;
        }
        Integer entries = stateEntries.get(state);
        stateEntries.put(state, entries == null ? 1 : entries + 1);

        notifyAll();

        if (postEvent) {
            EventBus.getDefault().post(
                    new Event.Protocol(state, errorData));
        }
    }

    /**
     * Sets the next sequence number
     * 
     * @param seqno sequence number
     * @return sequence number
     */
    public long setSeqID(long seqno) {
        // Returns the new value so builders can increment and use it in one expression.
        seqID = seqno;
        return seqID;
    }

    /**
     * Sets the next server sequence number
     * 
     * @param seqid sequence number
     */
    public void setServerSeqID(long seqid) {
        serverSeqID = seqid;
    }

    /**
     * Wait for the desired protocol state.
     * 
     * @param protoState The protocol state being waited for.
     * @throws InterruptedException
     */
    public synchronized void waitOn(int protoState) throws InterruptedException {
        // Returns at once if the current state already equals protoState, even if that state was
        // reached before the call. Otherwise it waits until the state is entered again, which is
        // seen through the count in stateEntries, so a state that came and went during the wait
        // still ends it. In either priority mode, waits on 9016 or 116 end at once, because plain
        // changelog requests are not sent there.
        long waitedFrom = System.currentTimeMillis();
        Integer entries = stateEntries.get(protoState);
        // We poll until our state is correctly set; in priority mode the changelog request
        // states are not waited for
        while ((getProtoState() != protoState)
                && (entries == null ? !stateEntries.containsKey(protoState) : entries.equals(stateEntries.get(protoState)))
                && (!((protoState == 9016
                || protoState == 116) && getPriorityMode() > CRE_MODE_NORMAL))) {

            // The deactivate wait is capped by DEACTIVATE_TIMEOUT. Every other state waits in
            // FLUSH_BACK_OFF slices with no overall limit, ending only on the state or an error
            // code.
            if (protoState == 123) {
                // Timeout in case the server doesn't send a response to the deactivation
                wait(DEACTIVATE_TIMEOUT);
                if (((System.currentTimeMillis() - waitedFrom) > DEACTIVATE_TIMEOUT)
                        && (getProtoState() != protoState)) {
                    // We got nowhere, give up on deactivate request
                    throw new InterruptedException("Remote deactivation timed out");
                }
            } else {
                // Normal processing
                wait(FLUSH_BACK_OFF);
            }

            // Runs on the calling thread, so an error state seen here closes the connection shared
            // with the protocol thread before the wait is aborted.
            if (StatusCodes.isErrorCode(getProtoState())) {
                closeSocket();
                throw new InterruptedException("Exception in protocol:waitOn");
            }
        }
    }

    /**
     * Get the protocol's current state.
     * 
     * @return The current protocol state.
     */
    public int getProtoState() {
        // Reads under stateLock, so it can be called without this object's monitor.
        synchronized (stateLock) {
            return this.state;
        }
    }

    /**
     * Returns the last sequence id used for an outgoing PDU.
     * 
     * @return seqID
     */
    public long getSeqID() {
        return seqID;
    }

    /**
     * Returns the last sequence id received from the server.
     * 
     * @return serverSeqID
     */
    public long getServerSeqID() {
        return serverSeqID;
    }

    String getIP() {
        return ip;
    }

    String getFileIP() {
        return fileip;
    }

    String getUploadIP() {
        return uploadip;
    }

    /**
     * Set the priority mode.
     * 
     * @param mode one of the CRE_MODE_* values.
     */
    public void setPriorityMode(int mode) {
        priorityMode = mode;
    }

    /**
     * Get the priority mode
     * 
     * @return one of the CRE_MODE_* values.
     */
    public int getPriorityMode() {
        return priorityMode;
    }

    /**
     * Queues a priority changelog request with retry and priority
     */
    public boolean sendPriorityPing(long numPacketsToReceive, long maxTime) {
        boolean success = true;
        try {
            Ln.v("Adding priority ping to the queue - retry=%d, priority=%d",
                    numPacketsToReceive, maxTime);
            queue.add(getPriorityRequestChangelog(numPacketsToReceive, maxTime));
        } catch (Exception ex) {
            Ln.e(ex, "sendRequestChangeLog()");
            success = false;
        }
        return success;
    }

    /**
     * Builds a priority changelog request PDU.
     * 
     * @return CogXMLPDUData The message.
     */
    private CogXMLPDUData getPriorityRequestChangelog(long numPacketsToReceive, long maxTime) {
        final CogXMLPDUData data = new CogXMLPDUData(34,
                setSeqID(seqID + 1));
        data.setUserID(userID);
        data.setDeviceID(deviceID);
        data.setCurrentTime();
        Element request = new Element("prioritychangelog");
        // We also set the priority parameters.
        request.addChild(new Element("batchsize", null, new Long(
                DOWNLOAD_BATCH_SIZE), null));
        request.addChild(new Element("numretry", null, new Long(numPacketsToReceive),
                null));
        // The priority element is sent only for maxTime > 0. numretry is sent as given, including
        // the -1 run() uses.
        if (maxTime > 0) {
            request.addChild(new Element("priority", null, new Long(maxTime), null));
        }
        data.setStream(request);
        data.setPriority(50);
        // Sending this puts run() into priority sync mode and drops queued plain changelog
        // requests.
        data.setPriorityMode(Protocol.CRE_MODE_PRIORITY_SYNC);
        return data;
    }

    /**
     * Queues a new object in priority sync mode.
     * 
     * @param obj
     */
    public void sendPrioritySyncObject(CogObjectData obj) {
        try {
            final CogXMLPDUData newObject = getNewObject(obj.getObjectID(), obj
                    .getClassID(), obj);
            newObject.setPriorityMode(Protocol.CRE_MODE_PRIORITY_SYNC);
            Ln.d("Queueing priority object. classid: " + obj.getClassID() + " priority "
                    + obj.getPriority());
            queue.add(newObject);
        } catch (Exception ex) {
            Ln.e(ex, "sendRequestChangeLog()");
        }
    }

    /**
     * Clears out the queue up to a point
     */
    protected void clearQueue() {
        // 20 is the deactivate PDU type.
        queue.clearQueue(20);
    }

    /**
     * Stopping the consuming thread.
     */
    protected void pauseProtocol() {
        queue.pauseQueue();
    }

    /**
     * @return True if the protocol is paused
     */
    public boolean isPaused() {
        return queue.isPaused();
    }

    /**
     * Resuming the consuming thread in case it was off.
     */
    public synchronized void resumeProtocol() {
        if (queue.isPaused()) {
            queue.resumeQueue();
        }
    }

    /**
     * Retrieves bufferable objects from the queue and merges them into one multi PDU. The algorithm
     * will retrieve objects until it finds an object that is not bufferable, which is put back in
     * the queue, or UPLOAD_BATCH_SIZE objects are merged.
     * 
     * @param obj
     * @return the merged PDU, or obj if it is not bufferable
     */
    private CogPDU consumeBufferableObjects(CogXMLPDUData obj) {
        if (obj.isBufferable()) {
            // The merged PDU takes a fresh sequence ID of its own.
            final CogXMLMultiPDUData data = new CogXMLMultiPDUData(setSeqID(seqID + 1));
            data.setXml(xml);
            data.setCurrentTime();
            data.setDeviceID(deviceID);
            data.setUserID(userID);
            data.setAppVerno(CRE.getVersion());
            data.addPDU(obj);

            // If there are more items in the queue process them first
            while (data.numPDUs() < UPLOAD_BATCH_SIZE) {
                // An empty queue gets one extra second to fill; if it is still empty, what was
                // gathered is sent.
                if (queue.size() <= 0) {
                    // Wait for a second and check again.
                    try {
                        Thread.sleep(1000);
                    } catch (Throwable t) {
                        break;
                    }
                    if (queue.size() <= 0) {
                        break;
                    }
                }
                CogPDU nextObject;
                try {
                    nextObject = queue.consumeObject();
                } catch (Exception e) {
                    break;
                }
                if (nextObject instanceof CogXMLPDUData) {
                    CogXMLPDUData temp = (CogXMLPDUData) nextObject;
                    if (temp.isBufferable()) {
                        data.addPDU(temp);
                        continue;
                    }
                }
                // The first non-bufferable PDU goes back into the queue and ends the batch.
                queue.add(nextObject);
                break;
            }
            if (data.numPDUs() > 0) {
                obj = data;
            }
        }
        return obj;
    }

    public static long getServerTimeOffset() {
        return mServerTimeOffsetSeconds;
    }

    /**
     * Tag name compression table and its reverse.
     */
    static {
        // Each compressed name must be entered in both tables, reversed in utrans, so tags
        // round-trip between sending and parsing.
        ctrans.put("shozu", "s");
        utrans.put("s", "shozu");

        ctrans.put("head", "h");
        utrans.put("h", "head");

        ctrans.put("activate", "ad");
        utrans.put("ad", "activate");

        ctrans.put("activate-response", "ar");
        utrans.put("ar", "activate-response");

        ctrans.put("deactivate", "da");
        utrans.put("da", "deactivate");

        ctrans.put("deactivateresponse", "dr");
        utrans.put("dr", "deactivateresponse");

        ctrans.put("time", "t");
        utrans.put("t", "time");

        ctrans.put("encoding", "ec");
        utrans.put("ec", "encoding");

        ctrans.put("type", "y");
        utrans.put("y", "type");

        ctrans.put("device-reference", "rf");
        utrans.put("rf", "device-reference");

        ctrans.put("tickle-type", "tt");
        utrans.put("tt", "tickle-type");

        ctrans.put("tickle-address", "ta");
        utrans.put("ta", "tickle-address");

        ctrans.put("version", "v");
        utrans.put("v", "version");

        ctrans.put("serviceid", "si");
        utrans.put("si", "serviceid");

        ctrans.put("configid", "ci");
        utrans.put("ci", "configid");

        ctrans.put("username", "un");
        utrans.put("un", "username");

        ctrans.put("password", "ps");
        utrans.put("ps", "password");

        ctrans.put("device-capabilities", "dc");
        utrans.put("dc", "device-capabilities");

        ctrans.put("integrity", "i");
        utrans.put("i", "integrity");

        ctrans.put("seqid", "q");
        utrans.put("q", "seqid");

        ctrans.put("userid", "u");
        utrans.put("u", "userid");

        ctrans.put("deviceid", "d");
        utrans.put("d", "deviceid");

        ctrans.put("class", "cs");
        utrans.put("cs", "class");

        ctrans.put("classid", "c");
        utrans.put("c", "classid");

        ctrans.put("smart-property", "sp");
        utrans.put("sp", "smart-property");

        ctrans.put("size", "z");
        utrans.put("z", "size");

        ctrans.put("changelog", "l");
        utrans.put("l", "changelog");

        ctrans.put("changelogresponse", "r");
        utrans.put("r", "changelogresponse");

        ctrans.put("property", "p");
        utrans.put("p", "property");

        ctrans.put("object", "o");
        utrans.put("o", "object");

        ctrans.put("objectid", "j");
        utrans.put("j", "objectid");

        ctrans.put("state", "x");
        utrans.put("x", "state");

        ctrans.put("natural", "n");
        utrans.put("n", "natural");

        ctrans.put("integer", "m");
        utrans.put("m", "integer");

        ctrans.put("string", "f");
        utrans.put("f", "string");

        ctrans.put("typedstring", "g");
        utrans.put("g", "typedstring");

        ctrans.put("array", "a");
        utrans.put("a", "array");

        ctrans.put("el", "e");
        utrans.put("e", "el");

        ctrans.put("id", "b");
        utrans.put("b", "id");

        ctrans.put("ack", "k");
        utrans.put("k", "ack");
    }
}
