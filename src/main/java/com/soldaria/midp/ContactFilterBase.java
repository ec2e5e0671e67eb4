package com.soldaria.midp;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.soldaria.android.R;
import com.soldaria.android.configuration.Implementations;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Strings;

import java.util.BitSet;

import net.cp.connect.nii.Application;
import net.cp.contacts.MinimalContactDetails;
import net.cp.contacts.abstraction.IContactId;
import net.cp.contacts.impl.CGroupId;

/**
 * Base class of all contact filters. All concrete filters must extend this class.
 */
public abstract class ContactFilterBase implements ContactDisplayFilter
{
	/** the name of the filter instance */
	protected String iName = null;

	/** the criterion */
	protected String iCriterion = null;
	
	/**
	 * the bitmap that is displayed
	 */
	protected Bitmap iBitmap = null;

	/**
	 * default constructor
	 */
	public ContactFilterBase()
	{
	}
	
	/**
	 * constructor to use name
	 * 
	 * @param name	the name parameter
	 */
	ContactFilterBase(String name)
	{
		iName = name;
	}

	/**
	 * constructor 
	 * 
	 * @param name		the name parameter
	 * @param criterion	the criterion parameter, ignored when empty
	 * @param buf		the bitmap
	 */
	ContactFilterBase(String name, String criterion, Bitmap buf)
	{
		this.iName = name;
		// An empty criterion leaves iCriterion null, the same as setCriterion does.
		if (criterion != null && criterion.length() > 0) this.iCriterion = criterion;
		this.iBitmap = buf;
	}

	@Override
	public void setName(String name)
	{
		iName = name;
	}

	@Override
	public String getName()
	{
		return iName;
	}

	@Override
	public void setCriterion(String criterion)
	{
		// Empty is stored as null.
		if (criterion != null && criterion.length() > 0) 
			iCriterion = criterion;
		else 
			iCriterion = null; 
	}

	@Override
	public String getCriterion()
	{
		return iCriterion;
	}

	@Override
	public Bitmap getBitmap()
	{
		return iBitmap;
	}

	@Override
	public void setBitmap(Bitmap buf)
	{
		iBitmap = buf;
	}

	@Override
	public String toString()
	{
		return "ContactFilterBase [iName=" + iName + ", iCriterion=" + iCriterion + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	@Override
	public abstract boolean isMatched(MinimalContactDetails contact);

	/**
	 * filter matching contacts whose filter bit at the given index is set
	 */
	public static class ContactFilter extends ContactFilterBase
	{

		// the name that is shown; falls back to iName when empty
		String displayName;

		// the bit position that defines this filter
		int filterBitfieldIndex;

		/**
		 * this constructor is for tags (ie filter based on some field in the MinimalContactDetails)
		 */
		public ContactFilter(int newBitfieldIndex)
		{
			// Name, criterion and bitmap stay null in this form.
			this.filterBitfieldIndex = newBitfieldIndex;
		}

		/**
		 * this constructor is for a non-predefined filter
		 */
		public ContactFilter(String name, Bitmap avatar, int newBitfieldIndex)
		{
			super(name, null, avatar);
			this.filterBitfieldIndex = newBitfieldIndex;
		}

		/**
		 * this constructor is for non-predefined filters, displayName is what is shown (iName is used to reference the filter)
		 */
		public ContactFilter(String name, Bitmap avatar, int newBitfieldIndex, String displayName)
		{
			super(name, null, avatar);
			this.filterBitfieldIndex = newBitfieldIndex;
			this.displayName = displayName;
		}

		public ContactFilter(String name, String criterion, Bitmap avatar, int newBitfieldIndex)
		{
			super(name, criterion, avatar);
			this.filterBitfieldIndex = newBitfieldIndex;
		}

		public ContactFilter(String name, String criterion, Bitmap avatar)
		{
			super(name, criterion, avatar);
			// -1 means no bit yet. setIndex must set one before isMatched, because BitSet.get
			// throws on a negative index.
			this.filterBitfieldIndex = -1;
		}

		public void setIndex(int newFilterBitfieldIndex)
		{
			this.filterBitfieldIndex = newFilterBitfieldIndex;
		}


		/**
		 * Matches when the contact's filter bit at filterBitfieldIndex is set; bits beyond the
		 * BitSet's length read as false.
		 */
		@Override
		public synchronized boolean isMatched(MinimalContactDetails contact)
		{

			if (Ln.isDebugEnabled())
			{
				BitSet tmpBits = contact.getFilterBits();
				StringBuilder tmpBuild = new StringBuilder();

				tmpBuild.append("[");
				for (int i=0;i<tmpBits.length();i++)
					tmpBuild.append(i + ":" +tmpBits.get(i) + " ");
				tmpBuild.append("]");
			}

			return contact.getFilterBits().get(filterBitfieldIndex);

		}

		public String getDisplayName()
		{
			return Strings.notEmpty(displayName) ? displayName : iName;
		}

		@Override
		public String toString()
		{
			return "ContactFilter [idx=" + filterBitfieldIndex + ", name=" + iName + "(" + displayName + "), criterion=" + iCriterion + "]"; //$NON-NLS-1$
		}

	}

	/**
	 * placeholder filter shown while loading; matches nothing
	 */
	public static class ContactFilterLoading extends ContactFilterBase
	{

		/**
		 *
		 * @param name The name of the filter
		 */
		public ContactFilterLoading(String name)
		{
			// Uses the spinner drawable as its bitmap.
			super(name);

			Resources res = Application.getInstance().getResources();
			Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.search_spinner);
			setBitmap(bitmap);
		}


		/**
		 * Matches nothing, so no contact is shown under this filter.
		 */
		@Override
		public boolean isMatched(MinimalContactDetails contact)
		{
			return false;
		}

	}

	/**
	 * filter for all contacts.
	 */
	public static class ContactFilterWholeAddressbook extends ContactFilterBase
	{
		/**
		 * constructor
		 */
		public ContactFilterWholeAddressbook()
		{
		}

		/**
		 * Also shows the spinner bitmap; the no-arg form leaves the name and bitmap null.
		 */
		public ContactFilterWholeAddressbook(String name)
		{
			super(name);
			setup();
		}

		private void setup()
		{
			Resources res = Application.getInstance().getResources();
			Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.search_spinner);
			setBitmap(bitmap);
		}

		/**
		 * constructor
		 * 
		 * @param name
		 * @param criterion
		 * @param bitmap
		 */
		public ContactFilterWholeAddressbook(String name, String criterion, Bitmap bitmap)
		{
			super(name, criterion, bitmap);
		}

		/**
		 * matches everything
		 */
		@Override
		public boolean isMatched(MinimalContactDetails contact)
		{
			return true;
		}

	}

	/**
	 * filter matching the members of a group
	 */
	public static class GroupObjectIdContactFilter extends ContactFilterBase
	{
		private long iObjectId = -1;

		/**
		 *
		 * @param objectId The object id of the group
		 */
		public GroupObjectIdContactFilter(long objectId)
		{
			iObjectId = objectId;
		}
		
		@Override
		public boolean isMatched(MinimalContactDetails contact)
		{
			boolean ret = false;
		
			IContactId contactId;
			CGroupId groupId;
			
			// Membership is looked up in the address book on every call with nothing cached, so
			// matching many contacts repeats the lookup.
			contactId = contact.getContactId();
			groupId = new CGroupId(iObjectId);
			
			ret = Implementations.getAddressBookV2().isContactMemberOfGroup(contactId, groupId);
			return ret;
		}

	}
}
