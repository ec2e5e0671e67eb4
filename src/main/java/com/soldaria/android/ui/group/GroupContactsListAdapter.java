/*
 * Shows a searchable list of contacts that can be ticked to pick group members. selectableInfo is
 * the full pool, filteredInfo is the part shown, and selectedInfo collects the ticked contacts as
 * checkboxes are clicked. The Filter builds a new list in performFiltering, which Android runs on
 * a worker thread. publishResults, run on the UI thread, then swaps that list in through
 * setFilteredInfo. filteredInfo starts empty, so the list shows nothing until a filter pass has
 * run; a null or empty constraint fills it with every selectable contact.
 */
package com.soldaria.android.ui.group;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.soldaria.android.R;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Utils;
import com.loopj.android.image.SmartImageView;

import java.text.Collator;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

import net.cp.contacts.MinimalContactDetails;

/**
 * Custom BaseAdapter to display list of contacts which can potential members
 * for new group.
 */
public class GroupContactsListAdapter extends BaseAdapter implements Filterable {

	Context context;
	List<MinimalContactDetails> selectableInfo;
	/**
	 * Holds the caller's list object and changes it in place on each tick or untick, so the caller
	 * sees the selection without any callback; membership goes through contains, so equals on
	 * MinimalContactDetails decides it.
	 */
	List<MinimalContactDetails> selectedInfo;
	List<MinimalContactDetails> filteredInfo;

	Filter filter = null;

	// Constructor
	public GroupContactsListAdapter(Context context,
			List<MinimalContactDetails> selectableInfo,
			List<MinimalContactDetails> selectedInfo) {

		this.context = context;
		this.selectableInfo = selectableInfo;
		this.selectedInfo = selectedInfo;
		filteredInfo = new ArrayList<MinimalContactDetails>();
	}

	@Override
	public int getCount() {
		return filteredInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return filteredInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are contact ids, not positions, so an id stays with the same contact when filtering
		// reorders the rows.
		return filteredInfo.get(position).getContactIDAsLong();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		// If there has been past recycling, recycle them
		if (convertView != null) {
			// A recycled row carries the ViewHolder stored as its tag below, so the child lookups
			// run only once per inflated row.
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			viewHolder = new ViewHolder();

			// Inflate
			convertView = View.inflate(context,
					R.layout.group_add_select_contact, null);
			viewHolder.iv_photo = (SmartImageView) convertView
					.findViewById(R.id.add_select_contact_photo);
			viewHolder.tv_displayName = (TextView) convertView
					.findViewById(R.id.add_select_contact_name);
			viewHolder.cb_tick = (CheckBox) convertView
					.findViewById(R.id.add_select_contact_tickbox);
			convertView.setTag(viewHolder);
		}

		final MinimalContactDetails details = filteredInfo.get(position);
		viewHolder.iv_photo.setImageContact(details.getContactIDAsLong(),
				false, R.drawable.profile_no_avatar);

		String displayName = details.getDisplayName();
		viewHolder.tv_displayName.setText(displayName != null ? displayName : "");
		
		// Set on every bind because a recycled checkbox keeps the ticked state of the contact it
		// showed before.
		viewHolder.cb_tick.setChecked(selectedInfo.contains(details));

		// A fresh listener on each bind ties the click to this row's current contact, not to the
		// one the recycled view last held.
		viewHolder.cb_tick.setOnClickListener(new View.OnClickListener() {
			MinimalContactDetails mBasicContact = details;

			@Override
			public void onClick(View v) {
				if (selectedInfo.contains(mBasicContact)) {
					selectedInfo.remove(mBasicContact);
					((CheckBox) v).setChecked(false);
				} else {
					selectedInfo.add(mBasicContact);
					((CheckBox) v).setChecked(true);
				}
			}
		});

		return convertView;
	}

	class ViewHolder {
		SmartImageView iv_photo;
		TextView tv_displayName;
		CheckBox cb_tick;
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new ContactsSelectFilter();
		}
		return filter;
	}

	/**
	 * Filtering algorithm for the search functionality.
	 */
	class ContactsSelectFilter extends Filter {

		@SuppressLint("NewApi")
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			ArrayList<MinimalContactDetails> afilteredInfo = new ArrayList<MinimalContactDetails>();
			Collator.getInstance().setStrength(Collator.PRIMARY);

			// Both null and empty input fall through to the full pool.
			if (constraint == null || constraint.toString().length() <= 0) {
				afilteredInfo.addAll(selectableInfo);
			} else {
				if (Build.VERSION.SDK_INT >= 9) {
					String lcaseKey = constraint.toString()
							.toLowerCase(Utils.getClientLocale()).trim();
					for (MinimalContactDetails contact : selectableInfo) {
						String filterableString = contact.getDisplayName();
						// A contact without a display name is never matched by a non-empty key.
						if (filterableString == null) {
							continue;
						}
						// Lowercases and trims the name, splits accented letters with NFD, then
						// drops non-ASCII marks; for example "José" becomes "jose", so the key
						// "jo" matches it.
						filterableString = Normalizer
								.normalize(
										filterableString
												.toLowerCase(Utils
														.getClientLocale())
												.trim(), Normalizer.Form.NFD)
								.replaceAll("[^\\p{ASCII}]", "");
						String key = "";
						if (lcaseKey != null) {
							key = lcaseKey.toString();
						}
						if (constraint != null) {
							// A plain prefix match on the whole name comes first;
							// Utils.isMatchedStartsWith is tried as a second way to match.
							if (filterableString.startsWith(key)
									|| Utils.isMatchedStartsWith(
											filterableString, key)) {
								afilteredInfo.add(contact);
							}
						}
					}

				} else {
					// java.text.Normalizer only exists from API 9, so older devices match through
					// Utils.FroyoFilter.
					String lcaseKey = Utils.FroyoFilter.normalize(constraint
							.toString());

					for (MinimalContactDetails contact : selectableInfo) {
						String weakToMatch = contact.getDisplayName();
						try {
							if (Utils.FroyoFilter
									.isMatched(weakToMatch, lcaseKey)) {
								afilteredInfo.add(contact);
							}
						} catch (IllegalArgumentException e) {
							// A contact whose check throws is logged and left out, and the loop
							// goes on with the rest.
							Ln.d(e);
						}

					}
				}
			}

			results.count = afilteredInfo.size();
			results.values = afilteredInfo;

			return results;
		}

		/**
		 * Replaces the filteredInfo with the filtered results.
		 */
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			try {
				@SuppressWarnings("unchecked")
				ArrayList<MinimalContactDetails> sortfilteredInfo = (ArrayList<MinimalContactDetails>) results.values;
				setFilteredInfo(sortfilteredInfo);

			} catch (Exception ex) {
			}
		}

	}

	final void setFilteredInfo(final List<MinimalContactDetails> info) {
		// Keeps the given list object itself and then asks the view to redraw from it.
		filteredInfo = info;
		notifyDataSetChanged();
	}
}
