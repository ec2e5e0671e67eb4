/*
 * Holds one work entry of a profile, made of a company, department and job title, and renders it
 * as a read-only row or an edit row. Text typed in an edit box is written back into its field only
 * when that box's focus changes. The fields become server parameters for deletion and addition,
 * named from a shared attribute prefix; null or empty values are skipped. getAttributeNames lists
 * the same three names, and equality compares only the three fields.
 */
package com.soldaria.android.ui.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.soldaria.android.R;
import com.soldaria.android.utils.Strings;
import com.soldaria.android.utils.Utils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class WorkData extends ProfileData {

	String companyName;
	String department;
	String jobTitle;

	
	public WorkData(String companyName, String department, String jobTitle) {
		super();
		this.companyName = companyName;
		this.department = department;
		this.jobTitle = jobTitle;
	}
	
	/**
	 * Copy constructor: the strings are shared, and the base part goes through ProfileData's copy
	 * constructor.
	 */
	public WorkData(WorkData other) {
		super(other);
		this.companyName = other.companyName;
		this.department = other.department;
		this.jobTitle = other.jobTitle;
	}

	
	public String getCompanyName() {
		return companyName;
	}
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}
	public String getDepartment() {
		return department;
	}
	public void setDepartment(String department) {
		this.department = department;
	}
	public String getJobTitle() {
		return jobTitle;
	}
	public void setJobTitle(String jobTitle) {
		this.jobTitle = jobTitle;
	}
	@Override
	public View getView(Context context, View convertView) {

		if (convertView == null || !Integer.toString(R.layout.list_item_work_data).equals(convertView.getTag())) {
			LayoutInflater inflater = LayoutInflater.from(context);
			// Inflated without a parent, so the returned view is the layout root.
			convertView = inflater.inflate(R.layout.list_item_work_data, null);
			convertView.setTag(R.layout.list_item_work_data);
		}

		((TextView) convertView.findViewById(R.id.companyName)).setText(context.getString(R.string.work_company)
				+ " " + (companyName != null ? companyName : ""));
		((TextView) convertView.findViewById(R.id.department)).setText(context.getString(R.string.work_department)
				+ " " + (department != null ? department : ""));
		((TextView) convertView.findViewById(R.id.jobTitle)).setText(context.getString(R.string.work_jobTitle)
				+ " " + (jobTitle != null ? jobTitle : ""));

		// Adds the names of the templates enabled for this entry to the row.
		showEnabledTemplates(convertView, getEnabledTemplatesNames());
		
		return convertView;
		
	}


	@Override
	public View getEditView(Context context, final OnDeleteProfileDataListener listener) {

		LayoutInflater inflater = LayoutInflater.from(context);
		// Edit rows are always freshly inflated, never recycled.
		View convertView = inflater.inflate(R.layout.list_item_edit_work_data, null);

		TextView privacyGroupView = (TextView) convertView.findViewById(R.id.privacy_templates);
		showEnabledTemplates(privacyGroupView, getEnabledTemplatesNames());
		
		View button = convertView.findViewById(R.id.privacy_button);
		final TextView privacyGroup = privacyGroupView;
		button.setOnClickListener(getOnTemplatesButtonClickListener(context, privacyGroup));
		
		ImageButton deleteButton = (ImageButton) convertView.findViewById(R.id.delete_profile_data);
		// Stays hidden until one of the three edit boxes gains focus.
		deleteButton.setVisibility(View.INVISIBLE);

		// The indexes 0, 1 and 2 tell the focus listener which field this box writes back to.
		initEditText((EditText) convertView.findViewById(R.id.companyName),
				companyName, 0, deleteButton);
		
		initEditText((EditText) convertView.findViewById(R.id.department),
				department, 1, deleteButton);
		
		initEditText((EditText) convertView.findViewById(R.id.jobTitle),
				jobTitle, 2, deleteButton);
		
		// Deleting removes the whole work entry, not just the focused field.
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onDeleteProfileData(WorkData.this);
			}
		});
		
		return convertView;
		
	}

	private void initEditText(EditText editText, String value, final int field, final View deleteButton) {
		Utils.setKeyboradSuggestions(editText);
		// Null shows as empty; after the first focus change the field holds the box's text, so a
		// null value becomes the empty string.
		editText.setText(value == null ? "" : value);
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Visibility follows focus, so the shared delete button shows only while a box is
				// focused.
				deleteButton.setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE);
				
				// Store the edited text in the field this view belongs to
				switch(field)
				{
				case 0: companyName = ((EditText)v).getText().toString(); break;
				case 1: department = ((EditText)v).getText().toString(); break;
				case 2: jobTitle= ((EditText)v).getText().toString(); break;
				default: break;
				}
				
			}
		});	
	}
	
	@Override
	public ArrayList<NameValuePair> getDeleteParams() {
		// Each parameter name is del_ plus the prefixed attribute, so the department value is sent
		// as del_cpabDepartment.
		ArrayList<NameValuePair> ret = new ArrayList<NameValuePair>(3);
		if (companyName != null && !companyName.equals(""))
			ret.add(new BasicNameValuePair("del_" + getAttributeName("CompanyName"), companyName));
		if (department != null && !department.equals(""))
			ret.add(new BasicNameValuePair("del_" + getAttributeName("Department"), department));
		if (jobTitle != null && !jobTitle.equals(""))
			ret.add(new BasicNameValuePair("del_" + getAttributeName("JobTitle"), jobTitle));
		return ret;
	}

	@Override
	public ArrayList<NameValuePair> getAddParams() {
		// Priority stays 0, so each name begins with 0_add_; the job title is sent as
		// 0_add_cpabJobTitle.
		int priority=0;
		ArrayList<NameValuePair> ret = new ArrayList<NameValuePair>(3);
		// Null and empty values are left out, so an entry with only a company name yields a single
		// parameter.
		if (companyName != null && !companyName.equals(""))
			ret.add(new BasicNameValuePair(priority+"_add_" + getAttributeName("CompanyName"), companyName));
		if (department != null && !department.equals(""))
			ret.add(new BasicNameValuePair(priority+"_add_" + getAttributeName("Department"), department));
		if (jobTitle != null && !jobTitle.equals(""))
			ret.add(new BasicNameValuePair(priority+"_add_" + getAttributeName("JobTitle"), jobTitle));
		return ret;
	}

	@Override
	public boolean equals(Object obj) {
		
		WorkData change = null;
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		else {
			change = (WorkData) obj;
		}
		
		// Null-safe comparison: two nulls are equal, and a null never equals a value.
		if (companyName == null) {
			if (change.companyName != null) {
				return false;
			}
		} else if (!companyName.equals(change.companyName)) {
			return false;
		}
		
		if (department == null) {
			if (change.department != null) {
				return false;
			}
		} else if (!department.equals(change.department)) {
			return false;
		}
		
		if (jobTitle == null) {
			if (change.jobTitle != null) {
				return false;
			}
		} else if (!jobTitle.equals(change.jobTitle)) {
			return false;
		}
		
		
		return true;
		
	}

	/**
	 * Adds the cpab prefix; the parameter builders and getAttributeNames all use it.
	 */
	private String getAttributeName(String name)
	{
		return "cpab" + name;
	}
	
	@Override
	public ArrayList<String> getAttributeNames() {
		
		ArrayList<String> names = new ArrayList<String>(3);
		names.add(getAttributeName("CompanyName"));
		names.add(getAttributeName("Department"));
		names.add(getAttributeName("JobTitle"));
		return names;
	}


	/**
	 * True only when all three fields are empty by Strings.isEmpty.
	 */
	public boolean isEmpty()
	{
		return Strings.isEmpty(companyName) && Strings.isEmpty(department) && Strings.isEmpty(jobTitle); 
	}

}
