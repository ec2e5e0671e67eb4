package net.cp.android.ui.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaria.android.R;
import com.soldaria.android.configuration.Implementations;
import com.soldaria.android.utils.Ln;
import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import net.cp.contacts.MinimalContactDetails;
import net.cp.contacts.abstraction.AddressbookException;
import net.cp.contacts.abstraction.IAddressbook;
import net.cp.contacts.abstraction.IContactId;
import net.cp.contacts.abstraction.IRawContact;

/**
 * <b>Description :</b> 
 *  	  Customized adapter for displaying a list of IContacts i.e MinimalContactDetails.
 * 	      This class is Singleton which can be called from any ui component and it keeps the list of contacts only that should be 
 * 		  active at any point of time 
 */
public class GroupViewContactsListBoxAdapter extends ArrayAdapter<Object> {

	protected ArrayList<MinimalContactDetails> groupContacts;
	
	//Maps MinimalContactDetails to IContactId
	private final HashMap<IContactId, MinimalContactDetails> contactToIdMap;
	
	private static GroupViewContactsListBoxAdapter instance = null;

	private Context iParentContext;
	private Drawable iActionIcon = null;

	/**
	 * This holder is a container for GroupViewContactsListBoxAdapter 
	 */
	class ViewHolder
	{
		SmartImageView iImage;
		TextView iText;	
		ImageView iActionImage;
	}

	/**
	 * Private constructor to instantiate the singleton instance
	 * @param parentContext The context that the contacts are being viewed from
	 */
	private GroupViewContactsListBoxAdapter(Context parentContext) {
		// The superclass gets the application context so the singleton does not hold an Activity
		// through ArrayAdapter; the Activity in iParentContext is used only to inflate rows.
		super(parentContext.getApplicationContext(), R.layout.arrayadapter, R.id.textArrayAdapter);
		// The overridden add, remove and clear below never call the superclass, so none of them
		// refresh the list; callers call notifyDataSetChanged after changing the contents.
		this.setNotifyOnChange(false);
		this.iParentContext = parentContext;
		this.contactToIdMap = new HashMap<IContactId, MinimalContactDetails>();
		this.groupContacts = new ArrayList<MinimalContactDetails>();	
	}

	/**
	 * Ensures that only one instance is created and used by all other classes
	 * @param pContext The new View that is calling this class
	 * @return The instance of the class
	 */
	public static GroupViewContactsListBoxAdapter getInstance(Context pContext) {
		// The first caller's context fixes the application context for the singleton's whole life;
		// later calls only swap the Activity used for inflation.
		if(instance==null) {
			instance = new GroupViewContactsListBoxAdapter(pContext);
		}
		//re-initialize instance to the new context if it is an Activity
		else {
			// Non-Activity contexts are ignored because loadFromResource casts iParentContext to
			// Activity. Rows inflated after this point get no custom action icon until one is set
			// again.
			if(pContext instanceof Activity) {
				instance.iParentContext = pContext;
				instance.iActionIcon = null;
			}
		}
		return instance;
	}

	/**
	 * Used to set the new view's context to this singleton class
	 * @param pContext The new View that is calling this class
	 */
	public void setContext(Context pContext)
	{
		// Unlike getInstance, this accepts any context; pass an Activity if rows still have to be
		// inflated, since loadFromResource casts it.
		this.iParentContext = pContext;
	}
	
	/**
	 * This method creates a Layout and loads the holder class with IContacts data to display
	 */
	@Override
	public View getView(int position,View convertView,ViewGroup parent)
	{
		MinimalContactDetails contact;
		//Surrounding the entire method in a try-catch because of ArrayOutOfBounds exception
		try
		{
			// A position past the end of groupContacts is caught below, and convertView is
			// returned as it was passed in.
			contact=groupContacts.get(position);
			try
			{
				// A null entry also returns convertView as passed in.
				if(contact!=null)
				{
					ViewHolder holder;
					//instantiate view and Holder only if Recycler is not supplying one 
					if(convertView==null)
					{
						holder = new ViewHolder();
						convertView = this.loadFromResource(holder);
					}
					//if recycler's view is valid reuses the view and Holder
					else
					{
						// Recycled rows always come from loadFromResource, which stores the
						// ViewHolder as the view's untagged tag.
						holder = (ViewHolder)convertView.getTag();
					}

					holder.iText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
					holder.iText.setText(contact.getDisplayName());
					holder.iImage.setImageContact(contact.getContactIDAsLong(),false,R.drawable.px_avatar);
					
					//User specific holders are set here not inside holder class 
					convertView.setTag(R.id.imageTextHolder, contact);
				}
			}
			catch(Exception e) {e.printStackTrace();}
		}
		catch(IndexOutOfBoundsException e) {e.printStackTrace();}
		return convertView;
	}

