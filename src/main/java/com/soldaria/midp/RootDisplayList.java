/*
 * Root display list that creates an imaging item, a contacts item and a groups item in initialise.
 * The accessors hand these back, and each is null until initialise runs.
 */
package com.soldaria.midp;

public class RootDisplayList extends MainDisplayItemList {

	ImagingDisplayItem imagingDisplayItem = null;
	ContactsDisplayItem contactsDisplayItem = null;
	GroupsDisplayItem groupsDisplayItem = null;
	
	/**
	 * The root list passes null to the superclass where other lists pass their parent.
	 */
	RootDisplayList(DisplayEngine engine) {
		super(null, engine);
	}
	
	void initialise() {
		
		imagingDisplayItem = new ImagingDisplayItem(this, iDisplayEngine);
		AddDisplayItem(imagingDisplayItem);
		contactsDisplayItem = new ContactsDisplayItem(this, iDisplayEngine, null);
		AddDisplayItem(contactsDisplayItem);
		// The groups item takes its contact map from the contacts item, so the contacts item must
		// be created first.
		groupsDisplayItem = new GroupsDisplayItem(this, iDisplayEngine, contactsDisplayItem.getAllContactMap());
		AddDisplayItem(groupsDisplayItem);
	}
	
	public ContactsDisplayItem contactsDisplayItem() 
	{ 
		return contactsDisplayItem; 
	}
	
	public GroupsDisplayItem groupsDisplayItem() 
	{ 
		return groupsDisplayItem; 
	}
	
	public ImagingDisplayItem imagingDisplayItem()
	{ return imagingDisplayItem; }
}
