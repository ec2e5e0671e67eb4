/*
 * Defines a spinner field with two allowed values, 1 named SINGLE and 2 named MARRIED, sent under
 * cpabStatus. Its labels come from R.array.maritalStatusValues in that order.
 */
package com.soldaria.android.ui.profile;

import com.soldaria.android.R;

import java.util.Arrays;
import java.util.List;

public class MaritalStatusData extends GenericSpinnerData {

	public static final String SINGLE = "1";
	public static final String MARRIED = "2";

	private static final String ATTRIBUTE_NAME = "cpabStatus";
	private static final List<String> VALUES = Arrays.asList(SINGLE, MARRIED);

	public MaritalStatusData(String value) {
		super(value);
	}

	public MaritalStatusData(MaritalStatusData other) {
		super(other);
		// Sets again the value that the superclass copy constructor already copied.
		setValue(other.getValue());
	}

	@Override
	protected String getAttributeName() {
		return ATTRIBUTE_NAME;
	}

	@Override
	protected int getLabelsResId() {
		return R.array.maritalStatusValues;
	}

	@Override
	protected List<String> getValues() {
		return VALUES;
	}
}
