package com.soldaria.midp;

/**
 * A list shown at the top of the display hierarchy (files, contacts, groups).
 */
abstract class MainDisplayItemList extends DisplayItemList {

	MainDisplayItemList(DisplayItem aParent, DisplayEngine aDisplayEngine) {
		super(aParent, aDisplayEngine);
	}

	/**
	 * Called when the list becomes the current one.
	 */
	void ItemSelected() {
	}

	/**
	 * Called when the list is current and its contents may have changed.
	 */
	void RefreshView() {
	}

	/**
	 * Called when the comments on the list's items may have changed.
	 */
	void refreshComments() {
	}

	/**
	 * @return the list's sideways navigation, or null if it has none
	 */
	MNavigatesHorizontally NavigatesHorizontally() {
		// By default a main list has no sideways navigation; lists that step sideways override
		// this.
		return null;
	}

	@Override
	DisplayItemList returnFromSelection() {
		// A main list goes back to its parent, which must be a DisplayItemList or the cast throws.
		return (DisplayItemList) iParent;
	}

	@Override
	public boolean isComparable() {
		// Main lists always report themselves as not comparable.
		return false;
	}
}
