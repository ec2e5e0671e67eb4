package com.soldaria.android.user;

import android.content.ContentUris;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Pair;

import com.soldaria.android.R;
import com.soldaria.android.authenticators.MozuAuthenticator;
import com.soldaria.android.configuration.Environments;
import com.soldaria.android.configuration.Implementations;
import com.soldaria.android.ui.search.ProfileEntry;
import com.soldaria.android.ui.settings.UserSettings;
import com.soldaria.android.user.LinkRequestsData.LinkRequest;
import com.soldaria.android.user.LinkRequestsData.LinkRequest.RequestedConnectionStatus;
import com.soldaria.android.user.LinkRequestsData.LinkRequestAttributes;
import com.soldaria.android.user.PrivacyTemplateData.PrivacyTemplate;
import com.soldaria.android.user.RecommendedProfilesData.RecommendedProfile;
import com.soldaria.android.user.SelfProfileData.ProfileAttributes;
import com.soldaria.android.user.SelfProfileDataParser;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Strings;
import com.soldaria.android.utils.Utils;
import com.soldaria.midp.contacts.sync.impl.SyncQueue;
import com.soldaria.midp.contacts.sync.impl.TableSyncChangelogItem;
import com.soldaria.midp.util.RetryProfile.RetryTuple;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import net.cp.applink.AppLinkTask;
import net.cp.applink.AppLinkTask$Verb;
import net.cp.applink.DefaultAppLinkRetryHandler;
import net.cp.connect.nii.Application;
import net.cp.contacts.abstraction.AddressbookException;
import net.cp.contacts.abstraction.IAddressbook;
import net.cp.contacts.abstraction.IContact;
import net.cp.contacts.abstraction.IContactId;
import net.cp.contacts.abstraction.IRawContact;
import net.cp.contacts.abstraction.IRawContactId;
import net.cp.contacts.abstraction.ITransactionFactory;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Data structure to hold the user-specific data, such as profile information, link requests,
 * privacy templates and recommended profiles.
 * Some simple requests with caching policy implemented.
 * Some requests may create additional threads initiated by the current thread. 
 */
public class UserAccount {
	
	private static UserAccount instance;
		
	/**
	 * The currently linked users for the user.
	 */
	private final Set<ProfileEntry> linkedUsers = new HashSet<ProfileEntry>();
	
	private Set<LinkRequest> linkRequests = new HashSet<LinkRequest>();
	
	private Set<PrivacyTemplate> privacyTemplates = new HashSet<PrivacyTemplate>();
	
	SelfProfileData.Profile selfProfile;
	private static String facebookId;
	private static String twitterId;

	/**
	 * Each cache pairs the build time in milliseconds (first) with the cached data (second). They
	 * are static, so they outlive any one instance.
	 */
	private static Pair<Long, HashSet<IContactId>> connectedContactIDsCache;
	private static Pair<Long, HashMap<String, IContact>> connectedContactsCache;
	private static Pair<Long, List<Pair<String, String>>> connectedSABIDsCache;

	/**
	 * Used both as a query value and as the status of locally added pending requests.
	 */
	protected static final String INVITE_STATUS_PENDING = "4";
	
	private List<RecommendedProfile> recommendedProfiles = null;

	protected ITransactionFactory transactionFactory = Implementations.getTransactionFactory();

	protected IAddressbook addressbookV2 = Implementations.getAddressBookV2();

    private Timer mTimer = null;
    private final int RELOAD_BACK_OFF = 10 * 1000; // 10 sec
    private final int INITIAL_BACKOFF = 1;

	private UserAccount() {
		reloadAll();
	}
	
	/**
	 * Gets the SNS id from the UserAccount.
	 * @return the SNS id if linked, null otherwise.
	 */
	public static String getFacebookId() {
		return facebookId;
	}

	/**
	 * Sets the Facebook SNS id into the UserAccount.
	 */
	public static void setFacebookId(String sns) {
        facebookId = sns;
    }

    /**
	 * Gets the SNS id from the UserAccount.
	 * @return the SNS id if linked, null otherwise.
	 */
	public static String getTwitterId() {
		return twitterId;
	}

	/**
	 * Sets the Twitter SNS id into the UserAccount.
	 */
	public static void setTwitterId(String sns) {
        twitterId = sns;
    }

