/*
 * Adds postal addresses to a contact in the edit screen. Pressing add builds an empty postal entry
 * and opens a type dialog limited to the types not yet used here. Type 0 leads to a second dialog
 * for a custom label, and each chosen type ends in the base addEntry. Every edit view is
 * registered in the inherited mListeners, and the add button is hidden once every code in types is
 * in use.
 */
package net.cp.ui.contacts.editview.categoryviews;

import android.util.SparseArray;

import com.soldaria.android.R;
import com.soldaria.android.utils.Ln;

import java.util.ArrayList;
import java.util.Collection;

import net.cp.contacts.abstraction.TransactionFactoryException;
import net.cp.contacts.abstraction.datatype.IDataEntry;
import net.cp.contacts.abstraction.datatype.IStructuredPostal;
import net.cp.ui.contacts.editview.ContactEditActivity;
import net.cp.ui.contacts.editview.ITypeListener;
import net.cp.ui.contacts.editview.TypeDialogLauncher;
import net.cp.ui.contacts.editview.categoryviews.editviews.AddressEditView;
import net.cp.ui.contacts.editview.categoryviews.editviews.EditView;

public class AddressCategoryView extends CategoryView<IStructuredPostal> {

	/**
	 * Type codes offered for addresses; getUnusedTypes checks them in this order.
	 */
	public static ArrayList<Integer> types = new ArrayList<Integer>();
	static {
		types.add(1);
		types.add(2);
		types.add(3);
	}

	public AddressCategoryView(ContactEditActivity activity, String title,
			boolean editable, Collection<IDataEntry> entries,
			Collection<IStructuredPostal> typeEntries) {
		super(activity, title, editable, entries, typeEntries);
	}

	@Override
	public void onAddNewEntryClicked() {
		try {
			// add the parent view (this) as part of the anonymous class, to make it accessible
			final IStructuredPostal postal = _transactionFactory.createPostal();
			// The entry exists before the dialog opens but is added to the category only when a
			// type is selected; cancelling leaves it unused.
			final SparseArray<String> typeRemap = postal.getLocalisedSupportedTypes();
			final String title = _activity.getString(R.string.r_create_address_select_type_title);
			final ITypeListener listener = new ITypeListener() {
				@Override
				public void onTypeSelected(int type, String label) {
					// type 0 asks for a custom label
					if(type == 0) {
						addNewCustomEntry(postal, type);
					} else {
						addNewEntry(postal, type, null);
					}
				}

				@Override
				public void onTypesSelected(int[] types) {}

				@Override
				public void onCancel() {}
			};
			TypeDialogLauncher.launchTypeDialog(_activity, getUnusedTypes(), typeRemap, title, listener);
		} catch (TransactionFactoryException e) {
			Ln.e(e, "Error: Could not get instance of transactionFactory");
			return;
		}
	}
	
	/**
	 * Opens the label dialog for the custom type; a null or empty label falls back to a default
	 * string resource, so addNewEntry always gets a non-null label on this path.
	 */
	final void addNewCustomEntry(final IStructuredPostal postal, final int type) {
		String customLabelTitle = _activity.getString(R.string.title_enter_new_label);
		String customLabelHint = _activity.getString(R.string.r_create_address_custom_label_title);
		final ITypeListener listener = new ITypeListener() {
			@Override
			public void onTypeSelected(int type, String label) {
				if(label == null || label.length() <= 0) {
					label = AddressCategoryView.this.getContext().getString(R.string.r_create_address_custom_label);
				}
				
				addNewEntry(postal, type, label);
			}

			@Override
			public void onTypesSelected(int[] types) {}

			@Override
			public void onCancel() {}
			
		};
		TypeDialogLauncher.launchCustomLabelDialog(_activity, type, customLabelTitle, customLabelHint, listener);
	}
	
	/**
	 * The type is set before addEntry because addEntry recomputes the unused types from the
	 * entries, including this one.
	 */
	final void addNewEntry(IStructuredPostal postal, int type, String label) {
		postal.setType(type);
		if(label != null) {
			postal.setCustomTypeWithLabel(label);
		}
		
		addEntry(postal);
		
	}
	
	@Override
	public EditView<IStructuredPostal> addEntry(IStructuredPostal entry) {
		EditView<IStructuredPostal> addEntryItem = super.addEntry(entry);
		// Example: entries of types 1 and 3 leave [2], so the button stays; with 1, 2 and 3 all
		// used the list is empty and the button is hidden.
		if(getUnusedTypes().size() > 0) {
			ib_addEntry.setVisibility(VISIBLE);
		} else {
			ib_addEntry.setVisibility(GONE);
		}
		return addEntryItem;
	}
	
	@Override
	public void removeEntry(IStructuredPostal entry) {
		// An identity match drops the listener of the view being removed; the break ends the loop
		// right after the list changes, so iteration never continues over the modified list.
		for(OnEntryTypeChangedListener<IStructuredPostal> listener : this.mListeners) {
			if(entry == listener.getEntry()) {
				this.mListeners.remove(listener);
				break;
			}
		}
		super.removeEntry(entry);
		// The remaining edit views are notified with null, since no new view is passed.
		notifyEntryTypeChanged(null);
		if(getUnusedTypes().size() > 0) {
			ib_addEntry.setVisibility(VISIBLE);
		} else {
			ib_addEntry.setVisibility(GONE);
		}
	}
	
	@Override
	public ArrayList<Integer> getUnusedTypes() {
		// Keeps the order of types and drops each code that any entry in this category already
		// has.
		ArrayList<Integer> unusedTypes = new ArrayList<Integer>();
		for(Integer type : types) {
			boolean alreadyInUse = false;
			for(IStructuredPostal postal : getTypeEntries()) {
				if(type == postal.getType()) {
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
	
	@Override
	public EditView<IStructuredPostal> createEditView(ContactEditActivity activity, IStructuredPostal postal, boolean editable) {
		AddressEditView addressEditView = new AddressEditView(activity, postal, editable, this);
		// Also called from the base constructor for each existing entry; the view is registered
		// before the notify, so it receives the notification too.
		this.mListeners.add(addressEditView);
		notifyEntryTypeChanged(addressEditView);
		return addressEditView;
	}

}
