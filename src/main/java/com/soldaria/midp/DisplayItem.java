/*
 * Base type for entries shown by the display engine. Each item keeps a changed flag, set on
 * construction and by SetChanged, that lists read and clear when redrawing, plus a parent link and
 * the shared engine. The defaults describe a plain item with no identifier, no children and no
 * edit or delete support, which subclasses override.
 */
package com.soldaria.midp;

public abstract class DisplayItem implements Comparable<DisplayItem> {
	static final int kMaxLineInfoSize = 30;

	DisplayItem(DisplayItem parent, DisplayEngine displayEngine) {
		this.iParent = parent;
		this.iDisplayEngine = displayEngine;
		this.iChanged = true;
	}

	/**
	 * Sentinel update index meaning every item must be redrawn.
	 */
	static final int kRedrawAllItems = -1;

	public void deleteItem() {
	}

	@Override
	public int compareTo(DisplayItem item) {
		return 1;
	}

	boolean HasChild(DisplayItem aDisplayItem) {
		return false;
	}

	void ItemHighlighted() {
	}

	boolean Changed() {
		return iChanged;
	}

	void ClearChanged() {
		iChanged = false;
	}

	void SetChanged() {
		this.iChanged = true;
	}

	public abstract boolean isComparable();

	DisplayItem SelectItem() {
		return this;
	}

	CMarkableDisplayItem MarkableDisplayItem() {
		return null;
	}

	public boolean deletable() {
		return false;
	}

	public boolean editable() {
		return false;
	}

	int displayItemType() {
		return EType.ENormal;
	}

	class EType {
		public static final int ENormal = 0;
		public static final int EAdvert = 1;
		public static final int EAddItem = 2;
	} // end internal class EType

	public boolean hasIdentifier() {
		return false;
	}

	public long getIdentifier() {
		return UNDEFINED;
	};

	protected boolean iChanged;
	protected DisplayItem iParent; // the parent that contains DisplayItems
	protected DisplayEngine iDisplayEngine; // shared by all items
	public static final long UNDEFINED = -1;
}
