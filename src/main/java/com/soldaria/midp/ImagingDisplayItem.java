/*
 * Lists the imaging service's replicated media as MediaDisplayItem entries, sorted by their
 * natural order. SelectItem rebuilds the list from the service, and the synchronized notifier
 * callbacks add, update or remove single entries by refId, re-sort and then ask the engine to
 * redraw. View 3 is the file list, and returning from view 4 goes back to it.
 */
package com.soldaria.midp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImagingDisplayItem extends AllFilesDisplayItem implements MImagingServiceEngineNoifier
{
    /**
     * Field initializers run after the super constructor returns, so iDisplayEngine is already set
     * here.
     */
    ImagingServiceEngine mImagingServiceEngine = iDisplayEngine.replicationEngine().imagingServiceEngine();

    ImagingDisplayItem( DisplayItem aParent, DisplayEngine aDisplayEngine )
    {
        super( aParent, aDisplayEngine );
       
        iDisplayEngine.replicationEngine().imagingServiceEngine().installNotifier( this );
    }

    private void sortList()
    {
        // Sorts by natural order, so every display item must be Comparable or this throws
        // ClassCastException.
        Collections.sort(iDisplayItems);
    }

    DisplayItemList returnFromSelection()
    {
        DisplayItemList newList = null;

        // Leaving view 4 returns to view 3 in this list. Leaving the list itself empties it, and
        // SelectItem refills it on the next visit.
        if ( iDisplayEngine.currentView() == 4 )
        {
            iDisplayEngine.setCurrentView( 3 );
            newList = this;
        }
        else
        {
            ClearDisplayItems();
            newList = (DisplayItemList) iParent;
        }

        return newList;
    }

    void ViewInfo( StringBuffer aText )
    {
        // Leaves the buffer empty, so no info text is shown for this list.
        aText.setLength( 0 );
    }

    DisplayItemList SelectHighlightedItem( )
    {
        return null;
    }

    DisplayItem SelectItem( )
    {
        // view 3: imaging files list
        iDisplayEngine.setCurrentView( 3 );

        List<MediaItem> mediaItems;
        mediaItems = iDisplayEngine.replicationEngine().imagingServiceEngine().getReplicatedMediaItems();

        // Uses the same monitor as the synchronized callbacks, so clearing, rebuilding and sorting
        // cannot interleave with a notification.
        synchronized ( this )  {
            this.ClearDisplayItems();
            BuildMediaDisplayList( mediaItems );
            sortList();

            return this;
        }
    }

    private void BuildMediaDisplayList( List<MediaItem> aMediaItems ) {

        // Adds entries in the service's order, and sortList reorders them afterwards.
        for ( int i=0;
              i < aMediaItems.size();
              i++ )
        {
            MediaItem iItem = aMediaItems.get( i );

            MediaDisplayItem newItem = new MediaDisplayItem( this, iDisplayEngine, iItem );

            this.AddDisplayItem( newItem );
        }
    }

    public MediaDisplayItem FindMediaDisplayItem( long aRefId )
    {
        MediaDisplayItem iFolderItem;

        // Linear scan by refId that returns the first match, or null when none matches.
        for ( int i = 0; i < ItemCount(); ++i )
        {
            final DisplayItem item = displayItem( i );

            if ( null != item &&
                    ( item instanceof MediaDisplayItem ) )
            {
                iFolderItem = (MediaDisplayItem) item;
                if ( iFolderItem.MediaItem().refId() == aRefId )
                    return iFolderItem;
            }
        }

        return null;
    }

    synchronized public void mediaItemStatusChanged( MediaItem aItem ) {
        MediaDisplayItem iMediaItem;

        // An unknown refId leaves the items as they are, but the list is still re-sorted and
        // redrawn.
        iMediaItem = FindMediaDisplayItem( aItem.refId() );
        if ( iMediaItem != null )
            iMediaItem.update( aItem );

        sortList();

        SetChanged();
        iDisplayEngine.updateDisplay();
    }

    synchronized public void FileAddedToFolder( MediaItem aItem ) {
        MediaDisplayItem iFileItem;
        iFileItem = FindMediaDisplayItem( aItem.refId() );
        // Adding a refId that is already listed does nothing, so the same file never appears
        // twice.
        if ( iFileItem == null ) {
        iFileItem = new MediaDisplayItem( this, iDisplayEngine, aItem );
            AddDisplayItem( iFileItem );

            sortList();

            SetChanged();
            iDisplayEngine.updateDisplay();
        }
    }
    synchronized public void FileRemovedFromFolder( MediaItem aItem, boolean aAreErrors ) {
        MediaDisplayItem iFileItem;
        iFileItem = FindMediaDisplayItem( aItem.refId() );
        // An unknown refId is ignored and causes no redraw.
        if ( iFileItem != null ) {
            RemoveDisplayItem( iFileItem );
        SetChanged();
        iDisplayEngine.updateDisplay();
        }
    }

    public void diskChangedNotification( boolean aIsMounted ) {
    }
    public void FileProcessingComplete() {
    }
    public void FileMovedFolders( MediaItem aSource, MediaItem aDest )
    {
    }
    public void FolderAdded(FolderItem aItem)
    {
    }
    public void FolderEdited( FolderItem aOld, FolderItem aNew )
    {
    }
    public void FolderMoved( FolderItem aFrom, FolderItem aTo )
    {
    }
    public void FolderRemoved( FolderItem aItem )
    {
    }
    public void FolderRenamed(FolderItem aOld, FolderItem aNew) {
    }
    public void FileEditedInFolder(MediaItem a, MediaItem b) {
    }
    public void FileRenamedInFolder(MediaItem a, MediaItem b, boolean c) {
    }

    public boolean errorsExist()
    {
    	// Error state comes straight from the imaging service engine, and this list stores none.
    	return iDisplayEngine.replicationEngine().imagingServiceEngine().errorsExist();
    }
    
    public ArrayList<String> dequeueErrors()
    {
    	return iDisplayEngine.replicationEngine().imagingServiceEngine().dequeueErrors();
    }
}
