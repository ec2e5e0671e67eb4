/*
 * Manages the organization section of the contact edit screen and allows one organization through
 * the add button, like the note section. Adding creates a blank organization, then shows a type
 * dialog built from the types list and the entry's localised type names. Type 0 goes to a
 * text-input dialog for a custom label, and any other type is applied directly. addEntry and
 * removeEntry recompute the add button's visibility from the entry count after the base class
 * updates its list.
 */
package net.cp.ui.contacts.editview.categoryviews;

import android.content.DialogInterface;
import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;

import com.soldaria.android.R;
import com.soldaria.android.ui.components.SABDialogBuilder;
import com.soldaria.android.utils.Ln;

import java.util.ArrayList;
import java.util.Collection;

import net.cp.contacts.abstraction.TransactionFactoryException;
import net.cp.contacts.abstraction.datatype.IDataEntry;
import net.cp.contacts.abstraction.datatype.IOrganization;
import net.cp.ui.contacts.editview.ContactEditActivity;
import net.cp.ui.contacts.editview.ITypeListener;
import net.cp.ui.contacts.editview.TypeDialogLauncher;
import net.cp.ui.contacts.editview.categoryviews.editviews.EditView;
import net.cp.ui.contacts.editview.categoryviews.editviews.OrganizationEditView;

public class OrganizationCategoryView extends CategoryView<IOrganization> {

	/**
	 * Type codes passed to the type dialog; the list is public, static and shared by all
	 * instances.
	 */
	public static ArrayList<Integer> types = new ArrayList<Integer>();
	static {
		types.add(1);
	}
	
	public OrganizationCategoryView(ContactEditActivity activity,String title, boolean editable, Collection<IDataEntry> typeEntryUsed, Collection<IOrganization> typeEntryUnUsed) {
		super(activity,title,editable,typeEntryUsed,typeEntryUnUsed);
		int entries = getTypeEntries().size();
		// Hides the add button when organizations already exist, for example 1 entry gives GONE.
		ib_addEntry.setVisibility(entries > 0 ? View.GONE : View.VISIBLE);
	}
	
	@Override
	public void onAddNewEntryClicked() {
		final IOrganization organization;
		try {
			organization = _transactionFactory.createOrganization();
			// Supplies the localised label for each type code shown in the dialog.
			SparseArray<String> typeMap = organization.getLocalisedSupportedTypes();
			String dialogTitle = _activity.getString(R.string.category_organization_dialogtext_type);
			TypeDialogLauncher.launchTypeDialog(_activity, types, typeMap, dialogTitle, new ITypeListener() {
				
				@Override
				public void onTypeSelected(final int type, String label) {
					// type 0 asks the user for a custom label
					if(type == 0) {
						addNewCustomEntry(organization, type);
					} else {
						addNewEntry(organization, type, null);
					}
				}
				
				@Override
				public void onTypesSelected(int[] types) {}
				
				@Override
				public void onCancel() {}
			});
		} catch (TransactionFactoryException e) {
			Ln.e(e, "Error: Could not get instance of transactionFactory");
		}
	}
	
	final void addNewCustomEntry(final IOrganization organization, final int type) {
		// This dialog is built here with its own EditText, unlike the phone and IM sections, which
		// use TypeDialogLauncher.launchCustomLabelDialog.
		SABDialogBuilder alert = new SABDialogBuilder(_activity);
     
		alert.setTitle(R.string.category_dialogtext_custom);
		alert.setMessage(R.string.category_organization_dialogtext_custom_label);
     
		// Set an EditText view to get user input 
		final EditText text = new EditText(_activity);
		alert.setView(text);
     
		alert.setPositiveButton(R.string.category_dialogtext_positive, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// The text is read only when the positive button is pressed; an empty entry falls
				// back to the default custom label resource.
				String customLabel = text.getText().toString();
				if (customLabel != null && customLabel.length() > 0) {
					addNewEntry(organization, type, customLabel);
				} else {
					addNewEntry(organization, type, getContext().getString(R.string.category_custom_default_custom_label));
				}
			}
		});

		alert.setNegativeButton(R.string.category_dialogtext_negative, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Canceled.
			}
		});

		alert.show();
	}
	
	final void addNewEntry(IOrganization organization, int type, String customLabel) {
		// The type is set before the custom label so the label is applied on top of the chosen
		// type.
		organization.setType(type);;
		if(customLabel != null)
			organization.setCustomTypeWithLabel(customLabel);
		addEntry(organization);
	}
	
	@Override
	public void removeEntry(IOrganization typeEntry) {
		// Removal runs first so that the count shows the remaining entries; removing the last one
		// shows the button again.
		super.removeEntry(typeEntry);
		int entries = getTypeEntries().size();
		ib_addEntry.setVisibility(entries > 0 ? View.GONE : View.VISIBLE);
	}
	
	@Override
	public EditView<IOrganization> addEntry(IOrganization typeEntry) {
		// The base add happens first, so the new organization is counted and the button is hidden.
		EditView<IOrganization> rv = super.addEntry(typeEntry);
		int entries = getTypeEntries().size();
		ib_addEntry.setVisibility(entries > 0 ? View.GONE : View.VISIBLE);
		return rv;
	}

	@Override
	public EditView<IOrganization> createEditView(ContactEditActivity activity,	IOrganization typeEntry, boolean editable) {
		return new OrganizationEditView(activity, typeEntry, editable, this);
	}
}
