/*
 * Supplies the rows for a list of raw contacts, each showing a photo, a display name and an icon
 * for its account, and narrows them to those matching a typed prefix of the display name.
 * setSelectableInfo stores the full set and then runs the filter with an empty string. The filter
 * builds a new list off the UI thread and publishes it through setFilteredInfo, which refreshes
 * the list. The count, items, ids and rows are all read from that filtered list rather than from
 * ArrayAdapter's own array. In multiple mode, ticking a row toggles the contact in the selected
 * list, which is the caller's own list object. Single mode hides the checkbox.
 */
package net.cp.ui.selectors.rawcontacts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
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
import java.util.Collection;
import java.util.List;

import net.cp.cache.image.ContactSourceImage;
import net.cp.cache.image.RawContactImage;
import net.cp.contacts.AccountInfo;
import net.cp.contacts.basic.BasicRawContact;
import net.cp.ui.selectors.SelectionMode;

public class RawContactSelectionAdapter extends ArrayAdapter<BasicRawContact> implements Filterable {
	
	Context ctx;
	Collection<BasicRawContact> selectableInfo;
	List<BasicRawContact> filteredInfo; // Itens a serem visualizados no listView
	List<BasicRawContact> selectedInfo;
	Filter filter = null;
	SelectionMode selectionMode;
	
	public RawContactSelectionAdapter(Context ctx, SelectionMode selectionMode) {
		
		super(ctx, R.layout.select_raw_contact_row, R.id.tv_select_raw_contact_displayName);
		this.ctx = ctx;
		this.selectableInfo = new ArrayList<BasicRawContact>();
		this.filteredInfo = new ArrayList<BasicRawContact>();
		this.selectedInfo = new ArrayList<BasicRawContact>();
		this.selectionMode = selectionMode;
		
	}
	
	public void setSelectableInfo(Collection<BasicRawContact> infoSelectable) {
		
		this.selectableInfo = infoSelectable;
		// The filter runs asynchronously, so the previous filtered list stays visible until the
		// results are published.
		this.getFilter().filter("");
		
	}
	
	protected void setFilteredInfo(List<BasicRawContact> infoFiltered) {
		
		this.filteredInfo = infoFiltered;
		this.notifyDataSetChanged();
		
	}
	
	public void setSelectedInfo(List<BasicRawContact> infoSelected) {
		
		this.selectedInfo = infoSelected;
		
	}
	
	@Override
	public int getCount() {

		return this.filteredInfo.size();
		
	}

	@Override
	public BasicRawContact getItem(int position) {
		
		return this.filteredInfo.get(position);
		
	}

	@Override
	public long getItemId(int position) {
		
		// The row id comes from the contact's raw contact id object, so it does not change when
		// filtering moves the row.
		return this.filteredInfo.get(position).getRawContactId().getId();
		
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		
		ViewHolder mViewHolder;
		
		// A recycled view already holds its ViewHolder in its tag, which is set below on first
		// inflation, so each row looks up its four views by id only once.
		if (view != null) {
			
			mViewHolder = (ViewHolder) view.getTag();
			
		} else {
			
			mViewHolder = new ViewHolder();
			
			view = View.inflate(this.ctx, R.layout.select_raw_contact_row, null);
			
            mViewHolder.iv_photo = (SmartImageView) view.findViewById(R.id.siv_select_raw_contact_photo);
            mViewHolder.tv_displayName = (TextView) view.findViewById(R.id.tv_select_raw_contact_displayName);
            mViewHolder.iv_icon = (SmartImageView) view.findViewById(R.id.siv_select_raw_contact_icon);
            mViewHolder.cb_tick = (CheckBox) view.findViewById(R.id.cb_select_raw_contact_check);

            view.setTag(mViewHolder);
			
		}

		final BasicRawContact contact = this.filteredInfo.get(position);

		// The photo and account images are built fresh on every bind from the current contact. The
		// drawable passed alongside each one is SmartImageView's fallback image.
		RawContactImage contactImage = new RawContactImage(contact.getRawContactId());
		
		mViewHolder.iv_photo.setImage(contactImage, R.drawable.ic_contact_picture);

		AccountInfo contactAccountInfo = contact.getAccountInfo();

		ContactSourceImage contactSourceImage = new ContactSourceImage(contactAccountInfo);

		mViewHolder.iv_icon.setImage(contactSourceImage, R.drawable.ic_file_upload_grey600_24dp);
		
		String displayName = contact.getDisplayName();
		
		if (displayName != null) {
			
			mViewHolder.tv_displayName.setText(displayName);
			
		}
		
		// Single mode hides the checkbox and sets no listener, so in that mode this adapter never
		// changes the selected list.
		if (this.selectionMode == SelectionMode.SINGLE) {
			
			mViewHolder.cb_tick.setVisibility(View.GONE);
			
		} else {
			
			mViewHolder.cb_tick.setVisibility(View.VISIBLE);
			// The checked state is recomputed on every bind because a recycled checkbox keeps the
			// state of the contact it showed before.
			mViewHolder.cb_tick.setChecked(selectedInfo.contains(contact));
			// A new listener is set on each bind so that a recycled checkbox toggles the contact
			// now shown, not the one it was first bound to.
			mViewHolder.cb_tick.setOnClickListener(new View.OnClickListener() {

				BasicRawContact mBasicRawContact = contact;

				@Override
				public void onClick(View v) {

					if (selectedInfo.contains(mBasicRawContact)) {
						
						selectedInfo.remove(mBasicRawContact);
						
					} else {
						
						selectedInfo.add(mBasicRawContact);
						
					}
					
					// Redrawing makes every visible checkbox read its state again from the
					// selected list.
					notifyDataSetChanged();
					
				}
				
			});
			
		}

		return view;
		
	}

