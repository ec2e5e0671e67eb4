package net.cp.android.ui.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldaria.android.R;
import com.soldaria.android.configuration.Implementations;
import com.soldaria.android.utils.Ln;
import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import net.cp.connect.nii.Application;
import net.cp.contacts.MinimalContactDetails;
import net.cp.contacts.abstraction.AddressbookException;
import net.cp.contacts.abstraction.IAddressbook;
import net.cp.contacts.abstraction.IContactId;
import net.cp.contacts.abstraction.IRawContact;

/**
 * This adaptor displays contact names in a list item.
 * 
 * This adapter also displays the contact's avatar.
 */
public class GroupEditContactsListBoxAdapter extends ArrayAdapter<Object> {

   	private static GroupEditContactsListBoxAdapter instance;
    private Context iParentContext;
    protected ArrayList<MinimalContactDetails> groupContacts;
    /**
     * Keyed by contact id and kept in step with groupContacts under groupContacts' lock. add
     * relies on it to reject ids already present, so every mutator updates both.
     */
    private final HashMap<IContactId, MinimalContactDetails> contactToIdMap;
 	/*
	 * delay in ms before loading images
	 */
   	public static final long IMAGE_LOAD_DELAY = 650;

   	
   	//the icon displayed at the end of the row
   	private Drawable iActionIcon = null;

   	/**
   	 * Creates the singleton instance of GroupEditContactsListBoxAdapter.
   	 * 
   	 * @param parentContext the application or activity context.
   	 */
   	private GroupEditContactsListBoxAdapter(Context parentContext) {
   		// The superclass gets the application context. Rows are inflated from iParentContext,
   		// which loadFromResource casts to Activity.
   		super(parentContext.getApplicationContext(), R.layout.custom_list_item, R.id.myText);

   		this.setNotifyOnChange(false);

   		iParentContext = parentContext;

   		groupContacts = new ArrayList<MinimalContactDetails>();
   		contactToIdMap = new HashMap<IContactId, MinimalContactDetails>();  // used when updating data

   	}

   	/**
   	 * Returns the singleton instance, attaching it to the given context and
   	 * action icon.
   	 * @param parentContext the context to which this adaptor is attached
   	 */
   	public static GroupEditContactsListBoxAdapter getInstance(Context parentContext, Drawable actionIcon) {
   		// The action icon is replaced only together with an Activity context, never on a
   		// non-Activity call.
   		if (instance == null) {
   			instance = new GroupEditContactsListBoxAdapter(parentContext);
   			instance.iActionIcon = actionIcon;
   		} else if (parentContext instanceof Activity) {
   			instance.iParentContext = parentContext;
   			instance.iActionIcon = actionIcon;
   		}
   		return instance;
   	}

   	@Override
   	public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        GroupEditViewHolder holder;