    /**
	 * Sets the SNS ids (Facebook/Twitter) into the UserAccount to null.
	 */
	public static void removeSNIds() {
		facebookId = null;
		twitterId = null;
	}

	/**
	 * Creating the instance starts the recommended-profiles timer and an asynchronous profile
	 * read. It throws if no environment is set, so it must not be called before one is selected.
	 */
	public static synchronized UserAccount get() {
		if (instance == null) {
			if (!Environments.getInstance().isEnvironmentSet()) {
				throw new RuntimeException("Attempted to perform user related operation with no Enviroment selected (and not logged-in)");
			}
			instance = new UserAccount();
		}
		return instance;
	}
	
	/**
	 * Still called by reloadAll(). It runs asynchronously and stores the profile only on success.
	 */
	@Deprecated
	public void reloadProfile() {
		AppLinkTask<SelfProfileData> reload_profile_task = new AppLinkTask<SelfProfileData>(AppLinkTask$Verb.GET, "sab/ReadProfile") {
			@Override
			public void handleSuccessResponse(SelfProfileData result, com.androidquery.callback.AjaxStatus status) {
				Ln.d("Received response from GET PROFILE: ", result.getProfile().getAttributes());
				UserAccount.get().setSelfProfile(result.getProfile());
			}
		};
		reload_profile_task.setParser(new SelfProfileDataParser());
		reload_profile_task.executeAsync();
	}
	
	/**
	 * Resolves a SAB ID user/domain into the matching connected contact.
	 * 
	 * Only resolves SAB ID's for users who are currently connected.
	 * 
	 * @param userName			the SAB user name
	 * @param domain				the SAB domain
	 * @return					the connected IContact, or null if none matches
	 */
	public synchronized IContact getConnectedContactFromSABId(String userName, String domain)
	{
		// getCachedConnectedContacts also takes care of refreshing the contact ID cache
		HashSet<IContactId> connectedContactIds = getCachedConnectedContacts();
		Long now = System.currentTimeMillis();
		
		if (connectedContactsCache == null)
		{
			connectedContactsCache = new Pair<Long, HashMap<String,IContact>>(
					now, 
					getConnectedContacts(connectedContactIds)
					);
			
			Ln.d("Using fresh connected contacts set (init @ %d)", connectedContactIDsCache.first);
		}
		
		// check if cache is older than 30 seconds
		if (now - connectedContactsCache.first > 30000)
		{
			Ln.d("Refreshing connected IContacts cache - cache built %d ms ago", now - connectedContactsCache.first);
			connectedContactsCache = new Pair<Long,HashMap<String,IContact>>(
					now, 
					getConnectedContacts(connectedContactIds)
					);
		}
		else
		{
			Ln.d("Using connected IContacts cache (cached at %d)", connectedContactsCache.first);
		}
		
		return connectedContactsCache.second.get(userName + "@" + domain);
	}
	
	/**
	 * Gets {IContact} objects for all passed in IContactID values.
	 * Caches them in a Map for use by getConnectedContactFromSABId().
	 * @param connectedContactIds 
	 * @return user@domain (SAB ID) -> IContact map
	 */
	private HashMap<String, IContact> getConnectedContacts(HashSet<IContactId> connectedContactIds)
	{
		IAddressbook ab = Implementations.getAddressBookV2();
		HashMap<String, IContact> connectedContacts = new HashMap<String, IContact>();
		
		for (IContactId id : connectedContactIds)
		{
			try {
				IContact contact = ab.read(id);
				
				if (contact != null)
				{
					List<Pair<String, String>> sabids = contact.getSABIDs();
					
					if (sabids != null)
					{
						for (Pair<String, String> sabid : sabids)
						{
							// A contact with several SAB IDs is stored under each of them. If two
							// contacts share a SAB ID, the one read later wins, and HashSet order
							// decides which that is.
							connectedContacts.put(sabid.first + "@" + sabid.second, contact);
						}
					}
				}
			} catch (AddressbookException e) {
				// A contact that fails to read is skipped, so the map can be partial. That partial
				// map is then cached for 30 s.
				Ln.w(e, "Error getting SAB ID user@domain for connected user %s", id);
			}
		}
		
		return connectedContacts;
	}

