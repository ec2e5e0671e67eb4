/*
 * Adds email addresses to a contact in the edit screen. It follows the address flow: an empty
 * email entry from the transaction factory, a type dialog, an optional custom-label dialog for
 * type 0, then the base addEntry. Here the dialog always gets the whole static types list, and
 * addEntry, removeEntry and getUnusedTypes are inherited unchanged, so the add button keeps the
 * visibility set from the editable flag. Edit views are created without being registered as
 * listeners.
 */
package net.cp.ui.contacts.editview.categoryviews;

import android.util.SparseArray;

import com.soldaria.android.R;
import com.soldaria.android.utils.Ln;

import java.util.ArrayList;
import java.util.Collection;

import net.cp.contacts.abstraction.TransactionFactoryException;
import net.cp.contacts.abstraction.datatype.IDataEntry;
import net.cp.contacts.abstraction.datatype.IEmail;
import net.cp.ui.contacts.editview.ContactEditActivity;
import net.cp.ui.contacts.editview.ITypeListener;
import net.cp.ui.contacts.editview.TypeDialogLauncher;
import net.cp.ui.contacts.editview.categoryviews.editviews.EditView;
import net.cp.ui.contacts.editview.categoryviews.editviews.EmailEditView;

public class EmailCategoryView extends CategoryView<IEmail> {
	/**
	 * Type codes shown in the email type dialog, in this order.
	 */
	public static ArrayList<Integer> types = new ArrayList<Integer>();
	static {
		types.add(1);
		types.add(2);
		types.add(3);
	}
	
	public EmailCategoryView(ContactEditActivity activity, String title, boolean editable, 
			Collection<IDataEntry> entries, Collection<IEmail> typeEntries) {
		super(activity, title, editable, entries, typeEntries);
	}

	@Override
	protected void onAddNewEntryClicked() {
		try {
			// add the parent view (this) as part of the anonymous class, to make it accessible
			final IEmail email = _transactionFactory.createEmail();
			final SparseArray<String> typeRemap = email.getLocalisedSupportedTypes();
			final String title = _activity.getString(R.string.r_create_email_select_type_title);
			final ITypeListener listener = new ITypeListener() {
				@Override
				public void onTypeSelected(int type, String label) {
					// type 0 asks for a custom label
					if(type == 0) {
						addNewCustomEntry(email, type);
					} else {
						addNewEntry(email, type, null);
					}
				}

				@Override
				public void onTypesSelected(int[] types) {}

				@Override
				public void onCancel() {}
			};
			// Passes types directly, so types already used by other entries are still offered.
			TypeDialogLauncher.launchTypeDialog(_activity, types, typeRemap, title, listener);
		} catch (TransactionFactoryException e) {
			Ln.e(e, "Error: Could not get instance of transactionFactory");
			return;
		}
	}
	
	final void addNewCustomEntry(final IEmail email, final int type) {
		String customLabelTitle = _activity.getString(R.string.title_enter_new_label);
		String customLabelHint = _activity.getResources().getString(R.string.r_create_email_custom_label_title);
		final ITypeListener listener = new ITypeListener() {
			@Override
			public void onTypeSelected(int type, String label) {
				// A missing or empty label is replaced by a default string resource.
				if(label == null || label.length() <= 0) {
					label = EmailCategoryView.this.getContext().getString(R.string.r_create_address_custom_label);
				}
				
				addNewEntry(email, type, label);
			}

			@Override
			public void onTypesSelected(int[] types) {}

			@Override
			public void onCancel() {}
		};
		TypeDialogLauncher.launchCustomLabelDialog(_activity, type, customLabelTitle, customLabelHint, listener);
	}
	
	/**
	 * Sets the type, and the label only on the custom path, before the entry is added and its edit
	 * view is built.
	 */
	final void addNewEntry(IEmail email, int type, String label) {
		email.setType(type);
		if(label != null) {
			email.setCustomTypeWithLabel(label);
		}
		
		addEntry(email);
	}

	@Override
	public EditView<IEmail> createEditView(ContactEditActivity activity, IEmail entry, boolean editable) {
		return new EmailEditView(activity, entry, editable, this);
	}
}
