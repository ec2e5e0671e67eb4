package com.soldaria.midp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.soldaria.android.R;
import com.soldaria.android.utils.Utils;

import java.util.Vector;

//----------------------------------------------------------------------------
class AllFilesDisplayItem extends MainDisplayItemList implements MNavigatesHorizontally {

	private final MMarkableList iMarkableList;
	private final TMediaBitField iMediaTypes;

	private final CogMetaData iMetaData;
	private String iMainTitle;

	// --------------------------------------------------------------------------
	AllFilesDisplayItem(DisplayItem aParent, DisplayEngine aDisplayEngine) {
		super(aParent, aDisplayEngine);

		iMarkableList = new MMarkableList();
		iMediaTypes = new TMediaBitField();
		iMetaData = new CogMetaData();

		iMediaTypes.SetVideo();
		iMediaTypes.SetImage();

		iMainTitle = "Sharing";

		// iName is the shown title. SelectHighlightedItem and returnFromSelection switch it
		// between iMainTitle and the manage string.
		iName = iMainTitle;

		// buildMetaList is called only here, so the categories follow the replication state at
		// construction time.
		buildMetaList(iDisplayEngine.replicationEngine().activated());
	}

	// --------------------------------------------------------------------------
	void initialise(Vector<MediaDisplayItem> aDisplayItems) {
		// AddDisplayItem inserts at firstItemIndex(), so the items end up in the reverse order of
		// aDisplayItems.
		for (int i = 0; i < aDisplayItems.size(); i++) {
			AddDisplayItem(((DisplayItem) aDisplayItems.get(i)));
		}

		addBlogPosts();

		ClearChanged();
		setHighlightedIndex(0);
	}
	
	// --------------------------------------------------------------------------
	void clearDisplayItems() {
		// This mirrors initialise, which adds the blog posts after the items.
		removeBlogPosts();
		super.ClearDisplayItems();
	}

	// --------------------------------------------------------------------------
	void removeBlogPosts() {
	}

	// --------------------------------------------------------------------------
	void addBlogPosts() {
	}

	// --------------------------------------------------------------------------
	@Override
	void AddDisplayItem(DisplayItem aDisplayItem) {
		// Insert each new item at the front of the list
		InsertDisplayItem(aDisplayItem, firstItemIndex());
	}


	// --------------------------------------------------------------------------
	private void buildMetaList(boolean aReplicationActivated) {
		// Add the various types of data that are viewable
		iMetaData.Reset();

		// Entries 0 to 3 are always present and 5 only when replication is active. 4 is never
		// added.
		iMetaData.Add(0);
		iMetaData.Add(1);
		iMetaData.Add(2);
		iMetaData.Add(3);

		if (aReplicationActivated) {
			iMetaData.Add(5);
		}
	}

	// --------------------------------------------------------------------------
	@Override
	void RefreshView() {
		super.RefreshView();
	}

	// --------------------------------------------------------------------------
	@Override
	public void NextItem() {

		if (HasNextItem()) {
			// In view 1 the arrows step through the categories in iMetaData and rebuild the list.
			// In other views they move the highlight. HasNextItem applies the same split.
			if (iDisplayEngine.currentView() == 1) {
				// move to the next category
				iMetaData.NextItem();
				iDisplayEngine.notifier().RebuildList();

			} else {
				// otherwise move to the next item in the list
				incHighlightedIndex();
			}
		}
	}

	// --------------------------------------------------------------------------
	@Override
	public void PreviousItem() {
		if (HasPreviousItem()) {
			if (iDisplayEngine.currentView() == 1) {
				iMetaData.PreviousItem();
				iDisplayEngine.notifier().RebuildList();

			} else {
				decHighlightedIndex();
			}
		}
	}

	// --------------------------------------------------------------------------
	void ViewInfo(StringBuffer aInfoString) {
		if (iDisplayEngine.currentView() == 1) {
			aInfoString.append(Utils.getContext().getString(R.string.m_allfiles_view_info));
		}
	}

	// --------------------------------------------------------------------------
	@Override
	DisplayItemList returnFromSelection() {
		DisplayItemList di = this;
		// From view 4 this goes back to view 1 and restores the title, staying on this list. From
		// any other view it resets and returns the parent, which must be an ImagingDisplayItem or
		// the cast throws.
		if (iDisplayEngine.currentView() == 4) {
			iDisplayEngine.setCurrentView(1);
			iName = iMainTitle;
		} else {
			ResetSelection();
			ResetThumbnails();
			di = ParentImagingDisplayItem();
		}
		return di;
	}

	// --------------------------------------------------------------------------
	@Override
	DisplayItemList SelectHighlightedItem() {
		// Only view 1 switches to view 4. Every view returns null.
		if (iDisplayEngine.currentView() == 1) {
			iDisplayEngine.setCurrentView(4);
			iName = Utils.getContext().getString(R.string.m_allfiles_manage);
		}
		return null;
	}

	// --------------------------------------------------------------------------
	@Override
	void ItemSelected() {
		// nothing to do 
	}

	// --------------------------------------------------------------------------
	@Override
	public boolean HasNextItem() {
		boolean result = true;
		if (iDisplayEngine.currentView() == 1) {
			result = iMetaData.HasNextItem();
		} else {
			// A next item exists only while the highlight is before the last index, size() - 1.
			if (getHighlightedIndex() >= iDisplayItems.size() - 1) {
				result =  false;
			}
		}
		return result;
	}

	// --------------------------------------------------------------------------
	@Override
	public boolean HasPreviousItem() {
		boolean result = true;
		if (iDisplayEngine.currentView() == 1) {
			result = iMetaData.HasPreviousItem();
		} else {
			// The lower bound is firstItemIndex(), not 0.
			if (getHighlightedIndex() <= firstItemIndex()) {
				result = false;
			}
		}
		return result;
	}

	// --------------------------------------------------------------------------
	EMediaManagerIcon GetIcon() {
		return EMediaManagerIcon.eEmailAllFilesIcon;
	}

	Bitmap GetIconPath() {
		// A new Bitmap is decoded on each call, with no caching.
		return BitmapFactory.decodeResource(Utils.getContext().getResources(), R.drawable.allfilesm);
	}

	// --------------------------------------------------------------------------
	DisplayItemList MarkableDisplayList() {
		return this;
	}

	// --------------------------------------------------------------------------
	@Override
	MNavigatesHorizontally NavigatesHorizontally() {
		return this;
	}

	// --------------------------------------------------------------------------
	CogMetaData MetaData() {
		return iMetaData;
	}

	// --------------------------------------------------------------------------
	ImagingDisplayItem ParentImagingDisplayItem() {
		return ((ImagingDisplayItem) iParent);
	}

	// --------------------------------------------------------------------------
	void SetMainTitle(String aMainTitle) {
		// This appends instead of replacing: "Sharing" plus " (2)" gives "Sharing (2)", and a
		// second call appends again. iName picks up the change only in returnFromSelection.
		iMainTitle = iMainTitle.concat(aMainTitle);
	}
}
