/*
 * Keeps the phone's contact accounts in step with the user's destinations returned by the
 * hub/ListUserDestinations service. readUserDestinations fetches the list through an AppLinkTask
 * that caches responses in memory and on disk. When post-processing is requested, a successful
 * fetch is paired with getCachedUserDestinations, which reads the in-memory list or rebuilds it
 * from the AQuery cache file for the same URL. postProcessUserDestinations diffs the two lists by
 * account. It removes phone accounts and CIF address books for dropped destinations, creates
 * accounts for new ones, and stores the fresh list under USER_DESTS_CACHE_KEY in
 * MemoryUtils.GENERAL_CACHE, which all these methods share. Creation and removal build account
 * names the same way, so removal can find the accounts that creation made.
 */
package com.soldaria.android.ui.settings;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Pair;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;
import com.soldaria.android.R;
import com.soldaria.android.configuration.Implementations;
import com.soldaria.android.ui.settings.AvailableDestinations.AvailDestination;
import com.soldaria.android.ui.settings.UserDestinationsData.UserDestination;
import com.soldaria.android.utils.Event;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.MemoryUtils;
import com.soldaria.android.utils.Strings;
import com.soldaria.android.utils.SuccessResponse;
import com.soldaria.android.utils.Utils;
import com.soldaria.midp.Protocol;
import com.soldaria.midp.ServiceProperties;
import com.soldaria.midp.contacts.ContactsManager;
import com.soldaria.midp.contacts.sync.impl.SyncQueue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.cp.applink.AppLinkTask;
import net.cp.applink.AppLinkTask$Verb;
import net.cp.connect.nii.Application;
import net.cp.contacts.abstraction.AddressbookException;
import net.cp.contacts.abstraction.IRawContactId;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserDestinationHelper {
	/**
	 * Key for the parsed destination list in MemoryUtils.GENERAL_CACHE. getCachedUserDestinations
	 * fills it on a miss, forced synchronous reads replace it, and postProcessUserDestinations
	 * swaps in the fresh list.
	 */
	private static final String USER_DESTS_CACHE_KEY = "USER_DESTS_CACHE_KEY";

	/**
	 * Used to locate the AQuery cache directory and to read the freshness resource.
	 */
	private final Context context;


	public UserDestinationHelper(Context context) {
		this.context = context;
	}

	/**
	 * Falls back to the application context from Application.getInstance().
	 */
	public UserDestinationHelper() {
		this(Application.getInstance().getApplicationContext());
	}

	/**
	 * Returns the in-memory list, building it from the disk response cache on a miss. Whatever is
	 * built is cached, even an empty list when no file exists or parsing fails. Later calls then
	 * return that empty list until a post-process or a forced read replaces it.
	 */
	public List<UserDestination> getCachedUserDestinations(){
		Object cached = MemoryUtils.GENERAL_CACHE.get(USER_DESTS_CACHE_KEY);
		List<UserDestination> userDestinations;
		if (cached == null) {
			// Path and parameters must match readUserDestinations exactly, so getURL yields the
			// same URL that AQuery used as the file cache key.
			List<NameValuePair> reqParams = new ArrayList<NameValuePair>(1);
			reqParams.add(new BasicNameValuePair("serviceId", String.valueOf(Protocol.SERVICEID)));
			reqParams.add(new BasicNameValuePair("includeAlbums", "true"));
			AppLinkTask atask = new AppLinkTask(UserDestinationsData.class, AppLinkTask$Verb.GET, "hub/ListUserDestinations", reqParams );
			String url = atask.getURL();
			StringBuilder jsonSB = UserDestinationHelper.this.getUserDestinationsJSONFromDisk(url);
			userDestinations = getUserDestinationsFromJSON(jsonSB);
			MemoryUtils.GENERAL_CACHE.put(USER_DESTS_CACHE_KEY, userDestinations);
			Ln.d("Total User Destinations built from JSON %d", userDestinations.size() );

		}else{
			// Every put in this class stores a List<UserDestination> under this key.
			userDestinations  = (List<UserDestination>) cached;
			Ln.i("Returning LRU cached user dests: %s", userDestinations);
		}
		return userDestinations;
	}


	/**
	 * Reads the AQuery cache file for url into one string, or returns null when the file is absent
	 * or cannot be opened. Lines are joined without separators. If a read fails after opening, the
	 * text read so far is returned.
	 */
	private  StringBuilder getUserDestinationsJSONFromDisk(String url){
		StringBuilder json = null;
		File localDiskCacheFile = AQUtility.getCacheFile(AQUtility.getCacheDir(context), url);
		Ln.d("Cached user destinations URL: %s (local file: %s)", url, localDiskCacheFile );
		if (localDiskCacheFile != null && localDiskCacheFile.exists()){
			FileReader fr = null;
			BufferedReader reader = null;
			try{
			    fr = new FileReader(localDiskCacheFile);
			    reader = new BufferedReader(fr);
				String line = null;
				json = new StringBuilder();
				while ((line = reader.readLine()) != null) {
					json.append(line);
				}
			} catch (IOException e) {
				Ln.w(e, "Could not read cached user dests from disk at %s: %s", localDiskCacheFile.getAbsoluteFile(), e);
			}finally{
				if (fr != null ) Utils.closeQuietly(fr);
				if (reader != null ) Utils.closeQuietly(reader);
			}

		}else{
			Ln.d("Cannot read cached user destinations (%s) @ disk: %s", url, localDiskCacheFile );
		}
		return json;
	}

	/**
	 * Turns cached JSON into destinations. Null input or any exception while parsing yields an
	 * empty list, so a missing or broken cache reads as having no destinations.
	 */
	private List<UserDestination> getUserDestinationsFromJSON(StringBuilder json) {
		List<UserDestination> results;
		if (json == null){
			results = new ArrayList<UserDestination>(0);
		}else{
			// The cached body is sanitised the same way as AppLinkTask responses before the shared
			// parser sees it.
			String sanitized = AppLinkTask.sanitizeAppLinkResponse(json.toString());
			Ln.v("User destinations JSON: %s", sanitized);
			try{
				UserDestinationsData data = (UserDestinationsData) new UserDestinationsData.UserDestinationsDataParser().parse(sanitized);
				Ln.d("User Destinations Parsed OK from JSON - size %s", data.getDestinations().size() );
				results = data.getDestinations();
			}catch(Exception e){
				Ln.w(e, "Error building objects from cached set of user destinations - will assume that there are no cached user dests: %s", e);
				results = new ArrayList<UserDestination>(0);
			}
		}
		return results;
	}

	/**
	 * Fetches the destination list. When async is true the request runs in the background, null is
	 * returned, and results reach callers only through the handlers. When false it blocks and
	 * returns the list, or null on a null result or any Throwable. isForced sets refresh, so the
	 * request does not reuse cached responses.
	 */
	private List<UserDestination> readUserDestinations(final boolean isForced, final boolean async, final boolean doPostProcess) {
		List<NameValuePair> reqParams = new ArrayList<NameValuePair>(1);
		reqParams.add(new BasicNameValuePair("serviceId", String.valueOf(Protocol.SERVICEID)));
		reqParams.add(new BasicNameValuePair("includeAlbums", "true"));

		final AppLinkTask atask = new AppLinkTask<UserDestinationsData>(UserDestinationsData.class, AppLinkTask$Verb.GET, "hub/ListUserDestinations", reqParams ) {

			@Override
			public void handleSuccessResponse(UserDestinationsData data, AjaxStatus meta) {
				final List<UserDestination> destinationList = data.getDestinations();
				// getCachedUserDestinations must be read here, before postProcessUserDestinations
				// overwrites the cache key, so the diff compares old against new.
				if (doPostProcess){
					List<UserDestination> cachedDests = UserDestinationHelper.this.getCachedUserDestinations();
					Pair<List<UserDestination>, List<UserDestination>> destsPair = new Pair<List<UserDestination>, List<UserDestination>>(cachedDests, destinationList);
					// In async mode the diff runs on a new thread, which posts
					// UserDestinationsReloaded when done. In sync mode it runs inline and no event
					// is posted.
					if (async){
						UserDestinationHelper$DestinationMapperTask mapper = new UserDestinationHelper$DestinationMapperTask(destsPair);
						Thread t = new Thread(mapper);
						t.start();
					}else{
						UserDestinationHelper.postProcessUserDestinations(destsPair);
					}
				}
			};
			@Override
			public void handleErrorResponse(Throwable e, AjaxStatus meta) {
				Ln.w(e, "Error sending ListUserDestinations: %s ", e);
				// Only post-processing callers wait for an event, so failures report (false,
				// false) to them.
				if (doPostProcess){
					de.greenrobot.event.EventBus.getDefault().post(new Event.UserDestinationsReloaded(false, false));
				}
			};
		};
		// uiCallback(false) keeps the handlers off the main thread. This matters because
		// post-processing blocks on AccountManager results and queries the contacts provider.
		// Responses are kept in memory and on disk, and the disk copy is what
		// getCachedUserDestinations reads.
		AjaxCallback cOptions = (AjaxCallback) atask.getCallback()
					.uiCallback(false)
					.refresh(isForced)
					.memCache(true)
					.fileCache(true);
		// Cached responses expire after the R.integer.list_contacts_freshness_ms resource value,
		// in milliseconds.
		cOptions.expire(context.getResources().getInteger(R.integer.list_contacts_freshness_ms));
		atask.setParser(new UserDestinationsData.UserDestinationsDataParser());
		if (async){
			atask.executeAsync();
			return null;
		}else{
			try {
				UserDestinationsData data = (UserDestinationsData) atask.executeSync();
				if (data != null){
					final List<UserDestination> destinationList = data.getDestinations();
					// Only a forced read, which skipped the response caches, replaces the
					// in-memory list. A non-forced result may itself be cached and is returned
					// without being stored.
					if (isForced){
						MemoryUtils.GENERAL_CACHE.put(USER_DESTS_CACHE_KEY, destinationList);
					}
					Ln.d("Sync read of %d User Destinations %s", destinationList.size(), isForced?"":"(cached)" );
					return data.getDestinations();
				}
			} catch (Throwable t) {
				Ln.w(t, "Error executing user destination reload synchronously %s", t);
			}
		}
		return null;
	}

	/**
	 * Always post-processes. The returned list is discarded, so callers learn of results through
	 * account changes and, in async mode, through the UserDestinationsReloaded event.
	 */
	public void reloadUserDestinations(final boolean isForced, final boolean async){
		readUserDestinations(isForced, async, true);
	}


	/**
	 * We will automatically add any new user destinations and remove the deleted ones (if so)
	 *
	 * @param destsPair cached user destinations (first) and freshly read ones (second)
	 * @return whether any destination was added, removed or changed
	 */
	/* package */ static boolean postProcessUserDestinations(Pair<List<UserDestination>, List<UserDestination>> destsPair ){
		boolean accountListImpacted = false;
		if  (destsPair != null){
			List<UserDestination> cachedDests = destsPair.first;
			List<UserDestination> destinationList = destsPair.second;
			// A missing cache counts as empty, so every fresh destination lands in toAdd and
			// nothing is removed.
			if (cachedDests == null){
				cachedDests = new ArrayList<UserDestination>(0);
			}
			Ln.d("User Destinations > cached: %d // fresh: %d", cachedDests.size(), destinationList.size());
			Set<UserDestination> toAdd = new HashSet<UserDestination>();
			Set<UserDestination> toRemove = new HashSet<UserDestination>();
			Set<UserDestination> toUpdate = new HashSet<UserDestination>();

			// isNewDest becomes true when some cached destination has the same account; only fresh
			// destinations with no such match go to toAdd.
			for (UserDestination newDest : destinationList) {
				boolean isNewDest = false;
				for (UserDestination cachedDest : cachedDests) {
					if (newDest.isSameAccount(cachedDest)){
						isNewDest = true;
						break;
					}
				}
				if (!isNewDest){
					toAdd.add(newDest);
				}
			}

			// A fresh destination goes to toUpdate when hasChanged is true against any cached
			// entry. This set only decides whether the cache gets refreshed; no account work is
			// done for it.
			for (UserDestination newDest : destinationList) {
				boolean needsUpdate = false;
				for (UserDestination cachedDest : cachedDests) {
					if (newDest.hasChanged(cachedDest)){
						needsUpdate = true;
						break;
					}
				}
				if (needsUpdate){
					toUpdate.add(newDest);
				}
			}
			// Cached destinations with no same-account match among the fresh ones count as
			// deleted. Example: cached {A,B} and fresh {B,C} give toAdd {C} and toRemove {A}.
			for (UserDestination cachedDest : cachedDests) {
				boolean deletedDest = true;
				for (UserDestination newDest : destinationList) {
					if (newDest.isSameAccount(cachedDest)){
						deletedDest = false;
						break;
					}
				}
				if (deletedDest){
					toRemove.add(cachedDest);
				}
			}

			Ln.d("Destinations > toAdd: %d // toRemove: %d // toModify: %d", toAdd.size(), toRemove.size(), toUpdate.size());
			// Account work and the cache swap happen only when the diff is non-empty, and the
			// returned flag reports exactly that.
			if (!toAdd.isEmpty() || !toUpdate.isEmpty() || !toRemove.isEmpty()){
				accountListImpacted = true;
				// Removals run before additions. Each one requests the server-side CIF address
				// book deletion asynchronously, then removes the phone account.
				for (UserDestination userDestination : toRemove) {
					deleteCIFAddressBook(userDestination);
					removeContactAccount(userDestination);
				}
				for (UserDestination userDestination : toAdd) {
					createContactAccount(userDestination);
				}

				// The next diff compares against this fresh set.
				MemoryUtils.GENERAL_CACHE.remove(USER_DESTS_CACHE_KEY);
				MemoryUtils.GENERAL_CACHE.put(USER_DESTS_CACHE_KEY, destinationList);
				Ln.d("Fresh set of user destinations added to cache");
			}
		}
		return accountListImpacted;
	}

	/**
	 * Sends an asynchronous POST asking the server to drop the CIF address book identified by the
	 * destination id and service name. Success and failure are only logged.
	 */
	public static void deleteCIFAddressBook(final UserDestination userDest){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("accountName", userDest.getId()));
		params.add(new BasicNameValuePair("serviceName", userDest.getAttributes().getServiceName() ));
		AppLinkTask<SuccessResponse> alTask = new AppLinkTask<SuccessResponse>(SuccessResponse.class, AppLinkTask$Verb.POST, "pab/RemoveCIFServiceAddressBook", params) {

			@Override
			public void handleSuccessResponse(SuccessResponse result, AjaxStatus srcCache) {
				Ln.d("RemoveCIFServiceAddressBook success for %s -> %s", userDest, result);

			}

			@Override
			public void handleErrorResponse(Throwable t, AjaxStatus meta) {
				Ln.w(t, "Error sending RemoveCIFServiceAddressBook for %s -> %s ", userDest, t);
			}

		};
		alTask.executeAsync();
	}



	/**
	 * Removes a destination's phone contact account after purging its raw contacts from the PIM
	 * changelog, then reloads the contacts list. The name must match what createContactAccount
	 * builds: the available-destination name, ": ", then the display username. For example,
	 * "Cloud" and "user1" give "Cloud: user1".
	 */
	public static void removeContactAccount(UserDestination userDestination){
		String sn = userDestination.getAttributes().getDisplayUsername();
		String name = Strings.isEmpty(sn) ? userDestination.getName(): sn;
		AvailDestination adest = userDestination.getAvailDestination();
		if (adest == null){
			Ln.e("ERROR: Could not find Available Dest for User Dest %s - Aborting contact account removal", userDestination.getId() );
			return;
		}
		String accountName = adest.getName() + ": " +  sn;
		String accountType = ServiceProperties.getInstance().getResources().getString(R.string.authenticator_account_type);
		Ln.d("About to remove a contact source account from phone: %s", accountName);
		AccountManager am = AccountManager.get(Utils.getContext());
		for (Account account : am.getAccountsByType(accountType)) {
			Ln.d("Existing contact source account: %s <-> %s", account.name, accountName);

			if (account.name.equals(accountName)){

				//*** Going to first remove all raw contacts for this account id from our internal PIM DB
				try{
            		HashSet<IRawContactId> rawIds = new HashSet<IRawContactId>();
            		// Collects the raw contact ids stored under this account so their changelog
            		// entries go before the account does. An AddressbookException is logged and
            		// the account removal still proceeds.
            		Implementations.getAddressBookV2().readListOfRawContactIdsFromAccount(rawIds, accountType, accountName);
            		Ln.d("About to delete PIM items %s", rawIds);
                	if (rawIds.size() > 0){
                		Object deletionResults = SyncQueue.getSyncQueue().deletePIMChangelogItems(rawIds);
                		Ln.d("Deletion results %s", deletionResults );
                	}
            	}catch(AddressbookException e){
            		Ln.e(e, "Error deleting raw ids for account", accountName);
            	}



				// REMOVING_CONTACT_ACCOUNT is true only while this removal is awaited. It is reset
				// afterwards even if getResult throws, since that exception is caught.
				UserDestinationsActivity.REMOVING_CONTACT_ACCOUNT = true;
				AccountManagerFuture<Boolean>  fu = am.removeAccount(account, null, null);
				try {
					// getResult blocks until AccountManager finishes, so this method must not run
					// on the main thread.
					boolean ok = fu.getResult();
					Ln.d("Deleted account <%s> ok: %b", account.name, ok);
				} catch (Exception e) {
					Ln.e(e, "Error deleting account %s", accountName);
				}
				UserDestinationsActivity.REMOVING_CONTACT_ACCOUNT = false;


			}
		}
		// Runs whether or not a matching account was found.
		ContactsManager.getInstance().loadContactsList();
	}



	/**
	 * Creates a destination's phone contact account, makes its ungrouped contacts visible, and
	 * folds in any temporary account. It gives up without an available destination or without a
	 * display username, because the account name needs both.
	 */
	public static void createContactAccount(UserDestination userDestination){
		AvailDestination adest = userDestination.getAvailDestination();
		if (adest == null){
			Ln.e("ERROR: Could not find Available Dest for User Dest %s - Aborting contact account creation", userDestination.getId() );

			if (Ln.isDebugEnabled()) Ln.d("Exisiting available destinations %s", AvailableDestinations.getAvailDestinations());
			return;
		}
        Bundle userData = new Bundle();
        // The available destination id and display username travel with the account as its user
        // data.
        userData.putString("dest_id", String.valueOf(userDestination.getAvailDestId()));
        userData.putString("short_name", userDestination.getAttributes().getDisplayUsername());

        String sn = userDestination.getAttributes().getDisplayUsername();
		String extraName  = Strings.isEmpty(sn) ? "": ": " +  sn;
		// extraName is empty only when sn is, so this rejects destinations without a display
		// username.
		if (Strings.isEmpty(extraName)){
			Ln.w("Warning: creating contact account with no SN display name from user dest %s -> ABORTED", userDestination );
			return;
		}

		String accountName = adest.getName() + extraName;
        String accountType = ServiceProperties.getInstance().getResources().getString(R.string.authenticator_account_type);
        Account account = new Account(accountName,  accountType);

        AccountManager am = AccountManager.get(Utils.getContext());
        Ln.d("[addAccountExplicitly] About to add contact account %s", accountName);
        // An account that already exists skips addAccountExplicitly and falls through to the
        // settings and merge steps. The method returns early only when adding a missing account
        // fails.
        if(!Utils.accountExists(account) && !am.addAccountExplicitly(account, null, userData)) {
        	Ln.e("Failed to explicitly add contact account %s", accountName);
            return;
        } else {
            /* Adjust sync settings. */
            ContentValues values = new ContentValues();
            // Inserts a ContactsContract.Settings row marking this account's ungrouped contacts
            // visible.
            values.put(ContactsContract.Settings.ACCOUNT_NAME, account.name);
            values.put(ContactsContract.Settings.ACCOUNT_TYPE, account.type);
            values.put(ContactsContract.Settings.UNGROUPED_VISIBLE, 1);
            ContentResolver cr = Utils.getContext().getContentResolver();
            cr.insert(ContactsContract.Settings.CONTENT_URI, values);

            Ln.i("Successfully added contact account '%s'", account);


            /* Make sure the contacts for this account are set to be visible. */
            Cursor cursor = null;
            // Re-reads this account's settings rows. Any row still reporting 0 gets another
            // visible=1 insert; values other than 0 and 1 are left alone.
            String selection = ContactsContract.Settings.ACCOUNT_TYPE + "=? AND " + ContactsContract.Settings.ACCOUNT_NAME + "=?";
            String[] selectionArgs = {account.type, account.name};

            try{
                cursor = cr.query(ContactsContract.Settings.CONTENT_URI,
                                    new String[] {ContactsContract.Settings.UNGROUPED_VISIBLE},
                                    selection,
                                    selectionArgs,
                                    null);
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do{
                        int visible = cursor.getInt(cursor.getColumnIndex(ContactsContract.Settings.UNGROUPED_VISIBLE));
                        if (visible != 1){
                            if (visible == 0){
                                /* Change from not visible to visible. */
                                values = new ContentValues();
                                values.put(ContactsContract.Settings.ACCOUNT_NAME, account.name);
                                values.put(ContactsContract.Settings.ACCOUNT_TYPE, account.type);
                                values.put(ContactsContract.Settings.UNGROUPED_VISIBLE, 1);
                                cr.insert(ContactsContract.Settings.CONTENT_URI, values);
                            }
                        }
                    }while(cursor.moveToNext());
                }
            }finally{
                if (cursor != null){
                    cursor.close();
                }
            }
            // Move all contacts of the "temp" account into the new account and delete the temp account
            String mdataName  = userDestination.getAttributes().getMetadataUsername();
            // The temporary account is named from the available-destination name, " - ", and the
            // metadata username, e.g. "Cloud - m1". Its contacts are moved into the new account
            // before it is removed.
            String tempAccName = adest.getName() +  " - " + mdataName;
            Account tempAcc = new Account(tempAccName,  accountType);
            if (Utils.accountExists(tempAcc) ){
                Ln.d("Move all contacts to account <%s> and remove them from temp accout <%s>", accountName, tempAccName);
                Implementations.getAddressBookV2().moveConnectContactsToNewAccount(tempAccName, accountName, accountType);
                // These removal requests are started without waiting for their results.
                for (Account acc : am.getAccountsByType(accountType) ) {
                    if (acc.name.equals(tempAccName)){
                        am.removeAccount(acc, null, null);
                    }
                }
            }else{
                Ln.d("No temp contact account named <%s> exists", accountName);
            }
        }
	}

	/**
	 * Matches ids against the cached list with a nested loop, so results follow cache order and
	 * unknown ids are skipped. An id repeated in destinationIDs adds the same destination again:
	 * ["b","b"] returns b twice.
	 */
	public List<UserDestination> getDestinationsFromIDs(final Collection<String> destinationIDs) {
		List<UserDestination> cached = getCachedUserDestinations();
		List<UserDestination> destinations = new ArrayList<UserDestination>();
		for (UserDestination dest : cached) {
			for (String destId : destinationIDs) {
				if (destId.equals(dest.getId())) {
					destinations.add(dest);
				}
			}
		}
		return destinations;
	}

}
