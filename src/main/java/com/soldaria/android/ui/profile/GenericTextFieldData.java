/*
 * Holds one free-text profile field of a given TextType and builds a read-only list view, an
 * editable view, and add and delete request parameters from it. Edits reach the stored text only
 * when the edit box's focus changes. Parameters are keyed by cpab plus the type's string.
 */
package com.soldaria.android.ui.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.soldaria.android.R;
import com.soldaria.android.utils.Utils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * use by various data fields which are text input
 */
public class GenericTextFieldData extends ProfileData {
	public static enum TextType {
		Notes, AboutMe, Education, Hobbies, BusinessArea, Other;

		/**
		 * These strings feed the attribute name, and some differ from the constant names: Hobbies
		 * gives Interests and BusinessArea gives Activities, so Hobbies is sent as cpabInterests.
		 */
		public String toString() {
			return this == Notes ? "Notes" : this == AboutMe ? "AboutMe"
					: (this == Education ? "Education" : (this == Hobbies ? "Interests"
							: (this == BusinessArea ? "Activities" : "Other")));
		}
	}

	/**
	 * The field is final, so the type is fixed at construction; equals compares it by identity.
	 */
	private final TextType type;
	String text;

	public GenericTextFieldData(String text, TextType type) {
		this.text = text;
		this.type = type;
	}

	public GenericTextFieldData(GenericTextFieldData other) {
		super(other);
		this.text = other.text;
		this.type = other.type;
	}

	@Override
	public View getView(Context context, View convertView) {
		// Uses the same profile_input_text layout and tag check as the spinner fields, and reuses
		// a view only if that check passes.
		boolean useOldView = convertView != null
				&& Integer.toString(R.layout.profile_input_text).equals(
						convertView.getTag());

		View view = useOldView ? convertView : LayoutInflater.from(context)
				.inflate(R.layout.profile_input_text, null);

		if (!useOldView)
			view.setTag(Integer.valueOf(R.layout.profile_input_text));

		((TextView) view.findViewById(R.id.profile_field_value))
				.setText(this.text != null ? this.text : "");
		TextView extraInfo = (TextView) view
				.findViewById(R.id.profile_field_extra);
		showEnabledTemplates(view, getEnabledTemplatesNames());

		return view;
	}

	@Override
	public View getEditView(Context context,
			final OnDeleteProfileDataListener listener) {
		LayoutInflater inflater = LayoutInflater.from(context);

		View view = inflater.inflate(R.layout.profile_detailes_edit, null,
				false);

		TextView templateNameView = (TextView) view
				.findViewById(R.id.template_names);
		showEnabledTemplates(templateNameView, getEnabledTemplatesNames());

		View templatesButton = view.findViewById(R.id.templates_button);
		templatesButton
				.setOnClickListener(getOnTemplatesButtonClickListener(context,
						templateNameView));

		final ImageButton deleteButton = (ImageButton) view
				.findViewById(R.id.profile_field_delete);
		// Hidden until the text box gains focus.
		deleteButton.setVisibility(View.INVISIBLE);

		EditText aboutMe = (EditText) view.findViewById(R.id.edit_text);
		initEditText(aboutMe, this.text, deleteButton);

		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onDeleteProfileData(GenericTextFieldData.this);
			}
		});

		return view;
	}

	private void initEditText(EditText text, String value,
			final View deleteButton) {
		Utils.setKeyboradSuggestions(text);
		// A null text is shown as an empty box, and no length limit is set.
		text.setText(value == null ? "" : value);

		// On each focus change the button follows focus and the current text is copied into the
		// field, so text typed since the last change is not stored until focus moves.
		text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				deleteButton.setVisibility(hasFocus ? View.VISIBLE
						: View.INVISIBLE);
				EditText text = (EditText) view;

				GenericTextFieldData.this.text = text.getText().toString();
			}
		});
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public TextType getType() {
		return type;
	}

	@Override
	public ArrayList<NameValuePair> getDeleteParams() {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>(1);
		// A null or empty text sends nothing. Otherwise one pair is keyed del_ plus the attribute
		// name, with the full text as its value.
		if (this.text != null && !this.text.equals(""))
			params.add(new BasicNameValuePair("del_" + getAttributeName(),
					this.text));

		return params;
	}

	@Override
	public ArrayList<NameValuePair> getAddParams() {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>(1);
		// Follows the same rule with the 0_add_ prefix, e.g. 0_add_cpabNotes for a Notes field.
		if (this.text != null && !this.text.equals(""))
			params.add(new BasicNameValuePair("0_add_"
					+ getAttributeName(), this.text));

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
		GenericTextFieldData other = (GenericTextFieldData) obj;
		// Requires the same class, the same type, and equal text, with null matching only null.
		if (type != other.type)
			return false;
		if (text == null) {
			if (other.text != null)
				return false;
		} else if (!text.equals(other.text))
			return false;
		return true;
	}

	private String getAttributeName() {
		return "cpab" + type.toString();
	} 

	@Override
	public ArrayList<String> getAttributeNames() {
		ArrayList<String> result = new ArrayList<String>(1);
		result.add(getAttributeName());
		return result;
	}
}
