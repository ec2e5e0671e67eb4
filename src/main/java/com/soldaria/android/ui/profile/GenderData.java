/*
 * Configures the GenericSpinnerData base for gender: attribute cpabGender, labels from
 * R.array.gender_labels, and the stored codes M and F.
 */
package com.soldaria.android.ui.profile;

import com.soldaria.android.R;

import java.util.Arrays;
import java.util.List;

public class GenderData extends GenericSpinnerData {

	public static final String GENDER_MALE = "M";
	public static final String GENDER_FEMALE = "F";
	/**
	 * Arrays.asList gives a fixed-size list, which all instances share.
	 */
	private static final List<String> VALUES = Arrays.asList(GENDER_MALE, GENDER_FEMALE);

	private static final String ATTRIBUTE_NAME = "cpabGender";

	public GenderData(String gender) {
		super(gender);
	}

	public GenderData(GenderData o) {
		super(o);
		setValue(o.getValue());
	}

	@Override
	protected String getAttributeName() {
		return ATTRIBUTE_NAME;
	}

	@Override
	protected int getLabelsResId() {
		return R.array.gender_labels;
	}

	@Override
	protected List<String> getValues() {
		return VALUES;
	}
}
