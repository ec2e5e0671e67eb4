/*
 * Supplies the rows for a list in which each group can be ticked on or off, and narrows the shown
 * groups to those matching a typed prefix. setSelectableInfo stores the full set and then runs the
 * filter with an empty string. The filter copies the full set into a new list on its worker thread
 * and publishes it through setFilteredInfo, which refreshes the list. The count, items, ids and
 * rows all read that filtered list. Ticks add or remove groups in the selected list, which is the
 * same list object the caller handed to setSelectedInfo.
 */
package net.cp.ui.selectors.groups;

import android.annotation.TargetApi;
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

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collection;

import net.cp.contacts.GroupDetails;

public class GroupSelectionAdapter extends BaseAdapter implements Filterable {
	
	Context context;
	Collection<GroupDetails> selectableInfo;
	ArrayList<GroupDetails> filteredInfo;
	ArrayList<GroupDetails> selectedInfo;
	Filter filter = null;
	
	public GroupSelectionAdapter(Context context) {
		
		this.context = context;
		this.selectableInfo = new ArrayList<GroupDetails>();
		this.filteredInfo = new ArrayList<GroupDetails>();
		this.selectedInfo = new ArrayList<GroupDetails>();
		
	}
	
	public void setSelectableInfo(Collection<GroupDetails> info) {
		
		this.selectableInfo = info;
		// The filter runs asynchronously, so the list keeps showing the previous filtered list
		// until the results are published.
		this.getFilter().filter("");
		
	} 
	
	protected void setFilteredInfo(ArrayList<GroupDetails> info) {
		
		this.filteredInfo = info;
		notifyDataSetChanged();
		
	}
	
	public void setSelectedInfo(ArrayList<GroupDetails> info) {
		
		this.selectedInfo = info;
		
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
		
		// The row id comes from the group's id object rather than from its position, so it stays
		// the same when filtering moves the row.
		return filteredInfo.get(position).getGroupId().getId();
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder mViewHolder;
		
		// A recycled row already carries its ViewHolder in its tag, which is set below when the
		// row is first inflated, so each row looks up its views by id only once.
		if (convertView != null) {
			
			mViewHolder = (ViewHolder) convertView.getTag();
			
		} else {
			
			mViewHolder = new ViewHolder();
			
			convertView = View.inflate(context, R.layout.select_group_row, null);
            
            mViewHolder.tv_groupName = (TextView) convertView.findViewById(R.id.tv_select_group_name);
            mViewHolder.cb_tick = (CheckBox) convertView.findViewById(R.id.cb_select_group_check);
            
            convertView.setTag(mViewHolder);
			
		}

		final GroupDetails details = filteredInfo.get(position);
		
		String title = details.getTitle();
		
		if (title != null) {
			
			mViewHolder.tv_groupName.setText(title);
			
		}
		
		// The checked state is recomputed on every bind because a recycled checkbox still holds
		// the state of the row it showed before.
		mViewHolder.cb_tick.setChecked(selectedInfo.contains(details));
		// A new listener is set on each bind so that a recycled checkbox toggles the group now
		// shown, not the one it was first bound to.
		mViewHolder.cb_tick.setOnClickListener(new View.OnClickListener() {
			
			GroupDetails mGroup = details;
			
			@Override
			public void onClick(View v) {
				
				if (selectedInfo.contains(mGroup)) selectedInfo.remove(mGroup);
				else selectedInfo.add(mGroup);
				// Redrawing makes every visible checkbox read its state again from the selected
				// list.
				notifyDataSetChanged();
				
			}
		});
		
		return convertView;
	}
	
	@Override
	public Filter getFilter() {
		
		if (filter == null) {
			
			filter = new GroupsSelectFilter();
			
		}
		
		return filter;
		
	}

	class ViewHolder {
		
		TextView tv_groupName;
		CheckBox cb_tick;

	}

	class GroupsSelectFilter extends Filter {
		
		/**
		 * Runs on the Filter's worker thread. A null or empty constraint keeps every selectable
		 * group. Otherwise a group is kept when its lowercased, trimmed, accent-stripped title
		 * starts with the lowercased, trimmed constraint, or when Utils.isMatchedStartsWith
		 * accepts the pair.
		 */
		@TargetApi(Build.VERSION_CODES.GINGERBREAD)
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			
			FilterResults results = new FilterResults();
			ArrayList<GroupDetails> filteredInfo = new ArrayList<GroupDetails>();
			
			if ((constraint != null) && (constraint.toString().length() > 0)) {
				
				// java.text.Normalizer only exists from API level 9, so older platforms take the
				// Utils.FroyoFilter path instead.
				if (Build.VERSION.SDK_INT >= 9) {
					
					String filterString = constraint.toString().toLowerCase(Utils.getClientLocale()).trim();
					
					for (GroupDetails info : selectableInfo) {
						
						String title = info.getTitle();
						
						// A group with no title never matches a non-empty constraint.
						if (title != null) {
							
							// strip accents so that the match ignores diacritics
							title = Normalizer.normalize(title.toLowerCase(Utils.getClientLocale()).trim(), Normalizer.Form.NFD);
							// Example: "Élan" lowercases to "élan", NFD splits é into e plus a
							// combining accent, and this line removes the accent, giving "elan",
							// which the constraint "el" matches.
							title = title.replaceAll("[^\\p{ASCII}]", "");
							
							String prefix = "";
							if(filterString != null) {
								prefix = filterString.toString();
							}
							
							if ((constraint == null) || (title.startsWith(prefix)) || (Utils.isMatchedStartsWith(title, prefix))) {
								
								filteredInfo.add(info);
								
							}
							
						}

					}
					
				} else {

					String filterString = Utils.FroyoFilter.normalize(constraint.toString());
					
					for (GroupDetails info : selectableInfo) {

						String title = info.getTitle();
						try {
							if (Utils.FroyoFilter.isMatched(title, filterString)) {
								
								filteredInfo.add(info);
								
							}
						
						} catch (IllegalArgumentException e) {
							
							// A title that FroyoFilter rejects with IllegalArgumentException is
							// logged and that group is left out, while the loop carries on with
							// the rest.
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
		 * Runs on the UI thread and hands the new list to setFilteredInfo. Any exception from the
		 * cast or the update is swallowed, so the previously shown list stays in place.
		 */
		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence arg0, FilterResults arg1) {
			
			try {
				ArrayList<GroupDetails> results = (ArrayList<GroupDetails>) arg1.values;
				setFilteredInfo(results);
			} catch (Exception e) {
				//nothing
			}
			
		}

	}

}
