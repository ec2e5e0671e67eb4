/*
 * Manages push-to-talk numbers, where each supported PTT type can be used by only one entry. The
 * add dialog lists only the unused types, and the add button is shown only while at least one type
 * is still free. Each PTTEditView created is registered in mListeners and is notified through
 * notifyEntryTypeChanged; removeEntry unregisters the view of the removed entry. Supported types
 * and their localised names are loaded lazily from a factory-made number and cached for the life
 * of the view.
 */
package net.cp.ui.contacts.editview.categoryviews;

import android.content.DialogInterface;
import android.util.SparseArray;
import android.view.View;

import com.soldaria.android.R;
import com.soldaria.android.ui.components.SABDialogBuilder;
import com.soldaria.android.utils.Ln;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import net.cp.contacts.abstraction.TransactionFactoryException;
import net.cp.contacts.abstraction.datatype.IDataEntry;
import net.cp.contacts.abstraction.datatype.IPTTNumber;
import net.cp.contacts.abstraction.datatype.IPTTType;
import net.cp.ui.contacts.editview.ContactEditActivity;
import net.cp.ui.contacts.editview.categoryviews.editviews.EditView;
import net.cp.ui.contacts.editview.categoryviews.editviews.PTTEditView;

public class PTTCategoryView extends CategoryView<IPTTNumber> {

	/**
	 * Lazily filled from the first number created, either in addNewEntry or in getUnusedTypes, and
	 * then reused for all numbers.
	 */
	private IPTTType[] mSupportedTypes;
	/**
	 * Localised type names keyed by type code, fetched once on the first add tap.
	 */
	private SparseArray<String> mLocalisedTypes;
	
	public PTTCategoryView(ContactEditActivity activity, String title, boolean editable, Collection<IDataEntry> typeEntryUsed, Collection<IPTTNumber> typeEntryUnUsed) {
		super(activity, title, editable, typeEntryUsed, typeEntryUnUsed);
	}

	@Override
	protected void onAddNewEntryClicked() {
		final IPTTNumber number;
		try {
			number = _transactionFactory.createPTTNumber();
			if (mLocalisedTypes == null) {
				mLocalisedTypes = number.getLocalisedSupportedTypes();
			}
			
			// unusedTypes and typesList are built in the same order, so the dialog's index maps
			// straight back to a code; for example, unused [3, 5] and a tap on item 1 give type 5.
			final ArrayList<Integer> unusedTypes = getUnusedTypes();
			List<String> typesList = new ArrayList<String>();
			for (Integer type : unusedTypes) {
				typesList.add(mLocalisedTypes.get(type));
			}
	
			SABDialogBuilder alert = new SABDialogBuilder(_activity);
			alert.setTitle(R.string.category_ptt_dialogtext_type);
			alert.setCancelable(true);
			alert.setItems(typesList.toArray(new String[0]), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					addNewEntry(number, unusedTypes.get(which));
				}
			});
			alert.create().show();
		} catch (TransactionFactoryException e) {
			Ln.e(e, "Error: Could not get instance of transactionFactory");
		}
	}
	
	final void addNewEntry(IPTTNumber number, int type) {
		if (mSupportedTypes == null) {
			mSupportedTypes = number.getSupportedPTTTypes();
		}
		
		// Takes the first supported type whose integer matches the chosen code.
		for (IPTTType currType : mSupportedTypes) {
			if (currType.toInteger() == type) {
				number.setType(currType);
				break;
			}
		}
		// If no code matched and the number has no type yet, the first supported type is used as a
		// fallback.
		if (number.getType() == null && mSupportedTypes.length > 0) {
			number.setType(mSupportedTypes[0]);
		}
		addEntry(number);
	}
	
	@Override
	public EditView<IPTTNumber> addEntry(IPTTNumber typeEntry) {
		EditView<IPTTNumber> rv = super.addEntry(typeEntry);
		// Checked after the base add, so the new entry's type already counts as used; the button
		// disappears once every type is taken.
		if (getUnusedTypes().size() > 0) {
			ib_addEntry.setVisibility(View.VISIBLE);
		} else {
			ib_addEntry.setVisibility(View.GONE);
		}
		return rv;
	}
	
	@Override
	public void removeEntry(IPTTNumber typeEntry) {
		// Stop notifying the edit view that belongs to the removed entry
		Iterator<OnEntryTypeChangedListener<IPTTNumber>> it = mListeners.iterator();
		OnEntryTypeChangedListener<IPTTNumber> current = null;
		while (it.hasNext()) {
			OnEntryTypeChangedListener<IPTTNumber> listener = it.next();
			// Matches by reference, so only the listener bound to this exact entry object is
			// removed.
			if (typeEntry == listener.getEntry()) {
				current = listener;
				break;
			}
		}
		mListeners.remove(current);
		
		super.removeEntry(typeEntry);
		// The notification runs after the base removal, so it sees the updated entry list.
		notifyEntryTypeChanged(null);
		if (getUnusedTypes().size() > 0) {
			ib_addEntry.setVisibility(View.VISIBLE);
		} else {
			ib_addEntry.setVisibility(View.GONE);
		}
		
	}
	
	@Override
	public EditView<IPTTNumber> createEditView(ContactEditActivity activity,IPTTNumber typeEntry, boolean editable) {
		PTTEditView current = new PTTEditView(activity, typeEntry, editable, this);
		// The new view is registered before the notification, so it is included in the update that
		// follows.
		mListeners.add(current);
		notifyEntryTypeChanged(current);
		return current;
	}
	
	@Override
	public ArrayList<Integer> getUnusedTypes() {
		ArrayList<Integer> arrayList = new ArrayList<Integer>();
		// The number created here is only used to read the supported types and is never added.
		if (mSupportedTypes == null) {
			try {
				IPTTNumber number = _transactionFactory.createPTTNumber();
				mSupportedTypes = number.getSupportedPTTTypes();
			} catch (TransactionFactoryException e) {
				Ln.e(e, "Error: Could not get instance of transactionFactory");
			}
		}
		for (IPTTType type : mSupportedTypes) {
			boolean typeUsed = false;
			for (IPTTNumber typeEntry : getTypeEntries()) {
				// Every existing entry must have a non-null type here, because getType() is
				// dereferenced; codes are compared with equals.
				if (type.toInteger().equals(typeEntry.getType().toInteger())) {
					typeUsed = true;
					break;
				}
			}
			if (!typeUsed) {
				arrayList.add(type.toInteger());
			}
		}
		
		return arrayList;
	}
}
