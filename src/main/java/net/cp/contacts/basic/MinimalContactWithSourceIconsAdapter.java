/*
 * Shows contacts in a filterable list, with each row holding a contact's photo, its name and a
 * strip of small icons for the accounts its raw contacts come from. setAllMinContacts stores the
 * full collection and runs the filter with an empty constraint, which keeps every contact. The
 * filter then drops any contact whose id is in exceptionIds, and publishResults swaps in the
 * visible list and notifies the view. Typed text is matched against the start of lowercased,
 * accent-stripped names, or through a helper on platforms older than Gingerbread. getView reuses
 * rows through ViewHolder tags and rebuilds the icon strip on each call.
 */
package net.cp.contacts.basic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldaria.android.R;
import com.soldaria.android.configuration.Implementations;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Utils;
import com.loopj.android.image.SmartImageView;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.cp.cache.image.ContactSourceImage;
import net.cp.contacts.AccountInfo;
import net.cp.contacts.MinimalContactDetails;
import net.cp.contacts.abstraction.IAddressbook;
import net.cp.contacts.abstraction.IContactId;

public class MinimalContactWithSourceIconsAdapter extends BaseAdapter implements Filterable {

	/**********************************
	 * ViewHolder Class
	 **********************************/
	public static class ViewHolder {

		/**
		 * Holds the child views found once when a row is inflated, so recycled rows can skip
		 * findViewById.
		 */
		public SmartImageView iv_photo;
		public TextView tv_displayName;
		public LinearLayout ll_iconHolder;
		final MinimalContactWithSourceIconsAdapter adapter;

		public ViewHolder(MinimalContactWithSourceIconsAdapter adapter) {
			this.adapter = adapter;
		}
	}

	/**********************************
	 * FILTER CLASS
	 ***********************************/
	class ContactsSelectFilter extends Filter {

		@SuppressLint("NewApi")
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// Filter runs this on a worker thread, and it reads allContacts and exceptionIds
			// directly rather than copies of them.
			FilterResults oReturn = new FilterResults();
			List<MinimalContactDetails> results = new ArrayList<MinimalContactDetails>();
			// based on the filter create the result set
			if (constraint != null && constraint.toString().length() > 0) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
					String filterString = constraint.toString().toLowerCase(Utils.getClientLocale()).trim();
					for (MinimalContactDetails info : allContacts) {
						String displayName = info.getDisplayName();
						// Contacts with a null name drop out of filtered results but are kept when
						// the constraint is empty.
						if (displayName != null) {
							// NFD splits accented letters into a base letter plus combining marks,
							// and removing non-ASCII characters drops the marks, so "José" becomes
							// "jose" and matches the filter "jo".
							String name = Normalizer.normalize(displayName.toLowerCase(Utils.getClientLocale()).trim(),
									Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
							String filterableString = "";
							if (filterString != null) {
								filterableString = filterString.toString();
							}
							// A name passes when it starts with the filter text; otherwise
							// Utils.isMatchedStartsWith decides.
							if (constraint == null || name.startsWith(filterableString) || Utils.isMatchedStartsWith(name, filterableString)) {
								results.add(info);
							}
						}
					}
				} else {
					// java.text.Normalizer only exists from API 9, so older platforms use this
					// helper; an IllegalArgumentException is logged and that contact is skipped.
					String fil = Utils.FroyoFilter.normalize(constraint.toString());
					for (MinimalContactDetails info : allContacts) {
						String displayName = info.getDisplayName();
						try {
							if (Utils.FroyoFilter.isMatched(displayName, fil)) {
								results.add(info);
							}
						} catch (IllegalArgumentException e) {
							Ln.d(e);
						}
					}
				}
			} else {
				// A null or empty constraint keeps every contact, which is how setAllMinContacts
				// shows the full list.
				results.addAll(allContacts);
			}

			// remove the exceptions
			Collection<MinimalContactDetails> exceptions = new ArrayList<MinimalContactDetails>();
			for (MinimalContactDetails info : results) {
				if (exceptionIds.contains(info.getContactId())) {
					exceptions.add(info);
				}
			}
			results.removeAll(exceptions);

