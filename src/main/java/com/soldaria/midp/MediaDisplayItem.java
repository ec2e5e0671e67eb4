/*
 * Wraps a MediaItem as a display-tree node and orders nodes by their media items.
 * compareTo(DisplayItem) uses a shared comparator that reverses the media item order, while
 * compareTo(MediaDisplayItem) keeps the natural order, so the two return opposite signs for the
 * same pair. Nodes of other display types compare as equal.
 */
package com.soldaria.midp;

import java.util.Comparator;

//------------------------------------------------------------------------------

class MediaDisplayItem extends DisplayItem
{
    /**
     * Stateless, so one static instance serves every comparison.
     */
    private static MediaDisplayItemComparator comparator = new MediaDisplayItemComparator();

    protected MediaItem mMediaItem;

    // --------------------------------------------------------------------------------
    MediaDisplayItem(DisplayItem parent, DisplayEngine displayEngine, MediaItem mediaItem)
    {
        super(parent, displayEngine);
        this.mMediaItem = mediaItem;
    }

    // --------------------------------------------------------------------------------
    @Override
    public int compareTo(DisplayItem o){
        if (o instanceof MediaDisplayItem) {
            // Descending: with media items ordered a < b, the node holding a sorts after the node
            // holding b.
            return comparator.compare(this, (MediaDisplayItem) o);
        } else {
            // Any non-media display item compares as equal, which leaves its relative order to the
            // sort.
            return 0;
        }
    }

    // --------------------------------------------------------------------------------
    public int compareTo(MediaDisplayItem o)
    {
        // Ascending, which is the opposite of the DisplayItem overload above.
        return this.mMediaItem.compareTo(o.mMediaItem);
    }


    // --------------------------------------------------------------------------------
    @Override
    public boolean isComparable(){
        return true;
    }

    // --------------------------------------------------------------------------------
    void GetLineInfo(String address, String number)
    {
    }

    // --------------------------------------------------------------------------------
    public MediaItem MediaItem()
    {
        return this.mMediaItem;
    }

    // --------------------------------------------------------------------------------
    public void update(MediaItem diff)
    {
        // Reassigns only when a different object is passed in; the same reference is left as it
        // is.
        if (diff != this.mMediaItem )
        {
            this.mMediaItem = diff;
        }
    }

    // --------------------------------------------------------------------------------
    public static class MediaDisplayItemComparator implements Comparator<MediaDisplayItem>
    {
        // --------------------------------------------------------------------------------
        @Override
        public int compare(MediaDisplayItem o1, MediaDisplayItem o2)
        {
            // The arguments are swapped to give descending order.
            return o2.mMediaItem.compareTo(o1.mMediaItem);
        }

        // --------------------------------------------------------------------------------

    }
}