	/**
	 * This function creates the layout and attaches it to the holder class 
	 * @param holder The holder class to which the layout and the data must be attached to
	 * @return The inflated view that is prepared
	 */
	private View loadFromResource(ViewHolder holder)
	{
		// Inflating with a null parent drops layout params declared on the row's root, so rows get
		// the list's default params.
		LayoutInflater inflater = ((Activity)iParentContext).getLayoutInflater();
		View convertView = inflater.inflate(R.layout.element_image_and_text, null);

		holder.iImage = (SmartImageView) convertView.findViewById(R.id.iconElementHolder);
		holder.iText = (TextView) convertView.findViewById(R.id.textElementHolder);
		holder.iActionImage = (ImageView) convertView.findViewById(R.id.actionImageElementHolder);
		// Only rows inflated while iActionIcon is set show it; recycled rows keep the image they
		// were inflated with.
		if(iActionIcon!=null) {holder.iActionImage.setImageDrawable(iActionIcon);}
		convertView.setTag(holder);

		return convertView;
	}

	/**
	 * This function adds a contact to the display list
	 * @param object The contact to be added to the group
	 */
	@Override
	public void add(Object object)
	{
		// A null argument throws NullPointerException from getClass, not IllegalArgumentException.
		if(!(object instanceof MinimalContactDetails))
		{
			throw new IllegalArgumentException("This adaptor only supports objects of type MinimalContactDetails, not " + object.getClass());
		}
		synchronized(groupContacts) {	
			//Checks to ensure that contact being added is not a duplicate
			MinimalContactDetails minimalContactDetails = (MinimalContactDetails)object;
			// Duplicates are detected by contact ID, not by equals: a later object with an ID
			// already present is dropped and the first one stays displayed.
			if(!contactToIdMap.containsKey(minimalContactDetails.getContactId()))
			{
				groupContacts.add(minimalContactDetails);
				// List and map change together under the same lock, so each listed contact has
				// exactly one map entry.
				contactToIdMap.put(minimalContactDetails.getContactId(), minimalContactDetails);
			}
		}
	}

    /**
     * This functions removes *ALL* contacts passed to it
     * @param collection The list of contacts that need to be removed
     */
    public void removeAll(Collection collection)
    {
        synchronized(groupContacts)
        {
            // The list removal matches with equals, while the map removal matches by contact ID.
            groupContacts.removeAll(collection);
            // Every element must be a MinimalContactDetails, or this cast throws
            // ClassCastException.
            for(MinimalContactDetails details:(Collection<MinimalContactDetails>)collection)
            {
                contactToIdMap.remove(details.getContactId());
            }
        }
    }


    /**
     * This functions removes a contact from the display list 
     * @param object The contact to be removed
     */
	@Override
    public void remove(Object object)
    {
        if(!(object instanceof MinimalContactDetails))
        {
            throw new IllegalArgumentException("This adaptor only supports objects of type MinimalContactDetails, not " + object.getClass());
        }
        synchronized(groupContacts)
        {
            groupContacts.remove(object);
            MinimalContactDetails minimalContactDetails = (MinimalContactDetails)object;
            contactToIdMap.remove(minimalContactDetails.getContactId());
        }
    }

    /**
     * This functions adds *ALL* contacts passed to it 
     * @param collection The list of contacts that need to be added to the group
     */
    @Override
    public void addAll(Collection collection)
    {
        // add takes the same lock again; Java monitors are reentrant, so this nesting does not
        // deadlock. Duplicate IDs within the collection are dropped by add.
        synchronized(groupContacts)
        {
            //Delegate to add(Object object)
            for(MinimalContactDetails minimalContactDetails:(Collection<MinimalContactDetails>)collection)
            {
                this.add(minimalContactDetails);
            }
        }
    }

    
	@Override
	/**
	 * This clears the group elements and the hashtable
	 */
	public void clear() {
		// Both containers are emptied together so the duplicate check in add starts fresh.
		synchronized(groupContacts) {
			groupContacts.clear();
			contactToIdMap.clear();
		}
	}

