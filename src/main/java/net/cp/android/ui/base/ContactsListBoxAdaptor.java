package net.cp.android.ui.base;

import com.soldaria.android.R;
import de.greenrobot.event.EventBus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.util.Common;
import com.soldaria.android.configuration.Capabilities;
import com.soldaria.android.configuration.Implementations;
import com.soldaria.android.ui.base.UIHelper;
import com.soldaria.android.ui.contacts.ContactsListFragment;
import com.soldaria.android.ui.links.LinkActionActivity;
import com.soldaria.android.ui.search.ProfileEntry;
import com.soldaria.android.user.RecommendedProfilesData;
import com.soldaria.android.user.UserAccount;
import com.soldaria.android.utils.Event.RebuildContactsCount;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Strings;
import com.soldaria.android.utils.Utils;
import com.soldaria.midp.ContactDisplayFilter;
import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.cp.contacts.MinimalContactDetails;
import net.cp.contacts.abstraction.IContactId;

/**
 * Singleton adaptor. Mutators change only allContacts, while getView, getCount and getItem read
 * displayedContacts. The two are the same list until the first filter result replaces
 * displayedContacts with a copy. After that, additions show only after another filter pass.
 */
public class ContactsListBoxAdaptor extends ArrayAdapter<Object> {

   	private static ContactsListBoxAdaptor instance;

   	private Filter filter;
    ContactDisplayFilter superFilter;
   	protected ArrayList<MinimalContactDetails> allContacts;
	protected ArrayList<MinimalContactDetails> displayedContacts;
	private static final String EMPTY_STRING = "";
   	Context iParentContext;

   	private final boolean SHOW_AVATAR_SCROLLING = Capabilities.isEnabled("display_contact_list_avatar_scrolling");
   	private final int CACHE_EXPIRE_CONTACT_AVATARS;
   	private final boolean DISPLAY_CONNECTION_TEMPLATE_NAME = Capabilities.isEnabled("display_connection_template_name");
   	
   	/**
   	 * Creates the singleton instance of ContactsListBoxAdaptor.
   	 * 
   	 * @param parentContext the application or activity context.
   	 */
   	private ContactsListBoxAdaptor(Context parentContext) {
   		super(parentContext, R.layout.custom_list_item, R.id.myText);

   		// Callers decide when to notify. None of the overridden mutators notify the list.
   		this.setNotifyOnChange(false);

   		iParentContext = parentContext;

   		allContacts = new ArrayList<MinimalContactDetails>();
   		// Aliasing lets an unfiltered list show additions without a filter pass.
   		displayedContacts = allContacts;

   		// Read once, from the resources of the context given to the first getInstance call.
   		CACHE_EXPIRE_CONTACT_AVATARS = iParentContext.getResources().getInteger(R.integer.display_contact_list_avatar_cache_expiry_ttl);
   	}

   	/**
   	 * Returns the singleton instance, attaching it to the given context
   	 * when that context is an activity.
   	 * @param parentContext the context to which this adaptor is attached
   	 */
   	public static ContactsListBoxAdaptor getInstance(Context parentContext) {
   		if (instance == null) {
   			instance = new ContactsListBoxAdaptor(parentContext);
   		}
   		// Only an Activity replaces the stored context, because loadFromResource inflates rows
   		// only from an Activity.
   		if(parentContext instanceof Activity) {
   			instance.iParentContext = parentContext;
   		}
   		return instance;
   	}


