package com.soldaria.midp;

/**
 * Receives each element as the streaming parse of a document closes it.
 */
public interface Listener {

	/**
	 * @param aElement the element just closed, with its children
	 * @return true if the element has been dealt with and its children can be dropped
	 */
	boolean processed(Element aElement);
}
