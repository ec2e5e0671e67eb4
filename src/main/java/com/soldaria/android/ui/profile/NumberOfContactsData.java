/*
 * Defines a spinner field with three allowed values, 0, 1 and 2, named LESS_THAN_5,
 * BETWEEN_5_AND_10 and MORE_THAN_10. They are sent under ATTRIBUTE_NAME with labels from
 * R.array.numberOfContacts.
 */
package com.soldaria.android.ui.profile;

import com.soldaria.android.R;

import java.util.Arrays;
import java.util.List;

public class NumberOfContactsData extends GenericSpinnerData {

	public static final String LESS_THAN_5 = "0";
	public static final String BETWEEN_5_AND_10 = "1";
	public static final String MORE_THAN_10 = "2";

	private static final String ATTRIBUTE_NAME = "cpabNextelContacts";
	/**
	 * Order matters, because each value's index selects the label at the same index in the label
	 * array.
	 */
	private static final List<String> VALUES = Arrays.asList(LESS_THAN_5,
			BETWEEN_5_AND_10, MORE_THAN_10);

	public NumberOfContactsData(String value) {
		super(value);
	}

	public NumberOfContactsData(NumberOfContactsData other) {
		super(other);
		setValue(other.getValue());
	}

	@Override
	protected String getAttributeName() {
		return ATTRIBUTE_NAME;
	}

	@Override
	protected int getLabelsResId() {
		return R.array.numberOfContacts;
	}

	@Override
	protected List<String> getValues() {
		return VALUES;
	}

}
