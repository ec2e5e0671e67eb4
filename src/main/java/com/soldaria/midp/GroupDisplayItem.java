/*
 * Display item for one address-book group. The constructor copies the group's title into iName and
 * keeps the group in mExcludeGroup, which the info, filter and identifier methods then read.
 * SelectedGroupInfo reports the group to a TGroupDisplayDetails, and rebuildContactsFilter swaps
 * the filters for a single filter on this group's id. Ordering goes through one static comparator
 * and only applies between two GroupDisplayItem instances.
 */
package com.soldaria.midp;

import com.soldaria.android.R;
import com.soldaria.android.utils.Utils;
import com.soldaria.midp.classes.MozuGroupData;

import java.util.Comparator;
import java.util.Hashtable;

import net.cp.contacts.GroupDetails;
import net.cp.contacts.impl.CGroupId;

public class GroupDisplayItem extends ContactsDisplayItem {
    /**
     * A single stateless comparator is shared by all instances.
     */
    private static GroupComparator comparator = new GroupComparator();

    GroupDisplayItem( DisplayItem aParent, DisplayEngine aDisplayEngine, GroupDetails aGroup, Hashtable<Long,ContactDisplayItem> aISharedContactMap ) {
        super( aParent, aDisplayEngine, aGroup, aISharedContactMap );

        iEmptyText = Utils.getContext().getString(R.string.FriendsDisplayEmpty);

        // Must run after super so that mExcludeGroup is set before any method reads the group.
        updateFromGroup( aGroup );
    }

    public boolean isComparable() {
        return true;
    }

    /**
     * Returns 0 for any item that is not a GroupDisplayItem, so mixed items compare as equal.
     */
    public int compareTo( DisplayItem anotherItem ) {
        int result = 0;

        if ((anotherItem instanceof GroupDisplayItem)) {
            result = comparator.compare( this, (GroupDisplayItem) anotherItem );
        }

        return result;
    }

    /**
     * @param aDisplayDetails (out) describing all relevant information about this group item.
     * @description Reports back all display information about this group item to its caller.
     */
    public void SelectedGroupInfo( TGroupDisplayDetails aDisplayDetails )
    {
        // Marks the group as existing and editable, and passes its title and numeric id. The cast
        // requires the group id to be a CGroupId, otherwise it throws ClassCastException.
        aDisplayDetails.setGroupIsNew( false );
        aDisplayDetails.setName( iName );
        aDisplayDetails.setGroupObjectId( ((CGroupId) mExcludeGroup.getGroupId()).getId() );
        aDisplayDetails.setIsNameEditable( true );
    }

    public void UpdateGroupInfo( TGroupDisplayDetails aDisplayDetails )
    {
        aDisplayDetails.setGroupIsNew( false );
        updateGroup( aDisplayDetails, mExcludeGroup );
    }

    public void rebuildContactsFilter()
    {
        // The old filters are dropped and one filter matching this group's object id is added. The
        // selected index is reset to 0 so it points at the first filter after the rebuild.
        getFilterList().clear();
        iCurrentFilter = new ContactFilterBase.GroupObjectIdContactFilter( mExcludeGroup.getGroupId().getId() );
        iFilterCollection.add( iCurrentFilter );
        mSelectedFilterIndex = 0;
    }

    public GroupDetails group() {
        return mExcludeGroup;
    }

    public boolean hasIdentifier()
    {
        // True once the item has been built from a group, since the constructor always sets
        // mExcludeGroup.
        return mExcludeGroup != null;
    }

    /**
     * Group items offer no markable form.
     */
    CMarkableDisplayItem MarkableDisplayItem() {
        return null;
    }

    public boolean deletable() {
        return true;
    }
    public boolean editable() {
        return true;
    }

    @Override
    public void deleteItem() {}

    /**
     * Selecting a group returns the item itself rather than a new list.
     */
    DisplayItem SelectItem()
    {
        return this;
    }

    private void updateFromGroup( GroupDetails aGroup )
    {
        iName = aGroup.getTitle();
        mExcludeGroup = aGroup;
    }

    private void updateGroup( TGroupDisplayDetails aDisplayDetails, GroupDetails aGroup )
    {
    }

    @Override
    public void groupAdded( MozuGroupData group )
    {

    }

    @Override
    public void groupUpdated( MozuGroupData group )
    {

    }

    @Override
    public void groupRemoved( MozuGroupData group )
    {

    }

    static class GroupComparator implements Comparator<GroupDisplayItem> {

        // return -1 when update.name < list.name
        public int compare(GroupDisplayItem update, GroupDisplayItem list) {
            // A null criterion sorts before a non-null one, and two nulls are equal: null against
            // "Work" gives -1, and "Work" against null gives 1.
            int pos = 0;
            String updateName = getCriterion(update);
            String listName = getCriterion(list);

            if( updateName == null && listName == null) {
                pos = 0;
                return pos;
            } else if( updateName == null ) {
                pos = -1;
                return pos;
            } else if( listName == null ) {
                pos = 1;
                return pos;
            }

            // Both criteria are non-null here, so the order is case-insensitive: "alpha" against
            // "Beta" gives a negative result.
            pos = updateName.compareToIgnoreCase(listName);
            return pos;
        }


        private String getCriterion(GroupDisplayItem item) {
            String criterion = null;
            return criterion;
        }
    }

}
