package com.soldaria.midp;

import com.soldaria.android.R;
import de.greenrobot.event.EventBus;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.ContactsContract;

import com.soldaria.android.configuration.Capabilities;
import com.soldaria.android.ui.contacts.SelectableListItem;
import com.soldaria.android.ui.settings.AvailableDestinations;
import com.soldaria.android.ui.settings.AvailableDestinations.AvailDestination;
import com.soldaria.android.utils.Event.ContactChanged;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Strings;
import com.soldaria.android.utils.Utils;
import com.soldaria.midp.classes.MozuContactData;
import com.soldaria.midp.classes.MozuGroupData;
import com.soldaria.midp.contacts.MContactsServiceEngineNotifier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import net.cp.connect.nii.Application;
import net.cp.contacts.GroupDetails;

//------------------------------------------------------------------------------
// Classes
//------------------------------------------------------------------------------

public class ContactsDisplayItem extends MainDisplayItemList implements
		MContactsServiceEngineNotifier {

	/**
	 * Both start at -1. They are public and not final, so other code can reassign them.
	 */
	public static int RESERVED_INDEX_VIEW_GROUPS = -1;
	public static int RESERVED_INDEX_VIEW_PTT_GROUPS = -1;

	/**
	 * The default filter. Applying this filter returns all contacts.
	 */

	private static ContactDisplayFilter DEFAULT_FILTER = null;
	static {
		// Built once per process. rebuildContactsFilter always puts this same instance at position
		// 0, and the identity checks against position 0 rely on that.
		DEFAULT_FILTER = new ContactFilterBase.ContactFilterWholeAddressbook(
				Utils.getContext().getString(R.string.contacts_offline_filter));
	}

	/**
	 * Decoded on the first rebuildContactsFilter and then shared by every instance. The PTT icon
	 * below works the same way.
	 */
	private static Bitmap PHONE_FILTER_ICON = null;

	private static Bitmap PTT_FILTER_ICON = null;

	/**
	 * Read once when the class loads. Later changes to the capability are not seen.
	 */
	private static final boolean PTT_CALLING_ENABLED = Capabilities.isEnabled("PTTCalling");

	/**
	 * Whether this DisplayItemList own iAllContactMap. If this is the root node
	 * the hashmap belongs to it and it therefore takes on responsibility for
	 * handling the contact CRUD operations and filling it.
	 */
	private boolean iOwnsAllContacts = false;

	/**
	 * The tag to be used to identify this Contacts Display Items for logging
	 */
	String TAG = "ContactsDisplayItem_Loading";

	/**
	 * Initially set to 0 so that "All Contacts" is selected
	 */
	int mSelectedFilterIndex = 0;

	/**
	 * The group to be excluded.
	 */
	GroupDetails mExcludeGroup;

	/**
	 * Text to show when there are no contacts
	 */
	String iLocalEmptyText;

	/**
	 * Text to show when a local search or contacts filter results in no
	 * contacts being found
	 */
	String iLocalEmptyTextFiltered;

	/**
	 * Text to show when a local search for contacts is performed
	 */
	String iLocalEmptyTextWithSearch_1;
	/**
	 * The search message is _1, then the criterion, then _2.
	 */
	String iLocalEmptyTextWithSearch_2;

	/**
	 * All contacts, keyed by object id.
	 */
	Hashtable<Long, ContactDisplayItem> iAllContactMap;

	/**
	 * Refilled by rebuildContactsFilter. Position 0 always holds DEFAULT_FILTER after a rebuild.
	 */
	Vector<ContactDisplayFilter> iFilterCollection;

	/**
	 * Null until a filter is selected or the list is rebuilt. A rebuild sets it to DEFAULT_FILTER
	 * when it is null.
	 */
	ContactDisplayFilter iCurrentFilter;

	// Construction
	ContactsDisplayItem(DisplayItem aParent, DisplayEngine aEngine,
			GroupDetails aExcludeGroup,
			Hashtable<Long, ContactDisplayItem> aAllContactMap) {
		// A null aAllContactMap makes this item the root, which owns the map. With a shared map,
		// contact removals and updates are left to the owner.
		super(aParent, aEngine);

		mExcludeGroup = aExcludeGroup;

		iName = Utils.getContext().getString(R.string.contacts_caption);
		iLocalEmptyText = Utils.getContext().getString(
				R.string.contacts_empty_contacts_prefix);
		iLocalEmptyTextFiltered = Utils.getContext().getString(
				R.string.contacts_empty_contacts);
		iLocalEmptyTextWithSearch_1 = Utils.getContext().getString(
				R.string.contacts_empty_local_search_1);
		iLocalEmptyTextWithSearch_2 = Utils.getContext().getString(
				R.string.contacts_empty_local_search_2);
		iEmptyText = iLocalEmptyText;

		if (null != aAllContactMap) {
			// Use the existing map, whoever owns
			// it
			iAllContactMap = aAllContactMap;
			iOwnsAllContacts = false;
		} else {
			// Create and fill the map - this is the root of the ContactsList so
			// it has ownership
			iAllContactMap = new Hashtable<Long, ContactDisplayItem>();
			iOwnsAllContacts = true;
			// iFilterCollection is still null at this point, so BuildAllContacts must not use the
			// filters.
			BuildAllContacts();
		}

		iFilterCollection = new Vector<ContactDisplayFilter>();
		iCurrentFilter = null;

		// Registered last, so that callbacks find every field above already set.
		iDisplayEngine.replicationEngine().contactsServiceEngine()
				.installNotifier(this);
	}

	public void setmSelectedFilterIndex(int mSelectedFilterIndex) {
		this.mSelectedFilterIndex = mSelectedFilterIndex;
	}

    /**
     * Root form: always creates and owns a new contact map.
     */
    ContactsDisplayItem( DisplayItem aParent, DisplayEngine aEngine, GroupDetails aExcludeGroup) {
        this(aParent, aEngine, aExcludeGroup, null);
    }
  
	void BuildAllContacts() {
	}
    
    /**
     * Clear up contacts display item after a logout or disconnect
     */
    public void fixUIForReLogin() {
    	// remove all display items
    	ClearDisplayItems();

        // A null message means the empty text depends only on the current filter and its
        // criterion.
        iEmptyText = decideOnHelpMessage(null);
    }

    Hashtable<Long, ContactDisplayItem> getAllContactMap() {
		return iAllContactMap;
	}

    /// From DisplayItem
	@Override
	DisplayItem SelectItem() {
		iDisplayEngine.setCurrentView(7);
		return this;
	}

	/// From DisplayItemList
	@Override
	DisplayItemList SelectHighlightedItem() {
		
		// Only views 7 and 16 switch to view 8. Every path returns null.
		switch ( iDisplayEngine.currentView() )
		{
			case 7:
			case 16:
				iDisplayEngine.setCurrentView(8);
				iName = "Contacts";
		}
		return null;
	}
	
	/// From DisplayItemList
	@Override
	DisplayItemList returnFromSelection() {
		DisplayItemList aList = this;

		// From view 8 this returns to view 7 within the same list. From any other view it goes up
		// to the parent.
		if ( iDisplayEngine.currentView() == 8 ) {
			iDisplayEngine.setCurrentView(7);
		} else {
			aList = (DisplayItemList)iParent;
		}

		return aList;
	}

	@Override
	public void contactAdded(MozuContactData aContact) {
	}

	private ContactDisplayItem createDisplayItem( MozuContactData aContact ) {
		return new ContactDisplayItem( this, iDisplayEngine, aContact);
	}

	@Override
	public void contactRemoved(MozuContactData aContact) {
		if (iOwnsAllContacts) {
			// Only the owning instance reacts to removals. The map is keyed by Long, so the id is
			// boxed for the lookup.
			ContactDisplayItem aItem = iAllContactMap.get( new Long(aContact.getObjectID()));

			if (null != aItem) {
				// Remove from the map
				iAllContactMap.remove( aContact.getObjectID() );

				// Remove from display list
				RemoveDisplayItem(aItem);

				// The display is refreshed only when an item was actually removed.
				iDisplayEngine.updateDisplay();
			}
		}
	}

	@Override
	public void contactUpdated(MozuContactData aContact) {
		// Only the owner updates its item. Every registered instance still marks itself changed,
		// refreshes and posts its own ContactChanged.
		if (iOwnsAllContacts) {
			// Check if the contact of interest is in our set
			ContactDisplayItem aItem = getDisplayItemForObjectId( aContact.getObjectID() );

			// Just update it
			if (null != aItem) {
				aItem.contactUpdated(aContact);
				UpdateDisplayItem(aItem);
			}
		}

		// Mark as changed, refresh the display and post the change event
		iChanged = true;
		iDisplayEngine.updateDisplay();
		EventBus.getDefault().post( new ContactChanged() );
	}

	/**
	 * @return The first index of the list.
	 */
	@Override
	int firstItemIndex() {
		return 0;
	}

	/**
	 * @return The last index of the list.
	 */
	@Override
	int lastItemIndex() {
		// Locks iDisplayItems before iHighlightedIndex. Code that takes both must use the same
		// order or risk deadlock.
		synchronized (iDisplayItems) {
			synchronized (iHighlightedIndex) {
				return iDisplayItems.size();
			}
		}
	}

	public Vector<ContactDisplayFilter> getFilterList() {
		return iFilterCollection;
	}

	/**
	 * Rebuilds the current contacts filter list (iFilterCollection).
	 */
	public synchronized void rebuildContactsFilter() {
		Ln.v("Starting rebuildContactsFilter...");

		// remove all entries
		iFilterCollection.clear();

		// Filters keep their own index, starting at 0 after DEFAULT_FILTER. The friends index is
		// used up even when no friends filter is added. With PTT on: PTT 0, phone 1, friends 2,
		// recommended 3, destinations from 4. With PTT off: phone 0, friends 1, recommended 2,
		// destinations from 3.
		int aIndexCounter = 0;
		// Add the All Contacts item
		iFilterCollection.add(DEFAULT_FILTER);

		// ptt filter with default ptt logo
		if (PTT_CALLING_ENABLED) {
			if (PTT_FILTER_ICON == null)
				PTT_FILTER_ICON = BitmapFactory.decodeResource(Application
						.getInstance().getResources(), R.drawable.btm_list_ptt);
			iFilterCollection.add(new ContactFilterBase.ContactFilter(Utils
					.getContext().getString(R.string.contacts_filter_ptt),
					PTT_FILTER_ICON, aIndexCounter++));
		}

		if (PHONE_FILTER_ICON == null)
			PHONE_FILTER_ICON = BitmapFactory
					.decodeResource(Application.getInstance().getResources(),
							R.drawable.contacts_tmp_filter_phone_icon);

		// phone filter
		iFilterCollection.add(new ContactFilterBase.ContactFilter(Utils
				.getContext().getString(R.string.contacts_filter_numbers),
				PHONE_FILTER_ICON, aIndexCounter++));

		// Add connected friends and recommended profiles filters
		addConnectedFriendsFilter(aIndexCounter++);
		addRecommendedProfilesFilter(aIndexCounter++);

		setupDestinationFilters(aIndexCounter);

		// mSelectedFilterIndex is a position in iFilterCollection, not the filter's own index. If
		// the kept filter is no longer in the list (by equals), DEFAULT_FILTER is selected at
		// position 0.
		if (iCurrentFilter != null) {
			int aFilterIndex = iFilterCollection.indexOf(iCurrentFilter);
			if (-1 == aFilterIndex) {
				iCurrentFilter = DEFAULT_FILTER;
				mSelectedFilterIndex = 0;
			} else {
				mSelectedFilterIndex = aFilterIndex;
			}
		} else {
			iCurrentFilter = DEFAULT_FILTER;
			mSelectedFilterIndex = 0;
		}
		Ln.v("Completed rebuildContactsFilter - size: %d ",
				iFilterCollection.size());
	}

	/**
	 * This method adds the connected Friends/account filter.
	 * 
	 * @param aIndexCounter
	 */
	private void addConnectedFriendsFilter(int aIndexCounter) {
		// Adds at most one filter, for the first account named like the connections account that
		// has a Settings row with UNGROUPED_VISIBLE equal to "1". Any other account adds nothing.
		Context context = Utils.getContext();
		AccountManager accountManager = (AccountManager) context
				.getSystemService(Context.ACCOUNT_SERVICE);
		String mAccountName = Utils.getConnectionsAccountName();
		String accountType = ServiceProperties.getInstance().getResources()
				.getString(R.string.authenticator_account_type);
		Account[] accounts = accountManager.getAccountsByType(accountType);
		ContentResolver cr = context.getContentResolver();

		Ln.d(
				"About to add connected friends filter (%s) to list - Accounts: %s",
				mAccountName, Arrays.toString(accounts));
		for (Account account : accounts) {
			// Adding the group according to the active account.
			if (account.name.equals(mAccountName)) {
				Cursor cursor = null;
				try {
					cursor = cr.query(ContactsContract.Settings.CONTENT_URI,
							new String[] { ContactsContract.Settings.ACCOUNT_NAME,
									ContactsContract.Settings.ACCOUNT_TYPE,
									ContactsContract.Settings.UNGROUPED_VISIBLE },
							ContactsContract.Settings.ACCOUNT_NAME + " = ? AND "
									+ ContactsContract.Settings.ACCOUNT_TYPE
									+ " = ?", new String[] { mAccountName,
									accountType }, null);
					if (null == cursor || 0 >= cursor.getCount()) {
						Ln.d("Cursor query for account %s returned empty set - do not add filter", mAccountName);
					} else {
						cursor.moveToFirst();
						// Only the first matching Settings row is read.
						boolean isVisible = cursor
								.getString(
										cursor.getColumnIndex(ContactsContract.Settings.UNGROUPED_VISIBLE))
								.equals("1");
						if (!isVisible) {
							Ln.d("Account %s not added as filter as it is not visible", mAccountName);
						} else {
							// Fall back to the default icon if the account has none
							String iconResourceId = accountManager.getUserData(
									account, "connected_icon");

							// The user data holds a drawable resource id as decimal text.
							// Integer.parseInt throws NumberFormatException on anything else.
							if (null == iconResourceId) {
								iconResourceId = String
										.valueOf(R.drawable.btm_list_connections);
							}

							Bitmap filterIcon = BitmapFactory.decodeResource(
									Utils.getContext().getResources(),
									Integer.parseInt(iconResourceId));

							iFilterCollection.add(new ContactFilterBase.ContactFilter(
									account.name, filterIcon, aIndexCounter, Utils
											.getConnectionsAccountName()));
							Ln.d("Account %s added as filter", mAccountName);
							// The finally block still runs on this return, so the cursor is
							// closed.
							return;
						}
					}
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}

		}

	}

	/**
	 * This method adds the "recommended" profiles filter.
	 * 
	 * @param aIndexCounter
	 */
	private void addRecommendedProfilesFilter(int aIndexCounter) {
		// Always added. The icon is decoded again on every rebuild.
		final String favouritesFriendsName = Utils.getContext().getString(
				R.string.favorites_friends_filter);
		Bitmap filterIcon = BitmapFactory.decodeResource(Utils.getContext()
				.getResources(), R.drawable.btm_list_recommended);
		iFilterCollection.add(new ContactFilterBase.ContactFilter(
				favouritesFriendsName, filterIcon, aIndexCounter));
	}

	/**
	 * Add any destinations filters
	 * 
	 * @param aIndexCounter
	 */
	private void setupDestinationFilters(int aIndexCounter) {
		// Only destinations that are currently added are passed on. Accounts whose destination is
		// missing get no filter.
		List<AvailDestination> destList = AvailableDestinations
				.getAddedDestinations();
		// Now create filters
		createDestinationAccountFilters(aIndexCounter, CRE.getInstance(),
				destList);
	}

	/**
	 * Creates filters for accounts which are related to a network destination
	 * 
	 * @param aCurrentIndex
	 * @param cre
	 * @param aDestList
	 */
	private void createDestinationAccountFilters(int aCurrentIndex, CRE cre,
			List<AvailDestination> aDestList) {
		Context context = Utils.getContext();
		// filterCount advances for every visible account, even when
		// addDestinationAccountToFilterList adds nothing, so indexes can have gaps.
		int filterCount = aCurrentIndex;
		AccountManager accountManager = (AccountManager) context
				.getSystemService(Context.ACCOUNT_SERVICE);
		Account[] accounts = accountManager
				.getAccountsByType(ServiceProperties.getInstance()
						.getResources()
						.getString(R.string.authenticator_account_type));
		ContentResolver cr = context.getContentResolver();

		for (Account account : accounts) {

			// Skip the connections account
			if (!account.name.equals(Utils.getConnectionsAccountName())) {
				Cursor cursor = null;
				try {
					cursor = cr.query(ContactsContract.Settings.CONTENT_URI,
							new String[] { ContactsContract.Settings.ACCOUNT_NAME,
									ContactsContract.Settings.ACCOUNT_TYPE,
									ContactsContract.Settings.UNGROUPED_VISIBLE },
							ContactsContract.Settings.ACCOUNT_NAME + " = ? AND "
									+ ContactsContract.Settings.ACCOUNT_TYPE
									+ " = ?", new String[] { account.name,
									account.type }, null);
					if (null != cursor && 0 < cursor.getCount()) {
						cursor.moveToFirst();
						boolean isVisible = cursor
								.getString(
										cursor.getColumnIndex(ContactsContract.Settings.UNGROUPED_VISIBLE))
								.equals("1");
						if (isVisible) {
							addDestinationAccountToFilterList(account,
									accountManager, filterCount, aDestList, cre);
							filterCount++;
						}
					}
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}

		}
	}

	/**
	 * Add the destination to the filter list if applicable
	 * 
	 * @param aAccount
	 * @param aAccountManager
	 * @param aCurrentIndex
	 * @param aDestList
	 */
	private void addDestinationAccountToFilterList(Account aAccount,
			AccountManager aAccountManager, int aCurrentIndex,
			List<AvailDestination> aDestList, CRE aCRE) {
		// An account without dest_id gets no filter. A non-numeric dest_id makes Integer.valueOf
		// throw NumberFormatException.
		String destIdVal = aAccountManager.getUserData(aAccount, "dest_id");
		if (null != destIdVal) {
			int destId = Integer.valueOf(destIdVal).intValue();
			AvailableDestinations.AvailDestination availDest = AvailableDestinations
					.getAvailDestinationFromId(destId);
			// Check that this destination is still present in the list
			if (aDestList.contains(availDest)) {
				// Get the short name of the destination account
				String shortName = aAccountManager.getUserData(aAccount,
						"short_name");

				if (Strings.isEmpty(shortName)) {
					// If there is no short name default to the account
					// name instead
					shortName = aAccount.name;
				}

				// Get its icon
				Bitmap icon = ((AvailableDestinations.AvailDestination) availDest)
						.getLogoBitmap(true);

				// Add filter
				ContactFilterBase.ContactFilter contactFilter = new ContactFilterBase.ContactFilter(
						shortName, null, icon);
				// This constructor takes no index, so the index is set afterwards.
				contactFilter.setIndex(aCurrentIndex);
				iFilterCollection.add(contactFilter);
			}

		}
	}

	public void selectFilter(int aFilterIndex) {
		selectFilter(aFilterIndex, null);
	}

	public void selectFilter(int aFilterIndex, String aCriterion) {

		// Negative indexes become 0. An index at or beyond the filter count makes elementAt throw
		// ArrayIndexOutOfBoundsException.
		if (aFilterIndex < 0)
			aFilterIndex = 0;

		// The old criterion is read before setCriterion runs, because the old and new filter may
		// be the same object.
		ContactDisplayFilter aOldFilter = iCurrentFilter;
		String lOldCriterion = null;
		if (null != aOldFilter) {
			lOldCriterion = aOldFilter.getCriterion();
		}

		iCurrentFilter = (ContactDisplayFilter) iFilterCollection
				.elementAt(aFilterIndex);
		// The criterion is always overwritten, so the one-argument form clears any search text on
		// the chosen filter.
		iCurrentFilter.setCriterion(aCriterion);

		mSelectedFilterIndex = aFilterIndex;

		// SetChanged runs only when the filter object differs, or when its criterion differs
		// ignoring case. Two nulls count as equal.
		if (iCurrentFilter != aOldFilter) {
			// The filter was different - update and set changed
			SetChanged();
		} else {
			// If the criterions are different and set changed
			if (null != iCurrentFilter) {
				if (null == iCurrentFilter.getCriterion() ? null != lOldCriterion
						: !iCurrentFilter.getCriterion().equalsIgnoreCase(lOldCriterion)) {
					SetChanged();
				}
			}
		}
	}

	/**
	 * Select the given filter
	 * 
	 * @param aFilter
	 * @param aCriterion
	 */
	public void setFilter(ContactDisplayFilter aFilter, String aCriterion) {
		// Compares the new filter's existing criterion with the old one. mSelectedFilterIndex is
		// left as it was.
		ContactDisplayFilter aOldFilter = iCurrentFilter;
		String lOldCriterion = null;
		if (null != aOldFilter) {
			lOldCriterion = aOldFilter.getCriterion();
		}

		iCurrentFilter = aFilter;

		if (iCurrentFilter == aOldFilter) {
			// If the criterions are different and set changed

			if (null == iCurrentFilter.getCriterion() ? null != lOldCriterion
					: !iCurrentFilter.getCriterion().equalsIgnoreCase(lOldCriterion)) {
				SetChanged();
			}
		} else {
			// The filter was different - update and set changed
			SetChanged();
		}
	}

	/**
	 * @return Returns the index of the selected filter.
	 */
	public int getSelectedFilterIndex() {
		return mSelectedFilterIndex;
	}

	/*
	 * Function : Marks the current highlighted contact for removal. Pre : None
	 * Post: The contact is marked
	 */
	public void markItemForRemove() {
		// The highlighted item must be a ContactDisplayItem or the cast throws. With nothing
		// highlighted, iChanged stays as it was. The two methods below follow the same rule.
		ContactDisplayItem item = (ContactDisplayItem) HighlightedItem();
		if (item != null) {
			item.MarkForRemove();
			iChanged = true;
		}
	}

	/*
	 * Function : Marks the current highlighted contact for add. Pre : None Post:
	 * The contact is marked
	 */
	public void markItemForAdd() {
		ContactDisplayItem item = (ContactDisplayItem) HighlightedItem();
		if (item != null) {
			item.MarkForAdd();
			iChanged = true;
		}
	}

	/*
	 * Function : Marks the current highlighted contact for no action Pre : None
	 * Post: The contact is marked
	 */
	public void markClear() {
		ContactDisplayItem item = (ContactDisplayItem) HighlightedItem();
		if (item != null) {
			item.MarkClear();
			iChanged = true;
		}
	}

	/*
	 * Function : Marks all contacts for no action. Pre : None Post: The contact
	 * is marked
	 */
	public void markClearAll() {
		// Clears every contact in the shared map, not only the displayed ones, and leaves iChanged
		// as it was.
		Enumeration<ContactDisplayItem> mainList = iAllContactMap.elements();

		ContactDisplayItem aContactDisplayItem = null;

		while (mainList.hasMoreElements()) {
			// Stops quietly at the first failure from the enumeration instead of throwing.
			try {
				aContactDisplayItem = mainList.nextElement();
			} catch (Exception e) {
				return;
			}

			if (aContactDisplayItem != null) {
				aContactDisplayItem.MarkClear();
			}
		}

	}

	/**
	 * Create an ArrayList<SelectableListItem> of items on this Display Item
	 * 
	 * @return the list of items
	 */
	public ArrayList<SelectableListItem> createArrayList() {
		// Size is read once. If the list shrinks meanwhile, elementAt throws and the items
		// gathered so far are returned.
		int size = iDisplayItems.size();
		ArrayList<SelectableListItem> aCollection = new ArrayList<SelectableListItem>(
				size);

		ContactDisplayItem aCurrent = null;
		MozuContactData aContact = null;
		for (int i = 0; i < size; i++) {
			try {
				aCurrent = (ContactDisplayItem) iDisplayItems.elementAt(i);
			} catch (Exception e) {
				return aCollection;
			}

			if (aCurrent != null) {
				aContact = aCurrent.getContact();

				if (null != aContact) {
					// Each item keeps the contact's object id, which MarkToAddFromArrayList uses
					// to find the contact again.
					aCollection.add(new SelectableListItem(aContact
							.getFreeformName(), "", aContact.getObjectID()));
				}
			}
		}

		return aCollection;
	}

	/**
	 * Mark items for addition based on ids in ArrayList
	 * 
	 * @param aContactList
	 */
	public void MarkToAddFromArrayList(ArrayList<SelectableListItem> aContactList) {
		int size = aContactList.size();
		ContactDisplayItem aItem;
		for (int i = 0; i < size; i++) {
			// Get the id and find it in the display list
			aItem = getDisplayItemForObjectId(aContactList.get(i).id);
			if (null != aItem) {
				aItem.MarkForAdd();
			}
		}
	}

	/**
	 * Return the display item with the given id
	 * 
	 * @param aObjectId
	 *            the object's id
	 * @return the display item or null if not found
	 */
	private ContactDisplayItem getDisplayItemForObjectId(long aObjectId) {
		return (ContactDisplayItem) iAllContactMap.get(aObjectId);
	}

	// From MContactsServiceEngineNotifier
	@Override
	public void groupAdded(MozuGroupData aGroup) {
	}

	@Override
	public void groupRemoved(MozuGroupData aGroup) {
	}

	@Override
	public void groupUpdated(MozuGroupData aGroup) {
	}

	/**
	 * Chooses the text to show for an empty list: the search text if a search
	 * criterion is set, otherwise aTestMessage if given, otherwise
	 * iLocalEmptyTextFiltered if a filter other than the first one is
	 * selected, otherwise iLocalEmptyText.
	 */
	private String decideOnHelpMessage(String aTestMessage) {

		String returnMessage = iLocalEmptyText;
		// With no current filter the plain empty text is returned, even when aTestMessage is
		// given.
		if (iCurrentFilter != null) {
			String lLocalSearchCriteria = iCurrentFilter.getCriterion();
			if (lLocalSearchCriteria != null
					&& lLocalSearchCriteria.length() > 0)
				// no search results
				returnMessage = iLocalEmptyTextWithSearch_1
						+ lLocalSearchCriteria + iLocalEmptyTextWithSearch_2;

			else if (aTestMessage != null && aTestMessage.length() > 0)
				returnMessage = aTestMessage;

			else if (iCurrentFilter != iFilterCollection.elementAt(0))
				// if current is not index 0 (all contacts), use the filtered
				// empty text
				returnMessage = iLocalEmptyTextFiltered;
		}
		return returnMessage;
	}
}
