/*
 * Supplies a contact-source icon slider with its items, one per contact source, by asking a
 * pluggable data source each time items are reloaded.
 */
package com.soldaria.android.ui;

import android.content.Context;

import com.soldaria.android.R;
import com.soldaria.midp.TContactDisplayDetails.ContactSource;

import java.util.ArrayList;

public class ContactSourceSlider extends IconSlider<Long> {

	public interface ContactSourceDataSource {
		public ArrayList<ContactSource> getContactSources();
	}

	ContactSourceDataSource dataSource;

	public ContactSourceSlider(Context _context, int sliderWidth,
			SiteSliderObserver<Long> _observer,
			ContactSourceDataSource dataSource) {
		super(_context, sliderWidth, _observer);
		this.dataSource = dataSource;
	}

	@Override
	public void reloadItems() {

		slideItemsArray.clear();
		ContactSource contactSource;
		SlideItem<Long> slideItem;
		ArrayList<ContactSource> contactSources = dataSource
				.getContactSources();
		for (int i = 0; i < contactSources.size(); i++) {
			contactSource = contactSources.get(i);
			String label = contactSource.accountType;
			if (label == null) {
				label = getContext().getString(R.string.contact_account_type_phone);
			}
			slideItem = new SlideItem<Long>(null, null, label,
					contactSource.sourceID, false);
			slideItemsArray.add(slideItem);
		}
	}

	@Override
	public Long allToggleId() {
		// Returns -1 as the id of the toggle that covers all sources.
		return -1l;
	}

	/**
	 * Only swaps the reference; items are not rebuilt until reloadItems is called again.
	 */
	public void setDataSource(ContactSourceDataSource dataSource) {
		this.dataSource = dataSource;
	}
}
