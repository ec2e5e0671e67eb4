/*
 * Backs a checkbox list of email addresses that can be narrowed by a search on name or address.
 * setSelectableInfo stores the full collection and runs the filter with an empty constraint;
 * publishResults swaps in the matches and redraws. getView ticks each visible entry found in the
 * selected list, and checkbox taps add or remove entries in that same list in place. From API 9 a
 * query matches a name prefix or part of the address; below API 9 Utils.FroyoFilter matches names
 * only.
 */
package net.cp.ui.selectors.email;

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
import java.text.Normalizer.Form;
import java.util.ArrayList;
import java.util.Collection;

import net.cp.contacts.basic.BasicEmail;

public class EmailSelectionAdapter extends BaseAdapter implements
		Filterable {

	Context _context;
	/**
	 * Full set the filter searches; setSelectableInfo replaces it by assignment.
	 */
	Collection<BasicEmail> selectableInfo;

	/**
	 * Entries currently shown; every position-based method indexes this list rather than
	 * selectableInfo.
	 */
	ArrayList<BasicEmail> filteredInfo;
	/**
	 * Ticked entries; the contains and remove calls on it rely on BasicEmail equality.
	 */
	ArrayList<BasicEmail> selectedInfo;
	/**
	 * Created lazily by getFilter and reused afterwards.
	 */
	Filter filter = null;

	public EmailSelectionAdapter(Context context) {
		this._context = context;
		this.selectableInfo = new ArrayList<BasicEmail>();
		this.filteredInfo = new ArrayList<BasicEmail>();
		this.selectedInfo = new ArrayList<BasicEmail>();
	}

	public void setSelectableInfo(Collection<BasicEmail> contactsInfo) {
		this.selectableInfo = contactsInfo;
		// Filtering an empty string copies every selectable entry into the visible list once the
		// asynchronous filter publishes.
		getFilter().filter("");
	}

	protected void setFilteredBasicEmailInfos(
			ArrayList<BasicEmail> filteredContacts) {
		this.filteredInfo = filteredContacts;
		notifyDataSetChanged();
	}

	public void setSelectedInfo(ArrayList<BasicEmail> selectedContacts) {
		// No redraw happens here, so visible ticks update only on the next refresh.
		this.selectedInfo = selectedContacts;
	}

	public int getCount() {
		return this.filteredInfo.size();
	}

	public Object getItem(int position) {
		return this.filteredInfo.get(position);
	}

	public long getItemId(int position) {
		// The row id is the email's own id rather than its position.
		return this.filteredInfo.get(position).getEmailId().getId();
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
		// A recycled row reuses the ViewHolder tagged on it at inflation, avoiding repeated view
		// lookups.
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

		BasicEmail emailInfo = this.filteredInfo.get(position);

		// Entries without a contact id get the generic profile icon; otherwise the contact id and
		// that icon are passed to SmartImageView.
		if (emailInfo.getContactId() != null)
			viewHolder.iv_photo.setImageContact(emailInfo.getContactId().getId(),
					false, R.drawable.gencntct_ico_for_profile_library);
		else
			viewHolder.iv_photo
					.setImageResource(R.drawable.gencntct_ico_for_profile_library);

		String displayName = emailInfo.getDisplayName();
		viewHolder.tv_displayName.setText(displayName != null ? displayName : "");

		String label = emailInfo.getLabel();
		label = (label == null) ? "" : label;

		String address = emailInfo.getAddress();
		viewHolder.tv_address.setText(address != null ? label+": "+address : "");

		// Recomputed on every bind because a recycled row keeps the previous entry's checkbox
		// state.
		boolean isCurrentlySelected = this.selectedInfo.contains(emailInfo);
		viewHolder.cb_tick.setChecked(isCurrentlySelected);

		// Each bind replaces the row's click listener, so a tap toggles the entry shown now, not
		// one drawn earlier.
		viewHolder.cb_tick.setOnClickListener(new View.OnClickListener() {

			// Entry bound in this call, copied in by the initializer block below.
			BasicEmail mEmailInfo;

			{
				mEmailInfo = emailInfo;
			}

			public void onClick(View v) {

				if (EmailSelectionAdapter.this.selectedInfo.contains(mEmailInfo)) {

					EmailSelectionAdapter.this.selectedInfo.remove(mEmailInfo);
				} else {

					EmailSelectionAdapter.this.selectedInfo.add(mEmailInfo);

				}
				// Redraws all visible rows so their ticks follow the updated selection.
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

			ArrayList<BasicEmail> searchResultList = new ArrayList<BasicEmail>();

			Collator collator = Collator.getInstance();
			collator.setStrength(Collator.PRIMARY);

			// Computing search results based on the constraint
			if (constraint != null && constraint.toString().length() > 0) {

				// Below API 9 java.text.Normalizer is unavailable, so matching falls back to
				// Utils.FroyoFilter on names only.
				if (Build.VERSION.SDK_INT >= 9) {

					String orgConstraint = constraint.toString()
							.toLowerCase(Utils.getClientLocale()).trim();
					

					for (BasicEmail emailInfo : EmailSelectionAdapter.this.selectableInfo) {

						String displayName = emailInfo.getDisplayName();
						// Entries without a display name are skipped here, even when their address
						// would match.
						if (displayName == null) continue;
						
						displayName = displayName
								.toLowerCase(Utils.getClientLocale()).trim();
						// NFD plus removing non-ASCII chars turns "Zoë" into "zoe", so
						// plain-letter queries match accented names.
						displayName = Normalizer
								.normalize(displayName, Form.NFD).replaceAll(
										"[^\\p{ASCII}]", "");

						String anyPattern = "";
						if (orgConstraint != null) {
							anyPattern = orgConstraint;
						}

						String address = emailInfo.getAddress();
						String orgAddress = "";
						if (address != null) {
							// The address is lowercased, trimmed and accent-stripped like the
							// name; a null address stays empty and never matches.
							orgAddress = Normalizer
									.normalize(address.toLowerCase(Utils.getClientLocale()).trim(),
											Form.NFD).replaceAll(
											"[^\\p{ASCII}]", "");
						}

						boolean ok = (constraint == null);
						ok = ok || displayName.startsWith(anyPattern);
						ok = ok || Utils.isMatchedStartsWith(displayName,
								anyPattern);
						ok = ok || orgAddress.contains(orgConstraint);

						if (ok) {
							searchResultList.add(emailInfo);
						}
					}

				} else {

					// Names go to FroyoFilter unnormalized and possibly null; an
					// IllegalArgumentException is logged and skips just that entry.
					String queryText = Utils.FroyoFilter.normalize(constraint
							.toString());

					for (BasicEmail emailInfo : EmailSelectionAdapter.this.selectableInfo) {
						String displayName = emailInfo.getDisplayName();
                
						try {
							if (Utils.FroyoFilter.isMatched(displayName, queryText))
								searchResultList.add(emailInfo);
						} catch (IllegalArgumentException e) {
							Ln.d(e);
						}
					}

				}
			} else {
				// add all ContactsInfo
				searchResultList.addAll(EmailSelectionAdapter.this.selectableInfo);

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

			// Runs on the UI thread; any exception from the cast or the update is swallowed and
			// the visible list stays unchanged.
			try {
				ArrayList<BasicEmail> newValues = (ArrayList<BasicEmail>) results.values;
				setFilteredBasicEmailInfos(newValues);
			} catch (Exception e) {
			}
		}

	}

}
