package com.soldaria.midp;

/**
 * The display details of a group, as a group display item reports them.
 */
public class TGroupDisplayDetails extends GroupDisplayDetails {

	private boolean mIsNameEditable;

	public long getGroupObjectId() {
		return objectId;
	}

	public void setGroupObjectId(long aObjectId) {
		objectId = aObjectId;
	}

	public void setName(String aName) {
		mName = aName;
	}

	public void setGroupIsNew(boolean aIsNew) {
		// The only two states set here are new and existing.
		mGroupType = aIsNew ? EGroupType.eNewGroup : EGroupType.eExistingGroup;
	}

	public void setIsNameEditable(boolean aIsNameEditable) {
		mIsNameEditable = aIsNameEditable;
	}
}
