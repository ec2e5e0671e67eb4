/*
 * Adds phone numbers to the contact edit screen, with any number of entries and no limit on the
 * add button. A tap on add creates a blank phone entry. It then shows a type dialog built from the
 * types list and the entry's localised type names. Type 0 goes on to a custom-label dialog, and
 * any other type goes straight to addNewEntry. addNewEntry sets the type, applies any label and
 * hands the entry to the base addEntry, which creates a PhoneEditView through createEditView.
 */
package net.cp.ui.contacts.editview.categoryviews;

import android.util.SparseArray;

import com.soldaria.android.R;
import com.soldaria.android.utils.Ln;

import java.util.ArrayList;
import java.util.Collection;

import net.cp.contacts.abstraction.TransactionFactoryException;
import net.cp.contacts.abstraction.datatype.IDataEntry;
import net.cp.contacts.abstraction.datatype.IPhone;
import net.cp.ui.contacts.editview.ContactEditActivity;
import net.cp.ui.contacts.editview.ITypeListener;
import net.cp.ui.contacts.editview.TypeDialogLauncher;
import net.cp.ui.contacts.editview.categoryviews.editviews.EditView;
import net.cp.ui.contacts.editview.categoryviews.editviews.PhoneEditView;

public class PhoneCategoryView extends CategoryView<IPhone>{

	/**
	 * Type codes passed to the type dialog, in display order; the list is public, static and
	 * shared by all instances.
	 */
	public static ArrayList<Integer> types = new ArrayList<Integer>();
	static {
		types.add(1);
		types.add(2);
		types.add(3);
		types.add(17);
		types.add(4);
		types.add(7);
	}
	
	public PhoneCategoryView(ContactEditActivity activity,String title, boolean editable, Collection<IDataEntry> typeEntryUsed, Collection<IPhone> typeEntryUnUsed) {
		super(activity,title,editable,typeEntryUsed,typeEntryUnUsed);
	}

	@Override
	protected void onAddNewEntryClicked() {
		final IPhone phone;
		try {
			phone = _transactionFactory.createPhone();
			// Localised labels for each type code, taken from the new entry itself.
			SparseArray<String> typeMap = phone.getLocalisedSupportedTypes();
			String dialogTitle = _activity.getString(R.string.category_phone_dialogtext_type);
			TypeDialogLauncher.launchTypeDialog(_activity, types, typeMap, dialogTitle, new ITypeListener() {
				
				@Override
				public void onTypeSelected(final int type, String label) {
					// type 0 asks the user for a custom label
					if(type == 0) {
						addNewCustomEntry(phone, type);
					} else {
						addNewEntry(phone, type, null);
					}
				}
				
				@Override
				public void onTypesSelected(int[] types) {}
				
				@Override
				public void onCancel() {}
			});
		} catch (TransactionFactoryException e) {
			// On factory failure no entry is created and no dialog is shown.
			Ln.e(e, "Error: Could not get instance of transactionFactory");
		}
	}
	
	final void addNewCustomEntry(final IPhone phoneEntry, final int type) {
		String dialogTitle = _activity.getString(R.string.category_dialogtext_custom);
		String dialogMessage = _activity.getResources().getString(R.string.category_phone_dialogtext_custom_label);
		// The callback's own type parameter shadows the outer one, so the type stored is whatever
		// the custom-label dialog reports back.
		TypeDialogLauncher.launchCustomLabelDialog(_activity, type, dialogTitle, dialogMessage, new ITypeListener() {
			
			@Override
			public void onTypeSelected(int type, String label) {
				// A null or empty label falls back to the default custom label resource.
				if (label != null && label.length() > 0) {
					addNewEntry(phoneEntry, type, label);
				} else {
					addNewEntry(phoneEntry, type, getContext().getString(R.string.category_custom_default_custom_label));
				}
			}
			
			@Override
			public void onTypesSelected(int[] types) {}
			
			@Override
			public void onCancel() {}
		});
	}
	
	final void addNewEntry(IPhone phoneEntry, int type, String customLabel) {
		// The type is set before the label, so the custom label is applied on top of it; ordinary
		// choices pass null and skip the label.
		phoneEntry.setType(type);
		if(customLabel != null)
			phoneEntry.setCustomTypeWithLabel(customLabel);
		addEntry(phoneEntry);
	}
	
	@Override
	public EditView<IPhone> createEditView(ContactEditActivity activity,IPhone typeEntry, boolean editable) {
		// Each phone entry gets its own PhoneEditView, which holds a reference back to this
		// category view.
		return new PhoneEditView(activity, typeEntry, _editable, this);
	}

}
