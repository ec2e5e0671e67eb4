package com.soldaria.midp.contacts;

import de.greenrobot.event.EventBus;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.soldaria.android.R;
import com.soldaria.android.addressbook.map.MapException;
import com.soldaria.android.configuration.Implementations;
import com.soldaria.android.main.StatusBarNotificationManager;
import com.soldaria.android.ui.components.StartupActivity;
import com.soldaria.android.utils.BitmapUtils;
import com.soldaria.android.utils.Event;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Utils;
import com.soldaria.midp.CRE;
import com.soldaria.midp.CogObjectData;
import com.soldaria.midp.CogXMLPDUData;
import com.soldaria.midp.Protocol;
import com.soldaria.midp.ReplicationEngine;
import com.soldaria.midp.ServiceProperties;
import com.soldaria.midp.ShoZuService;
import com.soldaria.midp.ThumbnailInfo;
import com.soldaria.midp.classes.MozuContactData;
import com.soldaria.midp.classes.MozuContactPointData;
import com.soldaria.midp.classes.MozuGroupData;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

import net.cp.connect.nii.Application;

/**
 * The ContactsServiceEngine facilitates the synchronization of contacts in 
 * Android.
 * 
 * It keeps the contact points keyed against the site id and the user site id,
 * and the contact groups keyed against their object id.
 * 
 */
public class ContactsServiceEngine{
	/** Flag telling whether to provide feedback to user about contact changes */
	private static boolean mContactFeedbackEnabled = false;
	
    /** Collection of objects interested in being notified of groups being added and removed */
    ContactsServiceEngineNotifierCollection iNotifiers = new ContactsServiceEngineNotifierCollection(
            this);
    
    // Manages all PIM sync state and processing
    private ContactsManager pimSyncManager = null;
    
    // The groups hashtable uses the object ID as the key and the ContactGroup as the
    // data item.
    private final Hashtable<Long, MozuGroupData> groups = new Hashtable<Long, MozuGroupData>();
    /**
     * Maps a contact object ID to the IDs of the groups that list it as a member. groupAdded keeps
     * this in step with groups.
     */
    private final Hashtable<Long, ArrayList<Long>> contactsToGroups = new Hashtable<Long, ArrayList<Long>>();
    
    // Hashtable keyed off the site id and user site id used for storing ContactPoint objects
    private final Hashtable<String, MozuContactPointData> snUidToContactPoints = new Hashtable<String, MozuContactPointData>();
    /**
     * Maps an SN UID to contact object IDs. It is a set, so adding the same contact twice has no
     * effect.
     */
    private final Hashtable<String, HashSet<Long>> snUidToContacts = new Hashtable<String, HashSet<Long>>();
    
    // Variables used to show progress when resolving contacts.
	private boolean notificationShown = false;
    /**
     * Set back to 0 by protocol code 8205 and by resetReceivedCount. It goes up by one for each
     * received object of class 5000.
     */
    private int mReceivedContactCounter = 0;
    
    /**
     * Constructor
     * 
     * @param obj1 Ignored.
     * @param obj2 Ignored.
     */
    public ContactsServiceEngine(final ReplicationEngine obj1, final ShoZuService obj2) {
        // Do nothing.
    }
  
    /**
     * Initialise the object.  Called on startup.
     */
    public void initialise() {
        Ln.d("ContactsServiceEngine.initialise()");
        
        // Check whether we scan to enable feedback to the user about the changes to their contacts.
        mContactFeedbackEnabled = ServiceProperties.getInstance().getResBool("contacsyncfeedbackenabled");
             
        // The first call builds and initialises the manager. Until this line runs, pimSyncManager
        // is null, and contactsSyncEnabled would fail.
        pimSyncManager = ContactsManager.getInstance();
        
        // Register Events
        EventBus.getDefault().register(this, 
        		Event.Protocol.class,
        		new Class[] {
        				Event.ContactsSyncStart.class,
        				Event.ContactsSyncEnd.class
        				}
        );
        
        Ln.d("Loading Contacts...");
        EventBus.getDefault().post(new Event.BuildContactsListStart());
                        
        // Groups are loaded with serverModified false, so notifiers are not called during startup.
        buildGroupsList();
        buildContactPointsList();
        
        Ln.d("Contacts loaded...");
        EventBus.getDefault().post(new Event.BuildContactsListEnd());
        
        // Clears any progress notification that a sync start event showed while the lists were
        // loading.
        removeNotification();
    }// initialise
    