   	@Override
   	public View getView(final int position, View convertView, ViewGroup parent) {

        View rowView = convertView;

        // A ViewHolder keeps references to children views to avoid 
        // unneccessary calls to findViewById() on each row. 
        ContactsViewHolder holder;

        // When view is not null, we can reuse it directly, there is no
        // need to re-inflate it.
        if (rowView == null) {
            holder = new ContactsViewHolder(this);
            rowView = loadFromResource(holder);
        } else {
            holder = (ContactsViewHolder) rowView.getTag();
        }

   		// With nothing displayed, the row is returned without being bound.
   		if(displayedContacts.size() > 0) {
   			try {
   				MinimalContactDetails item = displayedContacts.get(position);
   				
   				if(item != null) {
   					try{      
   						String contactDisplayName = item.getDisplayName();
   						// A blank name is compared against the ME contact. This reads the address
   						// book for every blank-named row bound.
   						if(Strings.isEmpty(contactDisplayName)) {
   							IContactId meContactId = Implementations.getAddressBookV2().readMeContactId();

   							Ln.d("ME id <%s> vs Blank Contact ID <%s>", meContactId, item.getContactId());

   							if(item.getContactId().equals(meContactId)) { //Special case for the ME contact without a display name
   								holder.iText.setText(R.string.myprofile_selected);
   							} else {
   								holder.iText.setText(contactDisplayName);
   							}
   						} else {
   							holder.iText.setText(contactDisplayName);
   						}

   						// When the capability is on, shouldDisplay is never reached, so no scroll
   						// listener gets installed.
   						if(item.hasPhoto() && (SHOW_AVATAR_SCROLLING || shouldDisplay(position, rowView, parent))) {
   							holder.iAvatarImage.setExpirationTime(CACHE_EXPIRE_CONTACT_AVATARS);
   							holder.iAvatarImage.setImageContact(item.getContactIDAsLong(), false, R.drawable.default_user_picture);
   						} else {
   							// Recycled rows need the blank avatar, or they keep the previous
   							// contact's picture.
   							holder.iAvatarImage.setImageBitmap(UIHelper.getBlankListAvatarBitmap());
   						}

   						// Each branch sets both the indicator and the action button, so a recycled
   						// row never keeps the other state.
   						if(item.isConnectedContact()) {
   							showFriendsIndicator(item, holder.iFriendsIndicator);
   							holder.iActionImage.setVisibility(View.GONE);
   						} else {
   							showPlusButtonKnowingIsNotConnected(iParentContext, item, holder.iActionImage);
   							holder.iFriendsIndicator.setVisibility(View.GONE);
   						}

   						//store the contact details on the row view to help with later item operations (the view in this case is the whole list row, not just the text)
   						rowView.setTag(R.id.minimalcontact, item);
   					}
   					catch (Exception e) {
   						Ln.e(e, "Error painting contact row view: %s", e.getMessage());
   					}
   				}
   			}
   			catch(ArrayIndexOutOfBoundsException e) {
   				Ln.e(e, "Error getting contact row from array: %s", e.getMessage());
   			}
   			catch(IndexOutOfBoundsException e) {
   				Ln.e(e, "Error getting contact row from list: %s", e.getMessage());
   			}
   		}

   		return rowView;
	}

    /**
     * Only recommended contacts get a clickable plus button. INVISIBLE keeps its layout space,
     * unlike GONE in the connected case.
     */
    private void showPlusButtonKnowingIsNotConnected(Context iParentContext, MinimalContactDetails item, ImageButton iActionImage) {
    	if(item.isRecommendedContact()) {
    		enablePlusButton(iActionImage, item);
    	} else {
    		iActionImage.setVisibility(View.INVISIBLE);
    	}
	}


	/**
     * Load the friends indicator text, read from contact.
     * @param iContact contact to read from
     * @param title text view to display friends indicator in
     */
   	private void showFriendsIndicator(MinimalContactDetails iContact, TextView title) {
		if(DISPLAY_CONNECTION_TEMPLATE_NAME) {
			try {
				title.setText(Implementations.getAddressBookV2().read(iContact.getContactId()).getConnectionPrivacyTemplate().toUpperCase(Utils.getClientLocale()));
			} catch(Exception e) {
				Ln.e("Contact %s could not be read (null)", iContact.getContactId());
			}
		} else {
			title.setText(EMPTY_STRING);
		}
		title.setVisibility(View.VISIBLE);
	}


	/**
     * Changes the context for this object.
     * @param context the new context.
     */	
   	public void setContext(Context context) {
   		iParentContext = context;
   	}

   	public Context getParentContext() {
   		return iParentContext;
   	}


   	/**
	 * Inflates a row and stores its UI element references in the holder.
	 * Returns null when the context is not an activity.
	 */
   	private View loadFromResource(ContactsViewHolder holder ) {
   		View returnView = null;

   		// The holder fields and row tag are set only when the layout contains the avatar view.
   		if(iParentContext instanceof Activity) {
   			LayoutInflater mInflater = ((Activity)iParentContext).getLayoutInflater();
   			returnView = mInflater.inflate( R.layout.general_list_contact_detail, null);

   			holder.iAvatarImage = (SmartImageView) returnView.findViewById(R.id.imge);
   			if(holder.iAvatarImage!=null) {
   				holder.iText = (TextView)returnView.findViewById(R.id.contact_row_name);
   				holder.iActionImage = (ImageButton)returnView.findViewById(R.id.actionImage);
   				holder.iFriendsIndicator = (TextView)returnView.findViewById(R.id.friends_indicator);
   				returnView.setTag(holder);
   			}
   		}

   		return returnView;
   	}

