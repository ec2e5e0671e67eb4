/*
 * Opens the contact editor on an existing contact with an extra raw contact for a social account
 * attached to it. getContact reads the contact id and a SocialInfoHolder from the intent extras,
 * and loads the contact through the base class. It then builds a raw contact holding a social
 * entry plus an optional given name and photo, and adds it to the contact's raw contact
 * collection; nothing is written to the address book in this method. Initial focus is given as -1,
 * and after a save onDestroy asks the address book to check non-syncable contacts.
 */
package net.cp.ui.contacts.editview.specialcases;

import android.os.Bundle;

import com.soldaria.android.configuration.Implementations;
import com.soldaria.android.utils.Ln;

import java.util.Collection;

import net.cp.contacts.SocialInfoHolder;
import net.cp.contacts.abstraction.IContact;
import net.cp.contacts.abstraction.IRawContact;
import net.cp.contacts.abstraction.TransactionFactoryException;
import net.cp.contacts.abstraction.datatype.IPhoto;
import net.cp.contacts.abstraction.datatype.ISocial;
import net.cp.contacts.abstraction.datatype.IStructuredName;
import net.cp.contacts.impl.CContactId;
import net.cp.ui.contacts.editview.ContactEditActivity;

@SuppressWarnings("unchecked")
public class LifestreamAddToContactEditActivity extends ContactEditActivity {

	/**
	 * Key for the target contact id; it is read with getLong, so a missing extra yields 0.
	 */
	public static final String INTENT_EXTRA_CONTACT_ID_LONG = "contanct_id_long";
	public static final String INTENT_EXTRA_SOCIAL_INFO = "intent_extra_social_info";
	
	@Override
	protected IContact getContact() {
		// Called before any loading, so the edit is flagged as changed even when building the raw
		// contact fails below.
		setChanged(true);
		Bundle extras = getIntent().getExtras();
		SocialInfoHolder socialInfo = (SocialInfoHolder) extras.getParcelable(INTENT_EXTRA_SOCIAL_INFO);

		Ln.d("About to add lifestream socialInfo %s to a contact", socialInfo);
		
		Long contactIdLong = extras.getLong(INTENT_EXTRA_CONTACT_ID_LONG);
		Ln.d("About to add lifestream entry for contact id %s", contactIdLong);
		// Kept in the inherited _contactId field as well as used for the load on the next line.
		_contactId = new CContactId(contactIdLong);
		IContact contact = super.getContact(_contactId);
		Ln.d("About to add lifestream entry to contact %s", contact);
		// Fetched before the try block. The new raw contact reaches the contact only through the
		// add to this collection at the end, so any TransactionFactoryException before that
		// returns the contact exactly as it was loaded.
		Collection<IRawContact> rawContacts = contact.getRawContacts();
		try {
			String status = socialInfo.getStatus();
			String siteName = socialInfo.getSiteName();
			String userId = socialInfo.getUserId();
			String type = socialInfo.getAccountType();
			String account = socialInfo.getAccountName();
			String name = socialInfo.getGivenName();
			byte[] photo = socialInfo.getPhotoArray();
			long timeStamp = socialInfo.getTimeStamp();
			boolean reply = socialInfo.isReply();
			boolean like = socialInfo.isLike();
			boolean comment = socialInfo.isComment();
			String sourceId = socialInfo.getSourceId();
			int maxCharacters = socialInfo.getMaxCharacters();
			long providerConfigId = socialInfo.getProviderConfigId();
			String thumbnailUrl = socialInfo.getThumbnailUrl();
			
			IRawContact rawContact = Implementations.getTransactionFactory().createRawContact(account, type);
			
			ISocial entry = Implementations.getTransactionFactory().createSocial();
			entry.setUserId(userId);
			entry.setSiteName(siteName);
			entry.setStatus(status);
			entry.setStatusTimeStamp(timeStamp);
			entry.setReplySupported(reply);
			entry.setLikeSupported(like);
			entry.setCommentSupported(comment);
			entry.setSourceId(sourceId);
			entry.setMaxCharacters(maxCharacters);
			entry.setProviderConfigId(providerConfigId);
			entry.setUserName(name);
			entry.setThumbnailUrl(thumbnailUrl);
			
			rawContact.getDataEntries().add(entry);
			// A failure creating the name entry is logged and only that entry is dropped; the
			// social entry already added stays.
			if (name != null){
				IStructuredName nameEntry = null;
				try {
					nameEntry = Implementations.getTransactionFactory().createName();
					nameEntry.setGivenName(name);
				} catch (TransactionFactoryException tfe){
					Ln.e(tfe, "Error creating IStructuredName %s", tfe);
				} 
				if (nameEntry != null) rawContact.getDataEntries().add(nameEntry);				
			} 
			// Only a non-empty photo is attached; a null or zero-length array adds no photo entry.
			if (photo != null && photo.length > 0){
				IPhoto photoEntry = null;
				try {
					photoEntry = Implementations.getTransactionFactory().createPhoto();
					photoEntry.setPhoto(photo);
				} catch (TransactionFactoryException tfe){
					Ln.e(tfe, "Error creating IPhoto %s", tfe);
				} 
				if (photoEntry != null) rawContact.getDataEntries().add(photoEntry);	
			}
			
			
			rawContacts.add(rawContact);
		} catch (TransactionFactoryException e) {
			Ln.e(e, "Error getting contact %s", e);
		} 
		
		return contact;
	}
	
	@Override
	protected int setInitialFocusOn()
	{
	    // Always -1 here, while the refresh variant returns the position of the matched raw
	    // contact.
	    return -1;
	}
	
	@Override
	public void onDestroy() {
	    // Only a saved edit triggers the non-syncable check; the base onDestroy runs in every case
	    // afterward.
	    if(saved) {
	        Ln.d("LifestreamAddToContactEditActivity - contact has been saved");
	        _addressbook.setCheckNonSyncableContacts();
	    }
	    super.onDestroy();
	}


}
