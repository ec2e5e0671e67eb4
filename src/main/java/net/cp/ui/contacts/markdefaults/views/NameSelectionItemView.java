/*
 * Fills a selection row with a raw contact's displayable name and its account's displayable name,
 * both read from the address book returned by Implementations.getAddressBookV2 each time
 * updateView runs. The photo is hidden for this kind of row.
 */
package net.cp.ui.contacts.markdefaults.views;

import android.content.Context;
import android.view.View;

import com.soldaria.android.configuration.Implementations;

import net.cp.contacts.abstraction.IAddressbook;
import net.cp.contacts.abstraction.IRawContact;

public class NameSelectionItemView extends SelectionItemView {
	
	IRawContact rawContact;
	String accountName;

	public NameSelectionItemView(Context context, IRawContact rawContact) {
		super(context);
		
		this.rawContact = rawContact;
	}
	
	@Override
	public void updateView() {		
		
		
		IAddressbook addressbook = Implementations.getAddressBookV2();
		String displayName = addressbook.getRawContactDisplayableName(rawContact.getId());
		String accountName = addressbook.getDisplayableAccountName(addressbook.getAccountInfo(rawContact));
		
		
		// When the address book yields no name for the contact, the whole row is hidden instead of
		// showing an empty entry.
		if(displayName != null) {
		
			tv_value.setText(displayName);			
			tv_accountName.setText(accountName);
			
			iv_photo.setVisibility(View.GONE);
			
		}
		else
			setVisibility(View.GONE);
	}

	public IRawContact getRawContact() {
		return rawContact;
	}

}
