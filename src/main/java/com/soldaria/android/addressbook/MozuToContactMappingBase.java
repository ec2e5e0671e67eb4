package com.soldaria.android.addressbook;

import com.soldaria.midp.classes.MozuContactData;
import com.soldaria.midp.contacts.AndroidContact;
import com.soldaria.midp.contacts.AndroidContactList;

/**
 * Template for both directions: the public methods delegate to doPopulate*, which run the abstract
 * per-field hooks in a fixed order.
 */
public abstract class MozuToContactMappingBase implements
		MozuToContactMapping {

	/**
	 * Unlike populateMozuContact, no completion callback follows.
	 */
	@Override
	public void populatePIMContact(
			AndroidContactList addressBook, 
			final AndroidContact pimContact, 
			final MozuContactData sourceContact) {
		
		doPopulatePIMContact(addressBook, pimContact, sourceContact);
	}

	@Override
	public void populateMozuContact(AndroidContact address, MozuContactData targetContact) {
		// onPopulateComplete runs after all hooks, even when doPopulateMozuContact is overridden.
		// If a hook throws, it is not called.
		doPopulateMozuContact(address, targetContact);
		targetContact.onPopulateComplete();
	}

	/**
	 * Subclasses that override this must call the hooks they need themselves. The order decides
	 * the order in which values are added to pimContact.
	 */
	protected void doPopulatePIMContact(AndroidContactList addressBook, final AndroidContact pimContact,
			final MozuContactData sourceContact) {
		populatePIMContactName(addressBook, pimContact, sourceContact);
		populatePIMContactAddress(addressBook, pimContact, sourceContact);
		populatePIMContactOrg(addressBook, pimContact, sourceContact);
		populatePIMContactJobTitle(addressBook, pimContact, sourceContact);
		populatePIMContactEmail(addressBook, pimContact, sourceContact);
		populatePIMContactPhone(addressBook, pimContact, sourceContact);
		populatePIMContactPTT(addressBook, pimContact, sourceContact);
		populatePIMContactSocial(addressBook, pimContact, sourceContact);
		populatePIMContactNotes(addressBook, pimContact, sourceContact);
		populatePIMContactBirthday(addressBook, pimContact, sourceContact);
		populatePIMContactFormattedAddress(addressBook, pimContact, sourceContact);
		populatePIMContactWebsites(addressBook, pimContact, sourceContact);
		populatePIMContactPhoto(addressBook, pimContact, sourceContact);
	}

	/**
	 * Revision is read first, before any field data.
	 */
	protected void doPopulateMozuContact(AndroidContact contact,
			final MozuContactData targetContact) {
		populateMozuContactRevision(contact, targetContact);
		populateMozuContactName(contact, targetContact);
		populateMozuContactAddress(contact, targetContact);
		populateMozuContactOrg(contact, targetContact);
		populateMozuContactJobTitle(contact, targetContact);
		populateMozuContactEmail(contact, targetContact);
		populateMozuContactPhone(contact, targetContact);
		populateMozuContactPTT(contact, targetContact);
		populateMozuContactSocial(contact, targetContact);
		populateMozuContactNotes(contact, targetContact);
		populateMozuContactBirthday(contact, targetContact);
		populateMozuContactWebsites(contact, targetContact);
		populateMozuContactPhoto(contact, targetContact);
	}

	protected abstract void populateMozuContactPhoto(AndroidContact contact,
			MozuContactData targetContact);
	protected abstract void populateMozuContactWebsites(AndroidContact contact,
			MozuContactData targetContact);
	protected abstract void populateMozuContactBirthday(AndroidContact contact,
			MozuContactData targetContact);
	protected abstract void populateMozuContactNotes(AndroidContact contact,
			MozuContactData targetContact);
	protected abstract void populateMozuContactSocial(AndroidContact contact,
			MozuContactData targetContact);
	protected abstract void populateMozuContactIden_Talkgroup(
			AndroidContact contact, MozuContactData targetContact);
	protected abstract void populateMozuContactIden_PTT(AndroidContact contact,
			MozuContactData targetContact);
	protected abstract void populateMozuContactIden_SDG(AndroidContact contact,
			MozuContactData targetContact);
	protected abstract void populateMozuContactPhone(AndroidContact contact,
			MozuContactData targetContact);
	protected abstract void populateMozuContactEmail(AndroidContact contact,
			MozuContactData targetContact);
	protected abstract void populateMozuContactPTT(AndroidContact contact,
			MozuContactData targetContact);
	protected abstract void populateMozuContactJobTitle(AndroidContact contact,
			MozuContactData targetContact);
	protected abstract void populateMozuContactRevision(AndroidContact contact,
			MozuContactData targetContact);
	protected abstract void populateMozuContactName(AndroidContact contact,
			MozuContactData targetContact);
	protected abstract void populateMozuContactNameFromFreeform(AndroidContact contact,
			MozuContactData targetContact);
	protected abstract void populateMozuContactAddress(AndroidContact contact,
			MozuContactData targetContact);
	protected abstract void populateMozuContactOrg(AndroidContact contact,
			MozuContactData targetContact);
	
	protected abstract void populatePIMContactName(
			AndroidContactList addressBook, AndroidContact pimContact, MozuContactData sourceContact);
	protected abstract void populatePIMContactFormattedAddress(
			AndroidContactList addressBook, AndroidContact pimContact, MozuContactData sourceContact);
	protected abstract void populatePIMContactAddress(
			AndroidContactList addressBook, AndroidContact pimContact, MozuContactData sourceContact);
	protected abstract void populatePIMContactHomeAddress(
			AndroidContactList addressBook, AndroidContact pimContact, MozuContactData sourceContact);
	protected abstract void populatePIMContactWorkAddress(
			AndroidContactList addressBook, AndroidContact pimContact, MozuContactData sourceContact);
	protected abstract void populatePIMContactOtherAddress(
			AndroidContactList addressBook, AndroidContact pimContact, MozuContactData sourceContact);
	protected abstract void populatePIMContactOrg(
			AndroidContactList addressBook, AndroidContact pimContact, MozuContactData sourceContact);
	protected abstract void populatePIMContactJobTitle(
			AndroidContactList addressBook, AndroidContact pimContact, MozuContactData sourceContact);
	protected abstract void populatePIMContactEmail(
			AndroidContactList addressBook, AndroidContact pimContact, MozuContactData sourceContact);
	protected abstract void populatePIMContactBirthday(
			AndroidContactList addressBook, AndroidContact pimContact, MozuContactData sourceContact);
	protected abstract void populatePIMContactNotes(
			AndroidContactList addressBook, AndroidContact pimContact, MozuContactData sourceContact);
	protected abstract void populatePIMContactTel(
			AndroidContactList addressBook, AndroidContact pimContact, MozuContactData sourceContact);
	protected abstract void populatePIMContactPhone(
			AndroidContactList addressBook, AndroidContact pimContact, MozuContactData sourceContact);
	protected abstract void populatePIMContactMobile(
			AndroidContactList addressBook, AndroidContact pimContact, MozuContactData sourceContact);
	protected abstract void populatePIMContactFax(
			AndroidContactList addressBook, AndroidContact pimContact, MozuContactData sourceContact);
	protected abstract void populatePIMContactPTT(
			AndroidContactList addressBook, AndroidContact pimContact, MozuContactData sourceContact);
	protected abstract void populatePIMContactSocial(
			AndroidContactList addressBook, AndroidContact pimContact, MozuContactData sourceContact);
	protected abstract void populatePIMContactPhoto(AndroidContactList addressBook,
			AndroidContact pimContact, MozuContactData sourceContact);
	protected abstract void populatePIMContactWebsites(AndroidContactList addressBook,
			AndroidContact pimContact, MozuContactData sourceContact);
	
	/**
	 * Groups the values of one field by their attribute, which becomes the helper's field id. With
	 * "a" (8), "b" (16) and "c" (8), where only 8 is defined, field 8 holds ["a", "c"] and "b" is
	 * dropped.
	 */
	public static void addAllStringFields(
			MozuToContactMapping.FieldHelper<String> intermediateContact,
			int contactField,
			AndroidContact pimContact) {
		String value;
		// The value count is read once, before the loop.
		for(int j=0,c=pimContact.countValues(contactField); j<c; ++j) {
			value = pimContact.getString(contactField, j);
			intermediateContact.addToField(
				pimContact.getAttributes(contactField, j),
				value);
		}
	}

	/**
	 * Same grouping as addAllStringFields for multi-part values; only attributes defined in the
	 * helper keep their values.
	 */
	public static void addAllStringArrayFields(
			MozuToContactMapping.ArrayFieldHelper<String[]> intermediateContact,
			int contactField,
			AndroidContact pimContact) {
		String[] value;
		for(int j=0,c=pimContact.countValues(contactField); j<c; ++j) {
			value = pimContact.getStringArray(contactField, j);
			intermediateContact.addToField(
				pimContact.getAttributes(contactField, j),
				value);
		}
	}
}