   	/**
   	 * Not focusable, so a button inside a list row does not take focus away from row clicks.
   	 */
   	private void enablePlusButton(final ImageView image, final MinimalContactDetails contact) {
   		image.setVisibility(View.VISIBLE);
   		image.setClickable(true);
   		image.setFocusable(false);

   		image.setOnClickListener(new View.OnClickListener() {
   			@Override
   			public void onClick(View v) {
   				// Recommendations are looked up at click time, not when the row is bound.
   				List<RecommendedProfilesData.RecommendedProfile> recommended = UserAccount.get().getRecommendedProfiles(contact.getContactId().getId());

   				if(recommended != null && recommended.size() != 0) {
   					Ln.d("Clicked recommended contact PIM ID: %d -> count: %s", contact.getContactId().getId(), recommended.size());

   					Intent link_action_activity_intent = new Intent();
   					link_action_activity_intent.putExtra("mode-sending-request", true);
   					link_action_activity_intent.putExtra("lauch-conact-list-refresh-task", true); //to launch Contactlist Refresh Async task when returning to the contact list
   					link_action_activity_intent.setClass(iParentContext, LinkActionActivity.class);

   					// A single recommendation opens LinkActionActivity directly with a
   					// ProfileEntry. Several open the picker with the prepared intent.
   					if (recommended.size()==1){
   						ProfileEntry entry = new ProfileEntry(recommended.get(0).getUserName(), recommended.get(0).getDomainName());
   						entry.setDisplayName(contact.getDisplayName());
   						Bundle bundle = new Bundle();
   						bundle.putParcelable("data-parcel-link-action", entry);
   						link_action_activity_intent.putExtras(bundle);
   						iParentContext.startActivity(link_action_activity_intent);
   					} else {
   						LinkActionActivity.showRecommendationPicker(recommended, link_action_activity_intent, iParentContext, -1);
   					}
   				} else {
   					Ln.w("Could not find recommendation for clicked contact: %s ", contact.getContactId().getUri());
   					Toast.makeText(iParentContext, R.string.send_request_failed_link_unavailable, Toast.LENGTH_LONG).show();
   				}
   			}
   		});
   	}


   	/**
	 * Returns the filter for the contact list, creating it on first use.
	 * @return the contacts filter.
	 */
   	@Override
   	public Filter getFilter() {
   		// Created once and reused for every filter call.
   		if (filter == null) {
   			filter = new ContactsFilter(this);
   		}
   		return filter;
    } 


   	/**
     * Sets the condition the list items have to meet to be displayed.
     * @param filter
     */
    public void setFilter(ContactDisplayFilter filter) {
        // Takes effect at the next filter pass. A non-null display filter forces filtering even
        // with empty text.
        superFilter = filter;
    }


    /**
     * Adds an object to the list.
     *
     * @param object
     */
    @Override
    public void add(Object object) {
        if (object instanceof MinimalContactDetails) {
        	synchronized (allContacts) {
                allContacts.add((MinimalContactDetails) object);
        	}
        } else {
            throw new IllegalArgumentException("This adaptor only supports objects of type MinimalContactDetails, not " + object.getClass());
        }
    }

    /**
     * Adds the objects of a collection to the list.
     * 
     * @param collection
     */
    @Override
    public void addAll(Collection collection) {
    	synchronized(allContacts) {
    		// Unlike add, elements are not type-checked. The filter iterates them as
    		// MinimalContactDetails.
    		allContacts.addAll(collection);
    	}
    }

    /**
     * Removes all the objects of a collection from the list.
     * 
     * @param collection
     */
    public void removeAll(Collection collection) {
    	synchronized (allContacts) {
    		allContacts.removeAll(collection);
    	}
    }
    

    /**
     * Removes an object from the list.
     * @param object
     */
    @Override
    public void remove(Object object) {
        if (object instanceof MinimalContactDetails) {
        	synchronized (allContacts) {
                allContacts.remove(object);
        	}
        } else {
            throw new IllegalArgumentException("This adaptor only supports objects of type MinimalContactDetails, not " + object.getClass());
        }
    }
    
