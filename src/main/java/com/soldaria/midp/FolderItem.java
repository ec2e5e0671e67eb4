/*
 * Folder entry holding a Vector of child items plus top and highlighted indices, and reporting its
 * type as a folder.
 */
package com.soldaria.midp;

import java.util.Vector;

class FolderItem extends FolderItemBase {
    private int iTopItem;
    private int iHighlightedItem;
    private Vector iContents = new Vector();

    public int ItemCount() {
        return iContents.size();
    }

    public int HighlightedItem() {
        return iHighlightedItem;
    }

    public int TopItem() {
        return iTopItem;
    }

    /**
     * A null or empty display name marks the root; null is tested first.
     */
    public boolean RootFolder() {
        return iDisplayName == null || iDisplayName.length() == 0;
    }

    @Override
    public int getType() {
        return KFOLDER_ITEM;
    }
}
