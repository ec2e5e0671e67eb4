/*
 * Adds event entries to a contact in the edit screen, with the flow of the address category. A
 * type dialog limited to unused types comes first, then a custom-label dialog for type 0, then
 * addEntry, after which the add button shows only while some type is still unused. Edit views are
 * tracked in a static list of OnEventTypeChangedListener shared by every instance of this class,
 * not in the inherited mListeners. createEditView adds to that list and removeEntry takes out the
 * removed entry's listener.
 */
package net.cp.ui.contacts.editview.categoryviews;

import android.util.SparseArray;

import com.soldaria.android.R;
import com.soldaria.android.utils.Ln;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.cp.contacts.abstraction.TransactionFactoryException;
import net.cp.contacts.abstraction.datatype.IDataEntry;
import net.cp.contacts.abstraction.datatype.IEvent;
import net.cp.ui.contacts.editview.ContactEditActivity;
import net.cp.ui.contacts.editview.ITypeListener;
import net.cp.ui.contacts.editview.TypeDialogLauncher;
import net.cp.ui.contacts.editview.categoryviews.editviews.EditView;
import net.cp.ui.contacts.editview.categoryviews.editviews.EventEditView;

public class EventCategoryView  extends CategoryView<IEvent> {
	/**
	 * Two event type codes, offered in the order 3 then 1.
	 */
	public static ArrayList<Integer> types = new ArrayList<Integer>();
	static {
		types.add(3);
		types.add(1);
	}
	
	/**
	 * Static, so one list serves every EventCategoryView; it hides the inherited mListeners, and
	 * inside this class that name means this list.
	 */
	private static List<OnEventTypeChangedListener> mListeners = new ArrayList<OnEventTypeChangedListener>();

	public interface OnEventTypeChangedListener {
		public IEvent getEntry();
		public void onEventTypeChanged(EventEditView editview);
	}

	public EventCategoryView(ContactEditActivity activity, String title, boolean editable, Collection<IDataEntry> entries, Collection<IEvent> typeEntries) {
		super(activity, title, editable, entries, typeEntries);
	}
	
	@Override
	protected void onAddNewEntryClicked() {
		try {
			// add the parent view (this) as part of the anonymous class, to make it accessible
			final IEvent event = _transactionFactory.createEvent();
			final SparseArray<String> typeRemap = event.getLocalisedSupportedTypes();
			final String title = _activity.getString(R.string.r_create_event_select_type_title);
			final ITypeListener listener = new ITypeListener() {
				@Override
				public void onTypeSelected(int type, String label) {
					// type 0 asks for a custom label
					if(type == 0) {
						addNewCustomEntry(event, type);
					} else {
						addNewEntry(event, type, null);
					}
				}

				@Override
				public void onTypesSelected(int[] types) {}

				@Override
				public void onCancel() {}
			};
			// getUnusedTypes keeps the order of types, so when neither code is used the dialog
			// lists 3 before 1.
			TypeDialogLauncher.launchTypeDialog(_activity, getUnusedTypes(), typeRemap, title, listener);
		} catch (TransactionFactoryException e) {
			Ln.e(e, "Error: Could not get instance of transactionFactory");
			return;
		}
	}
	
	final void addNewCustomEntry(final IEvent event, final int type) {
		String customLabelTitle = _activity.getString(R.string.title_enter_new_label);
		String customLabelHint = _activity.getResources().getString(R.string.r_create_event_custom_label_title);
		final ITypeListener listener = new ITypeListener() {
			@Override
			public void onTypeSelected(int type, String label) {
				if(label == null || label.length() <= 0) {
					label = EventCategoryView.this.getContext().getString(R.string.r_create_address_custom_label);
				}
				
				addNewEntry(event, type, label);
			}

			@Override
			public void onTypesSelected(int[] types) {}

			@Override
			public void onCancel() {}
		};
		TypeDialogLauncher.launchCustomLabelDialog(_activity, type, customLabelTitle, customLabelHint, listener);
	}
	
	/**
	 * The type is set before addEntry so the visibility check counts this entry.
	 */
	final void addNewEntry(IEvent event, int type, String label) {
		event.setType(type);
		if(label != null) {
			event.setCustomTypeWithLabel(label);
		}
		
		addEntry(event);
	}
	
	@Override
	public EditView<IEvent> addEntry(IEvent event) {
		EditView<IEvent> addEntry = super.addEntry(event);
		// Example: with only a type 3 entry, [1] remains and the button stays; with both 3 and 1
		// used, it is hidden.
		if(getUnusedTypes().size() > 0) {
			ib_addEntry.setVisibility(VISIBLE);
		} else {
			ib_addEntry.setVisibility(GONE);
		}
		return addEntry;
	}
	
	@Override
	public void removeEntry(IEvent event) {
		
		// A reference match finds the listener of the removed entry; the break right after remove
		// stops iterating the changed list.
		for(OnEventTypeChangedListener listener : mListeners) {
			if(event == listener.getEntry()) {
				mListeners.remove(listener);
				break;
			}
		}
		super.removeEntry(event);
		// The remaining event edit views are notified with null, since no new view is passed.
		notifyEventTypeChanged(null);
		if(getUnusedTypes().size() > 0) {
			ib_addEntry.setVisibility(VISIBLE);
		} else {
			ib_addEntry.setVisibility(GONE);
		}
	}
	
	@Override
	public ArrayList<Integer> getUnusedTypes() {
		ArrayList<Integer> unusedTypes = new ArrayList<Integer>();
		for(Integer type : types) {
			boolean alreadyInUse = false;
			for(IEvent event : getTypeEntries()) {
				if(type == event.getType()) {
					alreadyInUse = true; 
					break;
				}
			}
			if(!alreadyInUse) {
				unusedTypes.add(type);
			}
		}
		return unusedTypes;
	}

	public void notifyEventTypeChanged(EventEditView eventEditView) {
		for(OnEventTypeChangedListener listener : mListeners) {
			listener.onEventTypeChanged(eventEditView);
		}
	}
	
	/**
	 * Registrations go into the static list, so they stay across instances until removed.
	 */
	public void addOnEventTypeChangedListener(OnEventTypeChangedListener toAdd) {
	    mListeners.add(toAdd);
	}
	
	public void removeOnEventTypeChangedListener(OnEventTypeChangedListener toRemove) {
		mListeners.remove(toRemove);
	}
	
	@Override
	public EditView<IEvent> createEditView(ContactEditActivity activity, IEvent entry, boolean editable) {
		EventEditView eventEditView = new EventEditView(activity, entry, editable, this);
		// Registered before notifying, so the new view is notified along with the earlier ones,
		// including views of other instances sharing the static list.
		mListeners.add(eventEditView);
		notifyEventTypeChanged(eventEditView);
		return eventEditView;
	}
}