		try {
			// An out-of-range position is logged, and the recycled view is returned as passed.
			MinimalContactDetails item = groupContacts.get(position);

			try
			{      
				if(item != null) {
					// reuse views - re-inflate if null
					if (rowView == null) {
						holder = new GroupEditViewHolder(this);
						rowView = loadFromResource(holder);
					} else {
						holder = (GroupEditViewHolder) rowView.getTag();
					}
					// Set on every bind, 18sp, so recycled rows match new ones.
					holder.iText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
					holder.iText.setText(item.getDisplayName());
	
					holder.iImage.setImageContact(item.getContactIDAsLong(), false, R.drawable.default_user_picture);
	
					rowView.setTag(R.string.r_create_event_custom_label_title, item);
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		catch(IndexOutOfBoundsException e1) {
			e1.printStackTrace();
		}

		return rowView;
	}

    /**
     * Changes the context for this object.
     * @param context the new context.
     */	
   	public void setContext(Context context) {
   		iParentContext = context;
   	}

   	
   	/**
     * Inflates a row and stores its UI element references in the holder.
     */
   	private View loadFromResource(GroupEditViewHolder holder) {
   		// iParentContext must be an Activity here, or the cast throws ClassCastException.
   		LayoutInflater mInflater = ((Activity) iParentContext).getLayoutInflater();
   		View rowView = mInflater.inflate(R.layout.general_list_group_edit_contact_detail_row, null);

   		holder.iImage = (SmartImageView) rowView.findViewById(R.id.imge);
		// The avatar view is sized to the pixel dimensions of the group_edit_avatar bitmap, which
		// is decoded for each new row.
		Bitmap bm = BitmapFactory.decodeResource(Application.getInstance().getResources(), R.drawable.group_edit_avatar);
		int width = bm.getWidth();
		int height = bm.getHeight();

		ViewGroup.LayoutParams lp = holder.iImage.getLayoutParams();
		lp.width = width;
		lp.height = height;
		
   		holder.iText = (TextView) rowView.findViewById(R.id.txt);
   		holder.iIconLayout = (LinearLayout) rowView.findViewById(R.id.image_holder);
   		holder.iActionImage = (ImageView) rowView.findViewById(R.id.group_edit_action_image); 
   		// A null icon keeps the drawable from the row layout.
   		if (iActionIcon != null)
   			holder.iActionImage.setImageDrawable(iActionIcon);

   		rowView.setTag(holder);
   		
   		return rowView;
   	}

   	/**
     * Adds an object to the list.
     * @param object
     */
    @Override
    public void add(Object object) {
        if (object instanceof MinimalContactDetails) {
			synchronized (groupContacts) {
				MinimalContactDetails contact = (MinimalContactDetails) object;
				// Duplicate contact ids are ignored, so the first contact added for an id stays.
				if (!contactToIdMap.containsKey(contact.getContactId())) {
					groupContacts.add(contact);
					contactToIdMap.put(contact.getContactId(), contact);
				}
			}

        } else {
            throw new IllegalArgumentException("This adaptor only supports objects of type MinimalContactDetails, not " + object.getClass());
        }
    }

    /**
     * Adds the objects of a collection to the list.
     * @param collection
     */
    @Override
    public void addAll(Collection collection) {
		synchronized (groupContacts) {
			// Every element is cast, so a non-MinimalContactDetails throws ClassCastException. The
			// lock is reentrant, so the nested add can take it again.
			for (Object object : collection) {
				MinimalContactDetails contact = (MinimalContactDetails) object;
				if (!contactToIdMap.containsKey(contact.getContactId())) {
					this.add(contact);
				}
			}
		}
    }

    /**
     * Removes all of the elements from the list.
     */
    @Override
    public void clear() {
   		// Both structures are cleared together to keep the duplicate check in step with the list.
   		synchronized (groupContacts) {
			groupContacts.clear();
			contactToIdMap.clear();
   		}    	
    }

    /**
     * Gets the number of objects in the adaptor.
     */
    @Override
    public int getCount() {
    	return (groupContacts == null) ? 0 : groupContacts.size();
    }

    /**
     * Gets the object at the specified position in the list.
     * @param position
     */
    @Override
    public Object getItem(int position) {
    	// Throws for a position outside the list.
    	return groupContacts.get(position);
    }

    /**
     * Gets the position of object in the list.
     * @param object
     */
    @Override
    public int getPosition(Object object) {
        return groupContacts.indexOf(object);
    }
    
    /*
     * Adds the aggregated contacts of the given raw contacts to the display list.
     */
	public void addContactsToDisplayList(ArrayList<IRawContact> result) {
		IAddressbook addressbook = Implementations.getAddressBookV2();
	     for (IRawContact contact : result) {
			// Raw contacts are mapped to their aggregated contact, so raw contacts sharing one
			// aggregate collapse to one entry. A failed name read still adds the contact, without
			// a name.
			MinimalContactDetails contactObject = new MinimalContactDetails();
			IContactId id = contact.getAggregatedContactId();
			contactObject.setContactId(id);
			try {
				contactObject.setDisplayName(addressbook.read(id).getDisplayName());
			} catch (AddressbookException e) {
				Ln.e(e);
			}
			this.add(contactObject);
		}
	}
	
	/**
	 * Removes the elements from the list.
	 */
	public void removeAll(Collection collection) {
		synchronized (groupContacts) {
			// List removal goes by equals on MinimalContactDetails, while map removal goes by
			// contact id.
			groupContacts.removeAll(collection);
			for (Object object : collection) {
				MinimalContactDetails contact = (MinimalContactDetails) object;
				contactToIdMap.remove(contact.getContactId());
			}
		}
	}

	@Override
	public void remove(Object object) {
        if (object instanceof MinimalContactDetails) {
			synchronized (groupContacts) {
				groupContacts.remove(object);
				contactToIdMap.remove(((MinimalContactDetails) object).getContactId());
			}
		} else {
            throw new IllegalArgumentException("This adaptor only supports objects of type MinimalContactDetails, not " + object.getClass());
        }
    }
    
    /**
	 * Removes contact(s) from the display list.
	 *
	 * @param listToRemove the contacts to remove from the list
	 */
	public void removeContactsFromDisplayList(ArrayList<IRawContact>  listToRemove) {
		for (IRawContact contact : listToRemove) {
			// search for it on display list
			for (int i=0; i < groupContacts.size(); i++) {
				// Matches by aggregated contact id and removes through removeById, so the map and
				// list change together.
				if (contact.getAggregatedContactId().equals(groupContacts.get(i).getContactId())) {
					removeById(groupContacts.get(i).getContactId());
				}
			}
		}		
	}

	/**
	 * Get a reference to the ArrayList used by this adapter
	 * @return the ArrayList used 
	 */
	public ArrayList<MinimalContactDetails> getDisplayedContacts() {    	
    	return groupContacts;
    }

    /**
	 * Removes an entry from the list by contact id
	 * @param contactId
	 */
	public void removeById(IContactId contactId) {
		// An id not in the map passes null to remove, which then throws.
		MinimalContactDetails contact = contactToIdMap.get(contactId);
		this.remove(contact);		
	}

	/**
	 * Get a reference to the map used by the adapter
	 * @return the Map used 
	 */
	public HashMap<IContactId, MinimalContactDetails> getContactToIdMap() {
		// Returns the live map, not a copy. Changes to it alter add's duplicate check.
		return contactToIdMap;
	}
}
