/*
 * Serves as the base for profile fields whose value is picked from a fixed list. Subclasses supply
 * the allowed values, a string-array resource of labels in the same order, and an attribute name.
 * The list view shows the label at the value's index. The edit view shows a spinner over the
 * labels and stores the value at the chosen position. The add and delete parameters send the raw
 * value under the attribute name.
 */
package com.soldaria.android.ui.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.actionbarsherlock.internal.widget.IcsAdapterView;
import com.actionbarsherlock.internal.widget.IcsSpinner;
import com.soldaria.android.R;
import com.soldaria.android.utils.Ln;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public abstract class GenericSpinnerData extends ProfileData {

	private String value;

	public GenericSpinnerData(String value) {
		// Throws IllegalArgumentException for any value not in getValues(), including null when
		// the list holds no null. Since this calls the abstract getValues() before the subclass
		// constructor runs, subclasses return a static list, which is already initialised.
		if (getValues().indexOf(value) == -1)
			throw new IllegalArgumentException("Invalid profile value: " + value);
		this.value = value;
	}

	public GenericSpinnerData(GenericSpinnerData other) {
		super(other);

		this.value = other.value;
	}

	@Override
	public View getView(Context context, View convertView) {
		boolean useOldView = convertView != null
				&& Integer.toString(R.layout.profile_input_text).equals(
						convertView.getTag());

		View view = useOldView ? convertView : LayoutInflater.from(context)
				.inflate(R.layout.profile_input_text, null);

		if (!useOldView)
			view.setTag(Integer.valueOf(R.layout.profile_input_text));

		((TextView) view.findViewById(R.id.profile_field_value))
				.setText(this.value != null ? getLableByValue(context) : "");
		showEnabledTemplates(view, getEnabledTemplatesNames());

		return view;
	}

	@Override
	public View getEditView(Context context,
			final OnDeleteProfileDataListener listener) {
		LayoutInflater inflater = LayoutInflater.from(context);

		View view = inflater.inflate(R.layout.profile_input_text_edit, null,
				false);

		TextView templateNameView = (TextView) view
				.findViewById(R.id.template_names);
		showEnabledTemplates(templateNameView, getEnabledTemplatesNames());

		View templatesButton = view.findViewById(R.id.templates_button);
		templatesButton
				.setOnClickListener(getOnTemplatesButtonClickListener(context,
						templateNameView));

		ImageButton deleteButton = (ImageButton) view
				.findViewById(R.id.profile_field_delete);
		// In this edit view the delete button is always shown rather than following focus.
		deleteButton.setVisibility(View.VISIBLE);

		IcsSpinner valuesSpinner = (IcsSpinner) view
				.findViewById(R.id.profile_spinner_select);
		ArrayAdapter<CharSequence> locationAdapter = ArrayAdapter
				.createFromResource(context, getLabelsResId(),
						R.layout.simple_spinner_item);
		valuesSpinner.setAdapter(locationAdapter);
		valuesSpinner.setSelection(getValueIndex());
		valuesSpinner.setOnItemSelectedListener(new IcsAdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(IcsAdapterView<?> parent, View v, int pos,
					long id) {
				List<String> values = getValues();
				// A position outside the values list stores an empty value, which the add and
				// delete parameters then skip.
				if (pos >= 0 && pos < values.size())
					setValue(values.get(pos));
				else
					setValue("");
			}

			@Override
			public void onNothingSelected(IcsAdapterView<?> parent) {

			}
		});

		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onDeleteProfileData(GenericSpinnerData.this);
			}
		});

		return view;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public ArrayList<NameValuePair> getDeleteParams() {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>(1);
		// A null or empty value sends nothing. Otherwise the pair is keyed del_ plus the attribute
		// name, e.g. del_cpabStatus with value 1 for a marital status of single.
		if (this.value != null && !this.value.equals(""))
			params.add(new BasicNameValuePair("del_" + getAttributeName(),
					this.value));

		return params;
	}

	@Override
	public ArrayList<NameValuePair> getAddParams() {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>(1);
		// Follows the same rule with the 0_add_ prefix.
		if (this.value != null && !this.value.equals(""))
			params.add(new BasicNameValuePair("0_add_"
					+ getAttributeName(), this.value));

		return params;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (obj instanceof GenericSpinnerData) {
			GenericSpinnerData other = (GenericSpinnerData) obj;

			// Compares only the stored value, with == covering two nulls, and accepts any
			// GenericSpinnerData. The attribute name and superclass state are not checked.
			return this.value == other.value
					|| (this.value != null && this.value.equals(other.value));
		}
		return false;
	}

	@Override
	public ArrayList<String> getAttributeNames() {
		ArrayList<String> result = new ArrayList<String>(1);
		result.add(getAttributeName());
		return result;
	}

	/**
	 * Maps the value to a label by shared index: value 2 in the marital list sits at index 1, so
	 * the second label is shown. A value that is not found is logged and shown as empty, as is an
	 * index past the end of the labels.
	 */
	private String getLableByValue(Context context) {
		int valueIndex = getValueIndex();
		String[] lables = context.getResources().getStringArray(
				getLabelsResId());
		if (valueIndex == -1) {
			Ln.w("the value[%s] is not found in values %s", this.value,
					getValues());
			return "";
		}
		return lables != null && valueIndex >= 0 && valueIndex < lables.length ? lables[valueIndex]
				: "";
	}

	private int getValueIndex() {
		List<String> values = getValues();
		// A null list counts as not found.
		return values != null ? values.indexOf(this.value) : -1;
	}

	protected abstract String getAttributeName();

	protected abstract int getLabelsResId();

	protected abstract List<String> getValues();
}
