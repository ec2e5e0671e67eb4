/*
 * List adapter that shows the group member entries of DCGroupActionActivity. Rows are inflated
 * from member_category_list_item and recycled through a ViewHolder kept in each view's tag. A row
 * shows the contact photo, the name, and a subtitle of "label: number", or only the number when
 * there is no name. Its remove icon deletes that entry from the adapter.
 */
package com.soldaria.android.ui.contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaria.android.R;
import com.loopj.android.image.SmartImageView;

import net.cp.contacts.basic.BasicDCNumber;

public class DCMemberArrayAdapter extends ArrayAdapter<BasicDCNumber> {
	
	final DCGroupActionActivity activity;
	private final LayoutInflater mInflater;
	
	public DCMemberArrayAdapter(DCGroupActionActivity activity, Context context) {
		super(context, R.id.edit_dc_group_member_name);
		this.activity = activity;
		mInflater = LayoutInflater.from(context);
	}
	
	/**
	 * Derived from the item's toString hash, so two items with equal text share an id.
	 */
	public long getItemId(int position) {
		Object item = getItem(position);
		return item.toString().hashCode();
	}
	
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled view reuses its cached holder, so findViewById runs only when a row is first
		// inflated.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.member_category_list_item, parent, false);
			holder = new ViewHolder();
			holder.tv_title = (TextView) convertView.findViewById(R.id.edit_dc_group_member_name);
			holder.tv_subtitle = (TextView) convertView.findViewById(R.id.edit_dc_group_member_number);
			holder.iv_image = (SmartImageView) convertView.findViewById(R.id.edit_dc_group_contact_image);
			holder.iv_remove =(ImageView) convertView.findViewById(R.id.edit_dc_group_remove_member);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}

		BasicDCNumber member = getItem(position);
				
		// Loads the contact's photo with a placeholder; entries without a contact show the
		// placeholder alone.
		if (member.getContactId() != null) {
			holder.iv_image.setImageContact(member.getContactId().getId(), false, R.drawable.ic_contact_picture);
			
		} else {
			holder.iv_image.setImageResource(R.drawable.ic_contact_picture);
		}
		
		String label = "";
		String displayName = "";
		// The label is read only when a display name exists, because it is shown only beside a
		// name.
		if (member.getDisplayName() != null) {
			displayName = member.getDisplayName().toString();
			label = member.getLabel(); 
		}
			
		String number = "";
		if (member.getDcNumber() != null) number = member.getDcNumber().toString();
		
		// For example, an entry with number 600 and no name shows "600" as the title and hides the
		// subtitle.
		if (displayName == null || displayName.length() <= 0) {
			holder.tv_title.setText(number);
			holder.tv_subtitle.setVisibility(View.GONE);
		}
		else {
			holder.tv_title.setText(displayName);
			holder.tv_subtitle.setText(label+": "+number);
			holder.tv_subtitle.setVisibility(View.VISIBLE);
		}
		
		// The listener is set again on every bind, so a recycled row removes the item at its
		// current position; remove also refreshes the list.
		holder.iv_remove.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				remove(getItem(position));
			}
		});
		
		return convertView;
	}
	
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
		
	/**
	 * Caches a row's child views so that rebinding skips the lookups.
	 */
	private class ViewHolder {
		public TextView tv_title;
		public TextView tv_subtitle;
		public SmartImageView iv_image;
		public ImageView iv_remove;
	}
	
}
