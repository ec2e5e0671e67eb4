/*
 * Holds an ordered list of child display items with a highlight position, and keeps an
 * identifier-to-item table in step with it. Adding, inserting, updating and removing follow the
 * same pattern: update the table, place the item in the vector, then shift the highlighted index
 * so it keeps pointing at the same item. Comparable items are placed by binary search, others
 * appended. The highlight is tracked by index or, once a highlighted item with an identifier is
 * chosen, by identifier, which HighlightedItem then prefers. ItemsChanged and ClearChanged read
 * and reset the per-item changed flags for redrawing.
 */
package com.soldaria.midp;

import com.soldaria.android.R;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Utils;

import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

abstract class DisplayItemList extends DisplayItem {

	/**
	 * Position of the highlighted item in iDisplayItems; each add, insert, update and remove below
	 * shifts it to follow the same item.
	 */
	protected Integer iHighlightedIndex = 0;
	long iHighlightedIdentifier = DisplayItem.UNDEFINED;//value is only considered if iHighlightedIdentifierDefined=true;
	boolean iHighlightedIdentifierDefined= false;

	int iTopIndex = 0;
	protected Vector<DisplayItem> iDisplayItems = new Vector<DisplayItem>();
	/**
	 * Only items whose hasIdentifier() is true are entered here, keyed by getIdentifier().
	 */
	protected Hashtable<Long, DisplayItem> iDisplayItemMap = new Hashtable<Long, DisplayItem>();
	boolean entryPoint;
	String iEmptyText;

	String iName;
	String iDescription;

	DisplayItemList(DisplayItem aParent, DisplayEngine aDisplayEngine) {
		super(aParent, aDisplayEngine);

		iEmptyText = Utils.getContext().getString(R.string.empty_directory);

	}

	/**
	 * Clears each changed child's flag and reports where to redraw: the index of the single
	 * changed item, or kRedrawAllItems once a second one is found. For example, only item 3
	 * changed gives 3, while items 3 and 5 give -1. With no changes it returns false and leaves 0.
	 */
	boolean ItemsChanged(IntegerWrapper aUpdateIndex) {

		boolean anyChanges = false;

		aUpdateIndex.value = 0;

		synchronized (iDisplayItems) {
			synchronized (iHighlightedIndex) {

				for (int i = 0; i < iDisplayItems.size(); ++i) {

					DisplayItem item = iDisplayItems.elementAt(i);

					if (item.Changed()) {

						item.ClearChanged();

						if (!anyChanges) {
							aUpdateIndex.value = i;
							anyChanges = true;
						}

						else {
							aUpdateIndex.value = DisplayItem.kRedrawAllItems;
						}
					}
				}

			}
		}

		return anyChanges;
	}

	/**
	 * Uses the identifier table when identifier tracking is on, otherwise the index; an index past
	 * the end gives null.
	 */
	public DisplayItem HighlightedItem() {
		DisplayItem returnItem = null;
		
		if(true==iHighlightedIdentifierDefined){
			returnItem =(DisplayItem)iDisplayItemMap.get(iHighlightedIdentifier) ;
		}else{
			synchronized (iHighlightedIndex) {
				if (iHighlightedIndex < iDisplayItems.size()) {
					returnItem = iDisplayItems.elementAt(iHighlightedIndex);
				} 
			}
		}

		return returnItem;
	}

	public int getHighlightedIndex() {
		return iHighlightedIndex;
	}

	// displayItem gets owned by this
	void AddDisplayItem(DisplayItem displayItem) {

		synchronized (iDisplayItems) {
			synchronized (iHighlightedIndex) {

				iChanged = true;
				if (displayItem.hasIdentifier()) {
					iDisplayItemMap.put(displayItem.getIdentifier() , displayItem);
				}
				;
				// comparable items go to their sorted position, others are appended
				int insertionIndex = iDisplayItems.size();
				if (displayItem.isComparable()) {
					insertionIndex = Collections.binarySearch(iDisplayItems,
							displayItem);
					// For a missing key binarySearch returns -(insertion point)-1, so -3 becomes
					// -2 and then 2.
					if (insertionIndex < 0) {
						insertionIndex++;
						insertionIndex *= -1;
					}
				}

				iDisplayItems.insertElementAt(displayItem, insertionIndex);

				// the currently highlighted item may have moved as it is bumped
				// along the list
				if (insertionIndex <= iHighlightedIndex
						&& iDisplayItems.size() > 1) {
					incHighlightedIndex();
				}

			}
		}

	} // end of method

