/*
 * Backs a checkbox list of DC numbers that can be narrowed by a name search. setSelectableInfo
 * stores the full collection and runs the filter with an empty constraint; the filter's results
 * replace the visible list and trigger a redraw. getView draws each visible entry and ticks it
 * when it is in the selected list. Tapping a checkbox adds the entry to, or removes it from, that
 * same list, so a list handed to setSelectedInfo is changed directly. Filtering looks only at
 * display names, with a separate matching path below API level 9.
 */
package net.cp.ui.selectors.dcnumbers;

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

import java.text.Normalizer;
import java.text.Normalizer.Form;
import java.util.ArrayList;
import java.util.Collection;

import net.cp.contacts.basic.BasicDCNumber;

public class DcNumbersSelectionAdapter extends BaseAdapter implements
		Filterable {

	Context _context;
	/**
	 * Full set the filter searches; setSelectableInfo replaces it by assignment.
	 */
	Collection<BasicDCNumber> selectableInfo;

	/**
	 * Entries currently shown; getCount, getItem, getItemId and getView all index this list, so
	 * positions refer to the filtered view, not to selectableInfo.
	 */
	ArrayList<BasicDCNumber> filteredInfo;
	/**
	 * Ticked entries; the contains and remove calls on it rely on BasicDCNumber equality.
	 */
	ArrayList<BasicDCNumber> selectedInfo;
	/**
	 * Created lazily by getFilter and reused for every later filter call.
	 */
	Filter filter = null;

	public DcNumbersSelectionAdapter(Context context) {
		this._context = context;
		this.selectableInfo = new ArrayList<BasicDCNumber>();
		this.filteredInfo = new ArrayList<BasicDCNumber>();
		this.selectedInfo = new ArrayList<BasicDCNumber>();
	}

	public void setSelectableInfo(Collection<BasicDCNumber> contactsInfo) {
		this.selectableInfo = contactsInfo;
		// An empty constraint takes the branch that copies every selectable entry, so the visible
		// list resets to the full set once publishResults runs asynchronously.
		getFilter().filter("");
	}

	protected void setFilteredBasicEmailInfos(
			ArrayList<BasicDCNumber> filteredContacts) {
		this.filteredInfo = filteredContacts;
		notifyDataSetChanged();
	}

	/**
	 * No redraw is triggered here, so rows already on screen keep their old tick state until the
	 * list next refreshes.
	 */
	public void setSelectedInfo(ArrayList<BasicDCNumber> selectedContacts) {
		this.selectedInfo = selectedContacts;
	}

	public int getCount() {
		return this.filteredInfo.size();
	}

	public Object getItem(int position) {
		return this.filteredInfo.get(position);
	}

	/**
	 * The row id is the DC number's own id, not its position.
	 */
	public long getItemId(int position) {
		return this.filteredInfo.get(position).getDcNumberId().getId();
	}

	private class ViewHolder {
		SmartImageView iv_photo;
		TextView tv_displayName;
		TextView tv_address;
		CheckBox cb_tick;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		View vi;
		// A recycled row carries the ViewHolder stored as its tag when it was first inflated, so
		// child views are looked up once per row view.
		if (convertView != null) {
			vi = convertView;
			viewHolder = (ViewHolder) vi.getTag();
		} else {
			viewHolder = new ViewHolder();
			vi = View.inflate(this._context,
					R.layout.search_results_selectcontacts_row, null);

			viewHolder.iv_photo = (SmartImageView) vi
					.findViewById(R.id.iv_photoRowSearchResultsSelectContacts);
			viewHolder.tv_displayName = (TextView) vi
					.findViewById(R.id.tv_displayNameRowSearchResultsSelectContacts);
			viewHolder.tv_address = (TextView) vi
					.findViewById(R.id.tv_emailRowSearchResultsSelectContacts);
			viewHolder.cb_tick = (CheckBox) vi
					.findViewById(R.id.cb_tickRowSearchResultsSelectContacts);
			vi.setTag(viewHolder);
		}

		BasicDCNumber dcNumberInfo = this.filteredInfo.get(position);

		// Entries with no contact id show the generic profile icon; otherwise the contact id and
		// that same icon are passed to SmartImageView.
		if (dcNumberInfo.getContactId() != null)
			viewHolder.iv_photo.setImageContact(dcNumberInfo.getContactId().getId(),
					false, R.drawable.gencntct_ico_for_profile_library);
		else
			viewHolder.iv_photo
					.setImageResource(R.drawable.gencntct_ico_for_profile_library);

		String displayName = dcNumberInfo.getDisplayName();
		viewHolder.tv_displayName.setText(displayName == null ? "" : displayName);

		String label = dcNumberInfo.getLabel();
		// A null label becomes empty, so label null and number 1234 display as ": 1234".
		label = (label == null) ? "" : label;

		String address = dcNumberInfo.getDcNumber();
		viewHolder.tv_address.setText(label+": "+address);

		// Ticks are recomputed on every bind because a recycled row still shows the checkbox state
		// of the entry it drew before.
		boolean isCurrentlySelected = this.selectedInfo
				.contains(dcNumberInfo);

		Ln.v("Is current DC %s part of the current selections: %s",
				dcNumberInfo, this.selectedInfo);
		viewHolder.cb_tick.setChecked(isCurrentlySelected);

		// Each bind sets a new click listener, replacing the previous one, so a tap always toggles
		// the entry the row currently shows.
		viewHolder.cb_tick.setOnClickListener(new View.OnClickListener() {

			// Holds the entry bound in this call, copied in by the initializer block below.
			BasicDCNumber mDcNumberInfo;
		
			{mDcNumberInfo = dcNumberInfo;}
		
			public void onClick(View v) {
                
                if(DcNumbersSelectionAdapter.this.selectedInfo.contains(mDcNumberInfo)) {
                	
            		DcNumbersSelectionAdapter.this.selectedInfo.remove(mDcNumberInfo);
				}
				else {
					
					
					DcNumbersSelectionAdapter.this.selectedInfo.add(mDcNumberInfo);					
					
				}
				// Redrawing every visible row keeps all ticks in line with the changed selection.
				notifyDataSetChanged();
				
			}
		});

		return vi;
	}

	@Override
	public Filter getFilter() {
		if (this.filter == null) {
			this.filter = new ContactsSelectFilter();
		}

		return this.filter;
	}

	private class ContactsSelectFilter extends Filter {

		@SuppressLint("NewApi")
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

			FilterResults result = new FilterResults();

			ArrayList<BasicDCNumber> searchResultList = new ArrayList<BasicDCNumber>();

			// A null or empty constraint goes to the else branch, which returns the whole
			// selectable set unfiltered.
			if (constraint != null && constraint.toString().length() > 0) {

				// java.text.Normalizer only exists from API 9, so older devices hand matching to
				// Utils.FroyoFilter.
				if (Build.VERSION.SDK_INT >= 9) {

					String orgConstraint = constraint.toString()
							.toLowerCase(Utils.getClientLocale()).trim();
						

					for (BasicDCNumber dcNumberInfo : DcNumbersSelectionAdapter.this.selectableInfo) {

						String displayName = dcNumberInfo.getDisplayName();
						if (displayName == null) continue;
						
						displayName = displayName
								.toLowerCase(Utils.getClientLocale()).trim();
						// NFD decomposes accented letters and the regex strips every non-ASCII
						// char, so "José" becomes "jose" and matches a typed "jo".
						displayName = Normalizer
								.normalize(displayName, Form.NFD).replaceAll(
										"[^\\p{ASCII}]", "");

						String anyPattern = "";
						if (orgConstraint != null) {
							anyPattern = orgConstraint.toString();
						}

						// The constraint is non-null here, so ok starts false. An entry matches
						// when its normalized name starts with the lowercased, trimmed query or
						// when Utils.isMatchedStartsWith accepts it.
						boolean ok = (constraint == null);
						ok = ok || displayName.startsWith(anyPattern);
						ok = ok || Utils.isMatchedStartsWith(displayName,
								anyPattern);
					

						if (ok) {
							searchResultList.add(dcNumberInfo);
						}
					}

				} else {

					// Here display names are passed unnormalized and may be null; an
					// IllegalArgumentException from the matcher is logged and only drops that
					// entry.
					String queryText = Utils.FroyoFilter.normalize(constraint
							.toString());

					for (BasicDCNumber dcNumberInfo : DcNumbersSelectionAdapter.this.selectableInfo) {
						String displayName = dcNumberInfo
								.getDisplayName();
                
						try {
							if (Utils.FroyoFilter.isMatched(displayName, queryText))
								searchResultList.add(dcNumberInfo);
						} catch (IllegalArgumentException e) {
							Ln.d(e);
						}
					}

				}
			} else {
				searchResultList.addAll(DcNumbersSelectionAdapter.this.selectableInfo);

			}

			// The result count mirrors the list stored as values.
			result.count = searchResultList.size();
			result.values = searchResultList;

			return result;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {

			// Runs on the UI thread. The cast list replaces filteredInfo and refreshes the view;
			// any exception is swallowed, leaving the visible list as it was.
			try {
				ArrayList<BasicDCNumber> newValues = (ArrayList<BasicDCNumber>) results.values;
				setFilteredBasicEmailInfos(newValues);
			} catch (Exception e) {
			}
		}

	}

}
