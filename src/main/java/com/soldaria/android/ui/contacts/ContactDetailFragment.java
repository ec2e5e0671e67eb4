package com.soldaria.android.ui.contacts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.soldaria.android.R;
import com.soldaria.android.configuration.Capabilities;
import com.soldaria.android.utils.Ln;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashSet;

import net.cp.contacts.impl.datatype.CSeparator;
import net.cp.ui.contacts.displayview.ContactDataListAdapter;
import net.cp.ui.contacts.displayview.contactviewitem.BaseContactViewItem;
import net.cp.ui.contacts.displayview.contactviewitem.GroupMembershipContactViewItem;
import net.cp.ui.contacts.displayview.contactviewitem.IContactViewItem;
import net.cp.ui.contacts.displayview.contactviewitem.SeparatorContactViewItem;
import net.cp.ui.contacts.displayview.contactviewitem.SocialContactViewItem;

/**
 * Fragment class to display one list page (contact data items or social items)
 */
public class ContactDetailFragment extends ListFragment {

	// items to be displayed in this fragment
	HashMap<ContactDetailCategory, LinkedHashSet<IContactViewItem>> contactDataItemMap;
	/**
	 * Each factory sets only one of these two fields and leaves the other null.
	 */
	ArrayList<SocialContactViewItem> socialItemsList;

	public ContactDetailFragment() {
		// The framework re-creates fragments through this constructor, so a re-created fragment
		// has both fields null and shows an empty list.
		this.contactDataItemMap = null;
		this.socialItemsList = null;
	}

	/**
	 * Creates a fragment showing the given contact data items.
	 * 
	 * @param contactDataItemSet Common data item composed of the current Contact extended information (data)
	 * @return Fragment
	 * 
	 **/
	public static ContactDetailFragment newInstance(HashMap<ContactDetailCategory, LinkedHashSet<IContactViewItem>> contactDataItemSet) {
		ContactDetailFragment f = new ContactDetailFragment();
		f.contactDataItemMap = contactDataItemSet;
		return f;
	}
	
	/**
	 * Creates a fragment showing the given social items.
	 * 
	 * @param socialItems Contacts social 'wall' posts
	 * @return Fragment
	 * 
	 **/

	public static ContactDetailFragment newInstance(ArrayList<SocialContactViewItem> socialItems) {
		ContactDetailFragment f = new ContactDetailFragment();
		f.socialItemsList = socialItems;
		return f;
	}

	/**
	 * Creates the view to be used by this Fragment.
	 * 
	 * @param savedInstanceState Not used
	 * @param inflater Not used
	 * @param container Not used
	 * @return ListView List view used by this fragment 
	 */

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView view = new ListView(getActivity());
		// ListFragment looks up its list view by android.R.id.list, so this id is required.
		view.setId(android.R.id.list);

		ContactDataListAdapter adapter = new ContactDataListAdapter(getActivity());

		if (contactDataItemMap != null) {
			// This count leaves out SOCIAL, and GROUP_MEMBERSHIP when groups are disabled, so a
			// contact with only those items gets the "no details" header.
			if (getNonSocialItemCount() == 0) {
				view.addHeaderView(getEmptyListHeader(R.string.contact_detail_no_details));
				view.setHeaderDividersEnabled(false);
			}
			else {
				// EnumSet iterates in declaration order, so sections appear in the order the enum
				// constants are declared.
				for (ContactDetailCategory category : EnumSet.allOf(ContactDetailCategory.class)) {
					// The map must hold an entry for every category; a missing key returns null
					// and the isEmpty call throws.
					LinkedHashSet<IContactViewItem> items = contactDataItemMap.get(category);

					if (!items.isEmpty()) {
						// add the category separator
						adapter.add(new SeparatorContactViewItem(getActivity(), new CSeparator(category)));

						// add all contact items in category (if not configured to discard them)
						for (IContactViewItem item : items) {
							// Items that are not BaseContactViewItem are skipped without being
							// added.
							if (item instanceof BaseContactViewItem) {
								BaseContactViewItem baseItem = (BaseContactViewItem) item;

								if (baseItem instanceof GroupMembershipContactViewItem && !Capabilities.isEnabled("enable_groups")) {
									Ln.d("Discarding GroupMembershipContactViewItem as configured");
									continue;
								}

								adapter.add(baseItem);
							}
						}

					}
				}
			}
		}

		// Social items go after any contact data items in the same list.
		if (socialItemsList != null && !socialItemsList.isEmpty()) {
			for (SocialContactViewItem item : socialItemsList) {
				adapter.add(item);
			}
		}

		view.setAdapter(adapter);

		return view;
	}

	/**
	 * The view is inflated without a parent because the ListView attaches it as a header, which is
	 * why this lint warning is suppressed.
	 */
	@SuppressLint("InflateParams")
	private TextView getEmptyListHeader(int resource) {
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		TextView textView = (TextView) inflater.inflate(R.layout.contact_detail_empty_header, null);
		textView.setText(resource);
		return textView;
	}

	private int getNonSocialItemCount() {
		int count = 0;

		if (contactDataItemMap != null) {
			for (ContactDetailCategory category : EnumSet.allOf(ContactDetailCategory.class)) {
				if (category == ContactDetailCategory.SOCIAL) {
					continue;
				}
				if (category == ContactDetailCategory.GROUP_MEMBERSHIP && !Capabilities.isEnabled("enable_groups")) {
					Ln.d("Discarding GROUP_MEMBERSHIP category as configured");
					continue;
				}
				// As above, every non-skipped category needs a map entry or this call throws.
				count += contactDataItemMap.get(category).size();
			}
		}

		return count;

	}
}