    /**
     * Removes a contact list entry from the list based on contact ID
     *
     * @param contactId a non-null IContactId
     */
    public void removeById(IContactId contactId) {
    	if (contactId == null) throw new IllegalArgumentException("IContactId is null");
    	synchronized (allContacts) {
    		Collection<MinimalContactDetails> toBeRemoved = new ArrayList<MinimalContactDetails>();
    		// Matches are collected first, because removing during the for-each would throw
    		// ConcurrentModificationException. Every entry with this id is removed, duplicates
    		// included.
    		for (MinimalContactDetails currentEntry : allContacts) {
    			if (contactId.equals(currentEntry.getContactId())) {
    				toBeRemoved.add(currentEntry);
    			}
    		}
    		allContacts.removeAll(toBeRemoved);
    	}
    }

    /**
     * Removes all of the elements from the list.
     */
    @Override
    public void clear() {
   		synchronized (allContacts) {
   			allContacts.clear();
   		}
    }

    /**
     * Gets the number of objects in the adaptor.
     */
    @Override
    public int getCount() {
    	// Counts displayed contacts, not all contacts.
    	return (displayedContacts == null) ? 0 : displayedContacts.size();
    }

    /**
     * Gets the object at the specified position in the list.
     * @param position
     */
    @Override
    public Object getItem(int position) {
    	// Returns null for an empty list. Out-of-range positions on a non-empty list throw.
    	return (displayedContacts == null || displayedContacts.size() == 0) ? null : displayedContacts.get(position);
    }

    /**
     * Gets the position of object in the list.
     * @param object
     */
    @Override
    public int getPosition(Object object) {
        return displayedContacts.indexOf(object);
    }


    public void clearAndAdd(ArrayList<MinimalContactDetails> l) {
        // Clear and refill share one lock, so a filter pass never copies a half-replaced list.
        synchronized (allContacts) {
            allContacts.clear();
            allContacts.addAll(l);
        }
    }
    

    @Override
    public void notifyDataSetChanged() {
    	// With a search term, the data is re-filtered asynchronously. The immediate notify still
    	// shows the old displayed list, and publishResults notifies again through
    	// notifyDataSetChangedFromFilter.
    	if(ContactsListFragment.sLastFilterTerm != null && ContactsListFragment.sLastFilterTerm.length() != 0) {
    		this.getFilter().filter(ContactsListFragment.sLastFilterTerm); //Filter the data each time it changes - async and then call an (overloaded) notify changed to rebuild the view
    		super.notifyDataSetChanged();
    		EventBus.getDefault().post(new RebuildContactsCount());
    	} else {
    		super.notifyDataSetChanged();
    	}
    }
    

    /**
     * Calls super directly. Calling the override here would start another filter pass, and that
     * pass would call back here again.
     */
    public void notifyDataSetChangedFromFilter() {
    	super.notifyDataSetChanged();
    	if(ContactsListFragment.sLastFilterTerm != null && ContactsListFragment.sLastFilterTerm.length() != 0) {
    		EventBus.getDefault().post(new RebuildContactsCount());
    	}
    }

    
    /**
     * Returns the live list, not a copy. Before the first filter this is allContacts itself.
     */
    public ArrayList<MinimalContactDetails> getDisplayedContacts() {
    	return displayedContacts;
    }
    
    
    //Installs a scroll state listener on the list once, then allows avatar loading only while the list is idle or touch scrolling
    public boolean shouldDisplay(int position, View rowView, final ViewGroup parent) {
    	AbsListView view = (AbsListView) parent;
    	// The listener is kept as a tag on the parent, so it is installed once per list.
    	// setOnScrollListener replaces any listener set before.
    	AbsListView.OnScrollListener sCrollListener = (AbsListView.OnScrollListener) parent.getTag(1090453506);
    	if (sCrollListener == null) {
    		sCrollListener = new Common();
    		view.setOnScrollListener(sCrollListener);
    		parent.setTag(1090453506, sCrollListener);
    	}
    	Integer scrollState = (Integer) view.getTag(1090453508);
    	boolean shouldDisplay = false;
    	// No recorded scroll state means the list has not scrolled yet.
    	if (scrollState == null) {
    		//Just initializing
    		shouldDisplay = true;
    	} else {
    		// 0 and 1 are SCROLL_STATE_IDLE and SCROLL_STATE_TOUCH_SCROLL. During a fling (2) rows
    		// get the blank avatar.
    		if (scrollState == 0 || scrollState == 1) {
    			//Not scrolling or touch scrolling
    			shouldDisplay = true;
    		}
    	}
    	return shouldDisplay;
    }

  
}
