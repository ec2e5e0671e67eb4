/*
 * Models a named group of member IDs with a description, system flag, modification time and type,
 * stored as six indexed properties through CogAbstractObject. Construction registers the
 * properties, calls initialiseObject at priority 400 and then turns on skipping of empty
 * properties for the underlying object. Members live in one string-array property. addMember,
 * removeMember and containsMember each read that whole array, and the first two write back a new
 * array when they change it. getGroupType and setGroupType translate between the GroupType enum
 * and the stored codes 0 and 1, and GroupComparator orders groups by name regardless of case.
 */
package com.soldaria.midp.classes;

import com.soldaria.midp.CogArrayData;
import com.soldaria.midp.CogObjectData;
import com.soldaria.midp.CogPropertyLookup;
import com.soldaria.midp.CogStringData;
import com.soldaria.midp.CogUIntData;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;

public class MozuGroupData extends CogAbstractObject implements Serializable {
	private static final long serialVersionUID = 3L;

	// Constants
	private static final int NUMBER_OF_PROPS = 6;
	public static final int VERSION = 3;
	public static final long CLASSID = 5002;
	public static final int DEFAULT_PRIORITY = 400;

	// Group types
	private static final int CONTACT_GROUP = 0;
	private static final int PTT_GROUP = 1;

	// Property indices
	public static final int NAME = 0;
	public static final int DESCRIPTION = 1;
	public static final int MEMBERS = 2;
	public static final int SYSTEM_GROUP = 3;
	public static final int MODIFY_TIME = 4;
	public static final int GROUP_TYPE = 5;

	public static Object LOCK = new Object();

	public static enum GroupType {
		ContactGroup, 
		PTTGroup;
	}

	// Orders groups by name, ignoring case
	public static class GroupComparator implements Comparator<MozuGroupData> {
		public int compare(MozuGroupData group1, MozuGroupData group2) {
			// Uses compareToIgnoreCase, so "alpha" and "Alpha" compare as equal (0) and sort next
			// to each other.
			return group1.getName().compareToIgnoreCase(group2.getName());
		}
	}

	public MozuGroupData(long ijid, long parentijid) {
		addProperty(new CogStringData(NAME,""));
		addProperty(new CogStringData(DESCRIPTION,""));
		addProperty(new CogArrayData(MEMBERS,2L));
		addProperty(new CogUIntData(SYSTEM_GROUP, 0));
		// Modify time is kept as a string property that starts at "0".
		addProperty(new CogStringData(MODIFY_TIME,"0"));
		addProperty(new CogUIntData(GROUP_TYPE, 0));

		initialiseObject(ijid,parentijid,DEFAULT_PRIORITY);
		// Runs after initialiseObject, on the object returned by getCogObject(). The wrapping
		// constructor does not set it.
		getCogObject().setSkipEmptyProperties(true);
	}

	public MozuGroupData(long parentijid) {
		this(-1L,parentijid);
	}

	public MozuGroupData(CogObjectData object) {
		// Adopts the given object as is, without adding properties or changing its skip-empty
		// setting.
		obj = object;
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("MozuGroupData")
		.append(" getName(): ")
		.append(getName())
		.append(" getDescription(): ")
		.append(getDescription())
		.append(" getMembers(): ")
		.append(getMembersString())
		.append(" getGroupType(): ")
		.append(getGroupType().toString())
		.append(" getSystemGroup(): ")
		.append(getSystemGroup());
		return buffer.toString();
	}

	/******* Access Methods **************************/
	public String getName() {
		return getString(NAME);
	}

	public String getDescription() {
		return getString(DESCRIPTION);
	}

	public String[] getMembers() {
		return getStringArray(MEMBERS);
	}

	/**
	 * getSystemGroup and isSystemGroup read the same SYSTEM_GROUP property, one as a long and one
	 * as a boolean.
	 */
	public long getSystemGroup() {
		return getLong(SYSTEM_GROUP);
	}

	public boolean isSystemGroup() {
		return getBoolean(SYSTEM_GROUP);
	}

	public String getModifyTime() {
		return getString(MODIFY_TIME);
	}

	/*********** Update Methods **************************/

	public void setModifyTime(String modifyTime) {
		setString(MODIFY_TIME,modifyTime);
	}

	public void setName(String name) {
		setString(NAME,name);
	}

	public void setDescription(String description) {
		setString(DESCRIPTION,description);
	}

	public void setMembers(String[] members) {
		setStringArray(MEMBERS,members);
	}