	@Override
	public int getCount() {
		return (groupContacts == null) ? 0 : groupContacts.size();
	}

	@Override
	public Object getItem(int position) {
		// Unlike getView, a bad position throws IndexOutOfBoundsException here.
		return groupContacts.get(position);
	}

	@Override
	public int getPosition(Object item) {
		return groupContacts.indexOf(item);
	}

	
	/**
	 * This methods adds IRawContacts to GroupViewContactsListBoxAdapter
	 * Raw contacts are received from the calling Activity and then converted to
	 * MinimalContactDetails and added to groupContacts
	 * @param rawContactsToBeDisplayed The raw contacts to be displayed
	 */
	public void addContactsToDisplayList(ArrayList<IRawContact> rawContactsToBeDisplayed)
	{		
		// Each entry is keyed by the aggregated contact ID, so two raw contacts of one aggregate
		// give a single row named after the first.
		IAddressbook iAddressBook = Implementations.getAddressBookV2();
		//to create MinimalContactDetails objects of all contacts
		for(IRawContact iRawContact: rawContactsToBeDisplayed)
		{
			//creating a MinimalContactDetails object for each Contact
			MinimalContactDetails currentContact = new MinimalContactDetails();
			//Get AggregatedId from the contact
			IContactId tmpAggregatedContactId = iRawContact.getAggregatedContactId();
			//Set the aggregated contact ID
			currentContact.setContactId(tmpAggregatedContactId);
			// A failed read still adds the contact, only without a display name.
			try
			{
				//Retrieve the data related to current contactID's raw contact
				IRawContact rawContactData = iAddressBook.read(iRawContact.getId());
				//Setting display name
				currentContact.setDisplayName(rawContactData.getDisplayName());
			}
			//catch any exception that may occur for the current id
			catch(AddressbookException e) 
			{
				Ln.e(e);
			}
			this.add(currentContact);
		}
	}

	/**
	 * This function removes the given raw contacts from the display list
	 * @param rawContactsToBeRemoved The raw contacts whose aggregated contacts should no longer be displayed
	 */
	public void removeContactsFromDisplayList(ArrayList<IRawContact> rawContactsToBeRemoved)
	{
		for(IRawContact iRawContact: rawContactsToBeRemoved)
		{
			for(int i = 0; i < groupContacts.size(); i++)
			{
				// Matches on the aggregated ID, the same key add uses for duplicates.
				if(iRawContact.getAggregatedContactId().equals(groupContacts.get(i).getContactId()))
				{
					removeById(groupContacts.get(i).getContactId());
				}
			}
		}
	}

	/**
	 * This functions returns all contacts that were being displayed in this group
	 * @return ArrayList of all the contacts that were being displayed in this particular group
	 */
	public ArrayList<MinimalContactDetails> getDisplayedContacts()
	{
		// Returns the live list; changes made through it skip contactToIdMap and the lock.
		return groupContacts;
	}
	

	/**
	 * This function maps the contactID of a contact to the data related to that ID
	 * This is required since MinimalContactDetails have a contactID attached to them
	 */
	public void populateContactsMap()
	{
		// Adds or overwrites entries for listed contacts; entries for contacts no longer listed
		// stay in the map.
		for(MinimalContactDetails contact : groupContacts)
		{
			contactToIdMap.put(contact.getContactId(), contact);
		}
	}

	/**
	 * This function removes a Contact from the display list based on its ID
	 * @param pContactId The ID of the contact that should be removed from the display
	 */
	public void removeById(IContactId pContactId ) {
		// An ID that is not in the map hands remove a null, which throws NullPointerException.
		remove(contactToIdMap.get(pContactId ));	
	}

	/**
	 * This function returns the mapping of the contactId to the contact displayed 
	 * @return HashMap of the mapping
	 */
	public HashMap<IContactId, MinimalContactDetails> getContactToIdMap()
	{
		// Returns the live map.
		return this.contactToIdMap;
	}

}