	/**
	 * Gets the current connected contacts.
	 * Retrieves from address book & caches for 30 seconds.
	 * 
	 * @return a HashSet containing all connected contacts' IContactId values
	 */
	public synchronized HashSet<IContactId> getCachedConnectedContacts()
	{
		Long now = System.currentTimeMillis();
		
		if (connectedContactIDsCache == null)
		{
			connectedContactIDsCache = new Pair<Long, HashSet<IContactId>>(
					now, 
					getConnectedContacts()
					);
			
			Ln.d("Using fresh connected contacts set (init @ %d)", connectedContactIDsCache.first);
		}
		
		// check if cache is older than 30 seconds
		if (now - connectedContactIDsCache.first > 30000)
		{
			Ln.d("Refreshing connected contacts cache - cache built %d ms ago", now - connectedContactIDsCache.first);
			connectedContactIDsCache = new Pair<Long, HashSet<IContactId>>(
					now, 
					getConnectedContacts()
					);
		}
		else
		{
			Ln.d("Using connected contacts cache (cached at %d)", connectedContactIDsCache.first);
		}
		
		// This is the cached set itself, shared by all callers and by the derived caches, so
		// callers must not modify it.
		return connectedContactIDsCache.second;
	}
	
	/**
	 * Gets the set of connected contact IDs from the address book.
	 * This is a slow call and should not run on the UI thread.
	 */
	private synchronized HashSet<IContactId> getConnectedContacts()
	{
		Ln.d("<<<<<<<<<<<<<<<<<<<<<<<<<<< SLOW CALL: getConnectedContacts()");
		IAddressbook ab = Implementations.getAddressBookV2();
		// This is a starting capacity only; the set grows as needed.
		HashSet<IContactId> connectedContacts = new HashSet<IContactId>(25);
		try {
			String connectionsAccountName = Utils.getConnectionsAccountName();
			int contacts_read = ab.readListOfContactIds(connectedContacts,
					MozuAuthenticator.ACCOUNT_TYPE, connectionsAccountName, null);
			Ln.d("Read connected contacts from address book result %d", contacts_read);
			Ln.d("Read connected contacts from address book %s", connectedContacts);
		} catch (AddressbookException e) {
			Ln.w(e, "Error reading connected contacts from PIM address book %s", e);
		}
		
		Ln.d(">>>>>>>>>>>>>>>>>>>>>>>>>>>> SLOW CALL DONE: getConnectedContacts()");
		return connectedContacts;
	}
	
	/**
	 * Cache for 30 seconds
	 */
	public synchronized List<Pair<String, String>> getCachedConnectedSABIDs()
	{
		HashSet<IContactId> connectedContactIds = getCachedConnectedContacts();
		Long now = System.currentTimeMillis();
		
		if (connectedSABIDsCache == null)
		{
			connectedSABIDsCache = new Pair<Long, List<Pair<String, String>>>(
					now, 
					getConnectedSABIDs(connectedContactIds)
					);
			
			Ln.d("Using fresh connected SABIDs set (init cache @ %d)", connectedSABIDsCache.first);
		}
		
		// check if cache is older than 30 seconds
		if (now - connectedSABIDsCache.first > 30000)
		{
			connectedSABIDsCache = new Pair<Long, List<Pair<String, String>>>(
					now, 
					getConnectedSABIDs(connectedContactIds)
					);
		}
		else
		{
			Ln.d("Using cached connected SAB IDs cached @ %d", connectedSABIDsCache.first);
		}
		
		return connectedSABIDsCache.second;
	}
	
	/**
	 * Unpacks the SABIDs from the Contact object
	 * @param connectedContactIds
	 */
	private List<Pair<String, String>> getConnectedSABIDs(HashSet<IContactId> connectedContactIds)
	{
		List<Pair<String, String>> connectedSABIDs = new ArrayList<Pair<String, String>>();
		IAddressbook ab = Implementations.getAddressBookV2();
		
		for (IContactId id : connectedContactIds)
		{
			try {
				IContact contact = ab.read(id);
				
				if (contact != null)
				{
					List<Pair<String, String>> sabids = contact.getSABIDs();
					
					if (sabids != null)
					{
						connectedSABIDs.addAll(sabids);
					}
				}
			} catch (AddressbookException e) {
				Ln.w(e, "Error getting SAB ID user@domain for connected user %s", id);
			}
		}

		return connectedSABIDs;
	}
	
