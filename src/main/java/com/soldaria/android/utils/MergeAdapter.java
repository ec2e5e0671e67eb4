package com.soldaria.android.utils;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Adapter that merges several adapters and single views into one list.
 */
public class MergeAdapter extends BaseAdapter {
	/**
	 * The order of this list is the order of rows; each part's rows follow those of all earlier
	 * parts.
	 */
	ArrayList<BaseAdapter> _wrappedBaseAdapters = new ArrayList<BaseAdapter>();
	
	public MergeAdapter() {
	}
	
	/**
	 * Adds a {@link SingleViewAdapter} to the {@link MergeAdapter}
	 * @param view
	 * @param id
	 * @param isEnabled
	 */
	public void addView(View view, long id, boolean isEnabled) {
		_wrappedBaseAdapters.add(new SingleViewAdapter(view, id, isEnabled));
	}
	
	/**
	 * Adds an adapter into the MergeAdapter and registers to his notifications
	 * @param adapter
	 */
	public void addAdapter(BaseAdapter adapter) {
		_wrappedBaseAdapters.add(adapter);
		// SingleViewAdapter parts get no observer; only adapters added here forward their changes.
		adapter.registerDataSetObserver(new PassedDataSetObserver());
	}
	
	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		int count = 0;
		for (BaseAdapter adapter : _wrappedBaseAdapters) {
			count += adapter.getCount();
		}
		return count;
	}
	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		// Maps a merged position to a part and a local position. Example: with parts of 2 and 3
		// rows, position 3 passes the first (nextBase 2) and lands in the second as local position
		// 1. Past the end gives null.
		int currentBase = 0;
		int nextBase = 0;
		for (BaseAdapter adapter : _wrappedBaseAdapters) {
			nextBase += adapter.getCount();
			if (position < nextBase) {
				return adapter.getItem(position-currentBase);
			}
			currentBase = nextBase;
		}
		return null;
	}
	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		int currentBase = 0;
		int nextBase = 0;
		for (BaseAdapter adapter : _wrappedBaseAdapters) {
			nextBase += adapter.getCount();
			if (position < nextBase) {
				return adapter.getItemId(position-currentBase);
			}
			currentBase = nextBase;
		}
		// A position past the last part gives -1.
		return -1;
	}
	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int currentBase = 0;
		int nextBase = 0;
		for (BaseAdapter adapter : _wrappedBaseAdapters) {
			nextBase += adapter.getCount();
			if (position < nextBase) {
				return adapter.getView(position-currentBase, convertView, parent);
			}
			currentBase = nextBase;
		}
		return null;
	}

	/* (non-Javadoc)
	 * @see android.widget.BaseAdapter#isEnabled(int)
	 */
	@Override
	public boolean isEnabled(int position) {
		int currentBase = 0;
		int nextBase = 0;
		for (BaseAdapter adapter : _wrappedBaseAdapters) {
			nextBase += adapter.getCount();
			if (position < nextBase) {
				return adapter.isEnabled(position-currentBase);
			}
			currentBase = nextBase;
		}
		return false;
	}
	/* (non-Javadoc)
	 * @see android.widget.BaseAdapter#areAllItemsEnabled()
	 */
	@Override
	public boolean areAllItemsEnabled() {
		for (BaseAdapter adapter : _wrappedBaseAdapters) {
			if(!adapter.areAllItemsEnabled()) {
				return false;
			}
		}
		return true;
	}
	/* (non-Javadoc)
	 * @see android.widget.BaseAdapter#getViewTypeCount()
	 */
	@Override
	public int getViewTypeCount() {
		// This total must cover the range getItemViewType produces. ListView reads it when the
		// adapter is set, so all parts should be added before attaching.
		int viewTypeCount = 0;
		for (BaseAdapter adapter : _wrappedBaseAdapters) {
			viewTypeCount += adapter.getViewTypeCount();
		}
		// a minimum of one view type is required
		if (viewTypeCount == 0) {
			return 1;
		}
		return viewTypeCount;
	}
	/* (non-Javadoc)
	 * @see android.widget.BaseAdapter#getItemViewType(int)
	 */
	@Override
	public int getItemViewType(int position) {
		// Each part's view types are offset by the type counts of earlier parts so they never
		// overlap. Example: a first part with 2 types and a second with 1; the second part's type
		// 0 is reported as 2.
		int iViewType = 0;
		int currentBase = 0;
		int nextBase = 0;
		for (BaseAdapter adapter : _wrappedBaseAdapters) {
			nextBase += adapter.getCount();
			if (position < nextBase) {
				iViewType += adapter.getItemViewType(position-currentBase);
				break;
			}
			// if we got to this point then the current adapter view types are not there yet
			iViewType += adapter.getViewTypeCount();
			
			currentBase = nextBase;
		}
		return iViewType;
	}
	
	class PassedDataSetObserver extends DataSetObserver {
		/**
		 * MergeAdapter - override base onChanged to send a notifyDataSetChanges
		 */
		@Override
		public void onChanged() {
			// A change in any child shifts the positions of all later parts, so the whole merged
			// list is reported as changed.
			notifyDataSetChanged();
		}
		
		/* (non-Javadoc)
		 * @see android.database.DataSetObserver#onInvalidated()
		 */
		@Override
		public void onInvalidated() {
			notifyDataSetInvalidated();
		}
	}

	/**
	 * Helper class for merging a simple view instead of an adapter
	 *
	 */
	public class SingleViewAdapter extends BaseAdapter {
		View view;
		long id;
		boolean enabled;
		
		protected SingleViewAdapter(View view, long id, boolean enabled) {
			this.view = view;
			this.id = id;
			this.enabled = enabled;
		}
		
		/* (non-Javadoc)
		 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The same view is returned whatever convertView holds, so it is never recycled into
			// another row.
			return view;
		}
		
		/* (non-Javadoc)
		 * @see android.widget.Adapter#getItemId(int)
		 */
		@Override
		public long getItemId(int position) {
			return id;
		}
		
		/* (non-Javadoc)
		 * @see android.widget.Adapter#getItem(int)
		 */
		@Override
		public Object getItem(int position) {
			return view;
		}
		
		/* (non-Javadoc)
		 * @see android.widget.Adapter#getCount()
		 */
		@Override
		public int getCount() {
			return 1;
		}
		
		/* (non-Javadoc)
		 * @see android.widget.BaseAdapter#isEnabled(int)
		 */
		@Override
		public boolean isEnabled(int position) {
			return enabled;
		}
		
		/* (non-Javadoc)
		 * @see android.widget.BaseAdapter#areAllItemsEnabled()
		 */
		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}
		
		/* (non-Javadoc)
		 * @see android.widget.BaseAdapter#getViewTypeCount()
		 */
		@Override
		public int getViewTypeCount() {
			return 1;
		}
		
		/* (non-Javadoc)
		 * @see android.widget.BaseAdapter#getItemViewType(int)
		 */
		@Override
		public int getItemViewType(int position) {
			return 0;
		}
	}
}
