/*
 * Wraps one contact record as a display-list item with a text label, a set of icon bitmaps and an
 * optional mark for plain, add or remove. The label is computed lazily on the first getDisplayText
 * call. contactUpdated swaps in a new record and rebuilds both icons and label, while the
 * constructor builds only the icons. Sorting uses one shared static comparator that orders items
 * by label with a locale-aware collator.
 */
package com.soldaria.midp;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.soldaria.android.R;
import com.soldaria.android.ui.settings.AvailableDestinations;
import com.soldaria.android.ui.settings.AvailableDestinations.AvailDestination;
import com.soldaria.android.utils.Utils;
import com.soldaria.midp.classes.MozuContactData;
import com.soldaria.midp.classes.MozuContactPointData;

import java.text.Collator;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;

public class ContactDisplayItem extends DisplayItem
{
	protected MozuContactData mContact;
	
	protected String mDisplayText = null;
	
	/**
	 * Set by updateSNSIcons; stays null rather than an empty array when the contact yields no
	 * icon.
	 */
	Bitmap[] iSNSIconPaths = null; // icon bitmaps or <code>null</code> if no icon

	/**
	 * Null means unmarked; otherwise its type is 0 for a plain mark, 1 for removal and 2 for
	 * addition.
	 */
	private CMarkableDisplayItem mMark;
	
	/**
	 * Returned by the switch's default branch to end the label search; it is turned back into null
	 * before generateDisplayText returns.
	 */
	private static final String USE_CONTACTS_LIST_NO_NAME = "USE_CONTACTS_LIST_NO_NAME"; //$NON-NLS-1$

	/**
	 * Shared by all instances, so its Collator is created once, for the default locale.
	 */
	private static ContactComparator comparator = new ContactComparator();
	
	ContactDisplayItem(DisplayItem parent, DisplayEngine engine, MozuContactData contact) 
	{
		super(parent, engine);		
		mContact = contact;
		
		// Update the SNS icons
		updateSNSIcons();
	}
	
	/**
	 * Recomputes the label at once, so a label cached from the old record is never returned.
	 */
	public void contactUpdated(MozuContactData contact)
	{
		mContact = contact;
		
		// Update the SNS icons
		updateSNSIcons();
		
		updateDisplayText();
	}
	
	public String getDisplayText()
	{
		if (mDisplayText == null)
			updateDisplayText();
		return mDisplayText;
	}
	
	private void updateDisplayText()
	{
		String displayText = ContactDisplayItem.generateDisplayText(mContact);
		mDisplayText = displayText;
	}
	
	private void updateSNSIcons()
	{
		iSNSIconPaths = null;
		
		// A set, so a bitmap added more than once appears once in the array.
		HashSet<Bitmap> buf = new HashSet<Bitmap>();
	
		buildConnectedContactIconPath(mContact, buf);
		buildSiteIconPaths(mContact, buf);
		
		if (buf.size() > 0)
		{
			iSNSIconPaths = new Bitmap[buf.size()];
			buf.toArray(iSNSIconPaths);
		}
	}

	@Override
	public boolean hasIdentifier() {
		return true;
	}

	@Override
	public long getIdentifier() {
		return mContact.getObjectID();
	}


	/**
	 * Priority is freeform name, then company, then the first non-empty phone, PTT or email value;
	 * null if all are empty.
	 */
	public static String generateDisplayText(MozuContactData contact)
	{
		String displayText;
			displayText = contact.getFreeformName();
		// If no free form name is defined, use company name
		if (displayText == null || displayText.length() <= 0)
			displayText = contact.getCompany();
		
		int idx = 0;
		
		// If no value on name and company, then look for phone numbers and mail addresses
		while (displayText == null || displayText.length() <= 0)
		{
			// Skips all six phone slots at once; the PTT check below may then skip the PTT slots
			// in the same pass.
			if (idx == 0)
			{
				// Return first non-empty string starting with the following options:
				//		phone, mobile, PTT, mail.
				// If none of these strings exist, return null
				if (!contact.hasPhoneNumber())
				{
					idx = 6;
				}
			}
			
			if (idx == 6)
			{
				if (!contact.hasPTT())
				{
					idx = 9;
				}
			}
			

			
			// iterate thru the different contact info to display
			// 6 phone numbers, 3 PTTs, 3 emails
			String values[] = null;
			switch (idx)
			{
			case 0: values = contact.getHomePhone(); break;
			case 1: values = contact.getHomeMobile();break;
			case 2: values = contact.getWorkPhone();break;
			case 3: values = contact.getWorkMobile();break;
			case 4: values = contact.getOtherPhone();break;
			case 5: values = contact.getOtherMobile();break;
					
			//Handle other PTT numbers
			case 6:values = contact.getPTT1();break;
			case 7:values = contact.getPTT2();break;
			case 8:values = contact.getPTT3();break;
					
			//Handle other email addresses
			case 9: values = contact.getEmail();break;
			case 10: values = contact.getWorkEmail();break;
			case 11: values = contact.getOtherEmail(); break;
			default: values = new String[] {USE_CONTACTS_LIST_NO_NAME}; break;
			}
			displayText = getFirstValidValue(values);
			idx++;
		}
		
		// A reference check works because only the default branch supplies this exact constant.
		if (USE_CONTACTS_LIST_NO_NAME == displayText)
		{
			displayText = null;
		}
		return displayText;
	}