	/**
	 * Any pending reload is cancelled first, so at most one reload task is waiting at a time. The
	 * first call finds the list null, sets it to an empty list and schedules the task after 1 ms.
	 * Every later call schedules it after RELOAD_BACK_OFF instead. Because
	 * getRecommendedProfiles() calls this on every read, a burst of reads keeps pushing the reload
	 * back by 10 s from the last read.
	 */
	private void reloadRecommendedProfiles(boolean forceRefresh) {
        cancelRecommendedProfilesTimer();
        if (recommendedProfiles == null) {
            recommendedProfiles = new ArrayList<RecommendedProfile>();
            mTimer = new Timer();
            mTimer.schedule(new UserAccount$RecommendedProfilesTask(this, forceRefresh), 1L);
        } else {
            mTimer = new Timer();
            mTimer.schedule(new UserAccount$RecommendedProfilesTask(this, forceRefresh), RELOAD_BACK_OFF);
        }
	}

    protected void cancelRecommendedProfilesTimer() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = null;
	}

	public boolean loadInitialUserData() {
		boolean ok = false;
		
		List<NameValuePair> params = new ArrayList<NameValuePair>(3);
		params.add(new BasicNameValuePair("showConnectionInfo", "false"));
		// The type "1" and pending status here match what addPendingLinkRequest() stores locally,
		// so locally added requests look like those returned by this query.
		params.add(new BasicNameValuePair("inviteType", "1"));
		params.add(new BasicNameValuePair("inviteStatus", INVITE_STATUS_PENDING));
		Ln.d("Calling for InitialUserData %s", params);
		
		final AppLinkTask<UserAccount$InitialUserData> request = new AppLinkTask<UserAccount$InitialUserData>(UserAccount$InitialUserData.class, AppLinkTask$Verb.GET, "nextel/sab/ReadInitialDataForClient", params) {
            @Override
            public void handleSuccessResponse(UserAccount$InitialUserData result, com.androidquery.callback.AjaxStatus status) {
            	Ln.d("Received response from %s: %s", "nextel/sab/ReadInitialDataForClient", result);
                
                // Both this lookup and setRecommendedProfiles() below act on the single shared
                // instance.
                UserAccount data = UserAccount.get();

            	SelfProfileData.Profile buser = result.getProfile();
            	Ln.d("Setting SelfProfile");
            	data.setSelfProfile(buser);
            	data.setLinkRequests(result.getSentLinkRequests());
            	Ln.d("Setting LinkRequests");
            	data.setPrivacyTemplates(result.getTemplates());
            	Ln.d("Setting PrivacyTemplates");
            	
            	setRecommendedProfiles(result.getRecommendedProfiles());
            	Ln.d("Setting Recommended profiles");
            }
		};

		final DefaultAppLinkRetryHandler retryHandler = new DefaultAppLinkRetryHandler();

		final ArrayList<RetryTuple> tuples = new ArrayList<RetryTuple>();
		final int reattempts = 1;

		// Three retry steps of 5 s, 8 s and 12 s, each with one reattempt. A fully failing request
		// can block this synchronous call for tens of seconds, so it must not run on the UI
		// thread.
		tuples.add(new RetryTuple(5000L, reattempts, false));
		tuples.add(new RetryTuple(8000L, reattempts, false));
		tuples.add(new RetryTuple(12000L, reattempts, false));

		retryHandler.setRetryProfile(tuples);
		request.setRetryHandler(retryHandler);

		final long expiration = Application.getInstance().getApplicationContext().getResources().getInteger(R.integer.FIVE_MINUTES_IN_MILLIS);
		
		// The response is kept in the file cache and reused until the resource-defined expiry, so
		// repeated calls inside that window may not reach the server.
		request.getCallback().fileCache(true);
		request.getCallback().expire(expiration);
		
		try {
	         request.executeSync();
	         // Success is judged by the held templates after the call, not by the response itself.
	         // A reply without templates gives false, while templates already held from an earlier
	         // load still give true.
	         if (privacyTemplates != null && privacyTemplates.size() > 0) {
	        	 ok = true;
	        	 Ln.d("InitialUserData task completed OK");
	         } else {
	        	 Ln.w("InitialUserData task failed (missing needed data)");
	        	 ok = false;
	         }
	      }
	      catch (final Throwable t) {
	         Ln.e(t, "ERROR: Sync call of InitialUserData failed: %s", t);
	      }
		
		return ok;
	}
	
	/**
	 * A null list from the server is ignored and the current list is kept. Since the constructor
	 * runs reloadAll(), recommendedProfiles is never null once get() has returned.
	 */
	protected void setRecommendedProfiles(ArrayList<RecommendedProfile> recommendedProfiles) {
		if (recommendedProfiles != null) {
			this.recommendedProfiles = recommendedProfiles;
		}
	}

	/**
	 * Gets a list of recommended profiles for the user and schedules a reload of them.
	 * 
	 * @return RecommendedProfile
	 */
	public List<RecommendedProfile> getRecommendedProfiles() {
		// Returns the list held right now, not the result of the reload just scheduled. That
		// reload may replace the field afterwards, so a caller can be holding an older list.
		reloadRecommendedProfiles(true);
		return recommendedProfiles;
	}
	
	public Set<ProfileEntry> getConnectedUsers(){
	    return linkedUsers;
	}
	
    /**
     * Gets Address book contact IDs for users in the list of recommended profiles
     * 
     * @return Set<String> Recommended contact IDs
     */
    public Set<String> getRecommendedContactIdsAsStrings() {
        Set<String> pimIds = new HashSet<String>();

        List<RecommendedProfile> rprofiles = getRecommendedProfiles();

        Set<LinkRequest> links = getLinkRequests();

        // Profiles that already have a link request are skipped. Each of the others is mapped from
        // contact URL to changelog item, then to raw contact, then to its aggregated contact,
        // whose numeric ID is added as a string. A failure for one profile is logged and only that
        // profile is left out.
        for (RecommendedProfile profile : rprofiles) {
            if (!links.contains(new LinkRequest(profile.userName, profile.domainName))) {
                //  It is not in LinkRequests. Check for the UID / contact
                try {
                    TableSyncChangelogItem item = SyncQueue.getSyncQueue().getPABChangelogItem(profile.getContactURL());                
                    if (item != null) {
                        String pimId = item.getPimId();
                        IRawContactId rcid = transactionFactory.createRawContactID(Uri.parse(pimId));
                        IContactId ccid = addressbookV2.getAggregatedContactIdForRawContact(rcid);
                        String contactId = Long.toString(ContentUris.parseId(ccid.getUri()));
                        if (!Strings.isEmpty(pimId)) {
                            pimIds.add(contactId);
                        }
                    }
                } catch (Exception e) {
                    Ln.w(e, "Error trying to get IContactId from URI %s", profile.getContactURL());
                }
            } else {
                Ln.v("RecommendedProfile %s has already been requested", profile);
            }
        }

        return pimIds; 
    }

    /**
     * Gets the link request pending status of a contact by Contact ID
     */
    public boolean isLinkRequestPending(final long contactId) {
        // True as soon as any recommended profile mapped to this contact has a recorded link
        // request, whatever that request's status.
        List<RecommendedProfile> profiles = getRecommendedProfiles(contactId);

        for (RecommendedProfile next : profiles) {
            if (isRequestedConnection(next)) {
                Ln.d("Contact %d has already been friend requested as %s@%s",
                        contactId, next.getUserName(), next.getDomainName());
                return true;
            }
        }
        
        Ln.d("Contact %d has never been sent a link request", contactId);
        return false;
    }

	/**
	 * Gets recommended profiles mapped to this Contact ID.
	 */
	public List<RecommendedProfile> getRecommendedProfiles(final long contactId) {
		List<RecommendedProfile> profiles = getRecommendedProfiles();
		List<RecommendedProfile> mappedProfiles = new ArrayList<RecommendedProfile>();
		
        for (RecommendedProfile rprof : profiles) {
            try {
	            TableSyncChangelogItem item = SyncQueue.getSyncQueue().getPABChangelogItem(rprof.getContactURL());                
	            if (item != null) {
	                String pimId = item.getPimId();
	                IRawContactId rcid = transactionFactory.createRawContactID(Uri.parse(pimId));
	                IContactId ccid = addressbookV2.getAggregatedContactIdForRawContact(rcid);
	                long recommendedContactId = ContentUris.parseId(ccid.getUri());
	                if (recommendedContactId == contactId) {
	                	mappedProfiles.add(rprof);
	                }
	            }
	    	} catch (Exception e) {
	    		Ln.w(e, "Error trying to get RecommendedProfile from Contact ID %s", rprof.getContactURL());
	    	}
        }

        Ln.d("Recommendations for contact %d -> total: %d", contactId, mappedProfiles.size());
        return mappedProfiles;
	}
	
	/**
	 * Gets (one of) the recommended profiles mapped to this Contact ID.
	 * 
	 * @param contactId
	 */
    public RecommendedProfile getRecommendedProfile(final long contactId) {
        List<RecommendedProfile> rprofiles = getRecommendedProfiles();

        for (Iterator<RecommendedProfile> iterator = rprofiles.iterator(); iterator.hasNext();) {
            RecommendedProfile rprof = iterator.next();
            try {
                TableSyncChangelogItem item =
                        SyncQueue.getSyncQueue().getPABChangelogItem(rprof.getContactURL());
                if (item != null) {
                    String pimId = item.getPimId();
                    IRawContactId rcid = transactionFactory.createRawContactID(Uri.parse(pimId));
                    IContactId ccid = addressbookV2.getAggregatedContactIdForRawContact(rcid);
                    long recommendedContactId = ContentUris.parseId(ccid.getUri());
                    if (recommendedContactId == contactId) {
                        return rprof;
                    }
                }
            } catch (Exception e) {
                Ln.w(e, "Error trying to get RecommendedProfile from Contact ID %s",
                        rprof.getContactURL());
            }
        }

        return null;
    }
	
	/**
	 * Checks if a given contact is contained in the User's RecommendedProfiles
	 * and returns a boolean value.
	 * @param iContact
	 * @return boolean
	 */
	public boolean isRecommendedContact(IContact iContact) {
		final Collection<IRawContact> rawContacts = iContact.getRawContacts();
		Ln.d("Contact %s has %d raw entries", iContact, rawContacts.size());
		final Set<IContactId> recommendedContactIds = getRecommendedContactIds();
		for (final IContactId recommendedContactID : recommendedContactIds) {
			final String rawRecommendedContactURI = recommendedContactID.toString();

			Ln.d("RecommendedRawId %s ", rawRecommendedContactURI);

			//  Does the passed in contact have a raw ID in its raw ID list?
			for (final IRawContact contactRaw : rawContacts) {
				final String contactRawId = contactRaw.getId().toString();

				Ln.d("Comparing %s vs %s", rawRecommendedContactURI, contactRawId);
				
				// A match is decided by comparing the string forms of the two IDs, not by ID
				// equality.
				if (rawRecommendedContactURI.equals(contactRawId)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Gets a set of IContactId values corresponding to the
	 * recommended profiles for the user.
	 */
	public Set<IContactId> getRecommendedContactIds() {
		Set<IContactId> pimIds = new HashSet<IContactId>();

		List<RecommendedProfile> rprofiles = getRecommendedProfiles();

		for (RecommendedProfile profile : rprofiles) {
			try {
				TableSyncChangelogItem item = SyncQueue
						.getSyncQueue().getPABChangelogItem(
								profile.getContactURL());

				if (item != null) {
					String pimId = item.getPimId();
					if (!Strings.isEmpty(pimId)) {
						pimIds.add(transactionFactory.createContactID(Uri
								.parse(pimId)));
					}
				}
			} catch (Exception e) {
				Ln.w(e, "Error trying to get IContactId from URI %s", profile.getContactURL());
			}
		}

		return pimIds;
	}

	/**
	 * Removes a linked user locally from the existing list.
	 * This does not remove from the cloud.
	 * @param entry
	 */
	public void removeConnection(final ProfileEntry entry) {
	    // Logged before the removal is attempted.
	    Ln.d("List of linked users after removal %s", linkedUsers);
	    if(linkedUsers.remove(entry)){
	        Ln.d("Properly removed linked user %s", entry, linkedUsers);
	    } else {
	        Ln.w("Could not remove linked user %s", entry, linkedUsers);
	    }
	}
	
	/**
	 * Adds a linked user locally to the existing list.
	 * @param entry
	 */
	public void addConnection(final ProfileEntry entry) {
	    linkedUsers.add(entry);
	}

	/**
	 * Gets the list of linked users returned from AppLink.
	 * Does not fetch the list from the cloud. 
	 * @return the users.
	 */
	public Set<ProfileEntry> getLinkedUsers() {
		return linkedUsers;
	}
	/**
	 * Returns the locally held set of linked users; nothing is fetched from the cloud.
	 * @return the users.
	 */
	public Set<ProfileEntry> fetchLinkedUsers() {
		return linkedUsers;
	}

	public Set<LinkRequest> getLinkRequests() {
		return linkRequests;
	}
	
	/**
	 * Gets the {@link Set} of {@link PrivacyTemplate}s.
	 */
	public Set<PrivacyTemplate> getPrivacyTemplates() {
		// Lookup order is memory, then the templates saved in UserSettings, then the names from
		// resources. A saved set is adopted into memory. The resource fallback is not stored, so
		// every call repeats the lookup until real templates arrive.
		if (privacyTemplates == null || privacyTemplates.size() == 0) {
			Set<PrivacyTemplate> cachedTemplates = UserSettings.get().getPrivacyTemplates();
			Ln.d("Getting cached privacy templates from file: %s", cachedTemplates);
			if (cachedTemplates != null && cachedTemplates.size() > 0) {
				privacyTemplates = cachedTemplates;
			} else {
				return getFallbackPrivacyTemplates();
			}
		} else {
			Ln.d("Getting %d cached privacy templates from memory", privacyTemplates.size());
		}
		return privacyTemplates;
	}
	
	private Set<PrivacyTemplate> getFallbackPrivacyTemplates() {
		final Resources res = Application.getInstance().getApplicationContext().getResources();
		final String[] templatesPackage = res.getStringArray(R.array.privacy_template_packages);

		Set<PrivacyTemplate> templates = new HashSet<PrivacyTemplate>();

		for (final String templateName : templatesPackage) {
			// Fallback templates carry only a name.
			PrivacyTemplate privacyTemplate = new PrivacyTemplate();
			privacyTemplate.setName(templateName);

			templates.add(privacyTemplate);
		}
		return templates;
	}

	public SelfProfileData.Profile getSelfProfile() {
		return selfProfile;
	}

	/**
	 * Confirms if a user has a recorded link request (already invited).
	 * @param entry
	 * @return boolean
	 */
	public boolean isRequestedConnection(ProfileEntry entry) {
		return isRequestedConnection(new LinkRequest(entry.getUserName(), entry.getDomain()));
	}
	
	/**
	 * Confirms if a user has a recorded link request (already invited).
	 * @param rprofile
	 * @return boolean
	 */
	public boolean isRequestedConnection(RecommendedProfile rprofile) {
		if (rprofile == null) {
			return false;
		}
		
		return isRequestedConnection(new LinkRequest(rprofile.getUserName(), rprofile.getDomainName()));
	}

	public boolean containsRequestedConnection(List<RecommendedProfile> profileList) {
		if (profileList == null) {
			return false;
		}
		
		for (RecommendedProfile next : profileList) {
			if (isRequestedConnection(next)) {
				return true;
			}
		}
		
		return false;
	}

	public boolean isRequestedConnection(LinkRequest linkRequest) {
		if (Ln.isDebugEnabled()) {
			for (LinkRequest next : linkRequests) {
				Ln.d("A link request %s -> compare to %s", next, linkRequest);
			}
		}
		return linkRequests.contains(linkRequest);
	}

	public boolean isRequestedConnection(String username, String domain) {
		return isRequestedConnection(new LinkRequest(username, domain));
	}

	/**
	 * Gets the status of a user based on the linkRequests
	 * @param username
	 * @param domain
	 * @return LinkRequestedStatus or Unknown
	 */
	public RequestedConnectionStatus getRequestedConnectionStatus(String username, String domain) {
	    LinkRequest linkReq = new LinkRequest(username, domain);
		// The status of the first equal request is returned; UNKNOWN when none is held.
		for (LinkRequest next : linkRequests) {
			if (next.equals(linkReq)) {
				return next.getStatus();
			}
		}
		return LinkRequest.RequestedConnectionStatus.UNKNOWN;
	}

	/**
	 * Checks if the user is self
	 * @param username
	 * @param domain
	 * @return boolean
	 */
	public boolean isSelf(String username, String domain) {
		return (Utils.getUser().equals(username) && Utils.getDomain().equals(domain));
	}

	/**
	 * Adds a new LinkRequest (pending) reference to the existing attribute
	 * @param username
	 * @param domain
	 */
	public void addPendingLinkRequest(String username, String domain) {
		final LinkRequest pendingLinkRequest = new LinkRequest(username, domain);
		pendingLinkRequest.setType("1");
		LinkRequestAttributes attributes = pendingLinkRequest.getAttributes();
		if (attributes == null) {
			attributes = new LinkRequestAttributes();
		}
		attributes.setInviteStatus(INVITE_STATUS_PENDING);
		pendingLinkRequest.setAttributes(attributes);
		
		// The set can be null here because setLinkRequests() stores whatever the server response
		// held.
		if (linkRequests == null) {
			linkRequests = new HashSet<LinkRequest>();
		}

		// HashSet.add keeps an existing equal request and returns false, so a request already held
		// keeps its own status.
		if (linkRequests.add(pendingLinkRequest)) {
			Ln.d("Added to cache of Link Reqs: %s@%s -> %s", username, domain, pendingLinkRequest);
		} else {
			Ln.w("Could not add to cache of Link Reqs: %s@%s", username, domain);
		}
	}
	
	public boolean isCurrentConnection(String userName, String domain) {
		// Connected SAB IDs from the address book are checked first. This can trigger the slow
		// address-book read when the cache is empty or older than 30 s; after that the locally
		// held linked users are checked.
		List<Pair<String, String>> sabids = getCachedConnectedSABIDs();
		for (Pair<String, String> sabid : sabids) {
			if (userName.equals(sabid.first) && domain.equals(sabid.second)) {
				return true;
			}
		}
		
		return linkedUsers.contains(new ProfileEntry(userName, domain));
	}

	public void reloadAll() {
		reloadRecommendedProfiles(true);
		reloadProfile();
		
	}

	public void setSelfProfile(SelfProfileData.Profile selfProfile) {
		this.selfProfile = selfProfile;
	}

	public void setLinkRequests(Set<LinkRequest> linkRequests) {
		this.linkRequests = linkRequests;
	}

	/**
	 * Written to UserSettings before the field, so the file copy is what getPrivacyTemplates()
	 * falls back to after a restart.
	 */
	public void setPrivacyTemplates(Set<PrivacyTemplate> privacyTemplates) {
		UserSettings.get().setPrivacyTemplates(privacyTemplates);
		this.privacyTemplates = privacyTemplates;
	}

	@Override
	public String toString() {
		return "UserAccount [linkedUsers=" + linkedUsers + ", linkRequests="
				+ linkRequests + ", privacyTemplates=" + privacyTemplates
				+ ", selfProfile=" + selfProfile + "]";
	}

	/**
	 * Gets a collection of all SMS capable numbers on the user's profile
	 * @return List<String>
	 */
	public List<String> getAllSMSCapableNumbers() {
		ArrayList<String> sms_capable_numbers = new ArrayList<String>();
		if (getSelfProfile() != null && getSelfProfile().getAttributes() != null) {
			ProfileAttributes attribs = getSelfProfile().getAttributes();
			// Numbers are listed in this order and duplicates are kept.
			sms_capable_numbers.addAll(attribs.getCpabHomeMobile());
			sms_capable_numbers.addAll(attribs.getCpabMobile());
			sms_capable_numbers.addAll(attribs.getCpabWorkMobile());
		}
		
		Ln.d("Total sms-capable numbers: %d", sms_capable_numbers.size());
		return sms_capable_numbers;
	}
	
	/**
	 * Gets a collection of all Email addresses on the user's profile
	 * @return List<String>
	 */
	public List<String> getAllEmails() {
		ArrayList<String> emails = new ArrayList<String>();
		if (getSelfProfile() != null && getSelfProfile().getAttributes() != null) {
			ProfileAttributes attribs = getSelfProfile().getAttributes();
			emails.addAll(attribs.getCpabEmail());
			emails.addAll(attribs.getCpabBusinessEmail());
			emails.addAll(attribs.getCpabOtherEmail());
		}
		
		Ln.d("Total emails: %d", emails.size());
		return emails;
	}

	/**
	 * checks the recommendedProfiles list for the given contact URL.
	 * If the entry is present, then the same is part of the recommended user.
	 * 
	 * @param  contactUrl 
	 * @return  boolean
	 */
	public boolean isRecommendedUser(String contactUrl) {
		if (!Strings.isEmpty(contactUrl)) {
			// Reads the field directly, so unlike getRecommendedProfiles() this schedules no
			// reload.
			for(RecommendedProfile profile: recommendedProfiles){
				if (profile != null && profile.getContactURL().equals(contactUrl))
					return true; 
			}
		}
		
		return false;
	}

}