	public void setSystemGroup(long systemGroup) {
		setLong(SYSTEM_GROUP,systemGroup);
	}

	/******************************************************************
	 * Cog Abstract Implementations
	 ******************************************************************/

	protected long getObjectState(){
		return CogObjectData.NO_OBJECT_STATE;
	}

	protected int getNumberOfProps() {
		return NUMBER_OF_PROPS;
	}

	public long getClassID() {
		return CLASSID;
	}

	protected long getVersion() {
		return VERSION;
	}

	/******************************************************************
	 * Public Utility Methods
	 ******************************************************************/

	public void set(MozuGroupData data) {
		// Copies name, description, system flag, modify time and members from another group, but
		// not the group type. If the source's member array is null, this group's members are left
		// as they were. Otherwise a fresh array copy is passed on rather than the source's own
		// array object.
		this.setName(data.getName());
		this.setDescription(data.getDescription());
		this.setSystemGroup(data.getSystemGroup());
		this.setModifyTime(data.getModifyTime());
		String[] members = data.getMembers();
		if(members != null) {
			String[] array = new String[members.length];
			System.arraycopy(members,0,array,0,members.length);
			this.setMembers(array);
		}
	}

	public GroupType getGroupType() {
		GroupType get_group_type = GroupType.ContactGroup;
		// Starts from the default int value and reads GROUP_TYPE only when an object exists and
		// the property is not at its default. Any code other than 0 or 1 leaves the result as
		// ContactGroup: a stored 1 gives PTTGroup, while a stored 7 gives ContactGroup.
		long group_type = CogPropertyLookup.DEFAULT_INT_DATA.getProperty();
		if(obj != null && !isDefault(GROUP_TYPE)) {
			group_type = getLong(GROUP_TYPE);
		}
		
		if(group_type == PTT_GROUP) {
			get_group_type = GroupType.PTTGroup;
		}
		else if (group_type == CONTACT_GROUP)
		{
			get_group_type = GroupType.ContactGroup;
		}
		return get_group_type;
	}

	public void setGroupType(GroupType group_type) {
		// A null argument matches neither branch and stores CONTACT_GROUP, which is 0.
		long set_group_type = CONTACT_GROUP;
		if(group_type == GroupType.PTTGroup) {
			set_group_type = PTT_GROUP;
		}
		else if(group_type == GroupType.ContactGroup)
		{
			set_group_type = CONTACT_GROUP;
		}
		setLong(GROUP_TYPE,set_group_type);
	}

	public boolean addMember(String uid) {
		boolean updated = false;
		// Appends only when uid is absent, so a duplicate returns false and leaves the array
		// unchanged. Otherwise a copy one slot longer is built: {"a","b"} plus "c" gives
		// {"a","b","c"}.
		if(!containsMember(uid)) {
			String[] prev = getMembers();
			String[] members = new String[prev.length+1];
			System.arraycopy(prev,0,members,0,prev.length);
			members[prev.length] = uid;
			setMembers(members);
			updated = true;
		}
		return updated;
	}

	public boolean removeMember(String uid) {
		boolean updated = false;
		String[] prev = getMembers();
		if(Arrays.asList(prev).contains(uid)) {
			// When the match is in an array of length 1, the members become an empty array.
			if(prev.length<=1) {
				setMembers(new String[0]);
			}
			else {
				// Copies every element not equal to uid into a new array one shorter, keeping
				// their order: {"a","b","c"} without "b" gives {"a","c"}.
				String[] members = new String[prev.length-1];
				int a = 0;
				for(int i=0;i<prev.length;i++) {
					if(!prev[i].equals(uid)) {
						members[a++]=prev[i];
					}
				}
				setMembers(members);
			}
			updated = true;
		}
		return updated;
	}

	public boolean containsMember(String uid) {
		String[] prev = getMembers();
		// Linear search using equals over the current member array.
		return Arrays.asList(prev).contains(uid);
	}

	public String getMembersString() {
		String[] members = getMembers();
		String groupmembers = "";
		StringBuffer buffer = new StringBuffer();
		
		// With no members the result is the empty string. Otherwise each member is followed by a
		// comma and the final comma is deleted, so {"a","b"} gives "a,b".
		if(members.length > 0)
		{
			for(int i=0;i<members.length;i++) {
				buffer.append(members[i]).append(',');
			}
			buffer.deleteCharAt(buffer.length()-1);
			groupmembers = buffer.toString();
		}
		return groupmembers;
	}
}
