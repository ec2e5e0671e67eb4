/*
 * Builds one row listing the titles of every group a contact belongs to, separated by commas. It
 * passes null as the entry and overrides fillFromDataEntry with an empty body, so all the work
 * happens in its own constructor after the base constructor returns.
 */
package net.cp.ui.contacts.displayview.contactviewitem;

import android.content.Context;

import com.soldaria.android.R;
import com.soldaria.android.configuration.Implementations;

import java.util.Collection;
import java.util.HashSet;

import net.cp.contacts.GroupDetails;
import net.cp.contacts.abstraction.IGroupId;
import net.cp.contacts.abstraction.datatype.IGroupMembership;

public class GroupMembershipContactViewItem extends BaseContactViewItem 
{
	Collection<IGroupMembership> groupEntries;
	HashSet<IGroupId> groupIds;
	
	public GroupMembershipContactViewItem(Context context, Collection<IGroupMembership> dataEntry) {
		super(context, null);
		groupEntries = dataEntry;
		groupIds = new HashSet<IGroupId>();
		_title = _context.getString(R.string.label_groups);
		_value = "";
		for (IGroupMembership groupType : dataEntry) {
			long groupId = groupType.getGroupRowId();
			IGroupId gid = Implementations.getTransactionFactory().createGroupID(groupId);
			GroupDetails gd = Implementations.getAddressBookV2().readGroupDetails(gid);
			
			// Memberships that point at the same group are listed once. The id is recorded even
			// when no group details are found, and in that case no title is added.
			if (!groupIds.contains(gid)) {
				groupIds.add(gid);
				
				if (gd != null)
					_value += gd.getTitle() + ", ";
			}
		}
		
		// Drops the trailing separator, so "Family, Work, " becomes "Family, Work". With no
		// titles, the value stays empty.
		if (_value.endsWith(", "))
			_value = _value.substring(0, _value.length()-2);
	}

	/**
	 * Left empty so that the base constructor does not read the null data entry.
	 */
	@Override
	protected void fillFromDataEntry() {
	}

}
