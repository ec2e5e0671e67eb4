/*
 * Shows the address book's groups as one GroupDisplayItem per group, and every child receives the
 * same shared contact map. The constructor registers this list with the contacts service engine
 * and then builds the items. Selection moves between view 15, the group list, and view 16, an
 * expanded group, and returnFromSelection steps back through them. Updates locate a child by its
 * group id, and updateGroupWithContact writes group membership into the address book.
 */
package com.soldaria.midp;

import android.net.Uri;
import android.provider.ContactsContract;

import com.soldaria.android.R;
import com.soldaria.android.configuration.Implementations;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Utils;
import com.soldaria.midp.classes.MozuContactData;
import com.soldaria.midp.classes.MozuGroupData;
import com.soldaria.midp.contacts.MContactsServiceEngineNotifier;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import net.cp.contacts.GroupDetails;
import net.cp.contacts.MinimalContactDetails;
import net.cp.contacts.abstraction.IAddressbook;
import net.cp.contacts.abstraction.IContactId;
import net.cp.contacts.abstraction.IRawContact;
import net.cp.contacts.impl.CContactId;
import net.cp.contacts.impl.CGroupId;

public class GroupsDisplayItem extends MainDisplayItemList implements MContactsServiceEngineNotifier {
    /**
     * One map shared by this list and every GroupDisplayItem it creates, and handed out by
     * getSharedContactMap.
     */
    private final Hashtable<Long,ContactDisplayItem> iSharedContactMap;
    String TAG = "GroupsDisplayItem";
    GroupsDisplayItem( DisplayItem aParent, DisplayEngine aDisplayEngine, Hashtable<Long,ContactDisplayItem> aISharedContactMap )
    {
        super( aParent, aDisplayEngine );
        iName = Utils.getContext().getString(R.string.GroupsTitle);
        iEmptyText = Utils.getContext().getString(R.string.GroupsDisplayEmpty);

        // Registers this instance for contact and group callbacks before the list is filled.
        iDisplayEngine.replicationEngine().contactsServiceEngine.installNotifier( this );

        iSharedContactMap = aISharedContactMap;
        buildGroupsList( iSharedContactMap );
    }

    @Override
    int firstItemIndex() {
        return 1;
    }

    @Override
    DisplayItem SelectItem() {
        // view 15: groups list
        iDisplayEngine.setCurrentView(15);
        return this;
    }

    @Override
    DisplayItemList SelectHighlightedItem() {
        // Switches to view 16 only when the group list is showing, then lets the base class choose
        // the highlighted item.
        if (iDisplayEngine.currentView() == 15)
        {
            // view 16: expanded group
            iDisplayEngine.setCurrentView(16);
        }
        return super.SelectHighlightedItem();
    }

    @Override
    DisplayItemList returnFromSelection() {
        DisplayItemList activeDisplayList;

        // From an expanded group, returns to view 15 and keeps this list active. Otherwise control
        // passes to the parent, which must be a DisplayItemList or the cast throws.
        if (iDisplayEngine.currentView() == 16)
        {
            iDisplayEngine.setCurrentView(15);
            activeDisplayList = this;
        }
        else
        {
            activeDisplayList = (DisplayItemList) iParent;
        }

        return activeDisplayList;
    }

    void SelectedGroupInfo( TGroupDisplayDetails aDisplayDetails )
    {
        // Skips a highlight of -1 or one beyond the end, for example after items were cleared, and
        // in that case leaves aDisplayDetails untouched.
        if ((getHighlightedIndex() < iDisplayItems.size()) &&
                (getHighlightedIndex() >= 0))
        {
            // The cast holds for items added by buildGroupsList, which adds only GroupDisplayItem
            // instances.
            final GroupDisplayItem groupItem =  (GroupDisplayItem) iDisplayItems.elementAt(getHighlightedIndex());
            groupItem.SelectedGroupInfo( aDisplayDetails );
        }
    }