	/**
	 * Places the item at a caller-given position regardless of ordering; i must lie within 0..size
	 * or Vector throws.
	 */
	void InsertDisplayItem(DisplayItem displayItem, int i) {
		synchronized (iDisplayItems) {
			synchronized (iHighlightedIndex) {

				iChanged = true;

				if (displayItem.hasIdentifier()) {
					iDisplayItemMap.put(displayItem.getIdentifier(), displayItem);
				}
				;

				iDisplayItems.insertElementAt(displayItem, i);

				// the currently highlighted item may have moved as it is bumped
				// along the list
				if (i <= iHighlightedIndex && iDisplayItems.size() > 1) {
					incHighlightedIndex();
				}

			}
		}

	}

	/**
	 * Drops the item from the table and the vector, moving the highlight back one when the removed
	 * slot was at or before it; any throwable is logged rather than passed on.
	 */
	void RemoveDisplayItem(DisplayItem displayItem) {
		try {

			synchronized (iDisplayItems) {
				synchronized (iHighlightedIndex) {

					iChanged = true;

					if (displayItem.hasIdentifier()) {
						iDisplayItemMap.remove(displayItem.getIdentifier());
					}
					;
					int index = findDisplayItemIndex(displayItem);
					if (index >= 0) {
						iDisplayItems.removeElementAt(index);
						if (iHighlightedIndex > 0 && index <= iHighlightedIndex) {
							decHighlightedIndex();
							// Keeps identifier tracking pointing at the item now at the shifted
							// index.
							if(iHighlightedIdentifierDefined){
								iHighlightedIdentifier = iDisplayItems.elementAt(
														iHighlightedIndex).getIdentifier();							
							}
							
						}
					}
				}
			}
		} catch (Throwable e) {
			Ln.e(e, "Error removing displayItem", e);
		}
	}

	protected void incHighlightedIndex() {
		synchronized (iHighlightedIndex) {
			iHighlightedIndex++;
		}
	}

	protected void decHighlightedIndex() {
		synchronized (iHighlightedIndex) {
			iHighlightedIndex--;
		}
	}
	
	protected void setHighlightedIndex(int index) {
		synchronized (iDisplayItems) {
			synchronized (iHighlightedIndex) {
				iHighlightedIndex = index;
			}
		}
	}

