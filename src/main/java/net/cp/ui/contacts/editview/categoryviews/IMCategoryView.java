/*
 * Adds instant-messaging entries to the contact edit screen. A tap on add creates a blank IM entry
 * from the transaction factory. It then opens a protocol dialog built from the protocols list and
 * the entry's localised protocol names. A choice of -1 goes on to a custom-label dialog, and any
 * other choice goes straight to addNewEntry. addNewEntry stores the protocol as a string, applies
 * any custom label and passes the entry to the base addEntry, which builds an IMEditView for it
 * through createEditView.
 */
package net.cp.ui.contacts.editview.categoryviews;

import com.soldaria.android.R;
import com.soldaria.android.utils.Ln;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import net.cp.contacts.abstraction.TransactionFactoryException;
import net.cp.contacts.abstraction.datatype.IDataEntry;
import net.cp.contacts.abstraction.datatype.IIM;
import net.cp.ui.contacts.editview.ContactEditActivity;
import net.cp.ui.contacts.editview.ITypeListener;
import net.cp.ui.contacts.editview.TypeDialogLauncher;
import net.cp.ui.contacts.editview.categoryviews.editviews.EditView;
import net.cp.ui.contacts.editview.categoryviews.editviews.IMEditView;

public class IMCategoryView extends CategoryView<IIM>{
	/**
	 * Protocol codes offered in the protocol dialog, in this order; the list is public, static and
	 * mutable, so every instance shares it.
	 */
	public static ArrayList<Integer> protocols = new ArrayList<Integer>();
	static {
		protocols.add(0);
		protocols.add(5);
		protocols.add(7);
		protocols.add(1);
		protocols.add(3);
		protocols.add(2);
	}
	
	public IMCategoryView(ContactEditActivity activity,String title, boolean editable, Collection<IDataEntry> typeEntryUsed, Collection<IIM> typeEntryUnUsed) {
		super(activity,title,editable,typeEntryUsed,typeEntryUnUsed);
	}

	@Override
	protected void onAddNewEntryClicked() {
		final IIM iim;
		try {
			iim = _transactionFactory.createIM();
			HashMap<String, String> protocolMap = iim.getLocalisedSupportedProtocols();
			String dialogTitle = _activity.getString(R.string.category_im_dialogtext_protocol);
			TypeDialogLauncher.launchProtocolDialog(_activity, protocols, protocolMap, dialogTitle, new ITypeListener() {
				
				@Override
				public void onTypeSelected(final int type, String label) {
					// The selected int is turned into a string here, so -1 travels on as "-1" and
					// is parsed back to an int inside addNewCustomEntry.
					if(type == -1) {
						addNewCustomEntry(iim, Integer.toString(type));
					} else {
						addNewEntry(iim, Integer.toString(type), null);
					}
				}
				
				@Override
				public void onTypesSelected(int[] types) {}
				
				@Override
				public void onCancel() {}
			});
		} catch (TransactionFactoryException e) {
			// If the factory fails, no entry is created and no dialog opens; the failure is only
			// logged.
			Ln.e(e, "Error: Could not get instance of transactionFactory");
		}
	}
	
	final void addNewCustomEntry(final IIM imEntry, final String protocol) {
		String dialogTitle = _activity.getString(R.string.category_dialogtext_custom);
		String dialogMessage = _activity.getResources().getString(R.string.category_im_dialogtext_custom_label);
		// The protocol string must hold an integer, or Integer.parseInt throws
		// NumberFormatException before any dialog is shown.
		TypeDialogLauncher.launchCustomLabelDialog(_activity, Integer.parseInt(protocol), dialogTitle, dialogMessage, new ITypeListener() {
			
			@Override
			public void onTypeSelected(int type, String label) {
				// A null or empty label falls back to the default custom label resource, so a
				// custom entry never ends up with a blank name.
				if (label != null && label.length() > 0) {
					addNewEntry(imEntry, protocol, label);
				} else {
					addNewEntry(imEntry, protocol, getContext().getString(R.string.category_custom_default_custom_label));
				}
			}
			
			@Override
			public void onTypesSelected(int[] types) {}
			
			@Override
			public void onCancel() {}
		});
	}
	
	final void addNewEntry(IIM imEntry, String protocol, String customLabel) {
		imEntry.setProtocol(protocol);
		// Only the custom path passes a label; ordinary protocol choices pass null and keep just
		// the protocol set above.
		if(customLabel != null)
			imEntry.setCustomProtocolWithCustomProtocol(customLabel);
		addEntry(imEntry);
	}
	
	@Override
	public EditView<IIM> createEditView(ContactEditActivity activity, IIM typeEntry, boolean editable) {
		return new IMEditView(activity, typeEntry, editable, this);
	}
}
