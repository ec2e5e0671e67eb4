package net.cp.android.ui.base;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaria.android.R;
import com.soldaria.android.configuration.Implementations;
import com.soldaria.android.utils.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import net.cp.contacts.GroupDetails;
import net.cp.contacts.abstraction.IAddressbook;
import net.cp.contacts.abstraction.IGroupId;

/**
 * This adapter creates a customized list box to accommodate list of groupdetails of various accounts 
 */
public class GroupsListBoxAdapter extends ArrayAdapter<Object> {
	
	//Backing store of all the accounts and groups that are obtained from different addressbooks
	protected ArrayList<GroupDetails> allGroups;
	/**
	 * Map to retrieve GroupDetails from IGroupID
	 */
	private HashMap<IGroupId,GroupDetails> groupToIdMap;
	
	private static GroupsListBoxAdapter instance = null;
	
	private Context iParentContext;
	
	/**
	 * This holder is a container for GroupsListBoxAdapter 
	 */
	class ViewHolder 
	{
		TextView iGroupNameText;
		TextView iAccountNameText;
		ImageView iActionImage;
	}
	
	public static GroupsListBoxAdapter getInstance(Context pParentContext)
	{
		if(instance==null)
			instance = new GroupsListBoxAdapter(pParentContext);
		else {
			if(pParentContext instanceof Activity)
			{
				instance.iParentContext = pParentContext;
			}
		}
		return instance;
	}

	public static GroupsListBoxAdapter getInstance()
	{
		if(instance == null)
			instance = new GroupsListBoxAdapter(Utils.getContext());
			
		return instance;
	}

	private GroupsListBoxAdapter(Context pParentContext)
	{
		super(pParentContext.getApplicationContext(), R.layout.arrayadapter, R.id.textArrayAdapter);
		this.setNotifyOnChange(true);
		this.iParentContext = pParentContext;
		this.allGroups = new ArrayList<GroupDetails>();
		this.groupToIdMap = new HashMap<IGroupId,GroupDetails>();	
	}
	
	@Override
	public View getView(int position,View convertView,ViewGroup parent)
	{
		GroupDetails group;
		//TODO check if exception really needs to be caught
		//Surrounding the entire method in a try-catch because of ArrayOutOfBounds exception
		try
		{
			group=allGroups.get(position);
			try
			{
				if(group != null)
			 	{
					ViewHolder holder;
					//instantiate view and Holder only if Recycler is not supplying one 
					if(convertView == null)
				        {
						holder = new ViewHolder();
				            	convertView = this.loadFromResource(holder);
				        }
					//if recycler's view is valid reuses the view and Holder
				        else
				        {	
				        	holder = (ViewHolder)convertView.getTag();
				        }
				        	
				        holder.iGroupNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				        holder.iGroupNameText.setText(group.getTitle()+ " (" + group.getNumberOfContacts()+ ")" );
				        	
				        	
			        	IAddressbook iAddressBookIF2 = Implementations.getAddressBookV2();	
			        	//Fetches the name of the account to which the current group belongs
			        	holder.iAccountNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			        	holder.iAccountNameText.setText(iAddressBookIF2.getDisplayableAccountName(group.getAccountInfo()));
				        	
				        //User specific holders are set here not inside holder class 
				        convertView.setTag(R.id.groupNameTextHolder, group);
				}
			}
			catch(Exception e){e.printStackTrace();}
		}
		catch(IndexOutOfBoundsException e){e.printStackTrace();}
		return convertView;
	}
	
	/**
	 * Used to set the new view's context to this singleton class
	 * @param pContext The new View that is calling this class
	 */
	public void setContext(Context pContext)
	{
		this.iParentContext = pContext;
	}
	
	public Context getParentContext()
	{
		return this.iParentContext;
	}
	
	/**
	 * This function creates the layout and attaches it to the holder class 
	 * @param holder The holder class to which the layout and the data must be attached to
	 * @return The inflated view that is prepared
	 */
	private View loadFromResource(ViewHolder holder)
    {
        	LayoutInflater inflater = ((Activity)iParentContext).getLayoutInflater();
        	View convertView = inflater.inflate(R.layout.element_for_groups_listbox, null);

        	holder.iGroupNameText  = (TextView) convertView.findViewById(R.id.groupNameElementHolder);
        	holder.iGroupNameText.setPadding(6, 0, 0, 0);
        	holder.iAccountNameText  = (TextView) convertView.findViewById(R.id.accountNameElementHolder);
        	holder.iAccountNameText.setPadding(6, 0, 0, 0);
        	holder.iActionImage = (ImageView) convertView.findViewById(R.id.group_action_image);
        	convertView.setTag(holder);
        	return convertView;
    }
	
	@Override
	public void add(Object object) {
		if(!(object instanceof GroupDetails)) {
			throw new IllegalArgumentException("This adaptor only supports objects of type GroupDetails, not " + object.getClass());
		}
		synchronized(allGroups) {
			allGroups.add((GroupDetails)object);
		}
	}
	
	@Override
	public void remove(Object object) {
		if(!(object instanceof GroupDetails)) {
			throw new IllegalArgumentException("This adaptor only supports objects of type GroupDetails, not " + object.getClass());
		}
		synchronized(allGroups) {
			allGroups.remove(object);
		}
	}
	
	@Override
	public void addAll(Collection collection) {
		synchronized(allGroups) {
			allGroups.addAll(collection);
		}
	}
	
	/**
	 * This functions removes *ALL* groups passed to it
	 * @param collection The list of groups that need to be removed
	 */
    public void removeAll(Collection collection) {
        synchronized(allGroups) {
        	allGroups.removeAll(collection);
        }
	}

	
	@Override
	public void clear() {
		synchronized(allGroups) {
			allGroups.clear();
		}
	}
	
	@Override
	public int getCount() {
		return (allGroups == null) ? 0 : allGroups.size();
	}

	@Override
	public Object getItem(int position) {
		return allGroups.get(position);
	}

	@Override
	public int getPosition(Object item) {
		return allGroups.indexOf(item);
	}
	
	public ArrayList<GroupDetails> getAllGroups()
	{
		return this.allGroups;
	}
	
	/**
	 * This function maps the each groupId to the corresponding group data present in allGroups
	 */
	public void populateGroupsMap()
	{	
		for(GroupDetails group : allGroups)
		{
			groupToIdMap.put(group.getGroupId(), group);
		}
	}
	
	/**
	 * @param pGroupId The ID of the group to be removed
	 */
	public void removeById(IGroupId pGroupId ) {
		remove(groupToIdMap.get(pGroupId));
	}
	
}
