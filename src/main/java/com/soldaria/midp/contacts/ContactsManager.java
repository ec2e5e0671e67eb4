package com.soldaria.midp.contacts;

import de.greenrobot.event.EventBus;

import android.content.ContentResolver;

import com.soldaria.android.addressbook.map.ObjectIdPimIdMapInterface;
import com.soldaria.android.configuration.Capabilities;
import com.soldaria.android.configuration.Implementations;
import com.soldaria.android.utils.Event;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Utils;
import com.soldaria.midp.contacts.sync.impl.SyncStateManager;

import java.util.Timer;

import net.cp.connect.nii.Application;
import net.cp.contacts.PopulateContactTask;
import net.cp.contacts.abstraction.AddressbookException;
import net.cp.contacts.abstraction.datatype.IStructuredName;
import net.cp.ptt.groups.IPTTGroups;

/**
 * Starts the contact sync between Android and the server
 */
public class ContactsManager {
	
	public static Object signOutLock = new Object();
	
	/**
	 * This is a Timer delay, so it is in milliseconds. It is read once, when the singleton is
	 * built.
	 */
	private final int REFRESH_BACK_OFF = Capabilities.getIntegerCapability("pim_delay_back_off");
    
    Timer mTimerReload;
    /**
     * When reloads are disabled, the observer sets flagReloadContactList instead of reloading.
     * enableReloadContactList then runs the reload that was missed.
     */
    boolean reloadContactList = true;
    boolean flagReloadContactList = false;
    
    //A static variable "instance" which will be instantiated only once
    private volatile static ContactsManager instance = null;
    
	private boolean init = false;
	
    // Default name of the user's own (ME) contact
	public static IStructuredName defaultMeName;
    
    boolean mShouldSync = true;

    AndroidContactList contactList = null;

    PopulateContactTask populateContactTask = null;

    IPTTGroups pttGroups = Implementations.getPTTGroups();
    
    SyncStateManager mSyncStateManager = new SyncStateManager(this);
    
	//Used to maintain the link between the object ID and PIM ID
	ObjectIdPimIdMapInterface cogToPimID = null;
    
    //Listener for ANDROID contact change
    ContactsObserver contentObserver = null;
    
    Timer mTimer = null;
    
    /**
     * Access to the singleton instance of this class
     * 
     * @return Singleton instance of this class
     */
    public static ContactsManager getInstance(){
    	// Double-checked locking works here because instance is volatile. The manager is
    	// initialised before it is published, so no thread sees a half-built instance.
    	if (instance == null) {
    		synchronized(ContactsManager.class){
    			if (instance == null) {
                    ContactsManager manager = new ContactsManager();
                    manager.initialise();
                    instance = manager;
                }
    		}
        }
        return instance;
    }
    
    /**
     * Private constructor to avoid instantiation of more than one of this object
     */
    private ContactsManager(){
    	//Retrieve the user's own contact name
    	defaultMeName = Implementations.getAddressBookV2().getDefaultMeContactName();
    }
    
    /**
     * Initialise this object
     */
    public synchronized void initialise() {
        // Makes repeated calls a no-op once initialisation has finished.
        if (!init) {
            mShouldSync = true;
            
            Ln.d("Creating response and update queue");
            cogToPimID = Implementations.getObjectIdPimIdMap();
         
            // Instantiate version of the contact list for use by sync engine
            if (contactList == null) {
                // The list is created only once. A failure to read the ME contact is logged, and
                // initialisation still goes on.
                contactList = Implementations.getContactList(Application
                        .getInstance().getContentResolver());
                
                //Check whether the ME contact exists in PIM
                try{
                	Implementations.getAddressBookV2().readMeContactId();
                } catch (AddressbookException e){
                	Ln.i("ME contact could not be read %s", e);
                }
            }
            
            // contactList must already be set here, because initContactsObserver registers the
            // observer on it.
            initSyncStateManager();

            initContactsObserver();

            init = true;
        }
    }// init

    public SyncStateManager getSyncManager() {
        return mSyncStateManager;
    }

    /**
     * Refresh the contact list: do a full sync if one is pending, otherwise
     * check the server for changes
     */
    public void manualRefresh() {
    	Ln.i("refreshing contacts");
    	
    	// A queued timer means there are local changes that have not been synced yet. The timer is
    	// dropped and a full sync runs at once instead.
    	if (syncTimerActive()) {
    		// sync that was queued needs to be cancelled and do a full sync
    		Ln.i("There is already a sync queued - canceling queued one and do a full sync");
    		
    		// cancel sync-up that was queued
    		cancelSyncTimer();
    		
    		// time to do the dreaded full sync
            fullSync();
        } else if (getSyncManager().isCheckAgain()) {
			Ln.i("The last sync didn't complete properly, do a full sync");
			fullSync();
    	} else {
            // just download
    		Ln.i("There's no changes on the client - checking if there is any on the server");
            syncContactsDown();
        }
    }

