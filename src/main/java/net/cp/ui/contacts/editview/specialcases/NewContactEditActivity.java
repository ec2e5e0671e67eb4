/*
 * Creates a new contact in a given account before the editor opens, and reports the edit as a new
 * contact. getContact reads the account type, account name, given name and photo from the intent
 * extras. It builds a raw contact with an optional name entry and an optional photo entry, stores
 * it through createNew and reads it back for editing. The account getters re-read the same extras,
 * five primary categories are returned, and delete-on-cancel is reported.
 */
package net.cp.ui.contacts.editview.specialcases;

import com.soldaria.android.configuration.Implementations;
import com.soldaria.android.utils.Ln;

import java.util.EnumSet;

import net.cp.contacts.abstraction.AddressbookException;
import net.cp.contacts.abstraction.IContact;
import net.cp.contacts.abstraction.IContactId;
import net.cp.contacts.abstraction.IRawContact;
import net.cp.contacts.abstraction.TransactionFactoryException;
import net.cp.contacts.abstraction.datatype.IPhoto;
import net.cp.contacts.abstraction.datatype.IStructuredName;
import net.cp.ui.contacts.editview.ContactEditActivity;
import net.cp.ui.contacts.editview.ContactEditActivity$Category;

/**
 * Special case within the ContactEditView where 'this' is used to create a new contact.
 */
@SuppressWarnings("unchecked")
public class NewContactEditActivity extends ContactEditActivity {

	/**
	 * The two account extras are read in getContact and again in getAccountType and
	 * getAccountName.
	 */
	public static final String INTENT_EXTRA_STRING_ACCOUNT_TYPE = "intent_extra_account_type";
	public static final String INTENT_EXTRA_STRING_ACCOUNT_NAME = "intent_extra_account_name";
	public static final String INTENT_EXTRA_STRING_GIVEN_NAME = "intent_extra_given_name";
	public static final String INTENT_EXTRA_BYTEARRAY_PHOTO = "intent_extra_photo";
	

    @Override
    protected EnumSet<ContactEditActivity$Category> getPrimaryCategories()
    {
        return EnumSet.of(ContactEditActivity$Category.CATEGORY_NAME_AND_PHOTO,
                ContactEditActivity$Category.CATEGORY_PHONE,
                ContactEditActivity$Category.CATEGORY_PTT,
                ContactEditActivity$Category.CATEGORY_ADDRESS,
                ContactEditActivity$Category.CATEGORY_EMAIL);
    }
    
    @Override
    protected IContact getContact() {
        IContact contact = null;
        byte[] photo = null;
        String type = getIntent().getStringExtra(INTENT_EXTRA_STRING_ACCOUNT_TYPE);
        String account = getIntent().getStringExtra(INTENT_EXTRA_STRING_ACCOUNT_NAME);
        String name = getIntent().getStringExtra(INTENT_EXTRA_STRING_GIVEN_NAME);
        photo = getIntent().getByteArrayExtra(INTENT_EXTRA_BYTEARRAY_PHOTO);
        try {
            IRawContact rawContact = Implementations.getTransactionFactory().createRawContact(account, type);
            // Without a given name extra the raw contact gets no name entry; a failing createName
            // is logged and likewise leaves none.
            if (name != null)
            {
                IStructuredName nameEntry = null;
                try {
                    nameEntry = Implementations.getTransactionFactory().createName();
                    nameEntry.setGivenName(name);
                } catch (TransactionFactoryException tfe){
                        Ln.e(tfe, "Error setting given name=%s", name);
                }
                
                if (nameEntry != null)
                    rawContact.getDataEntries().add(nameEntry);                
            }
            // A missing or zero-length photo extra adds no photo entry.
            if (photo != null && photo.length > 0)
            {
                IPhoto photoEntry = null;
                try {
                    photoEntry = Implementations.getTransactionFactory().createPhoto();
                    photoEntry.setPhoto(photo);
                } catch (TransactionFactoryException tfe){
                    Ln.e(tfe, "Error setting photo");
                }
                
                if (photoEntry != null)
                    rawContact.getDataEntries().add(photoEntry); 
            }
            
            // The raw contact is stored before editing begins, so the editor receives a contact
            // read back from the address book.
            IContactId addedId = Implementations.getAddressBookV2().createNew(rawContact);
            contact = Implementations.getAddressBookV2().read(addedId);
            
            
        } catch (TransactionFactoryException e) {
            // Either failure finishes the activity and returns null; when read fails after
            // createNew, the raw contact is already stored.
            Ln.d(e);
            finish();
        } catch (AddressbookException e) {
            Ln.d(e);
            finish();
        }           
        return contact;
    }
    
    @Override
    protected String getAccountType() {
        return getIntent().getStringExtra(INTENT_EXTRA_STRING_ACCOUNT_TYPE);
    }

    @Override
    protected String getAccountName() {
        return getIntent().getStringExtra(INTENT_EXTRA_STRING_ACCOUNT_NAME);
    }
    
    @Override
    protected boolean isNewContact() {
        return true;
    }
    
    @Override
    protected boolean deleteOnCancel()
    {
        return true;
    }
}
