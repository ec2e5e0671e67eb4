/*
 * Holds a sync key paired with a page index; a new item starts with an empty key and page index
 * -1.
 */
package com.soldaria.midp.contacts.sync.impl;

public class TableSyncItem {
	/* Member Variables */
	private String syncKey;
	private int 	syncPageIndex;

	/* Constructor */
	public TableSyncItem() {
		syncKey = "";
		// -1 matches what ListChangesParser.getSyncPageIndex returns when no next page is present.
		syncPageIndex = -1;
	}

	/* Get & Set Methods */
	public void setSyncKey(String syncKey) {
		this.syncKey = syncKey;
	}

	public String getSyncKey() {
		return syncKey;
	}

	public void setPageIndex(int index) {
		this.syncPageIndex = index;
	}

	public int getPageIndex() {
		return syncPageIndex;
	}
}