    /**
     * Request the contacts from the server, or ask for another server sync
     * if a session is already running
     */
    public void syncContactsDown() {
        // A server sync starts only from session state 4, which is the state that initialise and
        // stopSyncing set. In any other state, the running session is asked to sync again instead.
        if (getSyncManager().getSessionState() == 4) {
            EventBus.getDefault().post(
                    new Event.Protocol(8202, null));
            
            EventBus.getDefault().post(Event.CONTACTS_SYNC_START);
            getSyncManager().startServerSync();
        }        
        else
            getSyncManager().requestServerSyncAgain();
    }

    public void beginStartupWork(){
    	Ln.d("Contactsmanager.beginStartupWork()");
    	
    	if(mShouldSync)
    		fullSync();
    }
    public void initContactsObserver() {
        // Setup the listener for contact changes.
        if (mShouldSync) {
        	// The null check stops a second registration. stopSyncing clears the field, but
        	// mShouldSync blocks re-registration until it is true again.
        	if(contentObserver == null) { 
	            contentObserver = new ContactsObserver(this);
	            contactList.registerContactsObserver(contentObserver);
        	}
        }
    }

    private void initSyncStateManager() {
        mSyncStateManager.setSessionState(4);
    }
    /**
     * Called when deactivation has completed; stops syncing.
     */
    public void deactivationComplete() {
        mShouldSync = false;   

        stopSyncing();
    }
    
    public void enableReloadContactList(){
        // Runs the reload that was skipped while reloads were disabled.
        if(reloadContactList == false && flagReloadContactList == true){
        	loadContactsList();
        }
    	reloadContactList = true;
    }
    
    public void disableReloadContactList(){
    	reloadContactList = false;
    }

    /**
     * Resets the sync timer so the timer task will schedule a sync in the
     * future
     */
    protected void resetSyncTimer() {
    	// Cancelling first keeps at most one sync timer pending. Each call restarts the back-off
    	// delay. When signed out, no timer is scheduled and syncTimerActive() returns false.
    	cancelSyncTimer();
    	
    	if (Utils.isSignedIn()) {
	        mTimer = new Timer();
	        mTimer.schedule(new PimSyncTask(this, false), REFRESH_BACK_OFF);
    	}
    }

    /**
     * Is a task scheduled to sync
     * 
     * @return whether there is a sync queued up
     */
    protected boolean syncTimerActive() {
    	return (mTimer != null);
    }

    /**
     * Cancel a task to sync
     */
    protected void cancelSyncTimer() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = null;
    }

    /**
     * Checks the phone's contacts again for changes made during the last sync: schedules a sync of them
     */
    public void doContactsCheck() {
        resetSyncTimer();
    }

    /**
     * A full sync runs on its own thread with down=true, not through the timer.
     */
    private void fullSync() {
        if (mSyncStateManager.syncInProgress()) {
            Ln.e("ContactsManager::startSyncing - Syncing already active");
        } else if (!mShouldSync) {
            Ln.e("ContactsManager::startSyncing - User doesn't want to sync");
        } else {
            new Thread(new PimSyncTask(this, true)).start();
        }
    }

    private void stopSyncing() {
        mShouldSync = false;

        Ln.i("Stopping syncing");

        if (!mSyncStateManager.syncInProgress()) {
            Ln.e("ContactsManager::stopSyncing - Syncing not active");
        }

        // Puts the session back in state 4 so a later syncContactsDown can start a server sync.
        mSyncStateManager.setSessionState(4);

        ContentResolver cr = Application.getInstance().getContentResolver();

        if ((cr != null) && (contentObserver != null))
            cr.unregisterContentObserver(contentObserver);

        contentObserver = null;
    }

    /**
     * Return version of the contact list that synchronises with the phone
     * 
     * @return version of the contact list that synchronises with the phone
     */
    public AndroidContactList getContactList() {
        // Callers get null once syncing has been turned off.
        if (!mShouldSync)
            return null;

        return contactList;
    }

    public AndroidContact getContactFromUID(String uid) {
    	if(!mShouldSync) 
    		return null;
    	
    	return contactList.readContact(uid);
    }
    
    public void loadContactsList() {
    	// A running populate task is told to reload, rather than starting a second task alongside
    	// it.
    	if(populateContactTask != null && populateContactTask.isAlive()){
    		populateContactTask.setReload();
    	} else {
			populateContactTask = new PopulateContactTask();
			populateContactTask.start();
    	}
	} 
}
