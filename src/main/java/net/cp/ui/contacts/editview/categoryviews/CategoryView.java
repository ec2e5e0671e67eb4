/*
 * Base for a vertical block showing one category of contact fields: it inflates a title, a
 * container of edit views and an add button, and builds one edit view per entry through the
 * abstract createEditView. addEntry and removeEntry keep the category's own collection, the wider
 * entries collection and the container in step, and mark the activity changed. Subclasses start
 * adding in onAddNewEntryClicked, can limit types through getUnusedTypes, and notify registered
 * edit views through mListeners.
 */
package net.cp.ui.contacts.editview.categoryviews;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldaria.android.R;
import com.soldaria.android.configuration.Implementations;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.cp.contacts.abstraction.ITransactionFactory;
import net.cp.contacts.abstraction.datatype.IDataEntry;
import net.cp.ui.contacts.editview.ContactEditActivity;
import net.cp.ui.contacts.editview.categoryviews.editviews.EditView;

public abstract class CategoryView<T extends IDataEntry> extends LinearLayout implements View.OnClickListener {
	protected String _title;
	protected boolean _editable;
	protected ContactEditActivity _activity;
	/**
	 * Entries of this category only; the subclasses' getUnusedTypes reads it.
	 */
	private final Collection<T> _typeEntries;
	/**
	 * Wider collection of IDataEntry, kept in step with _typeEntries by addEntry and removeEntry.
	 */
	private final Collection<IDataEntry> _entries;
	protected ITransactionFactory _transactionFactory;
	protected final List<OnEntryTypeChangedListener<T>> mListeners = new ArrayList<OnEntryTypeChangedListener<T>>();

	public interface OnEntryTypeChangedListener<T extends IDataEntry> {
		public IDataEntry getEntry();
		public void onEntryTypeChanged(EditView<T> editview);
	}

	protected CategoryView(ContactEditActivity activity, String title,
			boolean editable, Collection<IDataEntry> entries,
			Collection<T> typeEntries) {
		super(activity);
		_activity = activity;
		_title = title;
		_editable = editable;
		_entries = entries;
		_typeEntries = typeEntries;
		_transactionFactory = Implementations.getTransactionFactory();

		setOrientation(LinearLayout.VERTICAL);
		// Inflating must come before the findViewById calls below, which look up children of this
		// layout.
		View.inflate(_activity, R.layout.categoryview, this);
		// fill the view with data
		TextView tv_title = (TextView)findViewById(R.id.cv_privacy);
		tv_title.setText(_title);
		ll_container = (LinearLayout)findViewById(R.id.ll_container);
		ib_addEntry = (ImageButton)findViewById(R.id.ib_addEntry);
		ib_addEntry.setOnClickListener(this); 

		if(_editable) {
			ib_addEntry.setVisibility(VISIBLE);
		} else {
			ib_addEntry.setVisibility(GONE);
		}

		// createEditView runs here before the subclass constructor has finished, so overrides can
		// rely only on fields set here or on static ones. Existing entries are shown without being
		// added to either collection again.
		for(T anEntry : _typeEntries) {
			EditView<T> edittextEntry = createEditView(_activity, anEntry, _editable);
			ll_container.addView(edittextEntry);
		}
	}

	public String getTitle() {
		return _title;
	}

	public void setTitle(String title) {
		_title = title;
	}

	public boolean getEditable() {
		return _editable;
	}

	public void setEditable(boolean editable) {
		_editable = editable;
	}

	public Collection<T> getTypeEntries() {
		return _typeEntries;
	}

	public EditView<T> addEntry(T entry) {
		_typeEntries.add(entry);
		_entries.add(entry);
		EditView<T> addEntryItem = createEditView(_activity, entry, _editable);
		ll_container.addView(addEntryItem);
		addEntryItem.focusOnEditor();
		_activity.setChanged(true);
		return addEntryItem;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.ib_addEntry:
			// The activity is marked changed before the subclass dialog opens, so it stays set
			// even if the user cancels.
			_activity.setChanged(true);
			onAddNewEntryClicked();
			break;
		}
	}

	protected abstract void onAddNewEntryClicked();

	/**
	 * Removes the entry from both collections, then removes any container view whose entry equals
	 * it.
	 */
	public void removeEntry(T entry) {
		_activity.setChanged(true);
		_typeEntries.remove(entry);
		_entries.remove(entry);
		int iChildCount = ll_container.getChildCount();
		for(int i = 0; i < iChildCount; i++) {
			View aChild = ll_container.getChildAt(i);
			if(aChild instanceof EditView<?>) {
				// the entry is no longer in the lists but may still be shown; remove its view
				IDataEntry anEntry = ((EditView<?>)aChild).getEntry();
				if(anEntry != null && anEntry.equals(entry))  {
					ll_container.removeView(aChild);
				}
			}
		}
	}

	/**
	 * The argument may be null, as subclasses pass after a removal.
	 */
	public void notifyEntryTypeChanged(EditView<T> editview) {
		for(OnEntryTypeChangedListener<T> listener : mListeners) {
			listener.onEntryTypeChanged(editview);
		}
	}
	
	/**
	 * The default offers no types; the address and event categories override it with the codes not
	 * yet in use.
	 */
	protected ArrayList<Integer> getUnusedTypes() {
		return new ArrayList<Integer>();
	}

	public abstract EditView<T> createEditView(ContactEditActivity activity, T entry, boolean editable);
	
	protected LinearLayout ll_container;
	protected ImageButton ib_addEntry;
}