	@Override
	public Filter getFilter() {
		
		if (filter == null) {
			
			filter = new ContactsSelectFilter();
			
		}
		
		return filter;
		
	}

	class ViewHolder {
		
		SmartImageView iv_photo;
		SmartImageView iv_icon;
		TextView tv_displayName;
		CheckBox cb_tick;

	}

	class ContactsSelectFilter extends Filter {
		
		/**
		 * Runs on the Filter's worker thread. A null or empty constraint keeps every selectable
		 * contact. Otherwise a contact is kept when its lowercased, trimmed, accent-stripped
		 * display name starts with the lowercased, trimmed constraint, or when
		 * Utils.isMatchedStartsWith accepts the pair.
		 */
		@SuppressLint("NewApi")
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			
			FilterResults results = new FilterResults();
			
			ArrayList<BasicRawContact> filteredInfo = new ArrayList<BasicRawContact>();
			
			Collator collator = Collator.getInstance();
			
			collator.setStrength(Collator.PRIMARY);
			
			if ((constraint != null) && (constraint.toString().length() > 0)) {
				
				// java.text.Normalizer only exists from API level 9, so older platforms take the
				// Utils.FroyoFilter path instead.
				if (Build.VERSION.SDK_INT >= 9) {
					
					String filterString = constraint.toString().toLowerCase(Utils.getClientLocale()).trim();
					
					for (BasicRawContact basicRawContact : selectableInfo) {
						
						String displayName = basicRawContact.getDisplayName();
						
						// A contact without a display name never matches a non-empty constraint.
						if (displayName != null) {
							
							// strip accents so that the match ignores diacritics
							displayName = Normalizer.normalize(displayName.toLowerCase(Utils.getClientLocale()).trim(), Normalizer.Form.NFD);
							// Example: "José" lowercases to "josé", NFD splits é into e plus a
							// combining accent, and this line removes the accent, giving "jose",
							// which the constraint "jos" matches.
							displayName = displayName.replaceAll("[^\\p{ASCII}]", "");
							
							String prefix = "";
							if(filterString != null) {
								prefix = filterString.toString();
							}
							
							if ((constraint == null) || (displayName.startsWith(prefix)) || (Utils.isMatchedStartsWith(displayName, prefix))) {
								
								filteredInfo.add(basicRawContact);
								
							}
							
						}

					}
					
				} else {

					String filterString = Utils.FroyoFilter.normalize(constraint.toString());
					
					for (BasicRawContact basicRawContact : selectableInfo) {

						String displayName = basicRawContact.getDisplayName();
						
						try {
							if (Utils.FroyoFilter.isMatched(displayName, filterString)) {
								
								filteredInfo.add(basicRawContact);
								
							}

						} catch (IllegalArgumentException e) {
							
							// A name that FroyoFilter rejects with IllegalArgumentException is
							// logged and that contact is skipped, while the remaining contacts are
							// still checked.
							Ln.d(e);
							
						}

					}
					
				}
				
			} else {
					
				filteredInfo.addAll(selectableInfo);
					
			}
			
			results.count = filteredInfo.size();
			results.values = filteredInfo;
			
			return results;
			
		}

		/**
		 * Runs on the UI thread and passes the new list to setFilteredInfo. Any exception from the
		 * cast or the update is swallowed, leaving the previous list shown.
		 */
		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence arg0, FilterResults arg1) {
			
			try {
				
				ArrayList<BasicRawContact> results = (ArrayList<BasicRawContact>) arg1.values;
				
				setFilteredInfo(results);
				
			} catch (Exception e) {
				//nothing
			}
			
		}

	}

}
