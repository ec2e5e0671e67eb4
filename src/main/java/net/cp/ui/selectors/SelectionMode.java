/*
 * Names the two ways a selector can pick items: exactly one, or several.
 */
package net.cp.ui.selectors;

public enum SelectionMode {
	SINGLE,
	MULTIPLE
}
