package com.soldaria.midp;

/**
 * A display list whose items can be stepped through sideways.
 */
interface MNavigatesHorizontally {

	/**
	 * Tells whether NextItem has an item to move to.
	 */
	boolean HasNextItem();

	/**
	 * Tells whether PreviousItem has an item to move to.
	 */
	boolean HasPreviousItem();

	void NextItem();

	void PreviousItem();
}