    /**
     * Check if feedback about contact changes should be given to the user.
     * 
     * @return true if feedback is enabled, false otherwise
     */
    public static boolean isContactFeedbackEnabled() {
    	// This is static, so it holds whatever the last initialise call read.
    	return mContactFeedbackEnabled;
    }

    /**
     * Return the contacts manager
     * 
     * @return contacts manager
     */
    public ContactsManager getContactsManager(){
        return pimSyncManager;
    }
    
    /**
     * Return whether contacts should be synced or not
     * 
     * @return whether contacts should be synced or not
     */
    public boolean contactsSyncEnabled() {
        return (pimSyncManager.mShouldSync);
    }
   
    /**
     * Register for notifications of groups being added and removed
     * 
     * @param iNewNotifier
     *            the notifier to be added.
     */
    public void installNotifier(MContactsServiceEngineNotifier iNewNotifier) {
        // The duplicate check uses equals(), so a notifier that equals one already installed is
        // ignored.
        if (iNotifiers.contains(iNewNotifier)) {
            // Can't add the same notifier twice. Ignore ...
            return;
        }
        iNotifiers.add(iNewNotifier);
    }// installNotifier
   
    /**
     * Unregister form notifications of groups being added and removed
     * 
     * @param iNotifierToRemove
     *            notifier to remove.
     */
    public void removeNotifier(MContactsServiceEngineNotifier iNotifierToRemove) {
        iNotifiers.remove(iNotifierToRemove);
    }// removeNotifier
    
    /**
     * Add a contact to the contacts mapping table
     * 
     * @param contact
     *            contact to add
     */
    private void addContactToSnUidToContactsTable(MozuContactData contact) {
        // getSNUID() must not return null. Each SN UID links the same contact.
        String[] snIds = contact.getSNUID();
        
        for (int j = 0; j < snIds.length; j++)
            addToSnUidContactsTable(snIds[j], contact);
    }

    /**
     * Add a relationship in the contacts mapping table
     * 
     * @param snid
     * @param contact
     */
    private void addToSnUidContactsTable(String snid, MozuContactData contact) {
        Ln.d("snUidToContacts - addToSnUidContactsTable("+snid+", "+contact.getObjectID()+")");
        Ln.d("snUidToContacts before: " + snUidToContacts);
        // The set for an SN UID is created the first time that SN UID is seen.
        HashSet<Long> snidContacts = snUidToContacts.get(snid);
        if (snidContacts == null) {
        	snidContacts = new HashSet<Long>();
        	snUidToContacts.put(snid, snidContacts);
        }
        
        snidContacts.add(contact.getObjectID());
        Ln.d("snUidToContacts after: " + snUidToContacts);
    }

    /**
     * Read the available groups from the store and load them into the the
     * local list.
     */
    private void buildGroupsList() {
        // Query CRE to find the objects.
        CogObjectData[] objs = CRE.getInstance().getObjects(
                5002L);
     
        // Load the objects into the ContactGroup objects.
        if (objs != null) {
            // Only contact groups are kept, and other group types are skipped. A null result
            // leaves groups empty.
            for (int i = 0; i < objs.length; i++) {
            	MozuGroupData addGrp = new MozuGroupData(objs[i]);
                // Add group to list (if contact group).
                if (MozuGroupData.GroupType.ContactGroup == addGrp.getGroupType()) {
                	groupAdded(addGrp, false);
                }
            }
        }
    }// buildGroupsList
    
