/*
 * Maps a contact data entry to the view item that displays it. The entry is tested against each
 * data interface in a fixed order and wrapped in the matching ContactViewItem together with the
 * given context. The first matching test wins. An entry that matches none, including null, yields
 * null, so callers must check the result.
 */
package net.cp.ui.contacts.displayview;

import android.content.Context;

import net.cp.contacts.abstraction.datatype.IDataEntry;
import net.cp.contacts.abstraction.datatype.IEmail;
import net.cp.contacts.abstraction.datatype.IEvent;
import net.cp.contacts.abstraction.datatype.IIM;
import net.cp.contacts.abstraction.datatype.INote;
import net.cp.contacts.abstraction.datatype.IOrganization;
import net.cp.contacts.abstraction.datatype.IPTTNumber;
import net.cp.contacts.abstraction.datatype.IPhone;
import net.cp.contacts.abstraction.datatype.IStructuredPostal;
import net.cp.contacts.abstraction.datatype.IWebsite;
import net.cp.ui.contacts.displayview.contactviewitem.AddressContactViewItem;
import net.cp.ui.contacts.displayview.contactviewitem.EmailContactViewItem;
import net.cp.ui.contacts.displayview.contactviewitem.EventContactViewItem;
import net.cp.ui.contacts.displayview.contactviewitem.IContactViewItem;
import net.cp.ui.contacts.displayview.contactviewitem.IMContactViewItem;
import net.cp.ui.contacts.displayview.contactviewitem.NoteContactViewItem;
import net.cp.ui.contacts.displayview.contactviewitem.OrganizationContactViewItem;
import net.cp.ui.contacts.displayview.contactviewitem.PTTContactViewItem;
import net.cp.ui.contacts.displayview.contactviewitem.PhoneContactViewItem;
import net.cp.ui.contacts.displayview.contactviewitem.WebsiteContactViewItem;

public class ContactViewItemFactory {
	public static IContactViewItem getContactViewItem(Context context,
			IDataEntry entry) {

		IContactViewItem rv = null;

		// Order decides the result when an entry implements more than one interface. For example,
		// an entry that is both IPhone and IPTTNumber becomes a PhoneContactViewItem, because the
		// IPhone test runs first.
		if (entry instanceof IPhone) {
			return new PhoneContactViewItem(context, (IPhone) entry);
		}
		if (entry instanceof IStructuredPostal)
			return new AddressContactViewItem(context, (IStructuredPostal) entry);
		if (entry instanceof IPTTNumber)
			return new PTTContactViewItem(context, (IPTTNumber) entry);
		if (entry instanceof IEmail)
			return new EmailContactViewItem(context, (IEmail) entry);
		if (entry instanceof IEvent)
			return new EventContactViewItem(context, (IEvent) entry);
		if (entry instanceof IIM)
			return new IMContactViewItem(context, (IIM) entry);
		if (entry instanceof INote)
			return new NoteContactViewItem(context, (INote) entry);
		if (entry instanceof IOrganization)
			return new OrganizationContactViewItem(context, (IOrganization) entry);
		if (entry instanceof IWebsite)
			return new WebsiteContactViewItem(context, (IWebsite) entry);



		// Reached for null, since instanceof is false for null, and for any entry type not tested
		// above.
		return rv;
	}

}
