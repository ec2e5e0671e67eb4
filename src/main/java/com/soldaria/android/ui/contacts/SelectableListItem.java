package com.soldaria.android.ui.contacts;

/**
 * An entry of a list the user picks from: the name shown, a second line, and the id of the object it stands for.
 */
public class SelectableListItem {

	public final String name;
	public final String detail;
	/**
	 * The fields are final, so an item never changes once built.
	 */
	public final long id;

	public SelectableListItem(String name, String detail, long id) {
		this.name = name;
		this.detail = detail;
		this.id = id;
	}
}