    void UpdateGroupInfo( final TGroupDisplayDetails aDisplayDetails ) throws Exception
    {
        final GroupDisplayItem groupItem = findDisplayItemByGroupId( aDisplayDetails.getGroupObjectId() );

        // A missing group is logged and then thrown, so the caller learns the update did not
        // happen.
        if ( null == groupItem )
        {
            Ln.e("UpdateGroupInfo - Unable to find display item for group ID: " + aDisplayDetails.getGroupObjectId());
            throw new Exception( "Unable to find display item for group ID: " + aDisplayDetails.getGroupObjectId() );
        }
        else
        {
            groupItem.UpdateGroupInfo( aDisplayDetails );
        }
    }

    private GroupDisplayItem findDisplayItemByGroupId( final long aGroupId )
    {
        GroupDisplayItem groupItem = null;

        // Locks the item list and then the highlight index, so the scan does not race changes made
        // under the same locks. Any code that takes both locks should take them in this order.
        synchronized (iDisplayItems)
        {
            synchronized (iHighlightedIndex)
            {
                for( DisplayItem d : iDisplayItems )
                {
                    // Linear scan in which the first item whose identifier matches wins.
                    if ( d.getIdentifier() == aGroupId )
                    {
                        groupItem = (GroupDisplayItem) d;
                        break;
                    }
                }
            }
        }

        return groupItem;
    }


    public void updateGroupWithContact( final long aGroupId, final long aContactId )
    {
        final IAddressbook addressbook = Implementations.getAddressBookV2();

        // Builds the aggregated contact's URI from its id: for 42 this is CONTENT_URI with "/42"
        // appended.
        final CContactId contactId1 = new CContactId( Uri.withAppendedPath(
                ContactsContract.Contacts.CONTENT_URI, Long.toString( aContactId ) ) );

        final CGroupId groupId = new CGroupId( aGroupId );

        final ArrayList<MinimalContactDetails> contactDetailsList = new ArrayList<>();

        try {
            // An aggregated contact can have several raw contacts, and each one is added to the
            // group separately.
            for ( IRawContact rawContactDetails : addressbook.read( contactId1 ).getRawContacts() )
            {
                //add Raw Contact to this group 
                addressbook.addToGroup( rawContactDetails.getId(), groupId );

                final MinimalContactDetails minimalContact = new MinimalContactDetails();
                final IContactId contactId = rawContactDetails.getAggregatedContactId();
                minimalContact.setContactId( contactId );

                // The inner try lets a failed display-name read be logged without stopping the
                // remaining raw contacts.
                try {
                    minimalContact.setDisplayName( addressbook.read( contactId ).getDisplayName() );
                } catch (Exception ae) {
                    Ln.e(ae);
                }
            }
        } catch (Exception ae) {
                // A failed read or add is logged, not rethrown, and raw contacts already added
                // before the failure stay in the group.
                Ln.e(ae);
        }
    }


    public void buildGroupsList(Hashtable<Long,ContactDisplayItem> aISharedContactMap )
    {
        final IAddressbook addressbook = Implementations.getAddressBookV2();

        final Vector<GroupDetails> groupList = new Vector<GroupDetails>();
        addressbook.readListOfGroupDetails( groupList, true );

        // Clearing first lets repeated calls rebuild the list without duplicate groups.
        this.ClearDisplayItems();

        for (final GroupDetails group : groupList)
        {
            final GroupDisplayItem newItem = new GroupDisplayItem(this, iDisplayEngine, group, aISharedContactMap );

            this.AddDisplayItem( newItem );
        }

        sortItems();
        // Sets the highlight only once the items exist.
        SetHighlight();
    }

    private void sortItems()
    {
    }

    // ---------------------------------------------------------
    // -- MContactsServiceEngineNotifier implementation begin --
    // ---------------------------------------------------------
    public void contactAdded(MozuContactData contact) {
    }

    public void contactUpdated(MozuContactData contact) {
    }

    public void contactRemoved(MozuContactData contact) {
    }

    public void groupAdded(MozuGroupData group) {
    }

    public void groupUpdated(MozuGroupData group) {
        sortItems();
    }

    public void groupRemoved(MozuGroupData group)
    {
        // A removed group only triggers a display refresh through the engine.
        this.iDisplayEngine.updateDisplay();
    }
    // -------------------------------------------------------
    // -- MContactsServiceEngineNotifier implementation end --
    // -------------------------------------------------------
    public Hashtable<Long, ContactDisplayItem> getSharedContactMap() {
        return iSharedContactMap;
    }

}
