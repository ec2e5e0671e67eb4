/*
 * Holds a contact's birth date for one profile section, renders it as read-only or editable views,
 * and turns it into request parameters for adding or deleting it on the server. Display uses
 * day/month/year text, while requests use the compact yyyyMMdd form. In edit mode the date comes
 * from a DatePickerDialog; its listener updates both the field and the EditText bound by the last
 * getEditView call.
 */
package com.soldaria.android.ui.profile;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.soldaria.android.R;
import com.soldaria.android.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * This will generate the section with the birth date of the contact
 */
public class BirthdayData extends ProfileData {

	/**
	 * Request format; for example 5 March 1990 becomes "19900305" here and "05/03/1990" in
	 * printDateFormat.
	 */
	public static final SimpleDateFormat inputDateFormat =
			new SimpleDateFormat("yyyyMMdd", Utils.getClientLocale());
	private static final SimpleDateFormat printDateFormat =
			new SimpleDateFormat("dd/MM/yyyy", Utils.getClientLocale());

	Date birthday;
	EditText birthdayEditText;

	public BirthdayData(Date birthday) {
		this.birthday = birthday;
	}

	/**
	 * Clones the Date so that changes to the copy's date object do not reach the original.
	 */
	public BirthdayData(BirthdayData birthdayData) {
		super(birthdayData);
		if (birthdayData.birthday != null) {
			birthday = (Date) birthdayData.birthday.clone();
		}
	}

	@Override
	public View getView(Context context, View v) {
		if (v == null || !Integer.toString(R.layout.data_block_birthday).equals(v.getTag())) {
			LayoutInflater layoutInflater = LayoutInflater.from(context);
			v = layoutInflater.inflate(R.layout.data_block_birthday, null);
			v.setTag(R.layout.data_block_birthday);
		}

		((TextView) v.findViewById(R.id.text)).setText(birthday != null ? getBirthdayString(birthday) : "");
		TextView textTemplates = (TextView) v.findViewById(R.id.text_templates);
		showEnabledTemplates(v, getEnabledTemplatesNames());
		return v;
	}

	@Override
	public View getEditView(final Context context, final OnDeleteProfileDataListener deleteListener) {
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View v = layoutInflater.inflate(R.layout.edit_data_block_birthday, null);

		TextView textTemplates = (TextView) v.findViewById(R.id.text_templates);
		showEnabledTemplates(textTemplates, getEnabledTemplatesNames());
		View.OnClickListener ocl = getOnTemplatesButtonClickListener(context, textTemplates);
		v.findViewById(R.id.button_templates).setOnClickListener(ocl);

		final ImageButton deleteButton = (ImageButton) v.findViewById(R.id.delete_button);
		deleteButton.setVisibility(View.INVISIBLE);

		birthdayEditText = (EditText) v.findViewById(R.id.edit_birthday_text);
		Utils.setKeyboradSuggestions(birthdayEditText);
		birthdayEditText.setFocusable(true);
		// The delete button is visible only while the field has focus, and gaining focus also
		// opens the date picker, so the date is chosen from the dialog.
		birthdayEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				deleteButton.setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE);
				if (hasFocus) {
					getPickerDialog(context).show();
				}
			}
		});

		birthdayEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getPickerDialog(context).show();
			}
		});

		birthdayEditText.setText(birthday != null ? getBirthdayString(birthday) : "");

		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteListener.onDeleteProfileData(BirthdayData.this);
			}
		});

		return v;
	}

	public Date getBirthday() {
		return birthday;
	}

	/**
	 * Returns null for a null date; the view methods substitute "" themselves.
	 */
	public String getBirthdayString(Date birthday) {
		if (birthday != null) {
			return printDateFormat.format(birthday);
		} else {
			return null;
		}
	}

	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}

	/**
	 * DatePicker months are 0-based, as Calendar.set expects; because the Calendar starts at the
	 * current time, the stored date keeps the current hour, minute, second and millisecond.
	 */
	final private DatePickerDialog.OnDateSetListener mDateSetListener =
			new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			Calendar cal = Calendar.getInstance();
			cal.set(year, month, day);
			birthday = cal.getTime();
			birthdayEditText.setText(getBirthdayString(birthday));
		}
	};

	/**
	 * Starts the picker on the stored birthday, or on today when none is set.
	 */
	final Dialog getPickerDialog(final Context context) {
		final Calendar c = Calendar.getInstance();
		if (birthday != null) {
			c.setTime(birthday);
		}
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		return new DatePickerDialog(context, mDateSetListener, year, month, day);
	}

	@Override
	public ArrayList<NameValuePair> getDeleteParams() {
		ArrayList<NameValuePair> params = new ArrayList<>(1);
		if (birthday != null) {
			params.add(new BasicNameValuePair("del_" + getAttributeName(), inputDateFormat.format(birthday)));
		}
		return params;
	}

	@Override
	public ArrayList<NameValuePair> getAddParams() {
		// Same as the delete parameters but keyed 0_add_cpabBirthday; empty when no birthday is
		// set.
		ArrayList<NameValuePair> params = new ArrayList<>(1);
		if (birthday != null) {
			params.add(new BasicNameValuePair("0_add_" + getAttributeName(), inputDateFormat.format(birthday)));
		}
		return params;
	}

	private String getAttributeName() {
		return "cpabBirthday";
	}

	@Override
	public ArrayList<String> getAttributeNames() {
		ArrayList<String> list = new ArrayList<>(1);
		list.add(getAttributeName());
		return list;
	}

	/**
	 * Compares only the birth date, down to the millisecond; the state inherited from ProfileData
	 * is not compared.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		} else if (o == null) {
			return false;
		} else if (getClass() != o.getClass()) {
			return false;
		} else {
			BirthdayData other = (BirthdayData) o;
			if (birthday == null) {
				if (other.birthday != null) return false;
			} else if (!birthday.equals(other.birthday)) return false;
			return true;
		}
	}

}