	/**
	 * A null array, or entries that are all null or empty, gives null, which keeps the caller's
	 * loop going.
	 */
	public static String getFirstValidValue(String[] values)
	{
		if(values != null)
		{
			for (String value : values)
			{
				if (value != null && value.length() > 0)
				{
					return value;
				}
			}
		}

		return null;
	}


	@Override
	public boolean deletable() {
		return true;
	}
	
	@Override
	public boolean editable()
	{
		return true;
	}
	
	@Override
	public CMarkableDisplayItem MarkableDisplayItem()
	{
		return mMark;
	}
	
	/**
	 * An existing mark object is reused and only its type changes, so a plain mark becomes an add
	 * mark in place.
	 */
	public void MarkForAdd()
	{
		if (mMark == null)
			mMark = new CMarkableDisplayItem(true,2);
		else
			mMark.SetMarked(true,2);
	}
	public void MarkForRemove()
	{
		if (mMark == null)
			mMark = new CMarkableDisplayItem(true,1);
		else
			mMark.SetMarked(true,1);
	}
	public void Mark()
	{
		if (mMark == null)
			mMark = new CMarkableDisplayItem(true,0);
		else
			mMark.SetMarked(true,0);
	}
	
	/**
	 * Dropping the mark object makes isMarked, isMarkedForAdd and isMarkedForRemove all return
	 * false.
	 */
	public void MarkClear()
	{
		mMark = null;
	}
	
	public boolean isMarked()
	{
		return mMark != null;
	}
	
	public boolean isMarkedForRemove()
	{
		if (mMark != null)
			return 1 == mMark.MarkType();
		else
			return false;
	}
	
	public boolean isMarkedForAdd()
	{
		if (mMark != null)
			return 2 == mMark.MarkType();
		else
			return false;
	}
	
	@Override
	DisplayItem SelectItem()
	{
		return this;
	}
	
	public void SelectedContactInfo(TContactDisplayDetails contactInfo)
	{
	}

	/**
	 * Returns null when the site's config ID matches no known destination. The detail fields are
	 * copied only when the site's status text is non-empty.
	 */
	private TContactDisplayDetails.TSocialNetworkStatus createStatus(MozuContactPointData site)
	{
		TContactDisplayDetails.TSocialNetworkStatus tProfile = new TContactDisplayDetails.TSocialNetworkStatus();

		tProfile.mDestinationConfigId = site.getSiteConfigId();

		AvailDestination dest = AvailableDestinations.getAvailDestinationFromId((int)tProfile.mDestinationConfigId);
		tProfile.mProviderConfigId = AvailableDestinations.generateActionId(tProfile.mDestinationConfigId, site.getSitePriority());
		if (dest == null)
		{
			tProfile = null;
		}
		else
		{
			tProfile.mStatus = site.getStatus();

			if (tProfile.mStatus != null && tProfile.mStatus.length() > 0)
			{						
				tProfile.mSiteName = dest.getName();
				tProfile.mSiteIconBitmap = dest.getLogoBitmap(true);
				tProfile.mIsCommentSupported = dest.isCommentsEnabled();
				tProfile.mIsLikeSupported = dest.isLikesEnabled();
				tProfile.mIsReplySupported = dest.isReplyComments();
				tProfile.mSourceMaxCharCount = dest.getStatusMaxLength();
				tProfile.mSourceFeedId = site.getFeedId();
				tProfile.mProfileId = site.getUserSiteId();
				tProfile.mTime = site.getUpdated();
			}
		}

		return tProfile;
	}

	public MozuContactData getContact()
	{
		return mContact;
	}

	@Override
	public boolean isComparable()
	{
		return true;
	}

	@Override
	public int compareTo(DisplayItem anotherItem)
	{
		// Any item that is not a ContactDisplayItem compares as equal (0).
		int ret = 0;

		if (anotherItem instanceof ContactDisplayItem)
		{
			ret = comparator.compare(this, (ContactDisplayItem) anotherItem);
		}

		return ret;
	}

	@Deprecated
	private void buildSiteIconPaths(MozuContactData contact, Collection<Bitmap> buf)
	{
	}
		
	/**
	 * Adds at most one bitmap, the small connected drawable, and only for a connected contact.
	 */
	private void buildConnectedContactIconPath(MozuContactData contact, Collection<Bitmap> buf)
	{
		
		if (contact.isConnected())
		{
			
			BitmapDrawable image = (BitmapDrawable) Utils.getContext().getResources().getDrawable(R.drawable.connected_small);
			buf.add(image.getBitmap());
		}
	}

	/**
	 * a {@link Comparator} for {@link ContactDisplayItem}.
	 * */
	static class ContactComparator implements Comparator<ContactDisplayItem>
	{
		/** name comparator */
		Collator collator = Collator.getInstance();

		@Override
		public int compare(ContactDisplayItem contactA, ContactDisplayItem contactB)
		{
			String nameA = getCriterion(contactA);
			String nameB = getCriterion(contactB);

			// Items without a label sort before labelled ones, and two unlabelled items tie.
			if (nameA == null && nameB == null)
			{
				return 0;
			}
			else if (nameA == null)
			{
				return -1;
			}
			else if (nameB == null)
			{
				return 1;
			}

			return collator.compare(nameA, nameB);
		}

		/**
		 * comparison criterion for contact
		 */
		private String getCriterion(ContactDisplayItem contact)
		{
			return contact.getDisplayText();
		}

	}
}
