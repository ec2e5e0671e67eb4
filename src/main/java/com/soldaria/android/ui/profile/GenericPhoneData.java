/*
 * Models one phone number on a profile, together with a phone type and a data type, and builds
 * list views, edit views, and add and delete request parameters from it. The edit view writes back
 * into this same object. The number is copied in on each focus change of the text box, and the
 * data type on each spinner choice, so the parameter methods read whatever the user last left
 * there. Both parameter lists are keyed by getAttributeName, so changing either type changes which
 * attribute is addressed.
 */
package com.soldaria.android.ui.profile;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.actionbarsherlock.internal.widget.IcsAdapterView;
import com.actionbarsherlock.internal.widget.IcsSpinner;
import com.soldaria.android.R;
import com.soldaria.android.utils.Utils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GenericPhoneData extends ProfileData {
	/**
	 * These toString texts are spliced into the attribute name, so editing a string changes the
	 * key sent, while renaming a constant does not.
	 */
	public enum PhoneType {
		Phone, Mobile, Ptt;

		public String toString() {
			return this == Phone ? "Phone" : this == Mobile ? "Mobile" : "Ptt";
		}
	}

	DataType dataType;
	String phoneNumber;
	private PhoneType phoneType;

	public GenericPhoneData(String phoneNumber, PhoneType phoneType,
			DataType dataType) {
		this.phoneNumber = phoneNumber;
		this.phoneType = phoneType;
		this.dataType = dataType;
	}

	public GenericPhoneData(GenericPhoneData other) {
		super(other);

		this.phoneNumber = other.phoneNumber;
		this.phoneType = other.phoneType;
		this.dataType = other.dataType;
	}

	@Override
	public DataType getDataType() {
		return dataType;
	}

	public void setDataType(DataType dataType) {
		this.dataType = dataType;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public PhoneType getPhoneType() {
		return phoneType;
	}

	public void setPhoneType(PhoneType phoneType) {
		this.phoneType = phoneType;
	}

	@Override
	public View getEditView(Context context,
			final OnDeleteProfileDataListener listener) {
		LayoutInflater inflater = LayoutInflater.from(context);

		View view = inflater.inflate(R.layout.profile_number_edit, null, false);

		final ImageButton deleteButton = (ImageButton) view
				.findViewById(R.id.profile_field_delete);
		// The button is invisible but keeps its space until the number box gains focus.
		deleteButton.setVisibility(View.INVISIBLE);

		EditText number = (EditText) view.findViewById(R.id.edit_text);
		number.setInputType(InputType.TYPE_CLASS_PHONE);
		initEditText(number, this.phoneNumber, deleteButton);

		TextView templateNameView = (TextView) view
				.findViewById(R.id.template_names);
		showEnabledTemplates(templateNameView, getEnabledTemplatesNames());

		View templatesButton = view.findViewById(R.id.templates_button);
		templatesButton
				.setOnClickListener(getOnTemplatesButtonClickListener(context,
						templateNameView));

		IcsSpinner typeSpinner = (IcsSpinner) view
				.findViewById(R.id.profile_number_select);
		ArrayAdapter<CharSequence> locationAdapter = ArrayAdapter
				.createFromResource(context, R.array.phoneTypes,
						R.layout.simple_spinner_item);
		typeSpinner.setAdapter(locationAdapter);
		// The spinner starts at DataType's position for the current type, and the listener maps
		// positions back with DataType.getFromPos. Those mappings and the order of
		// R.array.phoneTypes must agree for the label to match the stored type.
		typeSpinner.setSelection(this.dataType.getPos());
		typeSpinner.setOnItemSelectedListener(new DefaultOnItemSelectedListener(
				templateNameView));

		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onDeleteProfileData(GenericPhoneData.this);
			}
		});

		// Tagging the view with this object lets code that holds only the view reach the data it
		// edits.
		view.setTag(this);

		return view;
	}

	private void initEditText(EditText text, String value,
			final View deleteButton) {
		Utils.setKeyboradSuggestions(text);

		text.setText(value == null ? "" : value);

		// Caps the typed number at 20 characters.
		text.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				20) });

		// Fires on both gaining and losing focus: the delete button shows only while focused, and
		// the text is copied back each time. Typing since the last focus change is not stored
		// until focus moves again.
		text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				deleteButton.setVisibility(hasFocus ? View.VISIBLE
						: View.INVISIBLE);
				EditText text = (EditText) view;

				phoneNumber = text.getText().toString();
			}
		});
	}

	@Override
	public View getView(Context context, View convertView) {
		// A convert view is reused only if its tag passes this check against the layout id.
		// Otherwise a new view is inflated and tagged with that id.
		boolean useOldView = convertView != null
				&& Integer.toString(R.layout.profile_number)
						.equals(convertView.getTag());

		View view = useOldView ? convertView : LayoutInflater.from(context)
				.inflate(R.layout.profile_number, null);

		if (!useOldView)
			view.setTag(Integer.valueOf(R.layout.profile_number));

		((TextView) view.findViewById(R.id.profile_field_value))
				.setText(this.phoneNumber != null ? this.phoneNumber : "");
		TextView typeText = (TextView) view
				.findViewById(R.id.profile_number_type);
		typeText.setText(getDataTypeString(context, dataType));
		showEnabledTemplates(view, getEnabledTemplatesNames());

		return view;
	}

	@Override
	public ArrayList<NameValuePair> getDeleteParams() {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>(1);
		// A null or empty number yields an empty list. Otherwise the list holds one pair keyed
		// del_ plus the attribute name.
		if (this.phoneNumber != null && !this.phoneNumber.equals(""))
			params.add(new BasicNameValuePair("del_" + getAttributeName(),
					this.phoneNumber));

		return params;
	}

	@Override
	public ArrayList<NameValuePair> getAddParams() {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>(1);
		// Follows the same rule with the 0_add_ prefix, e.g. a PTT number is keyed 0_add_cpabPTT
		// followed by the data type text.
		if (this.phoneNumber != null && !this.phoneNumber.equals(""))
			params.add(new BasicNameValuePair("0_add_"
					+ getAttributeName(), this.phoneNumber));

		return params;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		GenericPhoneData other = (GenericPhoneData) obj;
		// Types are compared by identity, and numbers by value with null equal only to null. The
		// superclass state is not compared.
		if (dataType != other.dataType)
			return false;
		if (phoneType != other.phoneType)
			return false;
		if (phoneNumber == null) {
			if (other.phoneNumber != null)
				return false;
		} else if (!phoneNumber.equals(other.phoneNumber))
			return false;
		return true;
	}

	private String getAttributeName() {
		// There are three cases. A PTT number gives cpabPTT plus the data type text. A mobile
		// number whose data type prints like DataType.Other gives just cpabMobile. Any other
		// number gives cpab, the data type text, then Phone or Mobile.
		return phoneType != PhoneType.Ptt ? "cpab"
				+ ((dataType.toString().equals(DataType.Other.toString())
						&& phoneType == PhoneType.Mobile) ? "" : dataType
						.toString()) + phoneType.toString() : "cpabPTT"
				+ dataType.toString();
	}

	@Override
	public ArrayList<String> getAttributeNames() {
		ArrayList<String> result = new ArrayList<String>(1);
		result.add(getAttributeName());
		return result;
	}

	public class DefaultOnItemSelectedListener implements
			IcsAdapterView.OnItemSelectedListener {
		private final TextView mTemplatesResource;

		public DefaultOnItemSelectedListener(TextView mTemplatesResource) {
			super();
			this.mTemplatesResource = mTemplatesResource;
		}

		@Override
		public void onItemSelected(IcsAdapterView<?> parent, View v,
				final int position, long id) {
			// Writes the chosen type straight into the outer object, then redraws the template
			// names in the edit view.
			GenericPhoneData.this.dataType = DataType.getFromPos(position);
			showEnabledTemplates(mTemplatesResource,
					GenericPhoneData.this.getEnabledTemplatesNames());
		}

		@Override
		public void onNothingSelected(IcsAdapterView<?> parent) {
		}
	}
}