    /**
     * Find all the ContactPoints in the CRE.
     */
    private void buildContactPointsList() {
        // Query CRE to find the objects.
        Enumeration<CogObjectData> enumObjsEnum = CRE.getInstance().getObjectsEnum(
                5001L);
        
        if (enumObjsEnum == null){
            return;
        }
        
        while (enumObjsEnum.hasMoreElements()) {
            // A contact point that fails to load is logged and skipped, and the rest still load.
            try {
                MozuContactPointData cpObj = null;
                cpObj = new MozuContactPointData(enumObjsEnum.nextElement());
                addContactPoint(cpObj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Add a contact point object to the list of contact points
     * 
     * @param contactPoint
     *            MozuContactPointData object
     * @return the contact point previously stored under the same key, or null
     * 
     */
    private MozuContactPointData addContactPoint(MozuContactPointData contactPoint)
    {
        // The key is "siteId|userSiteId". For example, site 12 and user "ab" give "12|ab". A later
        // point with the same key replaces the earlier one.
        String key = contactPoint.getSiteId() + "|" + contactPoint.getUserSiteId();
        return snUidToContactPoints.put(key, contactPoint);
    }

    /**
     * Determines if a contact has a photo.
     * 
     * @param contactLuid 
     * 			ID of the contact to check
     * @return if the contact has a photo.
     */
    public static boolean contactHasPhoto(long contactLuid) {
    	// Load the thumbnail
    	ThumbnailInfo bmpInfo = ContactsServiceEngine.getContactBitmap(contactLuid, null);
    	
    	// getContactBitmap never returns null. With a null default bitmap, a null mBitmap means
    	// there is no photo. Only a yes/no answer is needed, so the loaded bitmap is recycled.
    	if (bmpInfo.mBitmap == null) {
    		// No image
    		return false;
    	} else {
    		// Image - dispose of the temporary bitmap resource
    		bmpInfo.mBitmap.recycle();
    		return true;
    	}
    }
    
    /**
     * Reads the bitmap from contacts, scaled to the size of the default photo.
     * 
     * @param luid
     * 			luid of contact to load photo for  
     * @param noPhotoBitmap
     * 			bitmap to use if no photo is found
     * @return bitmap to use for the default photo
     */
    public static ThumbnailInfo getContactBitmap(long luid, Bitmap noPhotoBitmap){
    	ThumbnailInfo thumb = new ThumbnailInfo();
    	thumb.mMediaPath = "";
    	thumb.mBitmap = null;

    	// Load the default bitmap to get the target size
    	Bitmap defaultBitmap = BitmapFactory.decodeResource(Application.getInstance()
    			.getResources(), R.drawable.group_edit_avatar);
		
    	// Only continue if have a valid contact ID
    	if (luid >= 0) {
	    	// Any failure to load the photo is logged and treated as no photo.
	    	try {
	    		thumb.mBitmap = null;    		
	    		// Load the bitmap 
	    		thumb.mBitmap = Implementations.getAddressBook().loadContactPhoto(luid);
	    	} catch( Exception e ){
	    		Ln.w(e, "Could not find contact, message:" + e.getMessage());   		
	    	}

	    	// Check if a default bitmap must be used
	    	if ( thumb.mBitmap == null ) {
	    		// noPhotoBitmap is recycled when a real photo is found, so the caller must not use
	    		// it after this call.
	    		thumb.mBitmap = noPhotoBitmap;      		
	    	} else if (noPhotoBitmap != null) {
	    		// Have image for contact, can dispose of default image
	    		noPhotoBitmap.recycle();	    				
	    	}

	    	// Scaling applies to the fallback bitmap as well as to a real photo.
	    	if (thumb.mBitmap != null){
		        // Work out size difference for possible scaling
		        float widthFactor = defaultBitmap.getWidth() / (float) thumb.mBitmap.getWidth();	        
		        float heightFactor = defaultBitmap.getHeight() / (float) thumb.mBitmap.getHeight();
	        
		        // Taking the smaller factor keeps the aspect ratio and fits the image inside the
		        // default size, and this can also enlarge it. A 96x96 default with a 192x128 photo
		        // gives 0.5 and 0.75, so the factor is 0.5 and the result is 96x64. A 48x48 photo
		        // gives 2.0, so the result is 96x96.
		        float liFactor = Math.min(widthFactor, heightFactor);
		        // A factor of exactly 1 skips the copy.
		        if (liFactor != 1) {
		        	// Need to resize 
		        	Matrix m = new Matrix();
		        	m.postScale(liFactor, liFactor);
		        
		        	// Resize - now see if can make this the same
		        	thumb.mBitmap = Bitmap.createBitmap(thumb.mBitmap, 0, 0, thumb.mBitmap.getWidth(), thumb.mBitmap.getHeight(), m, true);
		        }
	    	}
    	} else{
    		// No valid contact ID - use the supplied default bitmap
    		thumb.mBitmap  = noPhotoBitmap;	    	
    	}
    	
    	return thumb;
	}
    
    /**
     * Set the contact's avatar bitmap
     * 
     * @param contactId
     *            contact ID to set avatar for
     * @param bitmap
     *            bitmap to use for the avatar
     */
    public void setContactBitmap(String contactId,  Bitmap bitmap) {
		// contactId must parse as a long. A bad number is caught and logged like any other
		// failure, and then no photo is saved.
		try {    	   	
			//Obtain the device contact ID for the input CRE contact ID
			String luid = Implementations.getObjectIdPimIdMap().getPIMId(Long.parseLong(contactId));
			
	    	// Ensure the bitmap is the default photo size or smaller
	    	Bitmap adjustedBitmap = BitmapUtils.shrinkAvatarToDefaultPhoto(bitmap);
	    	
	    	//Store the image into ANDROID
	    	Implementations.getAddressBook().saveContactPhoto(luid, adjustedBitmap);
        } catch ( Exception e ){
  		    Ln.e(e, "Error setting contact avatar!");
        }    	
	}
    
    public void beginStartupWork(){
    	if(pimSyncManager != null) {
    		// Syncing is forced on and passed to CRE before the manager starts its startup sync.
    		pimSyncManager.mShouldSync = true;
    		CRE.getInstance().setSyncContacts(pimSyncManager.mShouldSync);
    		pimSyncManager.beginStartupWork();
    	}	    	
    }
        
    /**
     * Events are unregistered first, so no sync events reach the tables while they are being
     * cleared.
     */
    public void deactivate() {
    	//Unregister all events after deactivation
    	EventBus.getDefault().unregister(this);
    	
        if (groups != null) {
            groups.clear();
        }
        
        if (contactsToGroups != null)
        	contactsToGroups.clear();
        
        if (snUidToContactPoints != null) {
            snUidToContactPoints.clear();
            Ln.d("snUidToContacts - deactivate() - snUidToContacts cleared");
        }
        
        if (snUidToContacts != null)
        	snUidToContacts.clear();                 
        
        if (pimSyncManager != null) {
        	// Sync tables are reset before deactivationComplete, which stops syncing and
        	// unregisters the content observer.
        	pimSyncManager.getSyncManager().resetAllTables();
        	
        	pimSyncManager.deactivationComplete();
        }
        
        try {
        	// A failure here is logged, and the rest of the deactivation has already run.
        	Implementations.getObjectIdPimIdMap().removeAll();
        } catch (MapException e) {
        	Ln.e(e, "Error cleaning up Objectid-PIM ID cache - skipping cleanup!");
        }
        
        removeNotification();
    }
    
    /**
     * Return the collection of groups.
     * 
     * @return copy of the collection of groups (collection of MozuGroupData)
     */
    public Vector<MozuGroupData> getGroups() {
        // The Vector is a new snapshot, but the group objects inside it are the same ones held in
        // groups.
        return new Vector<MozuGroupData>(groups.values());
    }
    
    /**
     * Get a copy of the requested group.
     * 
     * @param groupID
     *            ID of group to retrieve
     * @return The group requested. Returns <code>null</code> if no such group
     *         exists.
     *         Note: A copy is returned so the original group is not edited.
     * 
     */
    public MozuGroupData getGroupCopy(long groupID) {
    	// Returns a separate copy so callers cannot change the stored group. Returns null if the
    	// ID is unknown.
    	MozuGroupData rtrn = null;
        MozuGroupData grp = groups.get(groupID);
        
        if (grp != null) {
            // Create a copy of the group.
            rtrn = new MozuGroupData(groupID, Protocol.SERVICEID);
            // Make sure it has the same data!
            rtrn.set(grp);
        }
        return rtrn;
    }// getGroupCopy
    
    /**
     * Received a group that was added.
     * 
     * @param serverModified
     *            Whether the group was added locally or by the server
     * 
     */
    public void groupAdded(MozuGroupData group, boolean serverModified) {
    	// The index must be updated before put, because removeGroupFromIndex reads the previous
    	// version of the group from groups.
    	updateContactsGroupsIndex(group);
    	groups.put(group.getObjectID(), group);
        if (serverModified) {
            iNotifiers.groupAdded(group);   
        	}
    	}// groupAdded

    private void updateContactsGroupsIndex(MozuGroupData group) {
    	// Removing and then re-adding drops the links of members who left the group.
    	removeGroupFromIndex(group);
    	addGroupToIndex(group);
    	
	}

    private void removeGroupFromIndex(MozuGroupData group) {
    	MozuGroupData oldGroup = groups.get(group.getObjectID());
    	
    	if (oldGroup == null)
    		return;
    	
    	String[] oldContacts = oldGroup.getMembers();
    	
    	if (oldContacts == null)
    		return;
    	
    	for(String contact : oldContacts){
    		// Member strings go through Long.decode, so "0x1F" is read as 31 and "010" as 8. A
    		// string that is not a number throws NumberFormatException, which is not caught here.
    		ArrayList<Long> contactGroups = contactsToGroups.get(Long.decode(contact));
    			
    		if (contactGroups == null)
    			continue;
    		
    		if (contactGroups.contains(group.getObjectID())) {
    			// Lists that become empty stay in the table.
    			contactGroups.remove(group.getObjectID());
    		}
    	}
	}

	private void addGroupToIndex(MozuGroupData group) {
		String[] newContacts = group.getMembers();

		if (newContacts == null)
			return;

    	for (String contact : newContacts) {
    		ArrayList<Long> newContactGroups = contactsToGroups.get(Long.decode(contact));
    		if (newContactGroups == null) {
    			newContactGroups = new ArrayList<Long>();
    			contactsToGroups.put(Long.decode(contact), newContactGroups);
    		}
    		
    		// Keeps each group ID at most once per contact.
    		if (!newContactGroups.contains(group.getObjectID())) {
    			newContactGroups.add(new Long(group.getObjectID()));
    		}
    	}
	}

	/**
     * Clear the counter.
     */
    public void resetReceivedCount() {
        mReceivedContactCounter = 0;
    }
    
    /**
     * Event bus callback for the start of a contacts sync.
     */
    public void onEvent(Event.ContactsSyncStart algorithmStart) {
    	// Show the contact progress
    	if (!notificationShown) {
    		showNotification();
    	}
    }
    
    /**
     * Event bus callback for the end of a contacts sync.
     */
    public void onEvent(Event.ContactsSyncEnd algorithmStart) {
    	if(notificationShown) {
    		removeNotification();
    	}
    }
    
    /**
     * Event bus callback for protocol events.
     */
    public void onEvent(Event.Protocol protcolEvent) {
        // Each code is checked on its own, and codes not listed here are ignored.
        int pduType = protcolEvent.code;
        Object payload = protcolEvent.payload;
        
        if (pduType == 8208) {
            removeNotification();
        }
        
        if (pduType == 8206) {
        	pimSyncManager.mSyncStateManager.startServerSync();
        }
        
        if(pduType == 8205) {
        	//Reset the number of contacts being downloaded and reaching the device
        	mReceivedContactCounter = 0;
        }
        
        if (pduType == 111) {
            // For code 111, the payload must be a CogXMLPDUData, or the cast throws.
            if (((CogXMLPDUData)payload).getClassID() == 5000L) {
            	mReceivedContactCounter++;
            	
            	// The message shows the running count of contacts received in this download.
            	String msg = Utils.getContext().getString(R.string.smc_resolving_down, mReceivedContactCounter);
            	
                // Update user with the contact download progress
                EventBus.getDefault().post(
                    		new Event.SyncingContactsProgress(msg));
            }
        }
    }

    public ArrayList<MozuContactPointData> getContactPointsForContact(MozuContactData contact) {
    	return new ArrayList<MozuContactPointData>();
    }
    
    /**
	 * Launch the contacts progress notification.
	 */
    protected void showNotification(){
		// Use Contacts Progress strings in notification.
		StatusBarNotificationManager.showStickyNotification(
			-101,
			Utils.getContext().getString(R.string.smc_resolving),
			StartupActivity.class);
		// The flag makes the sync start and end events show and remove the notification once each.
		notificationShown = true;
	}
    
    /**
     * Remove the contacts progress notification.
     */
    protected void removeNotification() {
        StatusBarNotificationManager
                .removeNotification(-101);
        notificationShown = false;
    }
}
