/*
 * Creates a new contact from social account data before the editor opens, and removes it again if
 * the user leaves without saving. getContact builds a raw contact for the account with a social
 * entry, an optional given name and an optional photo. It stores that raw contact through
 * createNew and reads the stored contact back for editing. The raw contact is kept in a field so
 * onDestroy can delete it by id. The overrides report delete-on-cancel and raw-only deletion, and
 * onDestroy shows a toast after a save or a delete.
 */
package net.cp.ui.contacts.editview.specialcases;

import android.os.Bundle;
import android.widget.Toast;

import com.soldaria.android.R;
import com.soldaria.android.configuration.Implementations;
import com.soldaria.android.utils.Ln;

import java.util.ArrayList;

import net.cp.contacts.SocialInfoHolder;
import net.cp.contacts.abstraction.AddressbookException;
import net.cp.contacts.abstraction.IContact;
import net.cp.contacts.abstraction.IContactId;
import net.cp.contacts.abstraction.IRawContact;
import net.cp.contacts.abstraction.IRawContactId;
import net.cp.contacts.abstraction.TransactionFactoryException;
import net.cp.contacts.abstraction.datatype.IPhoto;
import net.cp.contacts.abstraction.datatype.ISocial;
import net.cp.contacts.abstraction.datatype.IStructuredName;
import net.cp.ui.contacts.editview.ContactEditActivity;

public class LifestreamCreateContactEditActivity extends ContactEditActivity {

	public static final String INTENT_EXTRA_SOCIAL_INFO = "intent_extra_social_info";

	/**
	 * Set in getContact and read in onDestroy; it stays null if createRawContact throws, which
	 * skips the cancel delete.
	 */
	private IRawContact rawContact = null;
	
	@Override
	protected IContact getContact() {
		setChanged(true);
		IContact contact = null;
		try {
			Bundle extras = getIntent().getExtras();
			SocialInfoHolder socialInfo = (SocialInfoHolder) extras.getParcelable(INTENT_EXTRA_SOCIAL_INFO);

			String status = socialInfo.getStatus();
			String siteName = socialInfo.getSiteName();
			String userId = socialInfo.getUserId();
			String type = socialInfo.getAccountType();
			String account = socialInfo.getAccountName();
			String name = socialInfo.getGivenName();
			int iconIdDefault = socialInfo.getIconDrawableResource();
			byte[] photo = socialInfo.getPhotoArray();
			long timeStamp = socialInfo.getTimeStamp();
			boolean reply = socialInfo.isReply();
			boolean like = socialInfo.isLike();
			boolean comment = socialInfo.isComment();
			String sourceId = socialInfo.getSourceId();
			int maxCharacters = socialInfo.getMaxCharacters();
			long providerConfigId = socialInfo.getProviderConfigId();
			String thumbnailUrl = socialInfo.getThumbnailUrl();

			rawContact = Implementations.getTransactionFactory().createRawContact(account, type);
			
			ISocial entry = Implementations.getTransactionFactory().createSocial();
			entry.setUserId(userId);
			entry.setSiteName(siteName);
			entry.setStatus(status);
			entry.setStatusTimeStamp(timeStamp);
			entry.setIconDrawableResource(iconIdDefault);
			entry.setReplySupported(reply);
			entry.setLikeSupported(like);
			entry.setCommentSupported(comment);
			entry.setSourceId(sourceId);
			entry.setMaxCharacters(maxCharacters);
			entry.setProviderConfigId(providerConfigId);
			entry.setUserName(name);
			entry.setThumbnailUrl(thumbnailUrl);

			rawContact.getDataEntries().add(entry);
			// A failing createName is only printed, and the contact is still created without a
			// name entry.
			if (name != null) {
				IStructuredName nameEntry = null;
				try {
					nameEntry = Implementations.getTransactionFactory().createName();
					nameEntry.setGivenName(name);
				} catch (TransactionFactoryException tfe) {
					tfe.printStackTrace();
				}
				if (nameEntry != null)
					rawContact.getDataEntries().add(nameEntry);
			}
			if (photo != null && photo.length > 0) {
				IPhoto photoEntry = null;
				try {
					photoEntry = Implementations.getTransactionFactory().createPhoto();
					photoEntry.setPhoto(photo);
				} catch (TransactionFactoryException tfe) {
					tfe.printStackTrace();
				}
				if (photoEntry != null)
					rawContact.getDataEntries().add(photoEntry);
			}

			// The raw contact is written here, before any editing, which is why an unsaved exit
			// has to delete it again in onDestroy.
			IContactId id = Implementations.getAddressBookV2().createNew(rawContact);
			contact = Implementations.getAddressBookV2().read(id);
			
		} catch (TransactionFactoryException e) {
			// Either exception finishes the activity and returns null. If read fails after
			// createNew succeeded, the stored raw contact still exists and the field still refers
			// to it.
			e.printStackTrace();
			finish();
		} catch (AddressbookException e) {			
			e.printStackTrace();
			finish();
		}
		
		return contact;
	}
	
	@Override
	protected int setInitialFocusOn(){
		return -1;
	}
	
	@Override
	protected boolean deleteOnCancel(){
		return true;
	}
	
	@Override
	protected boolean onlyDeleteRaw()
	{
		return true;
	}

	@Override public void onDestroy() {
	    // Runs only when the base deleteOnCancel flag is set and nothing was saved; the raw
	    // contact is removed by its id, passed in a one-element list.
	    if(deleteOnCancel && !saved) {
	        try {
	            if(rawContact != null) {
	                // We delete the contact if user presses back without saved nor deleted
	                ArrayList<IRawContactId> contactIds = new ArrayList<IRawContactId>();
                    contactIds.add(rawContact.getId());
                    Implementations.getAddressBookV2().deleteRawContacts(contactIds);
	            }
            } catch (AddressbookException e) {
                // A failed delete is logged as a warning, and destruction continues.
                Ln.w(e, "Error doing delete-on-cancel for contact %s", rawContact.getId());
            }
	    }
	    // saved takes precedence over deleted, and with neither set no toast is shown.
	    if(saved) {
	        Toast.makeText(_context, R.string.toast_contact_add, Toast.LENGTH_SHORT).show();
	        Ln.d("LifestreamCreateContactEditActivity - contact has been saved");
            _addressbook.setCheckNonSyncableContacts();
        }
	    else if(deleted) {
            Toast.makeText(_context, R.string.toast_contact_deleted, Toast.LENGTH_SHORT).show();
        }
        super.onDestroy();
    }

}
