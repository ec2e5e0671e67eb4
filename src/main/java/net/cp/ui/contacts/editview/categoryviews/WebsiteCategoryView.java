/*
 * Lists a contact's website entries and adds new ones through type dialogs. Clicking add creates a
 * fresh website from the transaction factory and opens a type dialog over the codes in types,
 * named by that website's localised type labels. Picking a non-zero type adds the entry at once,
 * while type 0 first opens a custom label dialog. Both paths end in addNewEntry, which sets the
 * type and any label before handing the website to addEntry. Each entry's row is a
 * WebsiteEditView.
 */
package net.cp.ui.contacts.editview.categoryviews;

import android.util.SparseArray;

import com.soldaria.android.R;
import com.soldaria.android.utils.Ln;

import java.util.ArrayList;
import java.util.Collection;

import net.cp.contacts.abstraction.TransactionFactoryException;
import net.cp.contacts.abstraction.datatype.IDataEntry;
import net.cp.contacts.abstraction.datatype.IWebsite;
import net.cp.ui.contacts.editview.ContactEditActivity;
import net.cp.ui.contacts.editview.ITypeListener;
import net.cp.ui.contacts.editview.TypeDialogLauncher;
import net.cp.ui.contacts.editview.categoryviews.editviews.EditView;
import net.cp.ui.contacts.editview.categoryviews.editviews.WebsiteEditView;

public class WebsiteCategoryView extends CategoryView<IWebsite> {
	/**
	 * Type codes offered by the add dialog, in this order.
	 */
	public static ArrayList<Integer> types = new ArrayList<Integer>();
	static {
		types.add(4);
		types.add(5);
		types.add(7);
	}

	public WebsiteCategoryView(ContactEditActivity activity, String label,
			boolean editable, Collection<IDataEntry> entries, Collection<IWebsite> websites) {
		super(activity, label, editable, entries, websites);
	}

	@Override
	public EditView<IWebsite> createEditView(ContactEditActivity context,
			IWebsite entry, boolean editable) {
		return new WebsiteEditView(context, entry, editable, this);
	}

	@Override
	protected void onAddNewEntryClicked() {
		try {
			// The website is created before the dialog so its own localised names can label the
			// choices; it is the object that gets added.
			final IWebsite website = _transactionFactory.createWebsite();
			SparseArray<String> labels = website.getLocalisedSupportedTypes();
			String title = _activity.getString(R.string.website_select_type);
			ITypeListener listener = new ITypeListener() {
				@Override
				public void onTypeSelected(int type, String label) {
					// Type 0 is the custom type, which needs a label first
					if (type == 0) {
						addNewCustomEntry(website, type);
					} else {
						addNewEntry(website, type, null);
					}
				}

				@Override
				public void onTypesSelected(int[] selectedTypes) {
				}

				@Override
				public void onCancel() {
				}
			};
			TypeDialogLauncher.launchTypeDialog(_activity, types, labels, title, listener);
		} catch (TransactionFactoryException e) {
			Ln.e(e, "Error: Could not get instance of transactionFactory");
		}
	}

	/**
	 * Opens a dialog for the label of a custom entry and adds the website once a label is
	 * confirmed.
	 */
	final void addNewCustomEntry(final IWebsite website, final int type) {

		String positiveButtonText = _activity.getString(R.string.btnOk);
		String hint = _activity.getResources().getString(R.string.website_custom_website);
		ITypeListener typeCustomDialogListener = new ITypeListener() {

			@Override
			public void onTypeSelected(int selectedType, String label) {
				if (label != null && label.length() > 0) {
					addNewEntry(website, selectedType, label);
				} else {
					// An empty or null label falls back to the default custom label, so a custom
					// entry always carries a label.
					addNewEntry(website, selectedType, getContext().getString(R.string.custom_label_default));
				}
			}

			@Override
			public void onTypesSelected(int[] selectedTypes) {
			}

			@Override
			public void onCancel() {
			}
		};
		TypeDialogLauncher.launchCustomLabelDialog(_activity, type, positiveButtonText, hint, typeCustomDialogListener);
	}

	/**
	 * The label is null for built-in types, so only custom entries get a custom label; the type is
	 * set first, then the label, then the entry is added.
	 */
	final void addNewEntry(IWebsite website, int type, String label) {
		website.setType(type);
		if (label != null) {
			website.setCustomTypeWithLabel(label);
		}
		addEntry(website);
	}
}