			oReturn.count = results.size();
			oReturn.values = results;
			return oReturn;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			try {
				// Runs on the UI thread; the cast matches the ArrayList built above, and if
				// anything throws, the previous list stays on screen.
				ArrayList<MinimalContactDetails> filted = (ArrayList<MinimalContactDetails>) results.values;
				setBasicContacts(filted);
			} catch (Exception e) {
			}
		}
	}

	protected Context _context;
	/**
	 * The source collection, which filtering always reads from.
	 */
	protected Collection<MinimalContactDetails> allContacts;
	/**
	 * Contacts whose ids are here are hidden from the next filter pass onward; getExceptions
	 * returns this live collection for callers to change.
	 */
	protected Collection<IContactId> exceptionIds;
	/**
	 * The filtered subset that backs getCount, getItem and getView.
	 */
	protected List<MinimalContactDetails> basicContacts;
	protected Filter filter = null;
	private final IAddressbook adressbook;

	public MinimalContactWithSourceIconsAdapter(Context context) {
		super();
		this._context = context;	
		this.allContacts = new ArrayList<MinimalContactDetails>();
		this.basicContacts = new ArrayList<MinimalContactDetails>();
		this.exceptionIds = new ArrayList<IContactId>();
		this.adressbook = Implementations.getAddressBookV2();
	}

	/**
	 * The int argument is ignored.
	 */
	public MinimalContactWithSourceIconsAdapter(Context context, int i) {
		this(context);
	}
	
	public Collection<IContactId> getExceptions() {
		return exceptionIds;
	}

	/**
	 * Filtering is asynchronous, so getCount still reports the old list until publishResults runs.
	 */
	public void setAllMinContacts(Collection<MinimalContactDetails> allMinContacts) {
		this.allContacts = allMinContacts;
		this.getFilter().filter("");
	}


	/**
	 * Calls notifyDataSetChanged, so it must run on the UI thread.
	 */
	protected void setBasicContacts(List<MinimalContactDetails> basicContacts) {
		this.basicContacts = basicContacts;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return basicContacts.size();
	}

	@Override
	public Object getItem(int position) {
		return basicContacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the contact id.
		return basicContacts.get(position).getContactId().getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder(this);	
			convertView = View.inflate(_context, getResourceToInflate(), null);
			holder.iv_photo = (SmartImageView) convertView.findViewById(R.id.iv_photo);
			holder.tv_displayName = (TextView) convertView.findViewById(R.id.tv_displayName);
			holder.ll_iconHolder = (LinearLayout) convertView.findViewById(R.id.ll_iconHolder);
			convertView.setTag(holder);
		}
		
		MinimalContactDetails details = (MinimalContactDetails) basicContacts.get(position);
		
		// The photo loads asynchronously by contact id, and the loading placeholder shows until it
		// arrives.
		holder.iv_photo.setImageContact(details.getContactId().getId(), false, Integer.valueOf(R.drawable.loading_userpic));	

		String displayName = details.getDisplayName();
		if (displayName != null) {
			holder.tv_displayName.setText(displayName);
		}

		// Clears icons left over from earlier use of the recycled row before adding this contact's
		// icons.
		holder.ll_iconHolder.removeAllViews();
		// Each icon is 20 dp wide, converted to pixels, and fills the strip's height.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.pxGivenDp(20.0F), LinearLayout.LayoutParams.FILL_PARENT);
		
		// Adds one icon per account; the account list is looked up on every getView call, on the
		// calling thread.
		List<AccountInfo> accountInfos = adressbook.getRawContactAccountInfoList(details.getContactId());
		for (AccountInfo accountInfo : accountInfos) {
			SmartImageView iv = new SmartImageView(_context);
			iv.setImage(new ContactSourceImage(accountInfo), Integer.valueOf(R.drawable.ic_account_no_icon));
			holder.ll_iconHolder.addView(iv, params);
		}

		convertView.setBackgroundColor(_context.getResources().getColor(R.color.application_menu));
		return convertView;
	}

	/**
	 * Subclasses may supply another layout, which must still contain iv_photo, tv_displayName and
	 * ll_iconHolder.
	 */
	protected int getResourceToInflate() {
		return R.layout.minimal_contact_with_source_icons_rowview;
	}

	@Override
	public Filter getFilter() {
		// Created on first use, and the same Filter is reused after that.
		if (filter == null) {
			filter = new ContactsSelectFilter();
		}
		return filter;
	}

}
