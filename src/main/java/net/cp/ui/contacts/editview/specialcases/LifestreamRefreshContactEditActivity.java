/*
 * Updates an existing social entry on a contact with fresh data from a SocialInfoHolder before
 * opening the editor. getContact loads the contact through the base class and searches its raw
 * contacts, in iteration order, for the first social entry whose user id and site name match the
 * holder's. It rewrites that entry, the structured names of its raw contact and that raw contact's
 * photos in memory. The index of the matching raw contact is stored and returned by
 * setInitialFocusOn. When nothing matches, the contact is returned unchanged and the index stays
 * 0.
 */
package net.cp.ui.contacts.editview.specialcases;

import android.os.Bundle;

import com.soldaria.android.configuration.Implementations;
import com.soldaria.android.utils.Ln;

import java.util.Collection;
import java.util.Iterator;

import net.cp.contacts.SocialInfoHolder;
import net.cp.contacts.abstraction.IContact;
import net.cp.contacts.abstraction.IRawContact;
import net.cp.contacts.abstraction.TransactionFactoryException;
import net.cp.contacts.abstraction.datatype.IDataEntry;
import net.cp.contacts.abstraction.datatype.IPhoto;
import net.cp.contacts.abstraction.datatype.ISocial;
import net.cp.contacts.abstraction.datatype.IStructuredName;
import net.cp.ui.contacts.editview.ContactEditActivity;

@SuppressWarnings("unchecked")
public class LifestreamRefreshContactEditActivity extends ContactEditActivity {

	public static final String INTENT_EXTRA_SOCIAL_INFO = "intent_extra_social_info";

	/**
	 * Index of the matched raw contact within the contact's raw contact collection; it stays 0
	 * when no match is found.
	 */
	int positionOfRawContact = 0;

	@Override
	protected IContact getContact() {
		setChanged(true);
		IContact contact = super.getContact();
		Collection<IRawContact> rawContacts = contact.getRawContacts();
		Bundle extras = getIntent().getExtras();
		SocialInfoHolder socialInfo = (SocialInfoHolder) extras.getParcelable(INTENT_EXTRA_SOCIAL_INFO);

		String status = socialInfo.getStatus();
		String siteName = socialInfo.getSiteName();
		String userId = socialInfo.getUserId();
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
		
		Iterator<IRawContact> iRawContacts = rawContacts.iterator();
		// found ends the outer loop and break ends the inner one, so foundRawContact and
		// foundSocial hold the first match. position counts only the raw contacts without a match;
		// for example, a match in the third raw contact gives 2.
		boolean found = false;
		int position = 0;
		IRawContact foundRawContact = null;
		ISocial foundSocial= null;
		while(!found && iRawContacts.hasNext()){
			foundRawContact = iRawContacts.next();
			Collection<IDataEntry> dataEntries = foundRawContact.getDataEntries();
			for (IDataEntry mDataEntry : dataEntries) {
				if (!(mDataEntry instanceof ISocial))
					continue;
				foundSocial = (ISocial) mDataEntry;
				String foundUserId = foundSocial.getUserId();
				String foundSiteName = foundSocial.getSiteName();
				
				// Both stored values must be non-null and equal the incoming user id and site
				// name, so a null incoming value never matches.
				if (foundUserId != null && foundUserId.equals(userId) && foundSiteName != null && foundSiteName.equals(siteName)){
					found = true;
					break;
				}
			}
			if (!found) position++;
		}
		
		// Only the matched entry is touched; its user id and site name are left as they are
		// because they identified the match.
		if (found) {
			positionOfRawContact = position;
			foundSocial.setStatus(status);
			foundSocial.setStatusTimeStamp(timeStamp);
			foundSocial.setIconDrawableResource(iconIdDefault);
			foundSocial.setReplySupported(reply);
			foundSocial.setLikeSupported(like);
			foundSocial.setCommentSupported(comment);
			foundSocial.setSourceId(sourceId);
			foundSocial.setMaxCharacters(maxCharacters);
			foundSocial.setProviderConfigId(providerConfigId);
			foundSocial.setUserName(name);
			foundSocial.setThumbnailUrl(thumbnailUrl);

			// Replace the structured names when the display name differs from the given name
			if (!contact.getDisplayName().equals(name)){
				Collection<IStructuredName> nameEntries = foundRawContact.getDataEntriesOfType(IStructuredName.class, null);
				for (IStructuredName mStructuredName : nameEntries) {
					foundRawContact.getDataEntries().remove(mStructuredName);
				}
				if (name != null) {
					IStructuredName nameEntry = null;
					try {
						nameEntry = Implementations.getTransactionFactory().createName();
						nameEntry.setGivenName(name);
					} catch (TransactionFactoryException tfe) {
						tfe.printStackTrace();
					}
					if (nameEntry != null)
						foundRawContact.getDataEntries().add(nameEntry);
				}
			}
			
			// Only photo entries already on the matched raw contact are updated, each with the
			// same bytes even when the array is null or empty; no photo entry is created if there
			// is none.
			Collection<IPhoto> photoEntries = foundRawContact.getDataEntriesOfType(IPhoto.class, null);
			for (IPhoto iPhoto : photoEntries) {
				iPhoto.setPhoto(photo);
			}
		}
		
		return contact;
	}
	
	@Override
	protected int setInitialFocusOn()
	{
	    return positionOfRawContact;
	}

	@Override
	public void onDestroy() {
        if(saved) {
            Ln.d("LifestreamRefreshContactEditActivity - contact has been saved");
            _addressbook.setCheckNonSyncableContacts();
        }
        super.onDestroy();
    }

}
