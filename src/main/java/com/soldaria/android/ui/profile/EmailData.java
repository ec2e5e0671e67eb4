/*
 * Holds one email address and its type for a profile. It renders either as a read-only detail row
 * or as an edit row with a type spinner, a template label and a delete button. In the edit row,
 * the text watcher, focus listener and spinner listener write straight back into email and
 * dataType, so the object follows the form as it changes. getAddParams and getDeleteParams turn
 * the current address into request pairs whose key depends on the type; for example, a Home
 * address uses the key cpabEmail.
 */
package com.soldaria.android.ui.profile;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.actionbarsherlock.internal.widget.IcsAdapterView;
import com.actionbarsherlock.internal.widget.IcsSpinner;
import com.soldaria.android.R;
import com.soldaria.android.utils.Strings;
import com.soldaria.android.utils.Utils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class EmailData extends ProfileData {

	String email;
	DataType dataType;

	public EmailData(String email, DataType dataType) {
		this.email = email;
		this.dataType = dataType;
	}

	/**
	 * Copy constructor: copies the base state through super, then the address and type.
	 */
	public EmailData(EmailData o) {
		super(o);
		this.email = o.email;
		this.dataType = o.dataType;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	@Override
	public DataType getDataType() {
		return dataType;
	}

	public void setDataType(DataType dataType) {
		this.dataType = dataType;
	}

	@Override
	public View getView(Context context, View view) {
		if (view == null
				|| !Integer.toString(R.layout.detail_item_generic).equals(view.getTag())) {
			LayoutInflater layoutInflater = LayoutInflater.from(context);

			view = layoutInflater.inflate(R.layout.detail_item_generic, null);
			view.setTag(Integer.valueOf(R.layout.detail_item_generic));
		}

		((TextView) view.findViewById(R.id.text1)).setText(email != null ? email : "");
		((TextView) view.findViewById(R.id.text2)).setText(getDataTypeString(context, dataType));
		showEnabledTemplates(view, getEnabledTemplatesNames());

		// A null or empty address leaves the row in place but sets it to GONE.
		if (Strings.isEmpty(email)) {
			view.setVisibility(View.GONE);
		}

		return view;
	}

	@Override
	public View getEditView(Context context, final OnDeleteProfileDataListener listener) {

		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View view = layoutInflater.inflate(R.layout.edit_item_generic, null);

		final ImageButton clearButton = (ImageButton) view.findViewById(R.id.button_delete);
		// Initially hide the button
		clearButton.setVisibility(View.INVISIBLE);

		final EditText editText = (EditText) view.findViewById(R.id.editText);
		editText.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

		initEditText(editText, email, clearButton);

		TextView templatesById = (TextView) view.findViewById(R.id.editContactItemTemplatesSpinner);
		showEnabledTemplates(templatesById, getEnabledTemplatesNames());

		View settingsButton = view.findViewById(R.id.button_settings);
		settingsButton.setOnClickListener(getOnTemplatesButtonClickListener(context, templatesById));

		IcsSpinner spinner = (IcsSpinner) view.findViewById(R.id.spinner);

		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context, R.array.email_type, R.layout.spinner_textview);
		spinner.setAdapter(adapter);
		// getPos must follow the order of R.array.email_type, because
		// DefaultOnItemSelectedListener maps positions back with getFromPos.
		spinner.setSelection(dataType.getPos());
		spinner.setOnItemSelectedListener(new DefaultOnItemSelectedListener(templatesById));

		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onDeleteProfileData(EmailData.this);
			}
		});

		// The tag holds this EmailData, so code that has the view can reach the data it edits.
		view.setTag(this);
		return view;
	}

	private void initEditText(EditText editText, String value, final View clearButton) {
		Utils.setKeyboradSuggestions(editText);

		editText.setText(value == null ? "" : value);

		// Shows the delete button only while the field has focus, and stores the text when focus
		// changes.
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				int visibility;
				if (hasFocus) {
					visibility = View.VISIBLE;
				} else {
					visibility = View.INVISIBLE;
				}

				clearButton.setVisibility(visibility);
				EditText et = (EditText) v;
				email = et.getText().toString();
			}
		});

		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence str, int arg1, int arg2, int arg3) {
				// Runs on every keystroke, so email stays current even if the field never loses
				// focus.
				email = str == null ? "" : str.toString();
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
	}

	@Override
	public ArrayList<NameValuePair> getDeleteParams() {

		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>(1);

		// A null or empty address gives an empty list rather than a pair with a blank value.
		if (email != null && !email.equals(""))
			params.add(new BasicNameValuePair("del_" + getAttributeName(), email));

		return params;
	}

	@Override
	public ArrayList<NameValuePair> getAddParams() {

		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>(1);

		if (email != null && !email.equals(""))
			params.add(new BasicNameValuePair("0_add_" + getAttributeName(), email));

		return params;
	}

	/**
	 * Entries are equal only when the class, type and address match; the address check is
	 * case-sensitive, so "A@x" and "a@x" differ.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		EmailData other = (EmailData) obj;
		if (dataType != other.dataType)
			return false;
		if (email == null) {
			if (other.email != null)
				return false;
		} else if (!email.equals(other.email))
			return false;
		return true;
	}

	private String getAttributeName() {

		// Any type other than Home and Other keeps the Business suffix. Home gives cpabEmail,
		// Business gives cpabBusinessEmail, and Other gives cpab, then Other's toString, then
		// Email.
		String extension = "Business";
		switch (dataType) {
		case Home:
			extension = "";
			break;
		case Other:
			extension = dataType.toString();
			break;
		}

		return "cpab" + extension + "Email";
	}

	@Override
	public ArrayList<String> getAttributeNames() {
		ArrayList<String> names = new ArrayList<String>(1);
		names.add(getAttributeName());
		return names;
	}

	public class DefaultOnItemSelectedListener implements IcsAdapterView.OnItemSelectedListener {
		private final TextView templatesView;

		public DefaultOnItemSelectedListener(TextView templatesView) {
			this.templatesView = templatesView;
		}

		@Override
		public void onItemSelected(IcsAdapterView<?> parent, View view, int position, long id) {
			// The selected position becomes the new type at once, and the template label is then
			// redrawn.
			setDataType(DataType.getFromPos(position));
			showEnabledTemplates(templatesView, getEnabledTemplatesNames());
		}

		@Override
		public void onNothingSelected(IcsAdapterView<?> arg0) {
		}
	}
}
