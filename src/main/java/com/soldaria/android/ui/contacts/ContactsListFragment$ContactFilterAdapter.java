package com.soldaria.android.ui.contacts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaria.android.R;
import com.soldaria.android.utils.Strings;
import com.soldaria.midp.ContactDisplayFilter;
import com.soldaria.midp.ContactFilterBase;

import java.util.ArrayList;
import java.util.List;

import net.cp.android.ui.base.ContactsListBoxAdaptor;

/**
 * The adapter that populates the contact filter spinner view
 */
class ContactsListFragment$ContactFilterAdapter extends ArrayAdapter<ContactDisplayFilter> {

	final ContactsListFragment fragment;
	final ArrayList filtersArray;

	/**
	 * The contact filters shown in the spinner
	 */
	ArrayList<ContactDisplayFilter> filters;

	/**
	 * Views in the list item
	 */
	private class ViewHolder {
		TextView iTextView;
		ImageView iImageView;
	}

	/**
	 * Initialize a new ContactsListFragment$ContactFilterAdapter
	 * 
	 * @param contactsListFragment
	 *            The fragment that owns the spinner
	 * @param context
	 *            The current context
	 * @param textViewResourceId
	 *            Id to use for TextView resource
	 * @param objects
	 *            Array of contact filter objects
	 * @param filtersArray
	 *            The contact filters shown by this adapter
	 */
	ContactsListFragment$ContactFilterAdapter(ContactsListFragment contactsListFragment, Context context,
			int textViewResourceId, List<ContactDisplayFilter> objects,
			ArrayList filtersArray) {
		super(context, textViewResourceId, objects);
		this.fragment = contactsListFragment;
		this.filtersArray = filtersArray;
		filters = filtersArray;
	}

	@Override
	public View getDropDownView(int position, View convertView,
			ViewGroup parent) {
		return getView(position, convertView, parent, false);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getView(position, convertView, parent, true);
	}

	/**
	 * Gets a view and, if necessary, inflates it for the given item in the
	 * array
	 * 
	 * @param position
	 *            The position of the current item
	 * @param convertView
	 *            A re-usable view object
	 * @param parent
	 *            The parent view group for the view
	 * @param inFilter
	 *            True when the view is shown in the spinner itself, false
	 *            when it is shown in the drop-down list
	 * @return A view for the given item in the array
	 */
	private View getView(int position, View convertView, ViewGroup parent,
			boolean inFilter) {
		// Initialize the view for this item
		ViewHolder viewHolder;
		if (convertView == null) {
			LayoutInflater inflater = fragment.getActivity().getLayoutInflater();
			convertView = inflater.inflate(R.layout.list_dropdown_item, null);

			// Initialize the view holder for the item's views
			viewHolder = new ViewHolder();
			viewHolder.iImageView = (ImageView) convertView
					.findViewById(R.id.list_header_image);
			viewHolder.iTextView = (TextView) convertView
					.findViewById(R.id.list_header_text);
			// Remove the text view's background
			viewHolder.iTextView.setBackgroundDrawable(null);
			if (inFilter == false) {
				viewHolder.iTextView.setPadding(0,
						fragment.scalePXtoDip(12), 0,
						fragment.scalePXtoDip(12));
				viewHolder.iTextView.setTextColor(Color.BLACK);
			}
			convertView.setTag(viewHolder);

		} else {
			// If a re-usable view is passed-in, get the view holder
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ContactDisplayFilter f = (ContactDisplayFilter) filters.get(position);
		if (f != null) {
			Bitmap icon = f.getBitmap();
			if (icon != null) {
				viewHolder.iImageView.setImageBitmap(icon);
				viewHolder.iImageView.setVisibility(View.VISIBLE);
			} else {
				viewHolder.iImageView.setVisibility(View.INVISIBLE);
			}
			// Sets the text for the current item
			String display = "";
			if (filters.get(position) != null) {
				if (f instanceof ContactFilterBase.ContactFilter) {
					display = ((ContactFilterBase.ContactFilter) (f)).getDisplayName();
				} else {
					display = f.getName();
				}
			}
			if (Strings.notEmpty(display)) {
				if (inFilter) {
					ContactsListBoxAdaptor cBoxAdapter = (ContactsListBoxAdaptor) fragment.mListAdapter;
					if (null != cBoxAdapter
							&& cBoxAdapter.getDisplayedContacts() != null) {
						display += " ("
								+ cBoxAdapter.getDisplayedContacts().size()
								+ ")";
					}
				}
			} else {
				display = "";
			}
			viewHolder.iTextView.setText(display);
			convertView.setTag(R.string.website_select_type, f);

		} else {
			viewHolder.iTextView.setText("");
			viewHolder.iImageView.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}
}
