/*
 * Keeps a marked flag and a mark type for a display item; constructors set either or both, and
 * callers can set, toggle or read them.
 */
package com.soldaria.midp;

class CMarkableDisplayItem
{
    /**
     * Named mark type codes; the int field takes any value, so nothing limits it to these three.
     */
    public static final int MARKTYPE_NONE = 0;
    public static final int MARKTYPE_REMOVE = 1;
    public static final int MARKTYPE_ADD = 2;

    private boolean iMarked;
    private int iMarkType;

    CMarkableDisplayItem()
    {
        iMarked = false;
        iMarkType = MARKTYPE_NONE;
    }

    CMarkableDisplayItem(int markType)
    {
        iMarked = false;
        iMarkType = markType;
    }

    CMarkableDisplayItem(boolean marked, int markType)
    {
        iMarked = marked;
        iMarkType = markType;
    }

    void SetMarked(boolean marked)
    {
        iMarked = marked;
    }

    void SetMarked(boolean marked, int markType)
    {
        iMarked = marked;
        iMarkType = markType;
    }

    boolean Marked()
    {
        return iMarked;
    }

    void ToggleMarked()
    {
        iMarked = !iMarked;
    }

    int MarkType()
    {
        return iMarkType;
    }
}