	/**
	 * Returns the item's position or -1. Comparable items are found by binary search followed by
	 * an identifier check; otherwise, or when the search misses, Vector.indexOf with equals is
	 * used.
	 */
	private int findDisplayItemIndex(DisplayItem displayItem) {
		int index = -1;

		try {

			synchronized (iDisplayItems) {
				synchronized (iHighlightedIndex) {

					if (displayItem.isComparable()) {
						index = Collections.binarySearch(iDisplayItems,
								displayItem);

					}
					if (index < 0) {
						// this isn't a sorted list so we have to barge
						// through here
						index = iDisplayItems.indexOf(displayItem);
					} else { // the binary search may hit an equally ordered item
						// with another identifier, so walk back and forward
						// from that index until the identifier matches
						if (iDisplayItems.get(index).getIdentifier() != displayItem
								.getIdentifier()) {
							int size = iDisplayItems.size();
							int backWalk = index;
							int forWalk = index;
							DisplayItem foundItem = null;

							// Walks outward from the hit, checking the left side first at each
							// step: a hit at 4 checks 4, then 3 and 5, then 2 and 6, until an
							// identifier matches or both ends are passed.
							while ( (backWalk >= 0	|| (forWalk < size) ) && foundItem == null ) {
								if ( (backWalk >= 0) &&  (iDisplayItems.get(backWalk).getIdentifier() == displayItem.getIdentifier()) ) {
									index = backWalk;
									foundItem = iDisplayItems.get(backWalk);
								} else if ( (forWalk < size) && (iDisplayItems.get(forWalk).getIdentifier() == displayItem.getIdentifier())) {
									index = forWalk;
									foundItem = iDisplayItems.get(forWalk);
								}
								--backWalk;
								++forWalk;
							}

							if (foundItem == null) {
								// oops, it isn't in the list after all
								index = -1;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// Any exception during the search is reported as not found.
			index = -1;
			Ln.w(e, "MOZUDISPLAYITEMERROR - find by ID borked!");
		}

		return index;
	}

	/**
	 * Re-sorts a changed item by removing it and adding it again through AddDisplayItem, which
	 * re-enters the table and shifts the highlight again.
	 */
	void UpdateDisplayItem(DisplayItem displayItem) {
		synchronized (iDisplayItems) {
			synchronized (iHighlightedIndex) {
				iChanged = true;
				int index;
				if(  (true ==iHighlightedIdentifierDefined)
						&& displayItem.hasIdentifier()
						&& iHighlightedIdentifier==displayItem.getIdentifier()){
						// For the highlighted item the removal uses equals and the highlight steps
						// back one if above 0; AddDisplayItem may step it forward again when
						// reinserting at or before it.
						iDisplayItems.remove(displayItem);
						if (iHighlightedIndex > 0) {
							decHighlightedIndex();
						}
					}else{					
						index = findDisplayItemIndex(displayItem);
		
						if (index >= 0) {
							iDisplayItems.removeElementAt(index);
		
							if (iHighlightedIndex > 0 && index <= iHighlightedIndex) {
								decHighlightedIndex();
							}
		
						}
					}
				AddDisplayItem(displayItem);
			}
		}
	}

	/**
	 * Moves the highlight to aIndex and, when that names an existing item, notifies the item and
	 * switches tracking to its identifier if it has one, else back to index tracking.
	 */
	void ItemHighlighted(int aIndex) {
		synchronized (iDisplayItems) {
			synchronized (iHighlightedIndex) {

				setHighlightedIndex(aIndex);
				if (iHighlightedIndex < iDisplayItems.size()) {
					
						DisplayItem selectedItem = iDisplayItems.elementAt(iHighlightedIndex);
						
						if (selectedItem != null) {
							
							
							selectedItem.ItemHighlighted();
	//Set-up what you will reference next, by ItemHighlightedByIdentifier
							if (selectedItem.hasIdentifier()) {
								iHighlightedIdentifierDefined = true;
								iHighlightedIdentifier = selectedItem.getIdentifier();
							} else {
								//can't reference by identifier until you set this off...
								iHighlightedIdentifierDefined = false;
								iHighlightedIdentifier = DisplayItem.UNDEFINED;
							}
						} 
				} 
			}
		}

	} //end of method
	
	
	/**
	 * An unknown id changes nothing; otherwise tracking switches to the identifier, the item is
	 * notified, and the index follows when the item is found in the vector.
	 */
	public void ItemHighlightedByIdentifier(long id){
		DisplayItem selectedItem = (DisplayItem)iDisplayItemMap.get(id);
			
		if (selectedItem != null) {
			if (selectedItem.hasIdentifier()) {
				iHighlightedIdentifierDefined = true;
				iHighlightedIdentifier = selectedItem.getIdentifier();
			} else {
				//can't reference by identifier until you set this off...
				//it is initialized off (it's default value) but just in case..
				iHighlightedIdentifierDefined = false;
				iHighlightedIdentifier = DisplayItem.UNDEFINED;
			}			
		
			selectedItem.ItemHighlighted();
		
			int index = findDisplayItemIndex(selectedItem);
			if(index>=0){
				setHighlightedIndex(index);
				return;
			}
		}
	}

	void TopIndexMoved(int aIndex) {
		iTopIndex = aIndex;
	}

	int TopIndex() {
		return iTopIndex;
	}

	/**
	 * Empties both collections and resets the highlight to index 0 with identifier tracking off.
	 */
	protected void ClearDisplayItems() {
		synchronized (iDisplayItems) {
			synchronized (iHighlightedIndex) {

				iDisplayItems.removeAllElements();
				iDisplayItemMap.clear();
				setHighlightedIndex(0);
				iHighlightedIdentifierDefined = false;
				iHighlightedIdentifier = DisplayItem.UNDEFINED;

			}
		}

	} //end of method

	/**
	 * Returns what the highlighted item gives from SelectItem, cast to a list, or null when the
	 * index is past the end.
	 */
	DisplayItemList SelectHighlightedItem() {
		synchronized (iDisplayItems) {
			synchronized (iHighlightedIndex) {

				if (iHighlightedIndex < iDisplayItems.size()) {

					return (DisplayItemList) iDisplayItems.elementAt(iHighlightedIndex).SelectItem();

				}
			}
		}

		return null;

	} //end of method
	
	public  DisplayItemList selectHighlightedItem() {
		return SelectHighlightedItem();
	}
	
	abstract DisplayItemList returnFromSelection();


	/**
	 * Clears the flag of each child as well as this list's own flag.
	 */
	@Override
	void ClearChanged() {
		synchronized (iDisplayItems) {
			synchronized (iHighlightedIndex) {

				for (int i = 0; i < iDisplayItems.size(); ++i) {

					DisplayItem item = iDisplayItems.elementAt(i);

					if (item.Changed()) {
						item.ClearChanged();
					}
				}
				iChanged = false;

			}
		}

	} // end of method

	public int ItemCount() {
		return iDisplayItems.size();
	}

	void ResetSelection() {
		SetHighlight();
		iTopIndex = 0;
	}

	void ResetThumbnails() {

	}

	void SetHighlight() {
		setHighlightedIndex(0);
	}

	/**
	 * Searches depth-first: true when aDisplayItem is a direct child by identity or lies in any
	 * child's subtree.
	 */
	@Override
	boolean HasChild(DisplayItem aDisplayItem) {
		synchronized (iDisplayItems) {
			synchronized (iHighlightedIndex) {

				boolean found = false;

				for (int i = 0; i < iDisplayItems.size() && !found; ++i) {
					DisplayItem item = iDisplayItems.elementAt(i);
					if (item == aDisplayItem) {
						found = true;
					} else {
						found = item.HasChild(aDisplayItem);
					}
				}

				return found;

			}
		}
	}

	int firstItemIndex() {
		return 0;
	}

	/**
	 * An empty list reports 0, the same as firstItemIndex.
	 */
	int lastItemIndex() {
		synchronized (iDisplayItems) {
			synchronized (iHighlightedIndex) {
				return iDisplayItems.size() == 0 ? 0
						: (iDisplayItems.size() - 1);
			}
		}
	} // end of method

	/**
	 * True when the engine has this list selected or the engine's current list lies somewhere
	 * beneath it.
	 */
	boolean userSelected() {
		return iDisplayEngine.IsSelected(this)
				|| HasChild(iDisplayEngine.getCurrentItemList());
	}

	/**
	 * Finds this list among the parent's children by identity and makes that slot the parent's
	 * highlight; the parent must be a DisplayItemList for the cast to hold.
	 */
	void setParentsHighlightedItem() {
		if (iParent != null) {
			DisplayItemList parent = (DisplayItemList) iParent;
			for (int t = 0; t < parent.ItemCount(); t++) {
				if (parent.displayItem(t) == this) {
					parent.setHighlightedIndex(t);
				}
			}
		}
	} // end of method

	/**
	 * Gives null for an index at or past the end.
	 */
	public DisplayItem displayItem(int index) {
		synchronized (iDisplayItems) {
			synchronized (iHighlightedIndex) {

				if (index < iDisplayItems.size()) {
					return iDisplayItems.elementAt(index);
				}
				return null;
			}
		}
	}

	boolean ready() {
		return true;
	}

	void setName(String name) {
		// Appends to the existing name rather than replacing it.
		iName = iName.concat(name);
	}

	public String name() {
		return iName;
	}

	public String emptyText() {
		return iEmptyText;
	}

	public boolean isEntryPoint() {
		return entryPoint;
	}

	public void setEntryPoint(boolean firstEntry) {
		this.entryPoint = firstEntry;
	}

} // end of class
