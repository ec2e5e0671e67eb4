/*
 * Represents a contact's membership in a group, stored either by the group's row id or by its
 * source id in the platform GroupMembership columns. Each constructor fills at most one of the
 * two. Neither value can be changed afterwards because the setters are private. Memberships are
 * compared through an ordered list of row id and source id strings.
 */
package net.cp.contacts.impl.datatype;

import android.provider.ContactsContract.CommonDataKinds.GroupMembership;

import com.soldaria.android.utils.Utils;

import java.util.ArrayList;
import java.util.Collection;

import net.cp.contacts.abstraction.IGroupId;
import net.cp.contacts.abstraction.datatype.IDataEntry;
import net.cp.contacts.abstraction.datatype.IGroupMembership;
import net.cp.contacts.impl.CDataEntryBase;

/**
 * AndroidNative implementation of the IGroupMembership interface
 * 
 * 
 */
public class CGroupMembership extends CDataEntryBase implements
		IGroupMembership {
	public static final String MIMETYPE = GroupMembership.CONTENT_ITEM_TYPE;

	// DATA
	public static final String GROUP_ROW_ID = GroupMembership.GROUP_ROW_ID;
	public static final String GROUP_SOURCE_ID = GroupMembership.GROUP_SOURCE_ID;

	/**
	 * Create
	 */
	public CGroupMembership() {
		super();
	}

	public CGroupMembership(IGroupId group) {
		super();
		// The group's long id is narrowed to an int by Utils.safeLongToInt before being stored as
		// the row id.
		setGroupRowId(Utils.safeLongToInt(group.getId()));
	}

	public CGroupMembership(String group_sourceid) {
		super();
		setGroupSourceId(group_sourceid);
	}

	@Override
	public String getMimetype() {
		return MIMETYPE;
	}

	@Override
	public int getGroupRowId() {
		int value = -1;

		try {
			value = getIntegerAt(GROUP_ROW_ID);
		} catch (Exception ex) {
			handleTypeException(ex);
		}

		return value;
	}

	private void setGroupRowId(int row_id) {
		setIntegerAt(GROUP_ROW_ID, row_id);
	}

	@Override
	public String getGroupSourceId() {
		String value = null;

		try {
			value = getStringAt(GROUP_SOURCE_ID);
		} catch (Exception ex) {
			handleTypeException(ex);
		}

		return value;
	}

	private void setGroupSourceId(String group_sourceid) {
		setStringAt(GROUP_SOURCE_ID, group_sourceid);
	}

	@Override
	public int compareTo(IDataEntry data) {
		int result = 0;

		if (data instanceof IGroupMembership) {
			IGroupMembership group_membership = (IGroupMembership) data;
			result = compare(getStringsForComparisson(
					new ArrayList<String>(), this),
					getStringsForComparisson(new ArrayList<String>(),
							group_membership));
		}

		return result;
	}

	protected Collection<String> getStringsForComparisson(
			Collection<String> data, IGroupMembership group_membership) {
		// Row id comes first, as a decimal string; a membership built from a source id alone still
		// contributes whatever getGroupRowId returns for it.
		data.add(Integer.toString(group_membership.getGroupRowId()));
		data.add(group_membership.getGroupSourceId());
		return data;
	}
}
